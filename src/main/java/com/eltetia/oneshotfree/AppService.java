/*
 * Runs the screen recorder as a foreground service with two floating overlay windows: a draggable
 * record button and a stopper bar that stays hidden until a drag starts. ACTION_ENABLE_RECORDER
 * builds a ScreenRecorder from the capture grant, adds both overlays and goes foreground with a
 * "ready" notification. Tapping the button removes the overlays, swaps in a "recording"
 * notification and starts the recorder. When the recorder reports it has finished,
 * onRecordingFinished puts back the overlays and the ready notification, and on success adds a
 * new-video notification and a local broadcast. Dropping the button on the stopper, or the disable
 * action, shrinks the button and then ServiceStopper removes the overlays, leaves the foreground
 * and stops the service.
 */
package com.eltetia.oneshotfree;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.eltetia.oneshotfree.c.BroadcastRegistrar;
import com.eltetia.oneshotfree.c.DialogResultSender;
import com.eltetia.oneshotfree.d.StoragePaths;
import com.eltetia.oneshotfree.recorder.RecordingListener;
import com.eltetia.oneshotfree.recorder.ScreenRecorder;
import com.eltetia.oneshotfree.util.FileNameUtils;
import com.eltetia.oneshotfree.util.VideoShareUtils;

/**
 * User interface service.
 */
public class AppService extends Service implements RecordingListener {

    /**
     * Initiates a new Enable Recorder request.
     */
    static final String ACTION_ENABLE_RECORDER = "action-enable-recorder";
    /**
     * Hides recorder overlays and stops screen recording.
     */
    static final String ACTION_DISABLE_RECORDER = "action-disable-recorder";
    /**
     * Requests the state of the service.
     */
    static final String ACTION_REQUEST_SERVICE_STATE = "action-request-service-state";
    /**
     * Broadcast received containing a service state.
     */
    static final String ACTION_SERVICE_STATE = "action-service-state";
    /**
     * Stops the recording process.
     */
    static final String ACTION_STOP_RECORDING = "action-stop-recording";

    /**
     * Extra containing a service state.
     */
    static final String PARAM_SERVICE_STATE = "parameter-service-state";

    /**
     * Service state when no recorder is active.
     */
    static final int STATE_UNDEFINED = -1;
    /**
     * Recorder state in which the recorder is kept as it is.
     */
    static final int STATE_IN_PROGRESS = 1;

    /**
     * One id for both the ready and the recording notification, so each replaces the other in
     * place.
     */
    private static final int NOTIFICATION_RECORDER = 1000;
    /**
     * A separate id keeps the new-video notification beside the recorder notification; a later
     * successful recording replaces the previous one.
     */
    private static final int NOTIFICATION_NEW_VIDEO = 1001;
    /**
     * Only this result code counts as success in onRecordingFinished; any other value shows the
     * failure toast.
     */
    private static final int RECORDING_SUCCESS = 0;

    /**
     * Handler used to stop the service after the recorder is hidden.
     */
    final Handler handler = new Handler();

    /**
     * Recorder overlay container.
     */
    FrameLayout recorderOverlay;

    /**
     * Stopper overlay container.
     */
    FrameLayout stopperOverlay;

    /**
     * Record button overlay.
     */
    private ImageView recorderButton;

    /**
     * Stopper button overlay.
     */
    ImageView stopperButton;

    /**
     * Stops the service, used for service disable request.
     */
    Runnable stopRunnable = new ServiceStopper(this);

    /**
     * Pixel size of the button window: button plus a margin on each side. It is 48 until
     * showRecorderOverlay recomputes it from dimensions, and it is used for positioning, clamping
     * and the stop-zone test.
     */
    int overlaySize = 48;

    /**
     * Null before the recorder is enabled and after ServiceStopper runs; ServiceStateReceiver
     * reports its state or STATE_UNDEFINED.
     */
    ScreenRecorder recorder;

    private Bitmap largeIcon;
    /**
     * Button position as fractions of the free screen area (0 is the left or top edge, 1 the right
     * or bottom edge). Starting at 1.0 puts the first overlay in the bottom-right corner.
     */
    private float relativeX = 1.0f;
    private float relativeY = 1.0f;
    private BroadcastReceiver stateReceiver = new ServiceStateReceiver(this);
    private WindowManager windowManager;

