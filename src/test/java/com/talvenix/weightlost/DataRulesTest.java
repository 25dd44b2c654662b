/*
 * Checks the data rules under the app's Robolectric base. They cover ListDiff on sorted integer
 * lists, the JSON round trip of a session together with formatTime, and the effect of a weight set
 * through RandomHelper. That weight must change the calorie count and land in the sync store.
 */
package com.talvenix.weightlost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvenix.sportsprofile.utils.GlobalSync;
import com.talvenix.sportsprofile.utils.ListDiff;
import com.talvenix.weightlost.data.CalorieCalculator;
import com.talvenix.weightlost.data.WorkoutUtils;

import app.sports.core.RandomHelper;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The rules the statistics and the sync rest on. */
public class DataRulesTest extends AppTest {
    /**
     * Turns each change into "type value, " so a whole diff, order included, compares as one
     * string.
     */
    private static String describe(List<ListDiff.Change<Integer>> changes) {
        StringBuilder text = new StringBuilder();
        for (ListDiff.Change<Integer> change : changes)
            text.append(change.type).append(' ').append(change.value).append(", ");
        return text.toString();
    }

    @Test
    public void diffOfTwoSortedListsSaysWhatEachSideLacksOrHasOutdated() {
        // Treats every key found on both sides as equal, so only keys missing from one side show
        // up.
        ListDiff.Comparer<Integer> sameKeysAreEqual = (a, b) -> 0;
        // For [1,3,5] against [2,3,4], 1 and 5 exist only on the left and give AppendRight, 2 and
        // 4 exist only on the right and give AppendLeft, and the shared 3 gives nothing; changes
        // come in ascending key order.
        assertEquals("AppendRight 1, AppendLeft 2, AppendLeft 4, AppendRight 5, ",
                describe(ListDiff.diff(Arrays.asList(1, 3, 5), Arrays.asList(2, 3, 4), sameKeysAreEqual)));
        // With an empty left, every right key is appended to the left.
        assertEquals("AppendLeft 7, AppendLeft 8, ",
                describe(ListDiff.diff(Arrays.<Integer>asList(), Arrays.asList(7, 8), sameKeysAreEqual)));
        // for the same key the comparer decides which side is outdated
        assertEquals("UpdateInRight 3, ", describe(ListDiff.diff(Arrays.asList(3), Arrays.asList(3), (a, b) -> -1)));
        // A comparer result of -1 gives UpdateInRight and 1 gives UpdateInLeft.
        assertEquals("UpdateInLeft 3, ", describe(ListDiff.diff(Arrays.asList(3), Arrays.asList(3), (a, b) -> 1)));
    }

    @Test
    public void sessionsKeepTheirFieldsThroughJson() throws Exception {
        WorkoutDay day = new WorkoutDay();
        day.date = 1700000000000L;
        day.planId = "cardio";
        day.day = 4;
        day.duration = 615;
        day.calories = 52.345f;
        day.addTime("squats", 40);
        day.addReps("burpees", 12);
        List<WorkoutDay> read = WorkoutUtils.parseSessions(WorkoutUtils.toJson(Arrays.asList(day)));
        assertEquals(1, read.size());
        WorkoutDay back = read.get(0);
        assertEquals(day.date, back.date);
        assertEquals("cardio", back.planId);
        assertEquals(4, back.day);
        assertEquals(615, back.duration);
        // 52.345 comes back as 52.35, so calories are rounded to two decimals on the way through
        // JSON.
        assertEquals(52.35f, back.calories, 0.0001);
        // Index 1 is burpees, the second exercise added, so the order of adding is kept.
        assertEquals(12, back.exercises.getJSONObject(1).getInt("reps"));
        // 3700 s is 61 minutes 40 seconds; minutes are not carried over into hours.
        assertEquals("61:40", WorkoutUtils.formatTime(3700));

        // Null input gives an empty list, not null.
        assertTrue(WorkoutUtils.parseSessions(null).isEmpty());
        // what was read before a broken entry is kept
        assertEquals(1, WorkoutUtils.parseSessions("[{\"date\":5}, 7]").size());
    }

    @Test
    public void weightSetThroughTheSettingsHelperCountsTheCaloriesAndSyncsAsAProfileRecord() throws Exception {
        RandomHelper.setWeight(80);
        WorkoutDay day = new WorkoutDay();
        day.exercises = new JSONArray("[{\"id\":\"squats\",\"time\":60}]");
        // 60 s of squats at 80 kg gives 12 and at 60 kg gives 9, so calories scale with weight at
        // 0.15 per kilogram for this exercise.
        assertEquals(12f, CalorieCalculator.calcSessionCalories(day), 0.001);
        RandomHelper.setWeight(60);
        assertEquals(9f, CalorieCalculator.calcSessionCalories(day), 0.001);

        // Reads the sync store raw: "prefs" in "SYNC_GLOBAL" is a JSON object keyed by setting
        // name.
        JSONObject record = new JSONObject(Program.getContext().getSharedPreferences("SYNC_GLOBAL", 0).getString("prefs", null))
                .getJSONObject("weight");
        assertEquals(60, record.getDouble("v"), 0.001);
        // 2 matches the two setWeight calls above, while "v" holds only the latest value.
        assertEquals(2, record.getInt("c"));
        assertEquals(60, GlobalSync.getDouble("weight"), 0.001);
    }
}
