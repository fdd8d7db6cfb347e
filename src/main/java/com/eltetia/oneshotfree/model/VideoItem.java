/*
 * Immutable holder for one library recording, with its size and duration already split into
 * display strings; every field is set once by the constructor and never changed.
 */
package com.eltetia.oneshotfree.model;

/**
 * One recording of the library. Width and height are null for a file whose size could not be
 * read; hours is null under one hour.
 */
public class VideoItem {
    public final String path;
    public final String title;
    public final String width;
    public final String height;
    public final String hours;
    public final String minutes;
    public final String seconds;

    /**
     * Arguments are stored as given, with no null or format checks.
     */
    public VideoItem(String path, String title, String width, String height, String hours, String minutes, String seconds) {
        this.path = path;
        this.title = title;
        this.width = width;
        this.height = height;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }
}
