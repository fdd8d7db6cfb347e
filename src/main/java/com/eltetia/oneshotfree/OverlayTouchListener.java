/*
 * Handles touches on the floating record button. A touch that ends without a drag starts
 * recording. A drag begins only once a move arrives 200 ms or more after touch-down, and then the
 * window follows the raw finger delta. During a drag the stopper bar slides into view and is
 * tinted active while the button's top is within a third of overlaySize of the screen top.
 * Releasing there shrinks the button and stops the service; releasing elsewhere clamps the button
 * into the screen and slides the stopper away. It writes the same LayoutParams the window was
 * added with and reads AppService's overlay fields directly.
 */
package com.eltetia.oneshotfree;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Handle drag drop effect for overlay.
 */
class OverlayTouchListener implements View.OnTouchListener {
    /**
     * The service, whose overlays, sizes and window manager this listener reads and updates.
     */
    final AppService service;
    /**
     * The record window's own params; changing x and y then calling updateViewLayout moves the
     * window.
     */
    final WindowManager.LayoutParams layoutParams;
    /**
     * Time when touch-down occurred.
     */
    private long downTime;
    /**
     * Raw screen coordinates at touch-down, so the window moving under the finger does not shift
     * the reference point.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Window position at touch-down; each move adds the total finger delta to it.
     */
    private int startParamX;
    private int startParamY;
    /**
     * False until the 200 ms threshold passes; on release it tells a tap from a drag.
     */
    private boolean dragged;

    /**
     * Set to true when record button is dragged on stopper button.
     */
    private boolean inStopZone;

    OverlayTouchListener(AppService service, WindowManager.LayoutParams recorderParams) {
        this.service = service;
        this.layoutParams = recorderParams;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;

        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Returning true for the down event is what lets this listener receive the later
                // move and up events.
                result = true;
                startParamX = layoutParams.x;
                startParamY = layoutParams.y;
                touchDownX = event.getRawX();
                touchDownY = event.getRawY();
                dragged = false;
                inStopZone = false;
                downTime = event.getEventTime();

                break;
            case MotionEvent.ACTION_MOVE:
                // Do not move unless the delta of time is large enough
                if (!dragged) {
                    // Delta of time from down to move, prevents occasional accidental moves
                    if (event.getEventTime() - downTime < 200) {
                        break;
                    }

                    dragged = true;
                }

                result = true;

                // Absolute delta from the touch-down point rather than per-event steps, so
                // rounding does not build up.
                layoutParams.x = startParamX + (int) (event.getRawX() - touchDownX);
                layoutParams.y = startParamY + (int) (event.getRawY() - touchDownY);

                // The stored fractions track the button while dragging, even past the screen
                // edges.
                service.updateRelativePosition(layoutParams.x, layoutParams.y);

                WindowManager manager = service.obtainWindowManager();
                manager.updateViewLayout(service.recorderOverlay, layoutParams);

                // The stopper slides in only once per drag; later moves see it already visible.
                if (service.stopperOverlay.getVisibility() != View.VISIBLE) {
                    service.stopperOverlay.setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(service.getApplicationContext(), R.anim.slide_down);
                    service.stopperButton.startAnimation(anim);
                }

                // Example: with overlaySize 120 the zone is y below 40, so dragging the button
                // near the top edge arms the stop.
                if (layoutParams.y < (service.overlaySize / 3)) {
                    inStopZone = true;
                    int color = service.getResources().getColor(R.color.overlay_stopper_icon_active);
                    service.stopperButton.setColorFilter(color);
                } else {
                    inStopZone = false;
                    int color = service.getResources().getColor(R.color.overlay_stopper_icon_inactive);
                    service.stopperButton.setColorFilter(color);
                }

                break;
            case MotionEvent.ACTION_UP:
                result = true;

                // A release without a drag counts as a tap, whatever distance the finger moved
                // within 200 ms.
                if (!dragged) {
                    // Click done, start recording
                    service.startRecording();
                    break;
                }

                // Dropped in the stop zone: the stopper is left visible and the service goes on to
                // stop.
                if (inStopZone) {
                    // Gracefully stop recording
                    service.shrinkRecorderThenStop();
                    break;
                }

                DisplayMetrics dm = service.getScreenMetrics();

                // Overlay is:
                // - not dropped into stopper
                // - dragged to somewhere
                // so adjust its position to fit into screen bounds
                boolean dirty = false;

                // don't get out of bound
                if (layoutParams.x < 0) {
                    dirty = true;
                    layoutParams.x = 0;
                } else if (layoutParams.x > (dm.widthPixels - service.overlaySize)) {
                    dirty = true;
                    layoutParams.x = dm.widthPixels - service.overlaySize;
                }

                if (layoutParams.y < 0) {
                    dirty = true;
                    layoutParams.y = 0;
                } else if (layoutParams.y > (dm.heightPixels - service.overlaySize)) {
                    dirty = true;
                    layoutParams.y = dm.heightPixels - service.overlaySize;
                }

                // The window is moved and the fractions re-stored only when a coordinate was
                // clamped.
                if (dirty) {
                    service.updateRelativePosition(layoutParams.x, layoutParams.y);
                    service.obtainWindowManager().updateViewLayout(service.recorderOverlay, layoutParams);
                }

                // The stopper slides up, and StopperAnimationListener hides it when the slide
                // ends.
                if (service.stopperOverlay.getVisibility() == View.VISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(service.getApplicationContext(), R.anim.slide_up);
                    animation.setAnimationListener(new StopperAnimationListener(this));
                    service.stopperButton.startAnimation(animation);
                }

                break;
        }

        return result;
    }
}
