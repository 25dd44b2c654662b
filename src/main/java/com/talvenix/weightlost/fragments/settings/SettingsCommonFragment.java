/*
 * Common preferences screen loaded from XML. It listens to the default SharedPreferences from
 * onCreate until onDestroy. A theme change clears the plan and exercise caches, opens the main
 * screen again and finishes this activity stack. A voice change starts speech again for the app
 * language.
 */
package com.talvenix.weightlost.fragments.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.talvenix.sportsprofile.utils.SpeechHelper;
import com.talvenix.weightlost.Program;
import com.talvenix.weightlost.R;
import com.talvenix.weightlost.activities.SettingsActivity;
import com.talvenix.weightlost.data.ExercisesHelper;
import com.talvenix.weightlost.data.WorkoutPlans;
import com.talvenix.weightlost.helpers.Navigator;

public class SettingsCommonFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast or the action bar lookup can throw, so a failure here only logs and the screen
		// still loads.
		try {
			((SettingsActivity)getActivity()).getSupportActionBar().setSubtitle(R.string.pref_cat_common);
		} catch(Exception e) {
			e.printStackTrace();
		}
		addPreferencesFromResource(R.xml.settings_common);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Program.getContext());
		preferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDestroy() {
		// Unregisters to match the registration in onCreate, so the destroyed fragment gets no
		// more change callbacks.
		PreferenceManager.getDefaultSharedPreferences(Program.getContext()).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if(key.equals("pref_key_theme")) {
			// Caches are cleared before the main screen opens again, so later lookups load data
			// fresh instead of returning entries made before the change.
			WorkoutPlans.clearCache();
			ExercisesHelper.clearCache();
			Navigator.openMain(true);
			Activity activity = getActivity();
			// getActivity() is null once the fragment is detached, so the stack is finished only
			// when an activity is present.
			if(activity != null) {
				activity.finishAffinity();
			}
		} else
		if(key.equals("pref_voice")) {
			SpeechHelper.init(getActivity(), Program.getLang());
		}
	}
}
