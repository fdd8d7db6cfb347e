package com.eltetia.oneshotfree.activity.edit;

/**
 * Both callbacks run on the main thread, from onPostExecute or from startAnalysis.
 */
public interface EditorListener {
	/**
	 * @param error
	 *            the error code of the failed analysis.
	 */
	public void onAnalysisFailed(int error);
	/**
	 * Called when the key frames of the video are available.
	 * @param path
	 *            the analyzed video path.
	 */
	public void onPathReady(String path);
}
