/*
 * Robolectric tests that drive AppActivity through its launch, its options menu, activity results
 * and local broadcasts, checking the intents it starts, the dialogs it shows and the visibility of
 * its menu items. Each test writes preferences before building the activity; setUp points the
 * recorder's directory at a fresh temporary folder and makes AsyncTask work run at once, and
 * idle() flushes the main looper after each action so posted work has finished before the asserts.
 */
package com.eltetia.oneshotfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.eltetia.oneshotfree.activity.about.AboutActivity;
import com.eltetia.oneshotfree.activity.help.HelpActivity;
import com.eltetia.oneshotfree.c.DialogResultSender;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Running each task inline on the calling thread means that work the activity hands to
        // AsyncTask is done by the time the test checks the screen.
        ShadowPausedAsyncTask.overrideExecutor(command -> command.run());
        // The directory preference points at the temporary folder, so every test starts with an
        // empty recorder directory.
        app.getSharedPreferences("config-recorder", Context.MODE_PRIVATE).edit()
                .putString("directory", folder.getRoot().getAbsolutePath()).commit();
    }

    private static void idle() {
        // Runs every task already posted to the main looper, which is how fragment transactions,
        // dialogs and local broadcasts get delivered in these tests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A launch after the first one: help was already served. */
    private AppActivity launch() {
        // Setting the flag first keeps HelpActivity from being started, so the next started
        // activity that a test reads comes from its own action.
        app.getSharedPreferences("config-app", Context.MODE_PRIVATE).edit()
                .putBoolean("serve_help_page", true).commit();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        return activity;
    }

    private static Intent pick(Activity activity, int itemId) {
        // The assert checks that the activity handled the item; the returned intent is null when
        // nothing was started.
        assertTrue(shadowOf(activity).clickMenuItem(itemId));
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static AlertDialog dialog(Activity activity, String tag) {
        // The fragment must already be added, so callers idle before calling this.
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The window's options menu (AppActivity does not call super, so the shadow never sees it). */
    private static Menu windowMenu(Activity activity) {
        // Reflection reaches the window's own panel state, because the menu the activity filled
        // and whose items it hides lives there.
        Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
                ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL),
                ClassParameter.from(boolean.class, false));
        return ReflectionHelpers.getField(panel, "menu");
    }

    /** Tabs over the pager, the ad view, and help on the first launch only. */
    @Test
    public void launchShowsTabsPagerAdAndHelpOnce() {
        // No preference is written before this build, so this is a first launch and help must be
        // started.
        ActivityController<AppActivity> first = Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        AppActivity activity = first.get();
        ViewGroup tabs = activity.findViewById(R.id.tabs);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, tabs.getChildCount());
        assertEquals("Library", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Settings", ((TextView) tabs.getChildAt(1)).getText().toString());
        // Clicking the second tab must move the pager through TabClickListener.
        tabs.getChildAt(1).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((ViewGroup) activity.findViewById(R.id.ad_space)).getChildAt(0) instanceof AdView);
        // Help is the only activity this launch starts, so it is still the next one recorded after
        // the tab click.
        assertEquals(HelpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The first activity is torn down and the second built in the same application, so both
        // share preferences; no help on the second launch shows that the first launch stored that
        // help was served.
        first.pause().stop().destroy();
        AppActivity second = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    /** Screencast asks for capture consent; a cancel starts nothing, accepting enables the recorder. */
    @Test
    public void screencastConsentEnablesRecorder() {
        AppActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_screencast);
        // The consent request is started for a result, and the same intent is fed back to deliver
        // each answer.
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_CANCELED, new Intent());
        assertNull(shadowOf(app).getNextStartedService());

        // The extra on the result data must reach the service intent unchanged, which the last
        // assert checks.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, new Intent().putExtra("grant", 7));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AppService.class.getName(), service.getComponent().getClassName());
        assertEquals("action-enable-recorder", service.getAction());
        assertEquals(7, service.getIntExtra("grant", 0));
    }

    /** Android 5.1 gets a warning first, and its OK asks for capture consent. */
    @Test
    public void android51WarnsBeforeConsent() {
        AppActivity activity = launch();
        String release = Build.VERSION.RELEASE;
        // Build.VERSION.RELEASE is final, so it is replaced through reflection and put back in
        // finally, which keeps other tests on the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", "5.1");
        try {
            shadowOf(activity).clickMenuItem(R.id.action_screencast);
            idle();
            // Until the warning's positive button is pressed, no consent request goes out.
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
            dialog(activity, "NotificationDialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", release);
        }
    }

    /** The state request goes out on start; a reported state hides Screencast, undefined shows it. */
    @Test
    public void serviceStateTogglesScreencast() {
        // A one-element array lets the anonymous receiver count the requests.
        int[] requests = {0};
        BroadcastReceiver spy = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                requests[0]++;
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(spy,
                new IntentFilter("action-request-service-state"));
        AppActivity activity = launch();
        // The spy is removed right after launch, so only requests sent while starting are counted.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(spy);
        assertEquals(1, requests[0]);

        // Each state goes out as a local broadcast, and idle delivers it before the menu is
        // checked.
        DialogResultSender.sendLocalBroadcast(activity,
                new Intent("action-service-state").putExtra("parameter-service-state", 0));
        idle();
        assertFalse(windowMenu(activity).findItem(R.id.action_screencast).isVisible());
        DialogResultSender.sendLocalBroadcast(activity,
                new Intent("action-service-state").putExtra("parameter-service-state", -1));
        idle();
        assertTrue(windowMenu(activity).findItem(R.id.action_screencast).isVisible());
    }

    /** Help opens HelpActivity; About opens the About screen with name and version. */
    @Test
    public void helpAndAboutOpenTheirScreens() {
        AppActivity activity = launch();
        assertEquals(HelpActivity.class.getName(),
                pick(activity, R.id.action_help).getComponent().getClassName());
        Intent about = pick(activity, R.id.action_about);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

        // The About screen is built from the very intent the menu produced, so any extras it
        // carries are used.
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        TextView version = screen.findViewById(R.id.about_version);
        // The name is read as the first child of the version view's parent, so this depends on the
        // order of the layout.
        TextView name = (TextView) ((ViewGroup) version.getParent()).getChildAt(0);
        assertEquals("Screen Recorder", name.getText().toString());
        assertEquals("Version 1.0", version.getText().toString());
    }

    /** Credits shows a dialog listing each credit behind a bullet, one per line. */
    @Test
    public void creditsListsEachLine() {
        AppActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_credits);
        idle();
        String[] credits = activity.getResources().getStringArray(R.array.credits_list);
        // The expected text is built from the first two entries only, so it matches the whole
        // message only while the array holds two credits.
        assertEquals("* " + credits[0] + "\n* " + credits[1],
                shadowOf(dialog(activity, "ActionDialog")).getMessage().toString());
    }

    /** Contact opens an email chooser with the address and the subject. */
    @Test
    public void contactOpensEmailChooser() {
        AppActivity activity = launch();
        Intent chooser = pick(activity, R.id.action_contact);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The email intent travels wrapped inside the chooser's EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("contact@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(activity.getString(R.string.email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** Like us and More apps open the web pages without the store app, market pages with it. */
    @Test
    public void likeUsAndMoreAppsFollowStoreApp() {
        AppActivity activity = launch();
        // With no store package installed, both items fall back to web addresses.
        assertEquals("http://play.google.com/store/apps/details?id=com.eltetia.oneshotfree",
                pick(activity, R.id.action_like_us).getDataString());
        assertEquals("http://play.google.com/store/search?q=pub:ExampleDev",
                pick(activity, R.id.action_more_apps).getDataString());

        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Installing the store package into the shadow package manager changes the next picks, so
        // the choice is made on each click, not at launch.
        shadowOf(activity.getPackageManager()).installPackage(store);
        assertEquals("market://details?id=com.eltetia.oneshotfree",
                pick(activity, R.id.action_like_us).getDataString());
        assertEquals("market://search?q=pub:ExampleDev",
                pick(activity, R.id.action_more_apps).getDataString());
    }
}
