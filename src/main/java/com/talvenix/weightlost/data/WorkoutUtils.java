/*
 * Converts saved workout sessions between a JSON array string and WorkoutDay lists, formats second
 * counts as clock text, and diffs two session lists through ListDiff.
 */
package com.talvenix.weightlost.data;

import android.text.TextUtils;

import com.talvenix.sportsprofile.utils.ListDiff;
import com.talvenix.sportsprofile.utils.LocaleUtils;
import com.talvenix.weightlost.WorkoutDay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class WorkoutUtils {

    public static List<WorkoutDay> parseSessions(String json) {
        List<WorkoutDay> sessions = new ArrayList<>();
        try {
            // Null or empty input gives an empty list; if one item fails to parse, the sessions
            // read before it are still returned.
            if (TextUtils.isEmpty(json))
                return sessions;
            JSONArray programArray = new JSONArray(json);
            int pos = 0;
            while (pos < programArray.length()) {
                WorkoutDay day = WorkoutDay.fromJson(programArray.getJSONObject(pos));
                sessions.add(day);
                pos++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sessions;
    }

    public static String toJson(List<WorkoutDay> list) {
        try {
            JSONArray array = new JSONArray();
            for (WorkoutDay day : list)
                array.put(day.toJson());
            return array.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null is returned when any session fails to serialize.
        return null;
    }

    public static String formatTime(long value) {
        // value is in seconds, so 125 gives "02:05"; minutes past 99 take more digits, so 6000
        // gives "100:00".
        int minutes = (int) (value / 60);
        int seconds = (int) (value % 60);
        return LocaleUtils.formatString("%02d:%02d", minutes, seconds);
    }

    public static List<ListDiff.Change<WorkoutDay>> compareSessions(List<WorkoutDay> oldList, List<WorkoutDay> newList) {
        return ListDiff.diff(oldList, newList, new ListDiff.Comparer<WorkoutDay>() {
            @Override
            public int compare(WorkoutDay oldItem, WorkoutDay newItem) {
                return 0;
            }
        });
    }
}
