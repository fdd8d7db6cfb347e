package com.eltetia.oneshotfree;

import android.view.View;
import android.view.animation.Animation;

/**
 * Listens for recorder shrink animation end.
 */
class RecorderAnimationListener implements Animation.AnimationListener {

    final AppService service;

    RecorderAnimationListener(AppService service) {
        this.service = service;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Posting through the handler lets this callback return before ServiceStopper removes the
        // overlay window that is still animating.
        if (service.recorderOverlay != null) {
            service.recorderOverlay.setVisibility(View.GONE);
        }
        // Stop the service shortly after the recorder has been hidden
        service.handler.postDelayed(service.stopRunnable, 10);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
