/*
 * Records the screen to an MP4 file through a media projection. start reads a new
 * RecorderSettings, creates a virtual display sized from it, configures a MediaRecorder whose
 * input surface the display then renders into, shows an overlay and optional stop triggers, and
 * starts recording. stop finishes the recording, adds the .mp4 suffix, reports the path or an
 * error code to the RecordingListener, and tears everything down. The state field guards the order
 * of calls: start needs 0, and stop finishes a file only from 1. The helper callback objects all
 * hold this instance, and StopTask calls stop again through the Handler.
 */
package com.eltetia.oneshotfree.recorder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.eltetia.oneshotfree.R;
import com.eltetia.oneshotfree.c.BroadcastRegistrar;
import com.eltetia.oneshotfree.shake.ShakeDetector;

import java.io.File;
import java.io.IOException;

public final class ScreenRecorder {
    /**
     * Extra codes that RecorderInfoListener ignores for unknown info events instead of stopping.
     */
    public static final int[] IGNORED_INFO_EXTRAS = new int[]{0};
    /**
     * A no-argument Handler binds to the constructing thread's Looper, so deferred stops run on
     * that thread and the thread must have a Looper.
     */
    private final Handler handler = new Handler();
    Context context;
    /**
     * 0 idle, 1 recording; getState can also set -1.
     */
    private int state = 0;
    private ShakeDetector shakeDetector;
    private FrameLayout overlayLayout;
    private ImageView overlayLogo;
    /**
     * The same receiver is registered for screen-off broadcasts and, through BroadcastRegistrar,
     * for the shake action.
     */
    private BroadcastReceiver screenOffReceiver = new StopReceiver(this);
    private MediaProjection.Callback projectionCallback = new ProjectionCallback(this);
    private MediaRecorder.OnInfoListener infoListener = new RecorderInfoListener(this);
    private VirtualDisplay.Callback displayCallback = new DisplayCallback(this);
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private MediaProjection projection;
    /**
     * Result data from the projection permission request; start gets a new MediaProjection from it
     * each time.
     */
    private Intent projectionData;
    private RecorderSettings settings;
    private RecordingListener listener;
    private String outputPath;
    /**
     * -1 when show_touches could not be read, which also turns off restoring it in hideOverlay.
     */
    private int previousShowTouches;
    /**
     * Set only after MediaRecorder.start succeeds; stop measures the elapsed time from it.
     */
    private long startTimeNanos;

    /**
     * Rejects null arguments at construction so later calls can use these fields without checks.
     */
    public ScreenRecorder ( Context context, Intent mediaProjectionResultData, RecordingListener listener ) {
        if ( context == null ) {
            throw new NullPointerException("Recorder context cannot be null.");
        } else if ( mediaProjectionResultData == null ) {
            throw new NullPointerException("Recorder media projection data cannot be null.");
        } else if ( listener == null ) {
            throw new NullPointerException("Recorder listener cannot be null.");
        }
        this.context = context;
        this.projectionData = mediaProjectionResultData;
        this.listener = listener;
    }

