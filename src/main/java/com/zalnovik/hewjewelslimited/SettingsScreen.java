/*
 * Shows the preferences defined in the settings XML resource full screen; PreferenceActivity saves
 * their values to the default shared preferences.
 */
package com.zalnovik.hewjewelslimited;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

public class SettingsScreen extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		addPreferencesFromResource(R.xml.settings);
	}

}
