/*
 * A preference screen for the user's height and weight, built from XML. Summaries are computed
 * from the values stored through RandomHelper, not from the preference's own value. When a dialog
 * reports a change, the matching summary is recomputed from storage. If a Google account is
 * linked, GlobalSync.mergeGlobals() then runs.
 */
package com.talvenix.sportsprofile.fragments.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import androidx.appcompat.widget.Toolbar;

import com.talvenix.sportsprofile.utils.GlobalSync;
import com.talvenix.sportsprofile.utils.UnitConverter;
import com.talvenix.weightlost.R;

import app.sports.core.RandomHelper;
import app.sports.model.ParseAccountManager;

import java.util.Locale;

public class SettingsUserFragment extends PreferenceFragment
	implements Preference.OnPreferenceChangeListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
		if (toolbar!=null) toolbar.setSubtitle(R.string.pref_cat_me);

		addPreferencesFromResource(R.xml.settings_user);

		// These keys must match settings_user. Otherwise findPreference returns null and the next
		// line throws.
		Preference heightPref = findPreference("dummy_key_height");
		heightPref.setSummary(getHeightSummary());
		heightPref.setOnPreferenceChangeListener(this);

		Preference weightPref = findPreference("dummy_key_weight");
		weightPref.setSummary(getWeightSummary());
		weightPref.setOnPreferenceChangeListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {
		try {
			String key = preference.getKey();

			// A preference with a null key makes this switch throw. The catch below then returns
			// false, which rejects the change.
			switch(key) {
				case "dummy_key_height":
					// Storage is read instead of the value argument, because UserHeightPreference
					// and UserWeightPreference save before they call this listener.
					preference.setSummary(getHeightSummary());
					break;

				case "dummy_key_weight":
					preference.setSummary(getWeightSummary());
					break;
			}

			if (ParseAccountManager.isGoogleLinked()) GlobalSync.mergeGlobals();
			return true;
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private String getHeightSummary() {
		// stored height is in meters
		float value=RandomHelper.getHeight()*100;
		// A stored height of zero means the user has not set one.
		if (value == 0) return getString(R.string.pref_undefined);

		// Any units other than "ft", including null, are shown in centimeters.
		if (!"ft".equals(RandomHelper.getHeightUnits()))
			return String.format(Locale.US, "%.0f %s", value, getString(R.string.units_cm));

		// Rounds to the nearest whole inch. For example, 1.75 m is 175 cm; if cmToInches gives
		// 68.9, adding 0.5 and truncating gives 69, shown as "5 ft 9 in".
		int inches = (int)(UnitConverter.cmToInches(value) + 0.5f);
		return String.format(Locale.US, "%d %s %d %s",
		                     inches / 12, getString(R.string.units_ft),
		                     inches % 12, getString(R.string.units_in));
	}

	private String getWeightSummary() {
		float kg = RandomHelper.getWeight();
		if (kg == 0) return getString(R.string.pref_undefined);

		// Weight is stored in kilograms. Units other than "lb" show it with one decimal, for
		// example "70.0 kg".
		if (!"lb".equals(RandomHelper.getWeightUnits()))
			return String.format(Locale.US, "%.1f %s", kg, getString(R.string.units_kg));

		float lb = UnitConverter.kgToPounds(kg);
		return String.format(Locale.US, "%.1f %s", lb, getString(R.string.units_lb));
	}
}
