/*
 * Holds one recorded workout and converts it to and from a compact JSON object with the short keys
 * date, id, day, dur, cal and ex. fromJson reads each field with a default, so a missing key gives
 * zero, an empty string or an empty array. toJson writes the optional fields only when they are
 * non-empty or non-zero. addReps and addTime append entries to the same exercises array that is
 * serialized, and compareTo orders days by date alone.
 */
package com.talvenix.weightlost;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkoutDay implements Comparable<WorkoutDay> {
	public long date;
	public String planId;
	public int day;
	public long duration;
	public float calories = 0;
	public JSONArray exercises = new JSONArray();

	@Override
	public String toString() {
		return toJson().toString();
	}

	/**
	 * Falls back to an empty WorkoutDay when the string is not valid JSON, because the exception
	 * from the JSONObject constructor is caught here.
	 */
	public static WorkoutDay fromJsonString(String json) {
		WorkoutDay day = new WorkoutDay();
		try {
			day = fromJson(new JSONObject(json));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return day;
	}

	public static WorkoutDay fromJson(JSONObject jWorkoutDay) {
		WorkoutDay day = new WorkoutDay();
		try {
			day.date = jWorkoutDay.optLong("date");
			// optString gives an empty string, not null, when id is missing, and toJson then
			// leaves that key out.
			day.planId = jWorkoutDay.optString("id");
			day.day = jWorkoutDay.optInt("day");
			day.duration = jWorkoutDay.optLong("dur", 0);
			day.calories = (float) jWorkoutDay.optDouble("cal", 0);
			JSONArray exercises = jWorkoutDay.optJSONArray("ex");
			// Keeps the preallocated empty array when ex is absent, so exercises is not null after
			// parsing.
			if (exercises != null)
				day.exercises = exercises;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return day;
	}

	public JSONObject toJson() {
		JSONObject jWorkoutDay = new JSONObject();
		try {
			jWorkoutDay.put("date", date);
			if (!TextUtils.isEmpty(planId))
				jWorkoutDay.put("id", planId);
			if (day != 0)
				jWorkoutDay.put("day", day);
			if (duration > 0)
				jWorkoutDay.put("dur", duration);
			if (this.calories != 0)
				jWorkoutDay.put("cal", String.format(Locale.ENGLISH, "%.2f", calories));
			jWorkoutDay.put("ex", exercises);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jWorkoutDay;
	}

	public void addReps(String exerciseId, int reps) {
		try {
			JSONObject jExercise = new JSONObject();
			jExercise.put("id", exerciseId);
			jExercise.put("reps", reps);

			exercises.put(jExercise);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addTime(String exerciseId, int time) {
		try {
			JSONObject jExercise = new JSONObject();
			jExercise.put("id", exerciseId);
			jExercise.put("time", time);

			exercises.put(jExercise);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int compareTo(WorkoutDay obj) {
		if (this.date < obj.date) {
			return -1;
		} else if (this.date > obj.date) {
			return 1;
		} else {
			return 0;
		}
	}
}
