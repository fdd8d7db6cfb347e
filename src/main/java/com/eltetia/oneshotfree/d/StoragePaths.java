package com.eltetia.oneshotfree.d;

import android.os.Environment;

import java.io.File;

/**
 * Storage paths
 *
 */
public final class StoragePaths
{
    /**
     * Evaluated once, when the class loads.
     */
    public static final String externalDirectory= Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String appDirectory= externalDirectory + File.separator + "ElteTia" + File.separator + "Recorder";
    /**
     * MIME type of the recordings, for the play and share intents.
     */
    public static final String videoMimeType= "video/mp4";
}