    private void showOverlay ( ) {
        // touch indicator: 0 leaves the system setting alone, 1 shows touches, otherwise hides them
        if ( settings.getTouchIndicator() != 0 ) {
            // Saves the current value first so hideOverlay can restore it. A missing setting
            // leaves -1, and the setting is then neither changed nor restored.
            try {
                previousShowTouches = Settings.System.getInt(context.getContentResolver(), "show_touches");
            } catch ( Settings.SettingNotFoundException e ) {
                previousShowTouches = -1;
            }
            if ( previousShowTouches != -1 ) {
                if ( settings.getTouchIndicator() == 1 ) {
                    Settings.System.putInt(context.getContentResolver(), "show_touches", 1);
                } else {
                    Settings.System.putInt(context.getContentResolver(), "show_touches", 0);
                }
            }
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A system overlay that is neither touchable nor focusable shows the logo above other apps
        // while all touches pass through to them.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
      /*Window Type*/ WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                    /*Window Flags */ WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
      /*Window Format*/ PixelFormat.TRANSLUCENT
        );
        params.gravity = Gravity.TOP | Gravity.START;
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                View.SYSTEM_UI_FLAG_IMMERSIVE;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent because the WindowManager supplies the layout params.
        // hideOverlay must remove this view again.
        overlayLayout = (FrameLayout) inflater.inflate(R.layout.overlay_logo, null);
        overlayLogo = (ImageView) overlayLayout.findViewById(R.id.overlay_logo);
        windowManager.addView(overlayLayout, params);
        overlayLogo.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in_slow));
    }

    /**
     * Restores show_touches only if this recorder changed it and it still reads as the value that
     * was set: indicator 1 restores when it reads 1, indicator 2 when it reads 0. A change the
     * user made during recording is kept. The settings null check covers calls after
     * releaseResources has cleared settings.
     */
    private void hideOverlay ( ) {
        if ( settings != null && settings.getTouchIndicator() != 0 && previousShowTouches != -1 ) {
            int showTouches = -1;
            try {
                showTouches = Settings.System.getInt(context.getContentResolver(), "show_touches");
            } catch ( Settings.SettingNotFoundException e ) {
            }
            if ( showTouches != -1 ) {
                if ( settings.getTouchIndicator() == 1 ) {
                    if ( showTouches == 1 ) {
                        Settings.System.putInt(context.getContentResolver(), "show_touches", previousShowTouches);
                    }
                } else if ( showTouches == 0 ) {
                    Settings.System.putInt(context.getContentResolver(), "show_touches", previousShowTouches);
                }
            }
        }
        if ( overlayLayout != null ) {
            // Calls removeView only for a view that is actually attached.
            if ( overlayLayout.isAttachedToWindow() ) {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeView(overlayLayout);
            }
            overlayLayout = null;
            overlayLogo = null;
        }
    }

    private void unregisterScreenOffReceiver ( ) {
        // The receiver may have been registered with the context, with BroadcastRegistrar, with
        // both or with neither, so both unregistrations are tried. The context call throws for a
        // receiver it does not hold, and that exception is swallowed.
        if ( screenOffReceiver != null ) {
            try {
                context.unregisterReceiver(screenOffReceiver);
            } catch ( Exception ignored ) {
            }
            BroadcastRegistrar.unregisterReceiver(context, screenOffReceiver);
        }
    }

    /**
     * Release order: shake detector, recorder (reset then release), virtual display, then the
     * projection, whose callback is unregistered before it is stopped. It also resets state to 0
     * and clears settings and outputPath, so any cleanup that needs outputPath must run before
     * this.
     */
    private void releaseResources ( ) {
        state = 0;
        if ( shakeDetector != null ) {
            shakeDetector.stop();
            shakeDetector = null;
        }
        if ( mediaRecorder != null ) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if ( virtualDisplay != null ) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if ( projection != null ) {
            projection.unregisterCallback(projectionCallback);
            projection.stop();
            projection = null;
        }
        settings = null;
        outputPath = null;
    }

    private void deleteOutputFile ( ) {
        // Needs a non-null outputPath, because new File(null) throws NullPointerException. Only a
        // regular file is deleted.
        File file = new File(outputPath);
        if ( file.exists() && file.isFile() ) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
    }

    /**
     * @return 0 when ready, 1 while recording, -1 once the projection data is gone
     */
    public int getState ( ) {
        // Once projectionData is null, each call sets state to -1, so start refuses to run.
        if ( projectionData == null ) {
            state = -1;
        }
        return state;
    }

    public void start ( ) {
        // Any state other than idle reports error 1 and starts nothing.
        if ( getState() != 0 ) {
            listener.onRecordingFinished(null, 1);
            return;
        }
        settings = new RecorderSettings(context);
        File outputDirectory = new File(settings.getDirectory());
        if ( !outputDirectory.exists() ) {
            // Error 2 when the output directory is missing and cannot be created.
            if ( !outputDirectory.mkdirs() ) {
                listener.onRecordingFinished(null, 2);
                return;
            }
        }
        // Named by the current millisecond time with no extension. A successful stop renames a
        // file named N to N.mp4.
        File outputFile = new File(outputDirectory, Long.toString(System.currentTimeMillis()));
        outputPath = outputFile.getAbsolutePath();

        int[] displayData = RecorderSettings.getVideoDimensions(context, settings.getVideoResolution(), settings.getVideoOrientation());
        MediaProjectionManager projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        projection = projectionManager.getMediaProjection(Activity.RESULT_OK, projectionData);
        projection.registerCallback(projectionCallback, null);
        // Created without a surface; the recorder's surface is attached only after prepare, just
        // before recording starts.
        virtualDisplay = projection.createVirtualDisplay("ElteTia-Recorder",
                displayData[0], displayData[1], displayData[2],
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                null, displayCallback, null);
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setOnInfoListener(infoListener);
        // MediaRecorder needs its calls in this order: sources, output format, encoders and their
        // parameters, output file, then prepare. A call out of order throws IllegalStateException,
        // which is reported as error 3 after the file is deleted and resources are released.
        try {
            if ( settings.isAudioEnabled() ) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            if ( settings.getTimeLimit() > 0 ) {
                // Converts seconds to milliseconds, e.g. 60 gives 60000. When that limit is
                // reached, RecorderInfoListener stops the recording.
                mediaRecorder.setMaxDuration(settings.getTimeLimit() * 1000);
            }
            if ( settings.isAudioEnabled() ) {
                mediaRecorder.setAudioChannels(1);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setAudioEncodingBitRate(settings.getAudioBitRate());
                mediaRecorder.setAudioSamplingRate(settings.getAudioSamplingRate());
            }
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setVideoEncodingBitRate(settings.getVideoBitRate());
            mediaRecorder.setVideoFrameRate(settings.getVideoFrameRate());
            mediaRecorder.setVideoSize(displayData[0], displayData[1]);
            int timeLapse = settings.getVideoTimeLapse();
            // The capture rate is set relative to the frame rate. At 30 fps, 1 captures 20 fps
            // (1.5x speed) and 3 captures 10 fps (3x), while -1 and -3 capture 45 and 90 fps for
            // slow motion.
            if ( timeLapse == 1 ) {
                mediaRecorder.setCaptureRate(settings.getVideoFrameRate() / 1.5f);
            } else if ( timeLapse == 3 ) {
                mediaRecorder.setCaptureRate(settings.getVideoFrameRate() / 3f);
            } else if ( timeLapse == -1 ) {
                mediaRecorder.setCaptureRate(settings.getVideoFrameRate() * 1.5f);
            } else if ( timeLapse == -3 ) {
                mediaRecorder.setCaptureRate(settings.getVideoFrameRate() * 3f);
            }
            mediaRecorder.setOutputFile(outputPath);
            try {
                // A failed prepare deletes the file, releases resources and reports error 4.
                mediaRecorder.prepare();
            } catch ( IOException e ) {
                deleteOutputFile();
                releaseResources();
                listener.onRecordingFinished(null, 4);
                return;
            }
        } catch ( IllegalStateException e ) {
            deleteOutputFile();
            releaseResources();
            listener.onRecordingFinished(null, 3);
            return;
        }

        // The overlay and stop triggers come after a successful prepare, so the failure paths
        // above have none of them to undo.
        showOverlay();
        if ( settings.isStopOnScreenOff() ) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(screenOffReceiver, filter);
        }
        if ( settings.isStopOnShake() ) {
            IntentFilter filter = new IntentFilter("action-shake_device");
            BroadcastRegistrar.registerReceiver(context, screenOffReceiver, filter);
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            shakeDetector = new ShakeDetector(context);
            shakeDetector.start(sensorManager);
        }
        try {
            // Attaches the recorder's surface, then starts. State 1 and the start time are set
            // only on success. A failure undoes the overlay, file, receivers and resources and
            // reports error 3.
            virtualDisplay.setSurface(mediaRecorder.getSurface());
            mediaRecorder.start();
            state = 1;
            startTimeNanos = System.nanoTime();
        } catch ( IllegalStateException e ) {
            hideOverlay();
            deleteOutputFile();
            unregisterScreenOffReceiver();
            releaseResources();
            listener.onRecordingFinished(null, 3);
        }
    }

    public void stop ( ) {
        // A stop under 1000 ms after start posts a StopTask for the remaining time, e.g. a stop at
        // 400 ms runs again 600 ms later.
        long currentTimeNanos = System.nanoTime();
        long diffMillis = (currentTimeNanos - startTimeNanos) / 1000000;
        // recordings last at least one second
        if ( diffMillis < 1000 ) {
            handler.postDelayed(new StopTask(this), 1000 - diffMillis);
            return;
        }
        // When not recording, it still tears down and reports error 1, so each extra stop call
        // also produces a report.
        if ( state != 1 ) {
            unregisterScreenOffReceiver();
            releaseResources();
            listener.onRecordingFinished(null, 1);
            return;
        }
        state = 0;
        try {
            // MediaRecorder.stop throws when no data was recorded. The unusable file is then
            // deleted and error 5 reported.
            mediaRecorder.stop();
            File tempFile = new File(outputPath);
            File outputFile = new File(outputPath + ".mp4");
            tempFile.renameTo(outputFile);
            // The listener is called before the finally block cleans up, so during its callback
            // the recorder still holds its resources, though state is already 0.
            listener.onRecordingFinished(outputFile.getAbsolutePath(), 0);
        } catch ( Exception e ) {
            deleteOutputFile();
            listener.onRecordingFinished(null, 5);
        } finally {
            // Runs after either outcome, so the overlay, receivers and resources are released
            // whether the listener got a path or error 5.
            hideOverlay();
            unregisterScreenOffReceiver();
            releaseResources();
        }
    }
}
