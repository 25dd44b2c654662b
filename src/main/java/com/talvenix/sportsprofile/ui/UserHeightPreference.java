/*
 * A dialog preference that edits the user's height in centimeters or in feet and inches. Opening
 * the dialog loads the stored height (meters) and units, and works on a centimeter value in
 * height. Every picker change rewrites that value, while a units toggle only redraws the pickers
 * from it. OK saves the units and height/100, then calls the change listener. Cancel saves
 * nothing.
 */
package com.talvenix.sportsprofile.ui;

import android.content.Context;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talvenix.sportsprofile.utils.UnitConverter;
import com.talvenix.weightlost.R;

import app.sports.core.RandomHelper;

import java.lang.reflect.Field;
import java.util.Locale;

public class UserHeightPreference extends DialogPreference {
	private RadioGroup unitsGroup;
	private NumberPicker valuePicker;
	private NumberPicker inchPicker;
	private float height;
	private String units;

	public UserHeightPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		setDialogLayoutResource(R.layout.pref_fragment_user_height);
		setDialogTitle(R.string.pref_title_height);
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);
		setDialogIcon(null);
	}

	// Clears the picker's internal text field filters so values with unit labels are shown.
	private void removeInputFilter(NumberPicker picker){
		try {
			// Reads the private field "mInputText" through reflection. Any failure is ignored, and
			// the picker's filters stay as they were.
			Field inputText = NumberPicker.class.getDeclaredField("mInputText");
			inputText.setAccessible(true);
			EditText et = (EditText)inputText.get(picker);
			et.setFilters(new InputFilter[0]);
		} catch(Exception e){}
	}

	private void updateHeightFromPickers() {
		// In centimeter mode the picker value is already the height in cm. In feet mode, for
		// example, 5 ft and 9 in becomes 5*12+9 = 69 inches, which is then converted to cm.
		height = valuePicker.getValue();
		if ("ft".equals(units))
			height = UnitConverter.inchesToCm(valuePicker.getValue() * 12 + inchPicker.getValue());
	}

	private void updatePickers() {
		if ("ft".equals(units)) {
			// Rounds to the nearest inch. For example, if 175 cm converts to 68.9 in, this gives
			// 69, shown as 5 ft and 9 in.
			int inches = (int)(UnitConverter.cmToInches(height) + 0.5f);

			// If a different button was checked, this fires the group listener, which runs this
			// method once more. The repeated check of the same id is then a no-op.
			unitsGroup.check(R.id.units2);

			valuePicker.setFormatter(new UnitFormatter(getContext().getString(R.string.units_ft)));
			removeInputFilter(valuePicker);
			valuePicker.setMinValue(1);
			valuePicker.setMaxValue(8);
			// NumberPicker clamps values to the 1 to 8 range, so a height under one foot shows as
			// 1 ft.
			valuePicker.setValue(inches / 12);

			inchPicker.setFormatter(new UnitFormatter(getContext().getString(R.string.units_in)));
			removeInputFilter(inchPicker);
			inchPicker.setMinValue(0);
			inchPicker.setMaxValue(11);
			inchPicker.setValue(inches % 12);
			inchPicker.setVisibility(View.VISIBLE);
		}
		else {
			unitsGroup.check(R.id.units1);

			valuePicker.setFormatter(new UnitFormatter(getContext().getString(R.string.units_cm)));
			removeInputFilter(valuePicker);
			valuePicker.setMinValue(30);
			valuePicker.setMaxValue(272);
			// The fractional part of the centimeters is dropped for display, and the picker clamps
			// the value to 30 to 272.
			valuePicker.setValue((int)height);

			inchPicker.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		units = RandomHelper.getHeightUnits();
		// stored height is in meters, edited in centimeters
		height = RandomHelper.getHeight()*100;
		// An unset height opens at 170 cm. Pressing OK without a change saves that value.
		if (height == 0) height = 170;

		unitsGroup = view.findViewById(R.id.units);
		RadioButton button1 = view.findViewById(R.id.units1);
		RadioButton button2 = view.findViewById(R.id.units2);
		valuePicker = view.findViewById(R.id.picker1);
		inchPicker = view.findViewById(R.id.picker2);

		button1.setText(R.string.pref_height_units_centimeters);
		button2.setText(R.string.pref_height_units_feet);

		unitsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				final int btnId = group.getCheckedRadioButtonId();
				if (btnId == R.id.units1) {
					units = "cm";
				}
				else if (btnId == R.id.units2) {
					units = "ft";
				}
				// Toggling units does not change height. For example, 175.4 cm stays unrounded
				// until a picker moves.
				updatePickers();
			}
		});
		valuePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateHeightFromPickers();
			}
		});
		inchPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateHeightFromPickers();
			}
		});

		updatePickers();
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// A cancelled dialog leaves storage untouched.
		if (!positiveResult) return;

		RandomHelper.setHeightUnits(units);
		RandomHelper.setHeight(height/100);

		Preference.OnPreferenceChangeListener l = getOnPreferenceChangeListener();
		// The listener gets the height in centimeters. The settings screen ignores it and re-reads
		// storage, which is why the save above comes first.
		if (l != null) l.onPreferenceChange(this, height);
	}

	/**
	 * Formats picker labels as "value unit", with Locale.ENGLISH keeping ASCII digits.
	 */
	private static class UnitFormatter implements NumberPicker.Formatter {
		private String unit;

		UnitFormatter(String unit) {
			this.unit=unit;
		}

		@Override
		public String format(int value) {
			return String.format(Locale.ENGLISH, "%d %s", value, unit);
		}
	}
}
