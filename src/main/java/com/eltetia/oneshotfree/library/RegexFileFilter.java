/*
 * File filter that keeps only regular files whose whole name matches the regex; String.matches
 * must match the full name.
 */
package com.eltetia.oneshotfree.library;

import java.io.File;
import java.io.FileFilter;

public class RegexFileFilter implements FileFilter {
    private String pattern;

    public RegexFileFilter(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public boolean accept(File file) {
        return file.isFile() && file.getName().matches(pattern);
    }
}
