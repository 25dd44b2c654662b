/*
 * Notification sound preferences loaded from XML, with a rule for which ones are enabled. The
 * default-ringtone switch is enabled only when melody notifications are on. The ringtone picker is
 * enabled only when melody is on and the default is off. The picker's summary shows the chosen
 * ringtone's title. The rule runs in onCreate and again whenever one of the three related keys
 * changes.
 */
package com.talvenix.weightlost.fragments.settings;

import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.talvenix.weightlost.AppSettings;
import com.talvenix.weightlost.Program;
import com.talvenix.weightlost.R;
import com.talvenix.weightlost.activities.SettingsActivity;

public class SettingsNotificationFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			((SettingsActivity)getActivity()).getSupportActionBar().setSubtitle(R.string.pref_settings_notification);
		} catch(Exception e) {
			e.printStackTrace();
		}
		addPreferencesFromResource(R.xml.settings_notification);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Program.getContext());
		preferences.registerOnSharedPreferenceChangeListener(this);

		// настройка доступности
		findPreference("pref_ringtone_default").setEnabled(AppSettings.isNotifyMelody());
		findPreference("pref_ringtone").setEnabled(AppSettings.isNotifyMelody() && !AppSettings.isDefaultRingtone());
		findPreference("pref_ringtone").setSummary(getRingtoneTitle());
	}

	/**
	 * Gets the title of the ringtone at the URI from AppSettings. If RingtoneManager finds no
	 * ringtone, this returns null and the summary is left empty.
	 */
	private String getRingtoneTitle() {
		Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), AppSettings.getRingtone());
		return ringtone != null ? ringtone.getTitle(Program.getContext()) : null;
	}

	@Override
	public void onDestroy() {
		// Unregisters here because the listener was registered in onCreate.
		PreferenceManager.getDefaultSharedPreferences(Program.getContext()).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Values are read back through AppSettings, not from the given preferences, and changes to
		// other keys are ignored.
		if(key.equals("pref_ringtone") || key.equals("pref_ringtone_default") || key.equals("pref_notify_melody")) {
			// настройка доступности
			findPreference("pref_ringtone_default").setEnabled(AppSettings.isNotifyMelody());
			findPreference("pref_ringtone").setEnabled(AppSettings.isNotifyMelody() && !AppSettings.isDefaultRingtone());
			findPreference("pref_ringtone").setSummary(getRingtoneTitle());
		}
	}
}
