/*
 * Repeating tick on the handler's thread. It copies the player's position into EditActivity and
 * refreshes the time labels and seek bar. It also pauses playback when the position reaches the
 * trim end.
 */
package com.eltetia.oneshotfree.activity.edit;

class PlaybackTicker implements Runnable {
	final EditActivity activity;

	PlaybackTicker(EditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.player.isPlaying()) {
			activity.playbackPosition = activity.player.getCurrentPosition();

			activity.refreshRunningTime();
			activity.refreshTotalTime();
			activity.refreshProgress();

			if (activity.editor.isReady()) {
				// At the trim end the labels are pinned to the full trimmed length and the bar is
				// set to its maximum.
				if (activity.playbackPosition >= activity.editor.getEndTime()) {
					activity.pausePlayback();
					activity.showRunningTime(activity.editor.getEndTime() - activity.editor.getStartTime());
					activity.showProgress(activity.seekBar.getMax());
				}
			}
		}
		// Schedule the next tick on the next 200 ms boundary of the playback position.
		activity.handler.postDelayed(activity.playbackTicker, 200 - activity.playbackPosition
				% 200);
	}
}
