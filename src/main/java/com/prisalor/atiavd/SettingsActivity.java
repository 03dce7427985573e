package com.prisalor.atiavd;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the start-up notification, the download notifications and the download folder, in the
 * prefs file that MainActivity and the download dialog read.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName(getResources().getString(R.string.pref_appname));
        addPreferencesFromResource(R.xml.settings);
    }
}
