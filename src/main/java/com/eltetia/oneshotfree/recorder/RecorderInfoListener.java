/*
 * Handles MediaRecorder info events for a ScreenRecorder. Reaching the maximum duration or file
 * size, or an unknown event whose extra code is not ignored, shows a short toast through the
 * recorder's context and then calls the recorder's stop, which finishes and reports the recording.
 */
package com.eltetia.oneshotfree.recorder;

import android.media.MediaRecorder;
import android.widget.Toast;

import com.eltetia.oneshotfree.R;
import com.eltetia.oneshotfree.util.ArrayUtils;

class RecorderInfoListener implements MediaRecorder.OnInfoListener {
    final ScreenRecorder recorder;

    RecorderInfoListener( ScreenRecorder recorder ) {
        this.recorder = recorder;
    }

    @Override
    public void onInfo ( MediaRecorder mediaRecorder, int what, int extra ) {
        // Any other what code matches no case and is ignored.
        switch ( what ) {
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                Toast.makeText(this.recorder.context, R.string.recorder_stop_max_duration, Toast.LENGTH_SHORT).show();
                this.recorder.stop();
                break;
            // Extra codes found in IGNORED_INFO_EXTRAS, only 0, are ignored.
            case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN:
                if ( ArrayUtils.indexOf(ScreenRecorder.IGNORED_INFO_EXTRAS, extra) == -1 ) {
                    // String.format puts the extra code into the recorder_stop_unknown text, so
                    // the toast shows which code caused the stop.
                    Toast.makeText(this.recorder.context, String.format(this.recorder.context.getString(R.string.recorder_stop_unknown), extra), Toast.LENGTH_SHORT).show();
                    this.recorder.stop();
                }
                break;
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                Toast.makeText(this.recorder.context, R.string.recorder_stop_max_file_size, Toast.LENGTH_SHORT).show();
                this.recorder.stop();
                break;
        }
    }
}
