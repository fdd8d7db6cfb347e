/*
 * Strips the folders and the last extension from a path.
 */
package com.eltetia.oneshotfree.util;

import java.io.File;

public final class FileNameUtils {

    /**
     * The file's name without its folders and its last extension: "/a/b/clip.mp4" gives "clip".
     */
    public static String getFileNameWithoutExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // The test dot > 0 keeps a name that starts with a dot whole, so ".nomedia" stays
        // ".nomedia"; "a.tar.gz" gives "a.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
