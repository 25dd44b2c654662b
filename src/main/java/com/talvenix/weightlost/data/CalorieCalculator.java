/*
 * Estimates the calories burned for one day of a plan or for a finished session. Both paths add up
 * the exercises' seconds, convert them to minutes and scale by the weight from
 * RandomHelper.getWeight.
 */
package com.talvenix.weightlost.data;

import com.talvenix.weightlost.Workout;
import com.talvenix.weightlost.WorkoutDay;

import app.sports.core.RandomHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalorieCalculator {

    /**
     * day indexes the plan's schedule array, which holds one JSON array of exercises per day.
     */
    public static float calcBuilderCalories(Workout plan, int day) {
        float minutes = getTotalMinutes(plan.plan.optJSONArray(day));
        return calcCalories(minutes, RandomHelper.getWeight());
    }

    public static float calcSessionCalories(WorkoutDay session) {
        float minutes = getTotalMinutes(session.exercises);
        return calcCalories(minutes, RandomHelper.getWeight());
    }

    // Exercises without a time count two seconds per rep
    private static float getTotalMinutes(JSONArray exercies) {
        float time = 0;
        for (int index = 0; index < exercies.length(); index++) {
            JSONObject exercise = exercies.optJSONObject(index);
            if (exercise.has("time"))
                time += exercise.optInt("time");
            else {
                int reps = exercise.optInt("reps");
                time += 2 * reps;
            }
        }
        return time / 60f;
    }

    // Constant factor of 9 per hour and unit of weight
    private static float calcCalories(float minutes, float weight) {
        // For example, one 30 s exercise plus one of 15 reps gives 60 s, which is 1 minute, and at
        // weight 70 that is 1 * 9 * 70 / 60 = 10.5.
        return minutes * 9f * weight / 60f;
    }
}
