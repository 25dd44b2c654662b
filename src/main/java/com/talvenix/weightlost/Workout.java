/*
 * Holds one workout's definition with a nested Stats block of exercise parameters. Workouts sort
 * by workoutId. toJson writes the id, adds the plan only when non-null and the score only when
 * non-zero, and toString returns that JSON text.
 */
package com.talvenix.weightlost;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Workout implements Comparable<Workout> {
    public static class Stats {
        public List<String> exercises;
        public int rounds;
        public int exerciseTime;
        public int days;
        public int numExercisesInDay;
        public int addExerciseAfterDay;
        public JSONArray warmup;
        public JSONArray cooldown;
    }

    public String workoutId;
    public int score;
    public String name;
    public int rest;
    public JSONArray plan;
    public String image;
    public Stats stats;

    @Override
    public int compareTo(Workout o) {
        // A null workoutId on either side throws NullPointerException.
        return this.workoutId.compareTo(o.workoutId);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", workoutId);
            if (plan != null) {
                json.put("plan", plan);
            }
            // A score of 0 is left out of the JSON, so a reader cannot tell it from an absent
            // score.
            if (score != 0) {
                json.put("sc", score);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
