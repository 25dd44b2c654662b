/*
 * A dialog preference that edits the user's weight in kilograms or pounds, to one decimal. The
 * working value weight is always in kilograms and is seeded from storage when the dialog opens.
 * The whole-number and tenths pickers rewrite it on every change, and a units toggle redraws the
 * pickers from it. OK saves the units and weight, then calls the change listener with the kilogram
 * value.
 */
package com.talvenix.sportsprofile.ui;

import android.content.Context;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talvenix.sportsprofile.utils.UnitConverter;
import com.talvenix.weightlost.R;

import app.sports.core.RandomHelper;

public class UserWeightPreference extends DialogPreference {
	private RadioGroup unitsGroup;
	private NumberPicker valuePicker;
	private NumberPicker fractionPicker;
	/**
	 * The pickers here have no formatter, so this separate label shows the current unit.
	 */
	private TextView unitsLabel;
	private float weight;
	private String units;

	public UserWeightPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		setDialogLayoutResource(R.layout.pref_fragment_user_weight);
		setDialogTitle(R.string.pref_title_weight);
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);
		setDialogIcon(null);
	}

	private void updateWeightFromPickers() {
		// For example, pickers at 154 and 3 give 154.3. In pound mode that is converted to
		// kilograms, so weight stays in kilograms.
		weight = valuePicker.getValue() + fractionPicker.getValue()/10f;
		if ("lb".equals(units))
			weight = UnitConverter.poundsToKg(weight);
	}

	private void updatePickers() {
		if ("lb".equals(units)) {
			// Rounded to the tenth, e.g. 154.32 lb gives 154 and 3, and 154.96 lb gives 155 and 0.
			int tenths = Math.round(UnitConverter.kgToPounds(weight) * 10);

			unitsGroup.check(R.id.units2);

			// The pound range is 1 to 1000 and the kilogram range below is 1 to 450. NumberPicker
			// clamps any value outside these.
			valuePicker.setMinValue(1);
			valuePicker.setMaxValue(1000);
			valuePicker.setValue(tenths / 10);

			fractionPicker.setMinValue(0);
			fractionPicker.setMaxValue(9);
			fractionPicker.setValue(tenths % 10);

			unitsLabel.setText(R.string.units_lb);
		}
		else {
			// For example, 70.25 kg gives Math.round(702.5) = 703, shown as 70 and 3.
			int tenths = Math.round(weight * 10);
			// If a different button was checked, this fires the group listener, which runs this
			// method once more.
			unitsGroup.check(R.id.units1);

			valuePicker.setMinValue(1);
			valuePicker.setMaxValue(450);
			valuePicker.setValue(tenths / 10);

			fractionPicker.setMinValue(0);
			fractionPicker.setMaxValue(9);
			fractionPicker.setValue(tenths % 10);

			unitsLabel.setText(R.string.units_kg);
		}
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		// Any units other than "lb", including null, are treated as kilograms until a button is
		// toggled.
		units = RandomHelper.getWeightUnits();
		weight = RandomHelper.getWeight();
		// An unset weight opens at 70 kg. Pressing OK without a change saves that value.
		if (weight == 0) weight = 70;

		unitsGroup = view.findViewById(R.id.units);
		RadioButton button1 = view.findViewById(R.id.units1);
		RadioButton button2 = view.findViewById(R.id.units2);
		valuePicker = view.findViewById(R.id.picker1);
		fractionPicker = view.findViewById(R.id.picker2);
		unitsLabel = view.findViewById(R.id.unitsLabel);
		button1.setText(R.string.pref_weight_units_kilograms);
		button2.setText(R.string.pref_weight_units_pounds);

		unitsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				final int btnId = group.getCheckedRadioButtonId();
				if (btnId == R.id.units1) {
					units = "kg";
				}
				else if (btnId == R.id.units2) {
					units = "lb";
				}
				updatePickers();
			}
		});
		valuePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateWeightFromPickers();
			}
		});
		fractionPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateWeightFromPickers();
			}
		});

		updatePickers();
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// A cancelled dialog leaves storage untouched.
		if (!positiveResult) return;

		RandomHelper.setWeightUnits(units);
		// Stored before the listener runs, because the settings screen rebuilds its summary from
		// storage.
		RandomHelper.setWeight(weight);

		Preference.OnPreferenceChangeListener l = getOnPreferenceChangeListener();
		if (l != null) l.onPreferenceChange(this, weight);
	}
}
