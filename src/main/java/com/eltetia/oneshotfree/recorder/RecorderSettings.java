/*
 * Holds the screen recorder's options. They are loaded from the private "config-recorder"
 * SharedPreferences, with defaults derived from the screen's shorter side, and written back one
 * value at a time. Each save method first applies the value through the matching setter, which may
 * reject it, and then commits the value with commit, so the fields and the stored values stay in
 * step. Static helpers turn a resolution choice and orientation into video dimensions, snap a
 * pixel count to a standard resolution step, and pick default bit and sampling rates.
 * ScreenRecorder builds a new instance at each start, so saved changes apply to the next
 * recording.
 */
package com.eltetia.oneshotfree.recorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.eltetia.oneshotfree.d.StoragePaths;

public final class RecorderSettings {

    /**
     * Seconds; a value of 0 or less sets no maximum duration in ScreenRecorder, which multiplies
     * positive values by 1000.
     */
    private int timeLimit;
    /**
     * Bit flags: 1 stops on screen off and 2 stops on shake. The default of 1 enables only screen
     * off.
     */
    private int stopMode;
    private String directory;
    private boolean audioEnabled;
    /**
     * Only 0 to 2 pass the setter: 0 leaves the system show_touches setting alone, 1 shows touches
     * and 2 hides them.
     */
    private int touchIndicator;
    private int videoBitRate;
    private int videoFrameRate;
    /**
     * 0 means the screen's native size. The other values are resolution steps handled by
     * getVideoDimensions.
     */
    private int videoResolution;
    /**
     * 0 follows the display's current rotation, 1 forces portrait and 2 forces landscape, as
     * applied in getVideoDimensions.
     */
    private int videoOrientation;
    /**
     * 1 and 3 capture more slowly than playback (sped up), -1 and -3 capture faster (slowed down),
     * and any other value leaves the capture rate unset.
     */
    private int videoTimeLapse;
    private int audioBitRate;
    private int audioSamplingRate;

    public RecorderSettings ( Context context ) {
        // Example: on a 1080x2340 screen the shorter side snaps to 1080, giving 8,000,000 video
        // bps (1080 takes the default branch), 384,000 audio bps and 96,000 Hz.
        int minScreenSide = clampResolution(getMinScreenSide(context));
        int defaultVideoBitRate = defaultVideoBitRate(minScreenSide);
        int defaultAudioBitRate = defaultAudioBitRate(minScreenSide);
        int defaultAudioSamplingRate = defaultAudioSamplingRate(minScreenSide);
        // Stored values are read as they are; the range checks in the setters apply only to later
        // changes.
        SharedPreferences preferences = context.getSharedPreferences("config-recorder", Context.MODE_PRIVATE);
        this.directory = preferences.getString("directory", StoragePaths.appDirectory);
        this.touchIndicator = preferences.getInt("touch_indicator", 0);
        this.stopMode = preferences.getInt("stop_mode", 1);
        this.timeLimit = preferences.getInt("time_limit", 0);
        this.videoBitRate = preferences.getInt("video_bit_rate", defaultVideoBitRate);
        this.videoFrameRate = preferences.getInt("video_frame_rate", 30);
        this.videoResolution = preferences.getInt("video_resolution", 0);
        this.videoOrientation = preferences.getInt("video_orientation", 0);
        this.videoTimeLapse = preferences.getInt("video_time_lapse", 0);
        this.audioEnabled = preferences.getBoolean("audio_enabled", true);
        this.audioBitRate = preferences.getInt("audio_bit_rate", defaultAudioBitRate);
        this.audioSamplingRate = preferences.getInt("audio_sampling_rate", defaultAudioSamplingRate);
    }

    /**
     * Reads only the stored directory, without building a full instance, which would also query
     * the display.
     */
    public static String getDirectory ( Context context ) {
        return getPreferences(context).getString("directory", StoragePaths.appDirectory);
    }

