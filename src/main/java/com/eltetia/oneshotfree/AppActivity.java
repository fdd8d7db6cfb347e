/*
 * Runs the app's main screen: a two-page pager with tabs, an ad banner and an options menu that
 * starts screen capture or opens help, about, credits, contact and store pages. The screencast
 * item asks the system for screen-capture consent, with a warning dialog first on release strings
 * "5.1" and "5.1.0", and an approved result is forwarded to AppService with
 * ACTION_ENABLE_RECORDER. While started, the activity registers a state receiver and broadcasts a
 * state request, and setServiceState keeps the reported state that decides whether the screencast
 * item is shown. Settings load in onCreate and save in onPause.
 */
package com.eltetia.oneshotfree;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.eltetia.oneshotfree.activity.about.AboutActivity;
import com.eltetia.oneshotfree.activity.help.HelpActivity;
import com.eltetia.oneshotfree.c.BroadcastRegistrar;
import com.eltetia.oneshotfree.c.DialogResultSender;
import com.eltetia.oneshotfree.d.AppSettings;
import com.eltetia.oneshotfree.dialog.ActionDialog;
import com.eltetia.oneshotfree.dialog.ActionRequestedListener;
import com.eltetia.oneshotfree.dialog.DialogNotificationListener;
import com.eltetia.oneshotfree.dialog.NotificationDialog;
import com.eltetia.oneshotfree.util.PackageUtils;
import com.eltetia.oneshotfree.util.StringUtils;
import com.eltetia.oneshotfree.view.TabLayout;

/**
 * App's main activity.
 */
public class AppActivity extends Activity implements ActionRequestedListener, DialogNotificationListener {

    /**
     * Request code for the capture consent screen; onActivityResult handles only results that
     * carry this code.
     */
    private static final int REQUEST_MANAGE_RECORDING = 5000;
    /**
     * Id of the Android 5.1 warning; onDialogNotified matches it to go on to the capture request
     * once the user dismisses the notice.
     */
    private static final int NOTIFICATION_LOLLIPOP_MR1_UNDESIRED_CAPTURE_UI = 100;
    /**
     * Id given to the credits dialog; onActionRequested is empty, so no button on that dialog
     * triggers anything here.
     */
    private static final int DIALOG_CREDITS = 101;
    /**
     * Registered in onStart and unregistered in onStop, so state replies are only received while
     * the activity is started.
     */
    private BroadcastReceiver stateReceiver = new ServiceStateListener(this);
    /**
     * Starts undefined, so the screencast menu item is visible until some other state is reported.
     */
    private int serviceState = AppService.STATE_UNDEFINED;
    private AppSettings appSettings;
    private AdView adView;

    private void startScreencast() {
        // Exact string match: "5.1" and "5.1.0" get the warning, while a release such as "5.1.1"
        // goes straight to the request.
        if ("5.1".equals(Build.VERSION.RELEASE)
                || "5.1.0".equals(Build.VERSION.RELEASE)) {
            // Android 5.1 gets a warning before the screen capture request
            NotificationDialog.showNotificationDialog(getFragmentManager(),
                    NOTIFICATION_LOLLIPOP_MR1_UNDESIRED_CAPTURE_UI,
                    R.string.notice_warning_android_5_1_title,
                    R.string.notice_warning_android_5_1_message);
        } else {
            requestScreenCapture();
        }
    }

    private void requestScreenCapture() {
        // The intent opens the system consent screen, and its answer comes back through
        // onActivityResult under REQUEST_MANAGE_RECORDING.
        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        Intent intent = projectionManager.createScreenCaptureIntent();
        startActivityForResult(intent, REQUEST_MANAGE_RECORDING);
    }

    final void setServiceState(int serviceState) {
        // Only a real change rebuilds the menu; invalidateOptionsMenu makes onCreateOptionsMenu
        // run again and read the new serviceState.
        if (this.serviceState != serviceState) {
            this.serviceState = serviceState;
            invalidateOptionsMenu();
        }
    }

    private void showAbout() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    private void sendContactEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setData(Uri.parse("mailto:"));

        intent.setType("text/plain");
        // EXTRA_EMAIL takes an array of recipient addresses, even for a single recipient.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));

