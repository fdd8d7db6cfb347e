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
     * A relative path; it is not joined to appDirectory here.
     */
    public static final String videoPath= "video" + File.separator + "mp4";
}