    /**
     * Only the listed int keys are written. An unknown name still commits an empty edit and leaves
     * storage unchanged. commit writes synchronously, so the caller waits until the write
     * finishes.
     */
    private void saveIntSetting ( Context context, String name, int value ) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        switch ( name ) {
            case "time_limit":
            case "video_bit_rate":
            case "video_frame_rate":
            case "video_time_lapse":
            case "touch_indicator":
            case "stop_mode":
            case "video_orientation":
            case "video_resolution":
            case "audio_bit_rate":
            case "audio_sampling_rate":
                editor.putInt(name, value);
                break;
            default:
                break;
        }
        editor.commit();
    }

    private void saveStringSetting ( Context context, String name, String value ) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        switch ( name ) {
            case "directory":
                editor.putString(name, value);
                break;
            default:
                break;
        }
        editor.commit();
    }

    private void saveBooleanSetting ( Context context, String name, boolean value ) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        switch ( name ) {
            case "audio_enabled":
                editor.putBoolean(name, value);
                break;
            default:
                break;
        }
        editor.commit();
    }

    /**
     * Returns {width, height, densityDpi} for the virtual display and the recorder. A known
     * resolution maps to a 16:9 landscape size, e.g. 720 gives 1280x720.
     */
    public static int[] getVideoDimensions ( Context context, int resolution, int orientation ) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(displayMetrics);
        int width, height;
        switch ( resolution ) {
            case 2160:
                width = 3840;
                height = 2160;
                break;
            case 1440:
                width = 2560;
                height = 1440;
                break;
            case 1080:
                width = 1920;
                height = 1080;
                break;
            case 720:
                width = 1280;
                height = 720;
                break;
            case 480:
                width = 854;
                height = 480;
                break;
            case 360:
                width = 640;
                height = 360;
                break;
            case 240:
                width = 426;
                height = 240;
                break;
            default:
                // Any other resolution, including 0, uses the real screen size with the longer
                // side as width, e.g. 2340x1080 for a 1080x2340 screen.
                if ( displayMetrics.widthPixels < displayMetrics.heightPixels ) {
                    width = displayMetrics.heightPixels;
                    height = displayMetrics.widthPixels;
                } else {
                    width = displayMetrics.widthPixels;
                    height = displayMetrics.heightPixels;
                }
                break;
        }

        // Orientation 1 puts height first (portrait) and 2 keeps width first (landscape).
        switch ( orientation ) {
            case 1:
                return new int[]{height, width, displayMetrics.densityDpi};
            case 2:
                return new int[]{width, height, displayMetrics.densityDpi};
            default:
                // Any other orientation follows the current rotation: 90 or 270 degrees gives
                // landscape, otherwise portrait. Example: auto size on a 1080x2340 screen held
                // upright returns {1080, 2340, dpi}.
                int rotation = wm.getDefaultDisplay().getRotation();
                boolean isLandscape = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
                if ( isLandscape ) {
                    return new int[]{width, height, displayMetrics.densityDpi};
                } else {
                    return new int[]{height, width, displayMetrics.densityDpi};
                }
        }
    }

    /**
     * getRealMetrics includes the system bars, and taking the smaller side makes the result the
     * same in either rotation.
     */
    public static int getMinScreenSide ( Context context ) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(displayMetrics);
        return displayMetrics.widthPixels <= displayMetrics.heightPixels ? displayMetrics.widthPixels : displayMetrics.heightPixels;
    }

    private static SharedPreferences getPreferences ( Context context ) {
        return context.getSharedPreferences("config-recorder", Context.MODE_PRIVATE);
    }

    /**
     * Rounds down to the nearest supported step, e.g. 1200 gives 1080 and 300 gives 240. Anything
     * below 360, including 0 or a negative number, maps to 240.
     */
    public static int clampResolution ( int resolution ) {
        if ( resolution >= 2160 ) {
            return 2160;
        } else if ( resolution >= 1440 ) {
            return 1440;
        } else if ( resolution >= 1080 ) {
            return 1080;
        } else if ( resolution >= 720 ) {
            return 720;
        } else if ( resolution >= 480 ) {
            return 480;
        } else if ( resolution >= 360 ) {
            return 360;
        } else {
            return 240;
        }
    }

    /**
     * The test is strict, so a shorter side of exactly 480 gets the lower audio bit rate of
     * 128,000 bps; defaultAudioSamplingRate uses the same threshold.
     */
    public static int defaultAudioBitRate ( int minScreenSide ) {
        return minScreenSide > 480 ? 384000 : 128000;
    }

    public static int defaultAudioSamplingRate ( int minScreenSide ) {
        return minScreenSide > 480 ? 96000 : 48000;
    }

    /**
     * Expects a snapped step. 1080 and any unlisted value fall to 8,000,000 bps, so an unsnapped
     * 1000 gets the same rate as 1080, while 1440 gets 10,000,000.
     */
    public static int defaultVideoBitRate ( int resolution ) {
        switch ( resolution ) {
            case 2160:
                return 45000000;
            case 1440:
                return 10000000;
            case 720:
                return 5000000;
            case 480:
                return 2500000;
            case 360:
            case 240:
                return 1000000;
            default:
                return 8000000;
        }
    }

    public String getDirectory ( ) {
        return directory;
    }

    public void setTouchIndicator ( int touchIndicator ) {
        // Values outside 0 to 2 are ignored and the current value stays, so saveTouchIndicator
        // then stores the unchanged value.
        if ( touchIndicator >= 0 && touchIndicator <= 2 ) {
            this.touchIndicator = touchIndicator;
        }
    }

    /**
     * Sets or clears only the given bits. Example: stopMode 1 with flag 2 turned on becomes 3,
     * then turning flag 1 off leaves 2.
     */
    public void setStopModeFlag ( int flag, boolean state ) {
        if ( state ) {
            this.stopMode |= flag;
        } else {
            this.stopMode &= ~flag;
        }
    }


    public void saveTouchIndicator ( Context context, int touchIndicator ) {
        setTouchIndicator(touchIndicator);
        saveIntSetting(context, "touch_indicator", this.touchIndicator);
    }

    public void saveStopModeFlag ( Context context, int flag, boolean state ) {
        setStopModeFlag(flag, state);
        saveIntSetting(context, "stop_mode", this.stopMode);
    }


    public void saveDirectory ( Context context, String directory ) {
        setDirectory(directory);
        saveStringSetting(context, "directory", this.directory);
    }


    public void saveAudioEnabled ( Context context, boolean audioEnabled ) {
        setAudioEnabled(audioEnabled);
        saveBooleanSetting(context, "audio_enabled", this.audioEnabled);
    }

    public void setDirectory ( String directory ) {
        this.directory = directory;
    }

    public void setAudioEnabled ( boolean audioEnabled ) {
        this.audioEnabled = audioEnabled;
    }

    public boolean isAudioEnabled ( ) {
        return audioEnabled;
    }

    public int getTouchIndicator ( ) {
        return touchIndicator;
    }

    /**
     * No range check; the limit is in seconds and any value of 0 or less means no limit.
     */
    public void setTimeLimit ( int timeLimit ) {
        this.timeLimit = timeLimit;
    }

    public void saveTimeLimit ( Context context, int timeLimit ) {
        setTimeLimit(timeLimit);
        saveIntSetting(context, "time_limit", this.timeLimit);
    }

    public void setVideoBitRate ( int videoBitRate ) {
        this.videoBitRate = videoBitRate;
    }

    public void saveVideoBitRate ( Context context, int videoBitRate ) {
        setVideoBitRate(videoBitRate);
        saveIntSetting(context, "video_bit_rate", this.videoBitRate);
    }

    /**
     * Bit 1 of stopMode, the same value passed as the flag to setStopModeFlag.
     */
    public boolean isStopOnScreenOff ( ) {
        return (stopMode & 1) > 0;
    }

    public void setVideoFrameRate ( int videoFrameRate ) {
        this.videoFrameRate = videoFrameRate;
    }

    public void saveVideoFrameRate ( Context context, int videoFrameRate ) {
        setVideoFrameRate(videoFrameRate);
        saveIntSetting(context, "video_frame_rate", this.videoFrameRate);
    }

    public boolean isStopOnShake ( ) {
        return (stopMode & 2) > 0;
    }

    public int getTimeLimit ( ) {
        return timeLimit;
    }

    /**
     * No range check; only 1, 3, -1 and -3 change the capture rate in ScreenRecorder.
     */
    public void setVideoTimeLapse ( int videoTimeLapse ) {
        this.videoTimeLapse = videoTimeLapse;
    }

    public void saveVideoTimeLapse ( Context context, int videoTimeLapse ) {
        setVideoTimeLapse(videoTimeLapse);
        // Passes the argument rather than the field; the two are equal because the setter always
        // assigns.
        saveIntSetting(context, "video_time_lapse", videoTimeLapse);
    }

    public int getVideoBitRate ( ) {
        return videoBitRate;
    }

    /**
     * Values outside 0 to 2 are ignored and the current orientation stays.
     */
    public void setVideoOrientation ( int videoOrientation ) {
        if ( videoOrientation >= 0 && videoOrientation <= 2 ) {
            this.videoOrientation = videoOrientation;
        }
    }

    public void saveVideoOrientation( Context context, int videoOrientation ) {
        setVideoOrientation(videoOrientation);
        saveIntSetting(context, "video_orientation", this.videoOrientation);
    }

    public int getVideoFrameRate ( ) {
        return videoFrameRate;
    }

    /**
     * No range check; a value that is not a listed step acts like 0 in getVideoDimensions and
     * takes the default rate in defaultVideoBitRate.
     */
    public void setVideoResolution ( int videoResolution ) {
        this.videoResolution = videoResolution;
    }

    public void saveVideoResolution( Context context, int videoResolution ) {
        setVideoResolution(videoResolution);
        saveIntSetting(context, "video_resolution", this.videoResolution);
    }

    public int getVideoTimeLapse ( ) {
        return videoTimeLapse;
    }

    public void setAudioBitRate ( int audioBitRate ) {
        this.audioBitRate = audioBitRate;
    }

    public void saveAudioBitRate( Context context, int audioBitRate ) {
        setAudioBitRate(audioBitRate);
        saveIntSetting(context, "audio_bit_rate", this.audioBitRate);
    }

    public int getVideoOrientation ( ) {
        return videoOrientation;
    }

    public void setAudioSamplingRate ( int audioSamplingRate ) {
        this.audioSamplingRate = audioSamplingRate;
    }

    public void saveAudioSamplingRate( Context context, int audioSamplingRate ) {
        setAudioSamplingRate(audioSamplingRate);
        saveIntSetting(context, "audio_sampling_rate", this.audioSamplingRate);
    }

    public int getVideoResolution ( ) {
        return videoResolution;
    }

    public int getAudioBitRate ( ) {
        return audioBitRate;
    }

    public int getAudioSamplingRate ( ) {
        return audioSamplingRate;
    }
}
