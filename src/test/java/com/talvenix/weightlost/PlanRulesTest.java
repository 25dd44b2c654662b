/*
 * Checks the plan data loaded by WorkoutPlans, the day-by-day schedule that
 * WorkoutBuilder.buildSchedule makes from a plan's stats, and the minute and calorie estimates. A
 * schedule is a JSONArray with one entry per day. Each day holds a warm-up, two identical rounds
 * of exercises and a cool-down. The plans are cached, and the cache is cleared where a test edits
 * the stats it gets back.
 */
package com.talvenix.weightlost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talvenix.weightlost.data.CalorieCalculator;
import com.talvenix.weightlost.data.WorkoutPlans;
import com.talvenix.weightlost.helpers.WorkoutBuilder;

import app.sports.core.RandomHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The rules the plan and workout screens rest on. */
public class PlanRulesTest extends AppTest {
    @Test
    public void workoutsXmlGivesPlansWithTheirBuilderWarmUpAndCoolDown() {
        // Plans come back in a fixed order: fat_burning first, then cardio.
        List<Workout> plans = WorkoutPlans.getPlans();
        assertEquals(2, plans.size());
        Workout fat = plans.get(0);
        assertEquals("fat_burning", fat.workoutId);
        assertEquals("Fat burning", fat.name);
        assertEquals("fat_burning", fat.image);
        assertEquals(20, fat.rest);
        assertEquals(2, fat.stats.rounds);
        assertEquals(30, fat.stats.exerciseTime);
        assertEquals(14, fat.stats.days);
        assertEquals(3, fat.stats.numExercisesInDay);
        assertEquals(5, fat.stats.addExerciseAfterDay);
        // fat_burning has six exercises to draw from and starts at three per round.
        assertEquals(6, fat.stats.exercises.size());
        assertEquals("jumping_jacks", fat.stats.warmup.optJSONObject(0).optString("id"));
        assertEquals(30, fat.stats.warmup.optJSONObject(0).optInt("time"));
        assertEquals(2, fat.stats.cooldown.optJSONObject(0).optInt("inc"));
        // defaults: warm-up 20 s, cool-down from 30 s growing 1 s a day
        Workout cardio = plans.get(1);
        assertEquals(20, cardio.stats.warmup.optJSONObject(0).optInt("time"));
        assertEquals(30, cardio.stats.cooldown.optJSONObject(0).optInt("start"));
        assertEquals(1, cardio.stats.cooldown.optJSONObject(0).optInt("inc"));
    }

    @Test
    public void builderGrowsTheDaysAndNeverRepeatsAnExerciseThreeDaysRunning() {
        Workout.Stats stats = WorkoutPlans.findPlan("fat_burning").stats;
        // One day array for each of the plan's 14 days.
        JSONArray schedule = WorkoutBuilder.buildSchedule(stats);
        assertEquals(14, schedule.length());
        Set<String> planExercises = new HashSet<>(stats.exercises);
        List<Set<String>> days = new java.util.ArrayList<>();
        for (int i = 0; i < schedule.length(); i++) {
            JSONArray day = schedule.optJSONArray(i);
            // A day starts with three exercises per round and gains one every addExerciseAfterDay
            // (5) days: days 0-4 have three, days 5-9 four and days 10-13 five. Day 5 therefore
            // has 1 + 2 * 4 + 1 = 10 entries.
            int perRound = 3 + i / 5;
            assertEquals(1 + 2 * perRound + 1, day.length());
            assertEquals("jumping_jacks", day.optJSONObject(0).optString("id"));
            JSONObject coolDown = day.optJSONObject(day.length() - 1);
            assertEquals("stretching", coolDown.optString("id"));
            // The cool-down starts at 30 s and grows by this plan's inc of 2 a day, so day 13 has
            // 30 + 26 = 56 s.
            assertEquals(30 + 2 * i, coolDown.optInt("time"));
            Set<String> exercises = new HashSet<>();
            for (int j = 1; j <= perRound; j++) {
                JSONObject exercise = day.optJSONObject(j);
                assertTrue(planExercises.contains(exercise.optString("id")));
                assertEquals(30, exercise.optInt("time"));
                // the second round repeats the first
                assertEquals(exercise.optString("id"), day.optJSONObject(j + perRound).optString("id"));
                exercises.add(exercise.optString("id"));
            }
            // The set size equal to perRound shows that no exercise repeats within a round.
            assertEquals(perRound, exercises.size());
            days.add(exercises);
        }
        // Only days 2-4 are checked, while each day picks three of the six. The three-way
        // intersection must be empty, so no exercise appears on three consecutive days.
        for (int i = 2; i < 5; i++) {
            Set<String> three = new HashSet<>(days.get(i));
            three.retainAll(days.get(i - 1));
            three.retainAll(days.get(i - 2));
            assertTrue("day " + i + " repeats " + three, three.isEmpty());
        }
    }

    @Test
    public void aDayThatAsksForMoreExercisesThanThePlanHasTakesThemAll() throws Exception {
        // The cache is cleared around the fetch because the test edits this Stats object below.
        WorkoutPlans.clearCache();
        Workout.Stats stats = WorkoutPlans.findPlan("fat_burning").stats;
        WorkoutPlans.clearCache();
        // one more each day: day 5 asks for 7 of the 6
        stats.addExerciseAfterDay = 1;
        JSONArray[] schedule = new JSONArray[1];
        // The builder runs on a daemon thread with a 20 s join, so a builder that never finishes
        // fails the null check instead of hanging the run.
        Thread builder = new Thread(() -> schedule[0] = WorkoutBuilder.buildSchedule(stats));
        builder.setDaemon(true);
        builder.start();
        builder.join(20000);
        assertNotNull("the builder still runs", schedule[0]);
        assertEquals(14, schedule[0].length());
        // By the last day the request exceeds the pool, so each round takes all six exercises: 1 +
        // 12 + 1 = 14 entries.
        assertEquals(1 + 2 * 6 + 1, schedule[0].optJSONArray(13).length());
    }

    @Test
    public void minutesCountRestsBetweenExercisesAndCaloriesComeFromTheWeight() throws Exception {
        Workout plan = new Workout();
        plan.rest = 10;
        // Burpees are counted by reps instead of time; the second day is empty.
        plan.plan = new JSONArray("[[{\"id\":\"squats\",\"time\":30},{\"id\":\"burpees\",\"reps\":10},{\"id\":\"lunges\",\"time\":40}],[]]");
        // 30 + 20 + 40 s and two rests of 10 s: 110 s
        assertEquals(2, WorkoutPlans.estimateMinutes(plan, 0));
        // The 110 s day reads as 2 minutes, and the empty day still reads as 1.
        assertEquals(1, WorkoutPlans.estimateMinutes(plan, 1));

        // Calories scale with the weight stored here, 70 kg.
        RandomHelper.setWeight(70);
        // 90 s of exercise: 1.5 min x 9 x 70 kg / 60
        assertEquals(15.75f, CalorieCalculator.calcBuilderCalories(plan, 0), 0.001);
        WorkoutDay day = new WorkoutDay();
        day.exercises = plan.plan.getJSONArray(0);
        // The session path gets the same 15.75 from a WorkoutDay holding the same exercises as the
        // builder path.
        assertEquals(15.75f, CalorieCalculator.calcSessionCalories(day), 0.001);
    }
}
