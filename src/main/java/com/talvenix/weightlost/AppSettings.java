/*
 * Typed accessors for the app's settings, backed by two stores. Per-workout progress (current day,
 * total days, rest time) goes through PrefSync, so each write is counted and can be merged with
 * the cloud. Statistics, plans, the like flag, reminder switches and times, and ringtone choices
 * go through RandomHelper's accessors. Statistics are one JSON string under "pref_statistics",
 * which the add, get and update methods parse and rewrite on every call. applyNotificationSettings
 * turns the reminder flags into builder settings for Alarm.
 */
package com.talvenix.weightlost;

import android.app.Notification;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.talvenix.sportsprofile.utils.ListUtils;
import com.talvenix.sportsprofile.utils.PrefSync;
import com.talvenix.weightlost.data.WorkoutUtils;

import app.sports.core.RandomHelper;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class AppSettings extends RandomHelper {
    /**
     * Returns the count after appending, e.g. 4 stored reports give 5.
     */
    public static int addStatistic(WorkoutDay report) {
        List<WorkoutDay> reports = WorkoutUtils.parseSessions(RandomHelper.getString("pref_statistics"));
        reports.add(report);
        RandomHelper.putString("pref_statistics", WorkoutUtils.toJson(reports));
        return reports.size();
    }

    public static int getCurrentDay(String workoutId) {
        // Returns 0 when no day has been stored for this workout.
        return PrefSync.getInt("curDay_" + workoutId);
    }

    /**
     * Returns null when the plan is unset, empty or not valid JSON.
     */
    public static JSONArray getPlan(String workoutId) {
        String string = RandomHelper.getString("plan_" + workoutId);
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        try {
            return new JSONArray(string);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getRestTime(String workoutId, int def) {
        return PrefSync.getIntOrDefault("rest_time_" + workoutId, def);
    }

    public static int getTotalDays(String workoutId) {
        return PrefSync.getInt("totalDays_" + workoutId);
    }

    public static List<WorkoutDay> getStatistics() {
        // The list is sorted by WorkoutDay's own ordering and then passed to
        // ListUtils.removeDuplicates; the stored string is not rewritten.
        List<WorkoutDay> statistics = WorkoutUtils.parseSessions(RandomHelper.getString("pref_statistics"));
        Collections.sort(statistics);
        statistics = ListUtils.removeDuplicates(statistics);
        return statistics;
    }

    public static boolean isLiked() {
        return RandomHelper.getBoolean("pref_liked", false);
    }

    public static boolean isNotificationEnabled(int dayOfWeek) {
        // dayOfWeek is the 0 to 6 index used by scheduleAll; reminders are off by default.
        return RandomHelper.getBoolean("pref_notification_enabled_" + dayOfWeek, false);
    }

    public static boolean isNotifyLights() {
        // Lights, melody and vibration default to on.
        return RandomHelper.getBoolean("pref_notify_lights", true);
    }

    public static boolean isNotifyMelody() {
        return RandomHelper.getBoolean("pref_notify_melody", true);
    }

    public static boolean isNotifyVibration() {
        return RandomHelper.getBoolean("pref_notify_vibration", true);
    }

    public static int[] getNotificationTime(int dayOfWeek) {
        int[] time = new int[]{12, 00};
        // Falls back to 12:00 when unset or not in "H:M" form. setNotificationTime stores unpadded
        // text, e.g. 7 and 5 as "7:5", which parses back to {7, 5}; non-numeric parts throw
        // NumberFormatException to the caller.
        String data = RandomHelper.getString("pref_notification_time_" + dayOfWeek);
        if (TextUtils.isEmpty(data)) {
            return time;
        }
        String[] parts = data.split(":");
        if (parts.length != 2) {
            return time;
        }
        time[0] = Integer.parseInt(parts[0]);
        time[1] = Integer.parseInt(parts[1]);
        return time;
    }

    public static Uri getRingtone() {
        if (isDefaultRingtone()) {
            // The default-ringtone flag wins over any stored choice and returns the system
            // notification sound URI.
            return Uri.parse("content://settings/system/notification_sound");
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Program.getContext());
        // Reads "pref_ringtone" directly from the default SharedPreferences, falling back to the
        // same system sound URI.
        return Uri.parse(preferences.getString("pref_ringtone", "content://settings/system/notification_sound"));
    }

    public static boolean isDefaultRingtone() {
        return RandomHelper.getBoolean("pref_ringtone_default", true);
    }

    public static void setCurrentDay(String workoutId, int day) {
        PrefSync.putValue("curDay_" + workoutId, day);
    }

    public static void setPlan(String workoutId, JSONArray plan) {
        // A null plan or an empty workout id is ignored, so nothing is stored under "plan_".
        if (plan == null) {
            return;
        }
        if (TextUtils.isEmpty(workoutId)) {
            return;
        }
        RandomHelper.putString("plan_" + workoutId, plan.toString());
    }

    public static void setRestTime(String workoutId, int time) {
        PrefSync.putValue("rest_time_" + workoutId, time);
    }

    public static void setTotalDays(String workoutId, int value) {
        PrefSync.putValue("totalDays_" + workoutId, value);
    }

    public static void setLiked(boolean value) {
        RandomHelper.putBoolean("pref_liked", value);
    }

    public static void setNotificationEnabled(int dayOfWeek, boolean isEnabled) {
        RandomHelper.putBoolean("pref_notification_enabled_" + dayOfWeek, isEnabled);
    }

    public static void setNotificationTime(int dayOfWeek, int hours, int minutes) {
        RandomHelper.putString("pref_notification_time_" + dayOfWeek, Integer.toString(hours) + ":" + Integer.toString(minutes));
    }

    public static int getSelectedTab() {
        // Reads and writes "tab" on RandomHelper.getPreferences() directly, default 0.
        return RandomHelper.getPreferences().getInt("tab", 0);
    }

    public static void setSelectedTab(int index) {
        SharedPreferences preferences = RandomHelper.getPreferences();
        preferences.edit().putInt("tab", index).apply();
    }

    /**
     * Example: melody on with the default ringtone, vibration off and lights on gives
     * DEFAULT_SOUND|DEFAULT_LIGHTS; with a custom ringtone, setSound is used and DEFAULT_SOUND is
     * left out.
     */
    public static void applyNotificationSettings(NotificationCompat.Builder builder) {
        int defaults = 0;
        if (AppSettings.isNotifyMelody()) {
            if (AppSettings.isDefaultRingtone()) {
                defaults = defaults | Notification.DEFAULT_SOUND;
            } else {
                builder.setSound(AppSettings.getRingtone());
            }
        }
        if (AppSettings.isNotifyVibration()) {
            defaults = defaults | Notification.DEFAULT_VIBRATE;
        }
        if (AppSettings.isNotifyLights()) {
            defaults = defaults | Notification.DEFAULT_LIGHTS;
        }
        // setDefaults replaces whatever defaults the builder had, so this call must run after any
        // other defaults are set.
        builder.setDefaults(defaults);
    }

    public static void updateStatistic(WorkoutDay report) {
        List<WorkoutDay> reports = WorkoutUtils.parseSessions(RandomHelper.getString("pref_statistics"));
        for (int i = 0; i < reports.size(); i++) {
            WorkoutDay current = reports.get(i);
            // Replaces the first report whose date equals the new one's by ==; if none matches,
            // the list is written back unchanged and the report is not added.
            if (current.date == report.date) {
                reports.set(i, report);
                break;
            }
        }
        RandomHelper.putString("pref_statistics", WorkoutUtils.toJson(reports));
    }

}
