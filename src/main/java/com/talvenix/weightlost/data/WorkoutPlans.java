/*
 * Reads the workout plans from the workouts XML resource into a static cached list, built lazily
 * and dropped by clearCache. Each plan carries builder stats that hold its exercise ids and
 * optional warm-up and cool-down lists. getPlans attaches each plan's day-by-day schedule, taken
 * from AppSettings or, when none is stored, built by WorkoutBuilder from those stats and saved
 * back. findPlan looks plans up by id through getPlans, and estimateMinutes measures one day of
 * that schedule.
 */
package com.talvenix.weightlost.data;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.talvenix.weightlost.AppSettings;
import com.talvenix.weightlost.Program;
import com.talvenix.weightlost.R;
import com.talvenix.weightlost.Workout;
import com.talvenix.weightlost.helpers.WorkoutBuilder;
import com.talvenix.weightlost.helpers.XmlAttributes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class WorkoutPlans {
    /**
     * Null until the first getPlans call, and null again after clearCache or a failed load.
     */
    private static List<Workout> plans;

    public static void clearCache() {
        plans = null;
    }

    private static int getResourceId(Context ctx, String name, String type) {
        String packageName = ctx.getPackageName();
        return ctx.getResources().getIdentifier(name, type, packageName);
    }

    private static String getStringResource(Context ctx, String key) {
        // getIdentifier returns 0 for a missing name and getString then throws, so a plan without
        // its workout_ string makes the whole load fail.
        return ctx.getString(getResourceId(ctx, key, "string"));
    }

    public static List<Workout> getPlans() {
        if (plans == null)
            loadPlans();
        // Only the list is new; the Workout objects are the cached ones, so setting plan below
        // also changes the cache. A failed load gives an empty list, and the next call loads again.
        List<Workout> list = plans == null ? new ArrayList<Workout>() : new ArrayList<>(plans);
        for (Workout workout : list) {
            // The stored schedule is read again on every call, so a schedule saved through
            // AppSettings since the last call is picked up.
            workout.plan = AppSettings.getPlan(workout.workoutId);
            if (workout.plan == null) {
                // Storing the built schedule makes later calls read it back instead of building it
                // again.
                workout.plan = WorkoutBuilder.buildSchedule(workout.stats);
                AppSettings.setPlan(workout.workoutId, workout.plan);
            }
        }
        return list;
    }

    public static Workout findPlan(String workoutId) {
        // A linear scan over a fresh getPlans result, so each lookup also refreshes every plan's
        // schedule; it returns null when no id matches.
        List<Workout> list = getPlans();
        for (Workout workout : list) {
            if (workout.workoutId.equals(workoutId))
                return workout;
        }
        return null;
    }

    private static void loadPlans() {
        XmlResourceParser xrp = null;
        try {
            Context ctx = Program.getContext();
            xrp = ctx.getResources().getXml(R.xml.workouts);
            // The list exists before parsing starts, and the catch below resets it to null, so a
            // failure part way through leaves no partial plans.
            plans = new ArrayList<>();

            // These locals follow the nesting: a plan opens, a builder inside it opens the stats,
            // and a warmup or cooldown inside the builder opens a list that stays open until its
            // closing tag.
            JSONArray warmup = null;
            JSONArray cooldown = null;
            Workout currentPlan = null;
            Workout.Stats stats = null;
            int event = xrp.getEventType();
            while (XmlPullParser.END_DOCUMENT != event) {
                String tagName = xrp.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("plan".equals(tagName)) {
                        currentPlan = new Workout();
                        currentPlan.workoutId = xrp.getAttributeValue(null, "id");
                        currentPlan.name = getStringResource(ctx, "workout_" + currentPlan.workoutId);
                        currentPlan.image = xrp.getAttributeValue(null, "image");
                        // An absent or empty image attribute falls back to the plan id.
                        if (TextUtils.isEmpty(currentPlan.image))
                            currentPlan.image = currentPlan.workoutId;
                        // rest is in seconds. estimateMinutes adds it between exercises.
                        currentPlan.rest = XmlAttributes.getIntAttribute(xrp, "rest", 0);
                    } else if ("builder".equals(tagName)) {
                        if (currentPlan != null) {
                            stats = new Workout.Stats();
                            stats.rounds = XmlAttributes.getIntAttribute(xrp, "rounds", 0);
                            // The builder's start attribute sets the per-exercise time.
                            stats.exerciseTime = XmlAttributes.getIntAttribute(xrp, "start", 0);
                            stats.days = XmlAttributes.getIntAttribute(xrp, "days", 0);
                            stats.numExercisesInDay = XmlAttributes.getIntAttribute(xrp, "numExercisesInDay", 0);
                            stats.addExerciseAfterDay = XmlAttributes.getIntAttribute(xrp, "addExerciseAfterDay", 0);
                            stats.exercises = new ArrayList<String>();
                        }
                    } else if ("warmup".equals(tagName)) {
                        if (currentPlan != null)
                            warmup = new JSONArray();
                    } else if ("cooldown".equals(tagName)) {
                        if (currentPlan != null)
                            cooldown = new JSONArray();
                    } else if ("exercise".equals(tagName) && currentPlan != null && stats != null) {
                        // A warm-up entry keeps a time, 20 s when unset; a cool-down entry keeps
                        // start and inc, 30 and 1 when unset; any other exercise adds only its id
                        // to the builder's list.
                        if (warmup != null) {
                            JSONObject item = new JSONObject();
                            item.put("id", xrp.getAttributeValue(null, "id"));
                            item.put("time", XmlAttributes.getIntAttribute(xrp, "time", 20));
                            warmup.put(item);
                        } else if (cooldown != null) {
                            JSONObject item = new JSONObject();
                            item.put("id", xrp.getAttributeValue(null, "id"));
                            item.put("start", XmlAttributes.getIntAttribute(xrp, "start", 30));
                            item.put("inc", XmlAttributes.getIntAttribute(xrp, "inc", 1));
                            cooldown.put(item);
                        }
                        else {
                            stats.exercises.add(xrp.getAttributeValue(null, "id"));
                        }
                    }
                } else if (event == XmlPullParser.END_TAG && currentPlan != null) {
                    if ("plan".equals(tagName)) {
                        plans.add(currentPlan);
                        currentPlan = null;
                    }
                    else if ("builder".equals(tagName)) {
                        // Closing the builder hands the stats to the plan, so warmup and cooldown,
                        // which are stored into those same stats, must close before it.
                        currentPlan.stats = stats;
                        stats = null;
                    }
                    else if ("warmup".equals(tagName)) {
                        stats.warmup = warmup;
                        warmup = null;
                    } else if ("cooldown".equals(tagName)) {
                        stats.cooldown = cooldown;
                        cooldown = null;
                    }
                }
                event = xrp.next();
            }
        } catch (Exception e) {
            plans = null;
            e.printStackTrace();
        } finally {
            if (xrp != null)
                xrp.close();
        }
    }

    // Rest time is added between exercises, not after the last one
    public static int estimateMinutes(Workout plan, int dayIndex) {
        JSONArray dayPlan = plan.plan.optJSONArray(dayIndex);
        int totalTime = 0;
        for (int i = 0; i < dayPlan.length(); i++) {
            JSONObject exercise = dayPlan.optJSONObject(i);
            int value = 0;
            if (exercise.has("time"))
                value = exercise.optInt("time");
            else
                value = 2 * exercise.optInt("reps");
            // With rest 10 and three exercises this loop adds 30, and the step below takes back
            // 10.
            totalTime += value + plan.rest;
        }
        // An empty day skips this subtraction and gives 0 / 60 + 1 = 1 minute; because one is
        // added after the integer division truncates, exactly 120 s gives 3, not 2.
        if (dayPlan.length() > 0)
            totalTime -= plan.rest;
        // For example, take exercises of 30 s, 10 reps (20 s) and 40 s with rest 10. That gives
        // 90 + 20 = 110 s, and 110 / 60 + 1 = 2 minutes.
        return (totalTime / 60) + 1;
    }

}
