/*
 * Screen that fills its version line from the installed package's version name, formatted through
 * the about_version string resource.
 */
package com.eltetia.oneshotfree.activity.about;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.eltetia.oneshotfree.R;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView versionView = (TextView) findViewById(R.id.about_version);
        try {
            // Flags 0 asks only for basic package info, which is enough for versionName; if the
            // lookup fails, the view keeps the layout's text.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionView.setText(String.format(getString(R.string.about_version), versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
        }
    }
}
