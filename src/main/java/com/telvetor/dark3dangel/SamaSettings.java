/*
 * Opens the wallpaper's preference screen, switching the preference manager to
 * LWPService.SHARED_PREFS_NAME before inflating it, so that saved choices reach the engine's file
 * rather than the default one.
 */
package com.telvetor.dark3dangel;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The wallpaper's settings, opened from the picker's Settings button. They are stored in the
 * preferences file the engine listens to.
 */
public class SamaSettings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName(LWPService.SHARED_PREFS_NAME);
        addPreferencesFromResource(R.xml.samasettings);

    }

}
