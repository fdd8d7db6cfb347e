/*
 * Parses a video file with mp4parser on a background thread. It turns the sync-sample table of the
 * file's single track that has one into key-frame times in milliseconds. analyze writes the
 * outcome straight into the owning EditorFragment. onPostExecute then reports READY or ERROR to
 * whichever listener is attached at that moment. A file that fails to parse, or has several tracks
 * with sync samples, or has none, ends in the error state.
 */
package com.eltetia.oneshotfree.activity.edit;

import android.os.AsyncTask;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

class KeyFrameTask extends AsyncTask<Void, Void, Void> {

	final EditorFragment owner;
	private int duration;

	public KeyFrameTask(EditorFragment fragment, int duration) {
		super();
		owner = fragment;
		this.duration = duration;
	}

	private void reportError(int error) {
		owner.state = EditorFragment.STATE_ERROR;
		owner.errorCode = error;
		// On error the fragment still gets a two-frame range covering the whole duration, so the
		// start and end times stay usable for playback.
		owner.keyFrames = new int[] { 0, duration };
		owner.endIndex = 1;
	}

	protected Void analyze(Void... params) {
		owner.state = EditorFragment.STATE_ANALYZING;
		Movie movie;
		try {
			movie = MovieCreator.build(owner.filePath);
		} catch (IOException e) {
			reportError(EditorFragment.ERROR_INVALID_VIDEO);
			owner.clearTask();
			return null;
		} catch (Exception e) {
			reportError(EditorFragment.ERROR_UNKNOWN);
			owner.clearTask();
			return null;
		}

		List<Track> tracks = movie.getTracks();
		int[] initialKeyFrames = null;
		boolean trackFound = false;
		for (Track track : tracks) {
			// Cancellation is checked once per track; when it is seen, the state becomes
			// CANCELLING and no key frames are stored.
			if (isCancelled()) {
				owner.state = EditorFragment.STATE_CANCELLING;
				return null;
			}
			// syncSample is the key frame table of the video track.
			// audio tracks need no key frame information.
			long[] syncSamples = track.getSyncSamples();
			// A second track with sync samples makes the file unsupported; tracks without sync
			// samples are skipped.
			if (syncSamples != null && syncSamples.length > 0) {
				if (trackFound) {
					reportError(EditorFragment.ERROR_UNSUPPORTED_TRACKS);
					owner.clearTask();
					return null;
				}
				initialKeyFrames = new int[syncSamples.length];
				long currentSample = 0;
				// timescale units, summed whole so no rounding builds up.
				long currentTime = 0;
				// Walks every sample and adds up their durations. When a sample's 1-based number
				// is in the sync table, its start time is converted from timescale units to
				// milliseconds and stored at that same table position. With a timescale of 90000,
				// a start of 180000 units becomes 2000 ms.
				for (long delta : track.getSampleDurations()) {
					// iframe table starts at 1.
					if (Arrays.binarySearch(syncSamples, currentSample + 1) >= 0) {
						initialKeyFrames[Arrays.binarySearch(syncSamples, currentSample + 1)] = (int) (1000.0 * currentTime / track.getTrackMetaData().getTimescale());
					}
					currentTime += delta;
					currentSample++;
				}
				trackFound = true;
			}
		}

		if (initialKeyFrames != null) {
			// make sure the key frames start at zero and end at the total duration.
			boolean addBeginFrame = initialKeyFrames[0] != 0;
			boolean addEndFrame = initialKeyFrames[initialKeyFrames.length - 1] != duration;
			owner.keyFrames = new int[initialKeyFrames.length + (addBeginFrame ? 1 : 0) + (addEndFrame ? 1 : 0)];
			System.arraycopy(initialKeyFrames, 0, owner.keyFrames, addBeginFrame ? 1 : 0, initialKeyFrames.length);
			if (addEndFrame) {
				owner.keyFrames[owner.keyFrames.length - 1] = duration;
			}
			// A fresh analysis selects the whole video.
			owner.startIndex = 0;
			owner.endIndex = owner.keyFrames.length - 1;
		}
		if (owner.keyFrames == null) {
			reportError(EditorFragment.ERROR_SHORT_VIDEO);
			owner.clearTask();
		} else {
			owner.state = EditorFragment.STATE_READY;
			owner.clearTask();
		}
		return null;
	}

	protected void deliverResult(Void result) {
		// ignore after cancel.
		if (!isCancelled()) {
			// The listener is read at delivery time, so a result that lands after rotation reaches
			// the new activity. A result that lands while detached is kept for startAnalysis to
			// replay.
			if (owner.listener != null) {
				if (owner.state == EditorFragment.STATE_READY) {
					owner.listener.onPathReady(owner.filePath);
				} else if (owner.state == EditorFragment.STATE_ERROR) {
					owner.listener.onAnalysisFailed(owner.errorCode);
				}
			}
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		return analyze(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		deliverResult(result);
	}

}
