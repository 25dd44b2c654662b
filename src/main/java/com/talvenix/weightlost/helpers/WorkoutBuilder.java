/*
 * Generates a multi-day workout schedule as JSON. buildSchedule gets each day's exercise list from
 * buildExerciseSets, which relies on distributeExercises. That method picks exercise indices for
 * each day, favoring those used least so far and reshuffling to avoid repeats from the previous
 * two days, and the daily count can grow over time. Each index is mapped to an exercise key with a
 * fixed time. buildSchedule then wraps each day with warmup entries, repeated rounds and cooldown
 * entries whose time grows day by day.
 */
package com.talvenix.weightlost.helpers;

import android.util.Log;

import com.talvenix.weightlost.Workout;
import com.talvenix.weightlost.data.ExercisesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkoutBuilder {
    /**
     * Returns stepQty lists of indices in 0..itemsQty-1. balance counts how often each index has
     * been picked, and prev and prev2 hold the picks of the last two steps for the repeat check.
     */
    private static List<List<Integer>> distributeExercises(int itemsQty, int numPerStep, int stepQty, int changeEvery) {
        final int maxFailures = 5;

        Map<Integer, Integer> balance = new HashMap<>();
        for (int i = 0; i < itemsQty; i++) {
            balance.put(i, 0);
        }

        List<List<Integer>> result = new ArrayList<>();
        List<Integer> prev = null;
        List<Integer> prev2 = null;

        for (int i = 0; i < stepQty; i++) {
            // The per-step count grows by one every changeEvery steps. For example, with
            // numPerStep 3 and changeEvery 4, steps 0–3 take 3 items and steps 4–7 take 4. A
            // changeEvery of 0 or less keeps it fixed. It never exceeds the number of items.
            int currNumPerStep = Math.min(itemsQty, numPerStep + (changeEvery > 0 ? (i / changeEvery) : 0));
            // The candidates are all indices tied at the lowest use counts and may be more than
            // needed, so the shuffle below chooses among them.
            List<Integer> indices = pickLeastUsedIndices(balance, currNumPerStep);

            List<Integer> picked;
            boolean repeats;
            // Starts at maxFailures so at least one repeat from the previous step is tolerated
            int failures = maxFailures;
            do {
                Collections.shuffle(indices);
                picked = indices.subList(0, currNumPerStep);

                List<Integer> intersection = intersect(prev, picked);
                // failures / maxFailures is how many repeats from the previous step are allowed: 1
                // while failures is 5–9, 2 for 10–14, and so on, so the rule loosens as retries
                // fail.
                repeats = intersection.size() > (failures / maxFailures);

                intersection = intersect(prev2, intersection);
                // Any index that also appeared two steps back, on top of the previous step, forces
                // a retry.
                repeats |= intersection.size() > 0;

                failures++;
            } while (repeats && failures < 100);

            // Counting only the final pick steers the next step's least-used candidates toward
            // other indices.
            for (Integer integer : picked) {
                int old = balance.get(integer);
                balance.put(integer, old + 1);
            }

            result.add(picked);
            prev2 = prev;
            prev = picked;

        }

        for (Map.Entry<Integer, Integer> entry : balance.entrySet()) {
            Log.d("BUILDER","index="+entry.getKey()+"  val="+entry.getValue());
        }

        return result;
    }

    /**
     * Each day holds the warmup entries, then that day's exercises repeated stats.rounds times,
     * then the cooldown entries. Any exception stops building, and the days built so far are
     * returned.
     */
    public static JSONArray buildSchedule(Workout.Stats stats) {
        JSONArray result = new JSONArray();

        try {
            JSONArray dayExercises = buildExerciseSets(stats);
            for (int i = 0; i < dayExercises.length(); i++) {
                JSONArray dayStat = new JSONArray();
                for (int j = 0; j < stats.warmup.length(); j++) {
                    // Warmup entries are copied as they are, so every day shares the same
                    // JSONObject instances.
                    dayStat.put(stats.warmup.optJSONObject(j));
                }
                JSONArray sets = dayExercises.optJSONArray(i);
                // A rounds value of 0 or less leaves only warmup and cooldown for the day.
                for (int z = 0; z < stats.rounds; z++) {
                    for (int j = 0; j < sets.length(); j++) {
                        JSONObject obj = sets.optJSONObject(j);
                        dayStat.put(obj);
                    }
                }

                for (int j = 0; j < stats.cooldown.length(); j++) {
                    JSONObject cooldown = stats.cooldown.optJSONObject(j);
                    // Cooldown entries are rebuilt for each day with only id and a computed time,
                    // so each day has its own time.
                    JSONObject obj = new JSONObject();
                    obj.put("id", cooldown.optString("id"));
                    // Cooldown time grows linearly per day. For example, start 60 and inc 10 on
                    // day 3 gives 90.
                    int time = cooldown.optInt("start") + (cooldown.optInt("inc") * i);
                    obj.put("time", time);
                    dayStat.put(obj);
                }

                result.put(dayStat);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static JSONArray buildExerciseSets(Workout.Stats stat) {
        long seed = System.currentTimeMillis();
        Random random = new Random(seed);

        JSONArray result = new JSONArray();

        try {
            // Each picked index selects an entry of exercises.
            List<List<Integer>> sets = distributeExercises(stat.exercises.size(), stat.numExercisesInDay, stat.days, stat.addExerciseAfterDay);
            for (List<Integer> set : sets) {
                JSONArray dayPlan = new JSONArray();
                for (int value : set) {
                    JSONObject obj = new JSONObject();
                    // Any exception here, such as a failed lookup, ends the loop, and the days
                    // finished so far are returned.
                    obj.put("id", ExercisesHelper.getExercise(stat.exercises.get(value)).key);
                    obj.put("time", stat.exerciseTime);
                    dayPlan.put(obj);
                }
                result.put(dayPlan);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Collects indices with use count 0, then 1, and so on, until at least qty are gathered. A
     * whole level is added at once, so the list can exceed qty. Example: counts {0:1, 1:0, 2:0,
     * 3:1} with qty 3 gives 1 and 2 first, then adds 0 and 3. qty must not exceed the map size,
     * which the Math.min in distributeExercises ensures, or the loop never ends.
     */
    private static List<Integer> pickLeastUsedIndices(Map<Integer, Integer> balance, int qty) {
        List<Integer> list = new ArrayList<>();

        Set<Map.Entry<Integer, Integer>> entries = balance.entrySet();
        int index = 0;

        do {
            for (Map.Entry<Integer, Integer> entry : entries) {
                int value = entry.getValue();
                if (value == index) {
                    list.add(entry.getKey());
                }
            }

            index++;
        } while (list.size() < qty);

        return list;
    }

    /**
     * Keeps the elements of list2 that are found in list1, in list2's order; a null list, as prev
     * is on the first step, gives an empty result.
     */
    private static List<Integer> intersect(List<Integer> list1, List<Integer> list2) {
        List<Integer> result = new ArrayList<>();

        if (list1 != null && list2 != null) {
            for (Integer element : list2) {
                if (list1.contains(element)) {
                    result.add(element);
                }
            }
        }

        return result;
    }
}