        String chooserTitle = getString(R.string.chooser_email);
        // The chooser lets the user pick the mail app each time rather than using a default
        // handler.
        Intent chooserIntent = Intent.createChooser(intent, chooserTitle);
        startActivity(chooserIntent);
    }

    private void showCredits() {
        String title = getString(R.string.dialog_credits_title);
        String creditsList[] = getResources().getStringArray(R.array.credits_list);
        // The credits array entries are joined by StringUtils.joinLines with "*" into the single
        // message shown in the dialog.
        String message = StringUtils.joinLines("*", creditsList);
        ActionDialog.showActionDialog(DIALOG_CREDITS,
                getFragmentManager(), title, message);
    }

    private void showHelp() {
        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
        // Fade-in for the help screen entering; 0 means this activity gets no exit animation.
        overridePendingTransition(R.anim.fade_in_fast, 0);
    }

    private void openPlayStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // When the store app's package is installed, the market: URI is used; otherwise the same
        // page opens as a web URL.
        if (PackageUtils.isInstalled(this, "com.android.vending")) {
            intent.setData(Uri.parse("market://details?id=com.eltetia.oneshotfree"));

        } else {
            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=com.eltetia.oneshotfree"));
        }

        startActivity(intent);
    }

    private void openMoreApps() {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // Same store-or-web choice as openPlayStore, here for the publisher search page.
        if (PackageUtils.isInstalled(this, "com.android.vending")) {
            intent.setData(Uri.parse("market://search?q=pub:ExampleDev"));

        } else {
            intent.setData(Uri.parse("http://play.google.com/store/search?q=pub:ExampleDev"));
        }

        startActivity(intent);
    }

    @Override
    public void onActionRequested(int dialogRequest, int buttonPressed, Bundle args) {
    }

    @Override
    public void onDialogNotified(int dialogRequest) {
        // Only the 5.1 warning id leads anywhere; any other notified dialog id is ignored.
        switch (dialogRequest) {
            case NOTIFICATION_LOLLIPOP_MR1_UNDESIRED_CAPTURE_UI:
                requestScreenCapture();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_MANAGE_RECORDING:
                // Only an approved request starts the service; a cancelled or denied request does
                // nothing.
                if (Activity.RESULT_OK == resultCode) {
                    Intent service = new Intent(this, AppService.class);
                    service.setAction(AppService.ACTION_ENABLE_RECORDER);
                    // The consent result extras are copied onto the service intent, and
                    // enableRecorder builds the recorder from that intent.
                    service.putExtras(data);
                    startService(service);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Load settings
        appSettings = new AppSettings(getApplicationContext());

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The ad size height is scaled by screen density and rounded to pixels, e.g. a height of
        // 50 at density 2.0 gives 100 pixels.
        int adHeightPixels = Math.round(displayMetrics.density * AdSize.SMART_BANNER.getHeight());
        ViewGroup.MarginLayoutParams adContainerLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeightPixels);

        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.loadAd(new AdRequest.Builder().build());
        adView.setLayoutParams(adContainerLayoutParams);

        FrameLayout adContainer = (FrameLayout) findViewById(R.id.ad_space);
        // The banner goes into the ad_space frame with full width and the computed height.
        adContainer.addView(adView);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // The adapter supplies the library and settings pages and their tab titles.
        AppPagerAdapter adapter = new AppPagerAdapter(this, getFragmentManager());
        pager.setAdapter(adapter);

        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setViewPager(pager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);

        // Any reported state other than STATE_UNDEFINED means a recorder exists, so the screencast
        // entry is hidden; getItem(0) relies on that entry being first in the menu resource.
        if (serviceState != AppService.STATE_UNDEFINED) {
            MenuItem screencastMenuItem = menu.getItem(0);
            screencastMenuItem.setVisible(false);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null)
            adView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids not handled here go to the superclass, and its result is returned.
        switch (item.getItemId()) {
            case R.id.action_screencast:
                startScreencast();
                break;

            case R.id.action_about:
                showAbout();
                break;

            case R.id.action_credits:
                showCredits();
                break;

            case R.id.action_help:
                showHelp();
                break;

            case R.id.action_contact:
                sendContactEmail();
                break;

            case R.id.action_like_us:
                openPlayStore();
                break;

            case R.id.action_more_apps:
                openMoreApps();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Save app settings
        if (appSettings != null)
            appSettings.save(this);

        if (adView != null)
            adView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows help automatically only on the first resume that finds the flag unset; the mark is
        // persisted by the save in onPause.
        if (!appSettings.getHelpPageServed()) {
            appSettings.markHelpPageServed();
            showHelp();
        }

        if (adView != null)
            adView.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Register to recorder
        IntentFilter stateFilter = new IntentFilter();
        stateFilter.addAction(AppService.ACTION_SERVICE_STATE);
        // The receiver is registered before the request goes out, so the service's reply to it can
        // be received.
        BroadcastRegistrar.registerReceiver(this, stateReceiver, stateFilter);

        // Ask recorder status
        Intent statusRequest = new Intent(AppService.ACTION_REQUEST_SERVICE_STATE);
        // The request is sent on every start, so the menu reflects a recorder that changed state
        // while the activity was stopped.
        DialogResultSender.sendLocalBroadcast(this, statusRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unregister broadcast
        BroadcastRegistrar.unregisterReceiver(this, stateReceiver);
    }
}
