/*
 * Schedule screen built in code instead of XML. It creates an empty PreferenceScreen, sets it as
 * this fragment's screen and adds seven ScheduleDayView entries with indexes 0 to 6. The fragment
 * registers no listener of its own.
 */
package com.talvenix.weightlost.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.talvenix.weightlost.R;
import com.talvenix.weightlost.activities.SettingsActivity;
import com.talvenix.weightlost.ui.ScheduleDayView;

public class SettingsScheduleFragment extends PreferenceFragment {

	private void addDayItems() {
		Context context = getActivity();
		PreferenceScreen rootNode = getPreferenceManager().createPreferenceScreen(context);
		// The screen is set before it is filled, and the entries are built with the screen's own
		// context.
		setPreferenceScreen(rootNode);
		for(int day = 0; day < 7; day++) {
			ScheduleDayView pref = new ScheduleDayView(rootNode.getContext(), day);
			rootNode.addPreference(pref);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The subtitle is set inside a try, so a failed cast or a missing action bar only logs and
		// the day list is still built.
		try {
			((SettingsActivity)getActivity()).getSupportActionBar().setSubtitle(R.string.title_schedule);
		} catch(Exception e) {
			e.printStackTrace();
		}
		addDayItems();
	}
}
