/*
 * Checks whether any activity can take an intent, so callers can skip starting one that nothing
 * would handle.
 */
package com.eltetia.oneshotfree.util;

import android.content.Context;
import android.content.Intent;

public final class IntentUtils {

    /**
     * @return true when an installed activity resolves the intent
     */
    public static boolean canHandleIntent(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
