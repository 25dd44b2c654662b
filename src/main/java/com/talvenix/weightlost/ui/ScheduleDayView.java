/*
 * A switch that does not store its own state: AppSettings holds the checked state, and onClick
 * replaces the default toggle. The switch goes on only when a time is picked, so dismissing the
 * picker leaves it off. save keeps AppSettings, the switch and the alarm in step, and refreshes
 * the summary with the stored time.
 */
package com.talvenix.weightlost.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.preference.SwitchPreference;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.talvenix.sportsprofile.utils.LocaleUtils;
import com.talvenix.weightlost.Alarm;
import com.talvenix.weightlost.AppSettings;

/**
 * One weekday of the reminder schedule (0 = Sunday). Turning it on asks for the time and sets the
 * weekly alarm; turning it off cancels it. Alarms use Calendar days, which are day + 1.
 */
public class ScheduleDayView extends SwitchPreference {
	private final int day;

	public ScheduleDayView(Context context, int day) {
		super(context);
		this.day = day;
		// The state lives in AppSettings, not in the preference's own storage.
		setPersistent(false);
		String name = LocaleUtils.getWeekdayName(day);
		// Capitalizes only the first letter in the app's locale, so "monday" becomes "Monday"; an
		// empty name would throw StringIndexOutOfBoundsException.
		setTitle(name.substring(0, 1).toUpperCase(LocaleUtils.getLocale()) + name.substring(1));
		setChecked(AppSettings.isNotificationEnabled(day));
		updateSummary();
	}

	@Override
	protected void onClick() {
		if (isChecked()) {
			save(false);
			return;
		}
		// The picker opens at the stored time: time[0] is the hour, time[1] the minute.
		int[] time = AppSettings.getNotificationTime(day);
		new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hours, int minutes) {
				AppSettings.setNotificationTime(day, hours, minutes);
				save(true);
			}
		}, time[0], time[1], DateFormat.is24HourFormat(getContext())).show();
	}

	private void save(boolean enabled) {
		AppSettings.setNotificationEnabled(day, enabled);
		setChecked(enabled);
		if (enabled) {
			int[] time = AppSettings.getNotificationTime(day);
			// For example, day 1 becomes Calendar day 2, which is Calendar.MONDAY, while Sunday,
			// day 0, becomes 1.
			Alarm.scheduleAlarm(getContext(), day + 1, time[0], time[1]);
		} else {
			Alarm.cancelAlarm(getContext(), day + 1);
		}
		updateSummary();
	}

	private void updateSummary() {
		int[] time = AppSettings.getNotificationTime(day);
		// Hours 7 and minutes 5 show as "07:05".
		setSummary(LocaleUtils.formatString("%02d:%02d", time[0], time[1]));
	}
}