    private Notification buildNewVideoNotification(String videoPath) {

        // The share intent comes from VideoShareUtils for the saved file, and its data URI is
        // reused by the play action below.
        Intent sendIntent = VideoShareUtils.createShareIntent(
                getContentResolver(),
                videoPath,
                StoragePaths.videoMimeType);

        // Convert it to pending intent
        PendingIntent sendPendingIntent = PendingIntent.getActivity(
                getApplicationContext(),
                0,
                sendIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Intent to view the video
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        // Viewing uses the same URI as sharing, with the video MIME type so a player can be
        // chosen.
        viewIntent.setDataAndType(sendIntent.getData(), StoragePaths.videoMimeType);

        PendingIntent viewPendingIntent = PendingIntent.getActivity(
                getApplicationContext(),
                0,
                viewIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Intent to open application
        Intent appIntent = new Intent(getApplicationContext(), AppActivity.class);

        PendingIntent appPendingIntent = PendingIntent.getActivity(
                getApplicationContext(),
                0,
                appIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Notification definition
        return new Notification.Builder(getApplicationContext())
                .addAction(R.drawable.ic_play, getText(R.string.button_play), viewPendingIntent)
                .addAction(R.drawable.ic_share, getText(R.string.button_share), sendPendingIntent)
                .setAutoCancel(true)
                .setContentIntent(appPendingIntent)
                .setContentTitle(getText(R.string.app_name))
                .setContentText(String.format(getString(R.string.notification_new_video), FileNameUtils.getFileNameWithoutExtension(videoPath)))
                .setLargeIcon(getLargeIcon())
                .setSmallIcon(R.drawable.ic_new_video)
                .setWhen(System.currentTimeMillis())
                .build();
    }

    /**
     * Does nothing when no record button is present, for example while recording has removed the
     * overlays, so then neither the animation nor the service stop happens.
     */
    final void shrinkRecorderThenStop() {
        if (recorderButton != null) {
            Context context = getApplicationContext();
            Animation shrinkAnim = AnimationUtils.loadAnimation(context, R.anim.shrink);
            // When the shrink ends, RecorderAnimationListener hides the overlay and posts
            // stopRunnable on the handler.
            shrinkAnim.setAnimationListener(new RecorderAnimationListener(this));
            recorderButton.startAnimation(shrinkAnim);
        }
    }

    void broadcastServiceState(int state) {
        Intent stateBroadcast = new Intent(ACTION_SERVICE_STATE);
        stateBroadcast.putExtra(PARAM_SERVICE_STATE, state);
        // Sent as a local broadcast; AppActivity's state receiver uses it to update its menu.
        DialogResultSender.sendLocalBroadcast(this, stateBroadcast);
    }

    /**
     * Converts absolute pixels to fractions of the free area, e.g. width 1080 and overlaySize 120
     * give maxX 960, so x 480 stores relativeX 0.5. Unclamped drag positions can store values
     * outside 0 to 1.
     */
    void updateRelativePosition(int x, int y) {
        DisplayMetrics displayMetrics = getScreenMetrics();
        int maxX = displayMetrics.widthPixels - overlaySize;
        int maxY = displayMetrics.heightPixels - overlaySize;
        relativeX = (x * 1.0f) / maxX;
        relativeY = (y * 1.0f) / maxY;
    }

    private void enableRecorder(Intent recorderExtras) {
        // A request while recording is in progress is ignored; in any other state a new recorder
        // replaces the old one.
        if (recorder == null || recorder.getState() != STATE_IN_PROGRESS) {
            try {
                recorder = new ScreenRecorder(this, recorderExtras, this);
            } catch (NullPointerException e) {
                e.printStackTrace();
                // If building the recorder throws a NullPointerException, the service stops
                // without adding overlays or going foreground.
                stopSelf();
                return;
            }

            showOverlays();
            // Foreground with the ready notification, whose disable action sends
            // ACTION_DISABLE_RECORDER back to this service.
            startForeground(NOTIFICATION_RECORDER, buildReadyNotification());
            // Tells the activity a recorder now exists, so its screencast item is hidden.
            broadcastServiceState(recorder.getState());
        }
    }

    final void startRecording() {
        if (recorder != null) {
            // The overlays are removed first, so neither the button nor the stopper is on screen
            // once recording starts.
            hideOverlays();
            NotificationManager manager = obtainNotificationManager();
            // Same id as the ready notification, so the recording notification with its stop
            // action takes its place.
            manager.notify(NOTIFICATION_RECORDER, buildRecordingNotification());
            recorder.start();
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void stopRecording() {
        if (recorder != null) {
            recorder.stop();
        }
    }

    private void showOverlays() {
        // Both windows are inflated fresh on each call; the hide methods drop the old ones.
        showStopperOverlay();
        showRecorderOverlay();
    }

    private void showRecorderOverlay() {
        // Prepare overlay container
        LayoutInflater factory = obtainInflater();
        // Inflated with no parent because the window manager hosts the view directly.
        recorderOverlay = (FrameLayout) factory.inflate(R.layout.overlay_recorder, null);
        recorderButton = (ImageView) recorderOverlay.findViewById(R.id.overlay_recorder);

        Resources resources = getResources();
        int buttonSize = resources.getDimensionPixelSize(R.dimen.overlay_recorder_size);
        int buttonMargin = resources.getDimensionPixelSize(R.dimen.overlay_recorder_margin);
        // Example: a button of 96 pixels with a 12-pixel margin gives overlaySize 120.
        overlaySize = buttonSize + (buttonMargin * 2);

        // Compute positions on screen
        int[] position = computeOverlayPosition();

        // Get referenced button based on position
        WindowManager.LayoutParams recorderParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        recorderParams.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;

        // With START|TOP gravity, x and y are offsets from the top-left corner, which the touch
        // listener and clamping assume.
        recorderParams.gravity = Gravity.START | Gravity.TOP;
        recorderParams.x = position[0];
        recorderParams.y = position[1];

        // Re-stores the fractions from the rounded pixel position actually used.
        updateRelativePosition(recorderParams.x, recorderParams.y);

        // Enable button listener
        recorderButton.setOnTouchListener(new OverlayTouchListener(this, recorderParams));

        // Put on top of all windows
        WindowManager manager = obtainWindowManager();
        // TYPE_PHONE windows require the permission to draw over other apps.
        manager.addView(recorderOverlay, recorderParams);
    }

    private void showStopperOverlay() {
        LayoutInflater factory = obtainInflater();
        stopperOverlay = (FrameLayout) factory.inflate(R.layout.overlay_stopper, null);
        stopperButton = (ImageView) stopperOverlay.findViewById(R.id.overlay_stopper);

        WindowManager.LayoutParams stopperParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        stopperParams.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;

        // Full-width bar along the top edge; the stop zone in OverlayTouchListener is measured
        // from the same top edge.
        stopperParams.gravity = Gravity.TOP | Gravity.CENTER;
        stopperParams.x = 0;
        stopperParams.y = 0;

        // Added hidden; OverlayTouchListener makes it visible when a drag starts.
        stopperOverlay.setVisibility(View.GONE);
        WindowManager manager = obtainWindowManager();
        manager.addView(stopperOverlay, stopperParams);
    }

    final void hideOverlays() {
        hideRecorderOverlay();
        hideStopperOverlay();
    }

    private void hideRecorderOverlay() {
        // The attachment check lets the hide run more than once, for example when ServiceStopper
        // hides overlays that recording already removed.
        if (recorderOverlay != null && recorderOverlay.isAttachedToWindow()) {
            obtainWindowManager().removeView(recorderOverlay);
        }

        // Nulling the fields is what shrinkRecorderThenStop and onConfigurationChanged test to
        // tell that no overlay is shown.
        recorderOverlay = null;
        recorderButton = null;
    }

    private void hideStopperOverlay() {
        if (stopperOverlay != null && stopperOverlay.isAttachedToWindow()) {
            obtainWindowManager().removeView(stopperOverlay);
        }

        stopperOverlay = null;
        stopperButton = null;
    }

    private Notification buildReadyNotification() {
        // Intent to disable service
        Intent disableIntent = new Intent(getApplicationContext(), AppService.class);
        disableIntent.setAction(ACTION_DISABLE_RECORDER);
        // A service PendingIntent, so the notification's disable button goes to onStartCommand
        // without opening any screen.
        PendingIntent disableServicePendingIntent = PendingIntent.getService(
                getApplicationContext(),
                0,
                disableIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Intent to open application when pressed
        Intent appIntent = new Intent(getApplicationContext(), AppActivity.class);

        PendingIntent appPendingIntent = PendingIntent.getActivity(
                getApplicationContext(),
                0,
                appIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = createNotificationBuilder();
        builder.addAction(R.drawable.ic_clear, getText(R.string.button_disable_recorder), disableServicePendingIntent)
                .setContentIntent(appPendingIntent)
                .setContentText(getText(R.string.notification_recorder_ready));

        return builder.build();
    }


    private Notification buildRecordingNotification() {
        // Intent to stop recorder
        Intent stopIntent = new Intent(getApplicationContext(), AppService.class);
        stopIntent.setAction(ACTION_STOP_RECORDING);
        // The stop button sends ACTION_STOP_RECORDING to onStartCommand, which calls
        // recorder.stop().
        PendingIntent stopRecordingPendingIntent = PendingIntent.getService(
                getApplicationContext(),
                0,
                stopIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Intent to open application when pressed
        Intent appIntent = new Intent(getApplicationContext(), AppActivity.class);

        PendingIntent appPendingIntent = PendingIntent.getActivity(
                getApplicationContext(),
                0,
                appIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = createNotificationBuilder();
        builder.addAction(R.drawable.ic_stop, getText(R.string.button_stop), stopRecordingPendingIntent)
                .setContentIntent(appPendingIntent)
                .setContentText(getText(R.string.notification_recording));

        return builder.build();
    }

    private Notification.Builder createNotificationBuilder() {
        // Shared base for the ready and recording notifications: title, icons and timestamp; each
        // caller adds its action, tap target and text.
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        builder.setContentTitle(getText(R.string.app_name))
                .setLargeIcon(getLargeIcon())
                .setSmallIcon(R.drawable.ic_recorder)
                .setWhen(System.currentTimeMillis());

        return builder;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started with intents.
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilt from scratch so overlaySize and the position are recomputed for the new screen
        // size from the stored relative position. Hidden overlays, as while recording, stay hidden.
        if (recorderOverlay != null) {
            hideOverlays();
            showOverlays();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Enable state request receiver
        IntentFilter settingsFilter = new IntentFilter();
        // The filter covers only state requests; this service's own state broadcasts use a
        // different action.
        settingsFilter.addAction(ACTION_REQUEST_SERVICE_STATE);

        // Answers AppActivity's state requests while the service exists; onDestroy unregisters it.
        BroadcastRegistrar.registerReceiver(this, stateReceiver, settingsFilter);
    }

    @Override
    public void onDestroy() {
        BroadcastRegistrar.unregisterReceiver(this, stateReceiver);
        try {
            // Skips a bitmap that is already recycled; any exception from recycling is ignored.
            if (largeIcon != null && !largeIcon.isRecycled()) {
                largeIcon.recycle();
            }
        } catch (Exception ignored) {
        } finally {
            // Cleared so getLargeIcon and obtainWindowManager create them again if needed.
            largeIcon = null;
            windowManager = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // Any unknown action, a missing action or a null intent is ignored.
                switch (action) {
                    case ACTION_ENABLE_RECORDER:
                        enableRecorder(intent);
                        break;
                    case ACTION_DISABLE_RECORDER:
                        shrinkRecorderThenStop();
                        break;
                    case ACTION_STOP_RECORDING:
                        stopRecording();
                        break;
                }
            }
        }

        // START_NOT_STICKY: if the system kills the service, it is not recreated until a new start
        // request arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onRecordingFinished(String videoPath, int resultCode) {
        // Show overlays again
        showOverlays();

        // Restore the recorder ready notification
        NotificationManager manager = obtainNotificationManager();
        // The overlays and ready notification come back whatever the result, so the recorder is
        // usable again.
        manager.notify(NOTIFICATION_RECORDER, buildReadyNotification());

        switch (resultCode) {
            case RECORDING_SUCCESS:
                Notification notification = buildNewVideoNotification(videoPath);
                manager.notify(NOTIFICATION_NEW_VIDEO, notification);
                // Same action and extra key that TrimService uses to announce a video file.
                Intent broadcast = new Intent("action-new-video");
                broadcast.putExtra("parameter-new-video-path", videoPath);
                DialogResultSender.sendLocalBroadcast(this, broadcast);
                break;
            default:
                // Any result code other than RECORDING_SUCCESS shows the failure toast and adds no
                // video notification.
                showToast(getString(R.string.toast_recorder_prepare_failed));
                break;
        }
    }

    final DisplayMetrics getScreenMetrics() {
        // Fresh metrics on each call, so sizes follow rotation and other display changes.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display defaultDisplay = wm.getDefaultDisplay();
        defaultDisplay.getMetrics(metrics);
        return metrics;
    }

    private LayoutInflater obtainInflater() {
        return (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    }

    private NotificationManager obtainNotificationManager() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    private Bitmap getLargeIcon() {
        // Decoded once and reused; decoded again if onDestroy recycled it.
        if (largeIcon == null || largeIcon.isRecycled()) {
            largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
        }

        return largeIcon;
    }

    final WindowManager obtainWindowManager() {
        if (windowManager == null) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        }

        return windowManager;
    }

    /**
     * Turns the stored fractions back into pixels: with width 1080 and overlaySize 120 the free
     * width is 960, so relativeX 0.5 gives x 480, and a stored 1.2 gives 1152, which the check
     * below cuts to 960.
     */
    private int[] computeOverlayPosition() {
        int[] position = new int[]{0, 0};

        DisplayMetrics displayMetrics = getScreenMetrics();
        int availableWidth = displayMetrics.widthPixels - overlaySize;
        int availableHeight = displayMetrics.heightPixels - overlaySize;

        position[0] = (int) (availableWidth * relativeX);
        position[1] = (int) (availableHeight * relativeY);

        if (position[0] > availableWidth) {
            position[0] = availableWidth;
        }

        if (position[1] > availableHeight) {
            position[1] = availableHeight;
        }

        return position;
    }
}
