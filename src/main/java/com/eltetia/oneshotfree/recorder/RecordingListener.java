package com.eltetia.oneshotfree.recorder;

/**
 * Error 0 carries the .mp4 path. Errors 1 to 5 report a failure with a null path.
 */
public interface RecordingListener {
    void onRecordingFinished(String absoluteOutputPath, int error);
}
