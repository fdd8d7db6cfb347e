/*
 * Drives AppService in Robolectric by calling onStartCommand directly with its enable, stop and
 * disable actions, tapping and dragging its floating button with synthetic touch events, and
 * checking overlays, notifications, settings and files. setUp points the recorder directory at a
 * fresh temporary folder and registers a receiver before the service is created, so every state
 * and new-video broadcast lands in broadcasts in order. The main looper is paused, so each step is
 * followed by idleFor to run posted work. Waits of 1000 ms let a stop go through, since a stop
 * issued right after a recording starts is held back. ShadowProjectionManager supplies the
 * projection, and record stands in for a device recording by creating the recorder's output file.
 */
package com.eltetia.oneshotfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.eltetia.oneshotfree.c.BroadcastRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The recorder service: enable, record, stop, move and disable. The recorder package is
 * instrumented so that its clock is the host's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppServiceTest.ShadowProjectionManager.class, instrumentedPackages = "com.eltetia.oneshotfree.recorder")
public class AppServiceTest {

    /**
     * Plays the system's capture prompt: the consent extras give a projection.
     */
    @Implements(MediaProjectionManager.class)
    public static class ShadowProjectionManager {
        /**
         * Whatever the result code and extras, returns a projection over a dynamic proxy of the
         * binder interface. Methods returning boolean answer false, those returning int answer 0,
         * and all others answer null, since a proxy handler that returns null for a primitive
         * return type makes the call throw.
         */
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            IMediaProjection impl = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                    new Class<?>[]{IMediaProjection.class},
                    (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE
                            : method.getReturnType() == int.class ? 0 : null);
            return new MediaProjection(RuntimeEnvironment.getApplication(), impl);
        }
    }

    /**
     * Each test gets its own empty folder, which setUp makes the recording directory, so files
     * from one test never show up in another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application context;
    private ServiceController<AppService> controller;
    private AppService service;
    /**
     * Filled by the receiver in setUp in arrival order; lastState reads it from the end, and tests
     * clear it before checking that a request gets its own answer.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // commit writes the preference at once, before the service is built, so recordings go into
        // the temporary folder.
        context.getSharedPreferences("config-recorder", Context.MODE_PRIVATE).edit()
                .putString("directory", folder.getRoot().getAbsolutePath()).commit();
        IntentFilter filter = new IntentFilter(AppService.ACTION_SERVICE_STATE);
        filter.addAction("action-new-video");
        // Registered before the service exists so that the broadcasts sent while enabling are
        // caught as well.
        BroadcastRegistrar.registerReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        // create only runs onCreate; nothing is shown until a test sends the enable action through
        // command.
        controller = Robolectric.buildService(AppService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private void command(String action) {
        // The intent carries the grant extra, and the shadow projection manager gives a projection
        // whatever its value; idling right after runs what the command posted, without moving the
        // clock.
        service.onStartCommand(new Intent(context, AppService.class).setAction(action).putExtra("grant", 1), 0, 1);
        idleFor(0);
    }

    private void idleFor(long millis) {
        // Moves the paused main looper's clock by the given time and runs each task due by then;
        // with 0 only the tasks already due run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Down time is now and event time is now plus delay, so listeners see a gesture of that length
     * although the clock does not move.
     */
    private void touch(View view, int action, long delay, float x, float y) {
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down + delay, action, x, y, 0);
        view.dispatchTouchEvent(event);
    }

    /**
     * Taps the floating button; the recorder's output file stands for what the device records.
     */
    private ShadowMediaRecorder record() throws Exception {
        // Down and up 50 ms apart make a tap; the drag test shows that the button only starts to
        // follow the finger after 200 ms.
        View button = service.recorderOverlay.findViewById(R.id.overlay_recorder);
        touch(button, MotionEvent.ACTION_DOWN, 0, 10, 10);
        touch(button, MotionEvent.ACTION_UP, 50, 10, 10);
        idleFor(0);
        // The media recorder is read from the recorder's private field, since only its shadow
        // reports the settings it was given.
        MediaRecorder mediaRecorder = ReflectionHelpers.getField(service.recorder, "mediaRecorder");
        ShadowMediaRecorder recorder = shadowOf(mediaRecorder);
        // The shadow writes nothing, so an empty file is made at the output path; later checks
        // expect it to be renamed to the same path plus .mp4, or removed when the stop fails.
        new FileOutputStream(recorder.getOutputPath()).close();
        return recorder;
    }

    /**
     * Scans from the newest broadcast back to the latest state broadcast and returns its state
     * extra; 99 comes back both when no state broadcast has arrived and when the extra is missing.
     */
    private int lastState() {
        for (int i = broadcasts.size() - 1; i >= 0; i--) {
            if (AppService.ACTION_SERVICE_STATE.equals(broadcasts.get(i).getAction())) {
                return broadcasts.get(i).getIntExtra(AppService.PARAM_SERVICE_STATE, 99);
            }
        }
        return 99;
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Enabling shows the floating button and the ready notification, and reports the state. */
    @Test
    public void enableShowsButtonAndReadyNotification() {
        command(AppService.ACTION_ENABLE_RECORDER);

        assertTrue(service.recorderOverlay.isAttachedToWindow());
        assertEquals(View.VISIBLE, service.recorderOverlay.getVisibility());
        // The stopper overlay is built together with the button but stays hidden until a drag
        // starts.
        assertEquals(View.GONE, service.stopperOverlay.getVisibility());
        Notification ready = shadowOf(service).getLastForegroundNotification();
        assertEquals(context.getString(R.string.notification_recorder_ready), shadowOf(ready).getContentText());
        assertEquals(context.getString(R.string.button_disable_recorder), ready.actions[0].title);
        assertEquals(0, lastState());

        // Clearing the list first proves that the state below comes from an answer to the request,
        // not from the broadcast sent while enabling.
        broadcasts.clear();
        com.eltetia.oneshotfree.c.DialogResultSender.sendLocalBroadcast(context, new Intent(AppService.ACTION_REQUEST_SERVICE_STATE));
        idleFor(0);
        assertEquals(0, lastState());
    }

    /** A tap records with the settings: notification, logo overlay, touches and MediaRecorder. */
    @Test
    public void tapRecordsWithTheSettings() throws Exception {
        // time_limit is in seconds, so 60 here comes back as a maximum duration of 60000 ms; the
        // bit and sampling rates reach MediaRecorder unchanged, and these settings give a 1280 by
        // 720 frame.
        context.getSharedPreferences("config-recorder", Context.MODE_PRIVATE).edit()
                .putInt("touch_indicator", 1).putInt("video_bit_rate", 5000000).putInt("video_frame_rate", 25)
                .putInt("video_resolution", 720).putInt("video_orientation", 2).putInt("time_limit", 60)
                .putInt("audio_bit_rate", 128000).putInt("audio_sampling_rate", 44100).commit();
        // show_touches starts at 0 so that turning it on for the recording and back off after the
        // stop can both be seen.
        Settings.System.putInt(context.getContentResolver(), "show_touches", 0);
        command(AppService.ACTION_ENABLE_RECORDER);

        ShadowMediaRecorder recorder = record();

        Notification recording = shadowOf(notifications()).getNotification(1000);
        assertEquals(context.getString(R.string.notification_recording), shadowOf(recording).getContentText());
        // While recording the floating button is gone, and the configuration change below must not
        // bring it back.
        assertNull(service.recorderOverlay);
        // overlayLayout is the recorder's own logo overlay, attached only while recording.
        View logo = ReflectionHelpers.getField(service.recorder, "overlayLayout");
        assertTrue(logo.isAttachedToWindow());
        assertEquals(1, Settings.System.getInt(context.getContentResolver(), "show_touches"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(1280, recorder.getVideoWidth());
        assertEquals(720, recorder.getVideoHeight());
        assertEquals(5000000, recorder.getVideoEncodingBitRate());
        assertEquals(25, recorder.getVideoFrameRate());
        assertEquals(60000, recorder.getMaxDuration());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(128000, recorder.getAudioEncodingBitRate());
        assertEquals(44100, recorder.getAudioSamplingRate());
        // The output file lies directly in the configured directory.
        assertEquals(folder.getRoot(), new File(recorder.getOutputPath()).getParentFile());
        service.onConfigurationChanged(new Configuration());
        assertNull(service.recorderOverlay);

        command(AppService.ACTION_STOP_RECORDING);
        // A second passes before the stop takes effect; after it the logo overlay is removed and
        // show_touches is back at 0.
        idleFor(1000);
        assertFalse(logo.isAttachedToWindow());
        assertEquals(0, Settings.System.getInt(context.getContentResolver(), "show_touches"));
    }

    /** Notification Stop saves <time>.mp4 and announces it; the minimum length is one second. */
    @Test
    public void stopSavesTheVideoAndAnnouncesIt() throws Exception {
        command(AppService.ACTION_ENABLE_RECORDER);
        ShadowMediaRecorder recorder = record();
        String output = recorder.getOutputPath();

        // Right after the stop command the recorder is still recording, because the stop is held
        // back until the recording is a second long.
        command(AppService.ACTION_STOP_RECORDING);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        idleFor(1000);

        // The output path has no extension; the stop renames the file to the path plus .mp4, and
        // that name is digits only.
        File video = new File(output + ".mp4");
        assertTrue(video.isFile());
        assertFalse(new File(output).exists());
        assertTrue(video.getName().matches("\\d+\\.mp4"));
        // Notification 1001 announces the new video with Play then Share, while notification 1000
        // goes back to the ready text.
        Notification newVideo = shadowOf(notifications()).getNotification(1001);
        assertEquals(context.getString(R.string.button_play), newVideo.actions[0].title);
        assertEquals(context.getString(R.string.button_share), newVideo.actions[1].title);
        // The new-video broadcast is the last one received and carries the absolute path of the
        // renamed file.
        Intent announced = broadcasts.get(broadcasts.size() - 1);
        assertEquals("action-new-video", announced.getAction());
        assertEquals(video.getAbsolutePath(), announced.getStringExtra("parameter-new-video-path"));
        assertTrue(service.recorderOverlay.isAttachedToWindow());
        assertEquals(context.getString(R.string.notification_recorder_ready),
                shadowOf(shadowOf(notifications()).getNotification(1000)).getContentText());
    }

    /** Screen off, a shake (when set) and the time and size limits each stop the recording. */
    @Test
    public void screenOffShakeAndLimitsStopRecording() throws Exception {
        // With stop_mode 3, both screen off and a shake end the recording in this test.
        context.getSharedPreferences("config-recorder", Context.MODE_PRIVATE).edit().putInt("stop_mode", 3).commit();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added to the shadow sensor manager, so there is a sensor to listen
        // to and the events sent below reach the service.
        Sensor accelerometer = org.robolectric.shadows.ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        command(AppService.ACTION_ENABLE_RECORDER);

        ShadowMediaRecorder recorder = record();
        // Each recording first runs one second, so that its stop is carried out at once rather
        // than held back.
        idleFor(1000);
        // A plain system broadcast, unlike the local ones the test receives; the recording ends on
        // it.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(0);
        assertTrue(new File(recorder.getOutputPath() + ".mp4").isFile());

        recorder = record();
        idleFor(1000);
        // Sample timestamps are in nanoseconds on the elapsed-realtime clock, 30 ms apart.
        long nanos = SystemClock.elapsedRealtimeNanos();
        // Strong samples over less than 250 ms are not yet a shake.
        for (int i = 0; i < 10; i++) {
            float[] values = {20f, 0f, 0f};
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(values).setTimestamp(nanos + i * 30000000L).build());
            idleFor(0);
            // Samples 0 to 8 span at most 240 ms and leave the raw file in place; sample 9 at 270
            // ms passes 250 ms, so the recording stops and the file is renamed.
            assertEquals(i < 9, new File(recorder.getOutputPath()).exists());
        }
        assertTrue(new File(recorder.getOutputPath() + ".mp4").isFile());

        recorder = record();
        idleFor(1000);
        // The info listener is called directly, with no recorder, as a device would when the time
        // limit is reached; the toast names the reason and the file is still saved.
        recorder.getInfoListener().onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        idleFor(0);
        assertEquals(context.getString(R.string.recorder_stop_max_duration), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(recorder.getOutputPath() + ".mp4").isFile());

        recorder = record();
        idleFor(1000);
        // The same for the size limit, which has its own toast.
        recorder.getInfoListener().onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED, 0);
        idleFor(0);
        assertEquals(context.getString(R.string.recorder_stop_max_file_size), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(recorder.getOutputPath() + ".mp4").isFile());
    }

    /** A recording that can't start shows the failure toast and brings the button back. */
    @Test
    public void failureShowsToast() throws Exception {
        // A directory under a regular file can't be created, so the recording can't start.
        File plainFile = folder.newFile("plain");
        context.getSharedPreferences("config-recorder", Context.MODE_PRIVATE).edit()
                .putString("directory", new File(plainFile, "videos").getAbsolutePath()).commit();
        command(AppService.ACTION_ENABLE_RECORDER);

        View button = service.recorderOverlay.findViewById(R.id.overlay_recorder);
        touch(button, MotionEvent.ACTION_DOWN, 0, 10, 10);
        touch(button, MotionEvent.ACTION_UP, 50, 10, 10);
        idleFor(0);

        // The failure toast shows, and the floating button is attached again.
        assertEquals(context.getString(R.string.toast_recorder_prepare_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(service.recorderOverlay.isAttachedToWindow());
    }

    /**
     * A device recorder that rejects a setting at prepare, or has recorded nothing at stop.
     */
    @Implements(MediaRecorder.class)
    public static class ShadowFailingRecorder extends ShadowMediaRecorder {
        /**
         * Static so that the test can switch prepare failures on and off without reaching the
         * shadow instance; it keeps its value for later tests in the same run.
         */
        static boolean failPrepare;

        @Implementation
        protected void prepare() {
            if (failPrepare) {
                throw new IllegalStateException("rejected setting");
            }
            super.prepare();
        }

        @Implementation
        protected void stop() {
            // Every stop fails, so no recording made under this shadow is ever finished.
            throw new RuntimeException("no data");
        }
    }

    /** A recorder that fails at prepare is released, one that fails at stop leaves no file; both report. */
    @Test
    @Config(shadows = ShadowFailingRecorder.class)
    public void recorderFailuresReleaseAndReport() throws Exception {
        command(AppService.ACTION_ENABLE_RECORDER);
        // Turned on only after enabling, so just the tap's prepare fails.
        ShadowFailingRecorder.failPrepare = true;
        View button = service.recorderOverlay.findViewById(R.id.overlay_recorder);
        touch(button, MotionEvent.ACTION_DOWN, 0, 10, 10);
        touch(button, MotionEvent.ACTION_UP, 50, 10, 10);
        idleFor(0);
        // After a failed prepare the media recorder, virtual display and projection are all
        // dropped, and one toast is shown.
        assertNull(ReflectionHelpers.getField(service.recorder, "mediaRecorder"));
        assertNull(ReflectionHelpers.getField(service.recorder, "virtualDisplay"));
        assertNull(ReflectionHelpers.getField(service.recorder, "projection"));
        assertEquals(1, ShadowToast.shownToastCount());

        ShadowFailingRecorder.failPrepare = false;
        // With prepare working again this tap records; one second later the stop goes through at
        // once and then fails in the shadow.
        String output = record().getOutputPath();
        idleFor(1000);
        command(AppService.ACTION_STOP_RECORDING);
        // The failed stop removes the raw file and writes no .mp4, and the second toast has the
        // same text as the first.
        assertFalse(new File(output).exists());
        assertFalse(new File(output + ".mp4").exists());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(context.getString(R.string.toast_recorder_prepare_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(service.recorderOverlay.isAttachedToWindow());
    }

    /** The button follows the finger after 200 ms, is clamped on drop, and the stopper slides. */
    @Test
    public void dragFollowsFingerAndIsClamped() {
        command(AppService.ACTION_ENABLE_RECORDER);
        View button = service.recorderOverlay.findViewById(R.id.overlay_recorder);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.recorderOverlay.getLayoutParams();
        int startX = params.x;
        int startY = params.y;

        touch(button, MotionEvent.ACTION_DOWN, 0, 100, 100);
        // A move 100 ms after down leaves the button in place, because it only follows the finger
        // after 200 ms.
        touch(button, MotionEvent.ACTION_MOVE, 100, 50, 40);
        assertEquals(startX, params.x);
        // At 300 ms the finger is at 50,40, so the button moves by 50 - 100 = -50 in x and 40 -
        // 100 = -60 in y, and the stopper appears.
        touch(button, MotionEvent.ACTION_MOVE, 300, 50, 40);
        assertEquals(startX - 50, params.x);
        assertEquals(startY - 60, params.y);
        assertEquals(View.VISIBLE, service.stopperOverlay.getVisibility());

        // Moving 5000 px right and dropping there puts x past the screen; on drop x is clamped to
        // the screen width minus overlaySize, and the params held by the view show the same value.
        touch(button, MotionEvent.ACTION_MOVE, 400, 100 + 5000, 100);
        touch(button, MotionEvent.ACTION_UP, 500, 100 + 5000, 100);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width - service.overlaySize, params.x);
        assertEquals(params.x, ((WindowManager.LayoutParams) service.recorderOverlay.getLayoutParams()).x);
        // A second after the drop the stopper is hidden again, and the drag never started a
        // recording.
        idleFor(1000);
        assertEquals(View.GONE, service.stopperOverlay.getVisibility());
        assertEquals(0, service.recorder.getState());
    }

    /** Dropping the button on the stopper disables the recorder and stops the service. */
    @Test
    public void dropOnStopperDisables() {
        command(AppService.ACTION_ENABLE_RECORDER);
        View button = service.recorderOverlay.findViewById(R.id.overlay_recorder);
        View recorderOverlay = service.recorderOverlay;
        View stopperOverlay = service.stopperOverlay;
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) recorderOverlay.getLayoutParams();

        touch(button, MotionEvent.ACTION_DOWN, 0, 100, 100);
        // The finger moves by -params.y vertically and not at all sideways, so the button ends at
        // y 0; dropping there counts as over the stopper.
        touch(button, MotionEvent.ACTION_MOVE, 300, 100, 100 - params.y);
        touch(button, MotionEvent.ACTION_UP, 400, 100, 100 - params.y);
        // After a second both overlays are gone, the service has stopped itself, its recorder is
        // null and the last state is STATE_UNDEFINED.
        idleFor(1000);

        assertFalse(recorderOverlay.isAttachedToWindow());
        assertFalse(stopperOverlay.isAttachedToWindow());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(service.recorder);
        assertEquals(AppService.STATE_UNDEFINED, lastState());
    }

    /** The notification's Disable does the same. */
    @Test
    public void notificationDisableStopsTheService() {
        command(AppService.ACTION_ENABLE_RECORDER);
        View recorderOverlay = service.recorderOverlay;

        command(AppService.ACTION_DISABLE_RECORDER);
        idleFor(1000);

        assertFalse(recorderOverlay.isAttachedToWindow());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(AppService.STATE_UNDEFINED, lastState());

        // Once destroyed, the service no longer answers state requests, so nothing arrives.
        controller.destroy();
        broadcasts.clear();
        com.eltetia.oneshotfree.c.DialogResultSender.sendLocalBroadcast(context, new Intent(AppService.ACTION_REQUEST_SERVICE_STATE));
        idleFor(0);
        assertTrue(broadcasts.isEmpty());
    }
}
