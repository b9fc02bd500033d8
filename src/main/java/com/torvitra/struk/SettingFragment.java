/*
 * Preference fragment that inflates R.xml.setting, starting at rootKey when one is given.
 */
package com.torvitra.struk;

import android.os.Bundle;

import com.takisoft.preferencex.PreferenceFragmentCompat;

public class SettingFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.setting, rootKey);
    }
}
