/*
 * Hosts the preference screen and, on first creation, picks the pro or the regular preference
 * fragment from strPro. On recreation the FragmentManager restores the current fragment itself, so
 * the choice runs only when savedInstanceState is null. When a preference opens a nested screen,
 * that screen replaces the current fragment and is pushed onto the back stack under its key, so
 * Back returns to the parent screen.
 */
package com.torvitra.struk;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

public class SettingActivity extends BaseActivity
        implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (savedInstanceState == null) {
            // getSettingBoolean() is called before strPro is tested.
            getSettingBoolean();
            if (strPro) {
                SettingFragmentPro fragmentPro = new SettingFragmentPro();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment, fragmentPro)
                        .commitAllowingStateLoss();
            } else {
                SettingFragment fragment = new SettingFragment();

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment, fragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {
        // Instantiate the new Fragment
        final Bundle args = new Bundle();
        // Passing the screen's key as ARG_PREFERENCE_ROOT makes the new fragment inflate only that
        // nested screen.
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, pref.getKey());
        final SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);

        // Replace the existing Fragment with the new Fragment
        getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.fragment, fragment, pref.getKey())
                .addToBackStack(pref.getKey())
                .commitAllowingStateLoss();
        // Returning true tells the caller the screen change has been handled.
        return true;
    }
}
