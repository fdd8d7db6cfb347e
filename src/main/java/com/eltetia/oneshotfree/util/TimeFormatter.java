/*
 * Turns millisecond durations and second limits into minute-and-second text through format string
 * resources.
 */
package com.eltetia.oneshotfree.util;

import android.content.Context;

import com.eltetia.oneshotfree.R;

public final class TimeFormatter {

    /**
     * "mm:ss" of a time in milliseconds.
     */
    public static String formatDuration(Context context, int millis) {
        // Minutes are not wrapped at 60: 3,725,000 ms gives 62 minutes and 5 seconds.
        return String.format(context.getString(R.string.time_format_duration), millis / 60000, millis / 1000 % 60);
    }

    /**
     * "mm:ss.SSS" of a time in milliseconds.
     */
    public static String formatDurationMillis(Context context, int millis) {
        // 65,432 ms splits into 1 minute, 5 seconds and 432 milliseconds.
        return String.format(context.getString(R.string.time_format_duration_millis), millis / 60000, millis / 1000 % 60, millis % 1000);
    }

    /**
     * "mm:ss" of a limit in seconds, or the no-limit text for 0.
     */
    public static String formatTimeLimit(Context context, int seconds) {
        if (seconds == 0) {
            return context.getString(R.string.settings_time_limit_none);
        }
        // 90 seconds gives 1 minute and 30 seconds.
        return String.format(context.getString(R.string.time_format_duration), seconds / 60, seconds % 60);
    }
}
