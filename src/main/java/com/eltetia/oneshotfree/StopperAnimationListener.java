/*
 * Hides the stopper overlay when its slide-up animation ends, finishing the exit that
 * OverlayTouchListener starts on release; the other callbacks do nothing.
 */
package com.eltetia.oneshotfree;

import android.view.View;
import android.view.animation.Animation;

/**
 * Listens for stopper button animation.
 */
class StopperAnimationListener implements Animation.AnimationListener {

    final OverlayTouchListener touchListener;

    StopperAnimationListener(OverlayTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        touchListener.service.stopperOverlay.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
