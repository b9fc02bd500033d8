/*
 * Checks, for both a plain and a Pro setup, that the settings screen shows the matching preference
 * fragment and that reading preferences from an emptied store gives the defaults the app's code
 * uses. Each pass clears the default SharedPreferences, sets only strukPro, opens the activity
 * through open(), and then reads values through getpref, first on the activity and then on a fresh
 * BaseFragment.
 */
package com.torvitra.struk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Runs the full create, start and resume lifecycle, then drains the main looper so that work
     * posted during setup has run before the caller inspects the screen.
     */
    private static SettingActivity open() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Takes whatever fragment occupies R.id.fragment; the cast fails with ClassCastException if it
     * is not a PreferenceFragmentCompat.
     */
    private static PreferenceFragmentCompat shown(SettingActivity activity) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @Test
    public void settingsStoreEveryKeyWithTheTypeAndDefaultTheCodeReads() {
        Context context = RuntimeEnvironment.getApplication();
        for (boolean pro : new boolean[]{false, true}) {
            // Clearing first leaves every key but strukPro absent, so each value read below must
            // come from a default.
            PreferenceManager.getDefaultSharedPreferences(context).edit().clear()
                    .putBoolean("strukPro", pro).commit();
            SettingActivity activity = open();
            assertEquals(pro ? SettingFragmentPro.class : SettingFragment.class, shown(activity).getClass());

            activity.getpref(activity);
            assertEquals(Arrays.asList(1, 1, 1, 1, 2, 32, 2, 2, 4),
                    Arrays.asList(activity.lineSize, activity.fontSize, activity.headAlign, activity.footAlign,
                            activity.tabSize, activity.garisSize, activity.garis, activity.tglSet, activity.delayLogo));
            assertEquals("www.google.com", activity.webAddress);
            assertEquals("2500", activity.adminPref);

            BaseFragment fragment = new BaseFragment();
            fragment.getpref(activity);
            assertEquals(new HashSet<>(Arrays.asList("1", "2", "3", "4")), new HashSet<>(Arrays.asList(fragment.fragSelected)));
            // the print tab choice is offered only with Pro, where PrintMainFragmentPro reads it
            if (pro) assertNotNull(shown(activity).findPreference("pref_frag"));
            else assertNull(shown(activity).findPreference("pref_frag"));
        }
    }
}
