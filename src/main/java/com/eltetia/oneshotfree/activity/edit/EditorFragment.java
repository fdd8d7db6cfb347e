/*
 * Holds one video's key-frame analysis and the chosen trim range, and is retained across activity
 * re-creation. startAnalysis launches a KeyFrameTask, which writes state, keyFrames, the indices
 * and errorCode straight into these package fields. Later calls replay the stored result to the
 * listener that is attached at that time. Indices select entries of keyFrames, whose values are
 * times in milliseconds. The time getters return 0 whenever no frame exists at an index.
 */
package com.eltetia.oneshotfree.activity.edit;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;

public class EditorFragment extends Fragment {

	public static final int ERROR_UNKNOWN = 1;
	public static final int ERROR_INVALID_VIDEO = 2;
	public static final int ERROR_UNSUPPORTED_TRACKS = 3;
	public static final int ERROR_SHORT_VIDEO = 4;

	EditorListener listener;

	/**
	 * The background task moves this from DETACHED to ANALYZING, and then to READY, ERROR or
	 * CANCELLING.
	 */
	int state = STATE_DETACHED;
	int errorCode = 0;
	String filePath = null;
	int startIndex = 0;
	int endIndex = 0;
	/**
	 * After a successful analysis this starts at 0 and ends at the duration; on error it holds
	 * only those two values.
	 */
	int[] keyFrames = null;

	private AsyncTask analysisTask = null;

	final void clearTask() {
		analysisTask = null;
	}

	public int getKeyFrame(int frame) {
		// A missing or out-of-range frame reads as 0 rather than throwing; the trimmer labels call
		// this with any thumb index.
		return keyFrames != null && frame >= 0 && frame < keyFrames.length ? keyFrames[frame] : 0;
	}

	/**
	 * Starts the key frame analysis once, or reports the result of a finished one.
	 */
	public void startAnalysis(String path, int totalTime) {
		// Only DETACHED starts a task; ANALYZING or CANCELLING makes this call do nothing.
		if (state == STATE_DETACHED) {
			filePath = path;
			KeyFrameTask task = new KeyFrameTask(this, totalTime);
			task.execute();
			analysisTask = task;
		} else if (state == STATE_READY) {
			if (listener != null) {
				listener.onPathReady(filePath);
			}
		} else if (state == STATE_ERROR) {
			if (listener != null) {
				listener.onAnalysisFailed(errorCode);
			}
		}
	}

	public boolean isReady() {
		return state == STATE_READY;
	}

	public void setStartIndex(int index) {
		if (hasKeyFrames()) {
			// The start is clamped to the range 0 to length minus 3: with 6 frames, index 5
			// becomes 3.
			if (index < 0)
				index = 0;
			else if (index >= keyFrames.length - 2)
				index = keyFrames.length - 3;
			startIndex = index;
		}
	}

	public boolean hasKeyFrames() {
		// Fewer than five frames means no trimmer, so the two-frame error fallback never enables
		// it.
		return keyFrames != null && keyFrames.length >= 5;
	}

	public void setEndIndex(int index) {
		if (hasKeyFrames()) {
			// The end is clamped to the range 2 to length minus 1: with 6 frames, index 0 becomes
			// 2 and index 9 becomes 5.
			if (index < 2)
				index = 2;
			else if (index >= keyFrames.length)
				index = keyFrames.length - 1;
			endIndex = index;
		}
	}

	public boolean canTrim() {
		// This is true once the range starts after frame 0 or ends before the last frame.
		return canExtendStart() || canShrinkEnd();
	}

	public boolean canExtendStart() {
		return startIndex > 0;
	}

	public boolean canShrinkEnd() {
		return endIndex > 1 && endIndex < keyFrames.length - 1;
	}

	public int getKeyFrameCount() {
		return keyFrames != null ? keyFrames.length : 0;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getStartTime() {
		return keyFrames != null && startIndex >= 0 && startIndex < keyFrames.length ? keyFrames[startIndex] : 0;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public int getEndTime() {
		return keyFrames != null && endIndex >= 0 && endIndex < keyFrames.length ? keyFrames[endIndex] : 0;
	}

	public void cancelAnalysis() {
		if (analysisTask != null) {
			analysisTask.cancel(true);
			analysisTask = null;
		}
	}

	static final int STATE_DETACHED = 0;
	static final int STATE_ANALYZING = 1;
	static final int STATE_READY = 2;
	static final int STATE_ERROR = -1;
	/**
	 * Set when the analysis task is cancelled.
	 */
	static final int STATE_CANCELLING = 99;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement EditorListener; any other host fails at attach.
			listener = (EditorListener) activity;
		} catch (ClassCastException e) {
			throw new IllegalArgumentException(activity.toString() + " must implement EditorListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps keyFrames and the task through rotation, and onAttach
		// rebinds the listener to the new activity.
		setRetainInstance(true);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}
}
