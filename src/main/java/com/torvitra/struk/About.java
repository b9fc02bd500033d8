/*
 * Shows the app's name and version: sets the layout and action bar title, turns on the up arrow,
 * and fills the version line from the installed package's versionName.
 */
package com.torvitra.struk;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

/**
 * The app's name and version. The home arrow closes it (BaseActivity.onOptionsItemSelected).
 */
public class About extends BaseActivity {
    private static final String TAG = "About";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getSupportActionBar().setTitle(R.string.ms_about_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView version = findViewById(R.id.about_version);
        try {
            // Flags 0 are enough because only versionName is read. If the app's own package cannot
            // be found, the version text is never set and the error is only logged.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version.setText(getString(R.string.ms_about_version, info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package info", e);
        }
    }
}
