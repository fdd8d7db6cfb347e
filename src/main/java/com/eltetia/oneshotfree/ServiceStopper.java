package com.eltetia.oneshotfree;

/**
 * Cleans up the resources the recorder may be holding and stops self.
 */
class ServiceStopper implements Runnable {

    final AppService service;

    ServiceStopper(AppService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.hideOverlays();
        service.stopForeground(true);
        service.stopSelf();
        // Cleared before the broadcast, so a later state request also reports STATE_UNDEFINED.
        service.recorder = null;
        service.broadcastServiceState(AppService.STATE_UNDEFINED);
    }
}
