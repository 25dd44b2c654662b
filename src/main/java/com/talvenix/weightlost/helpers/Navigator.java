/*
 * Starts app screens from whichever activity Program reports as current, and does nothing when
 * there is none. Screens that host a fragment go through createIntent. It passes the fragment's
 * class name and a params bundle as extras so the target activity can build that fragment. The
 * open helpers fill the bundle with string ids, WorkoutDay text and flags such as clear_stack,
 * skip_stack and close_on_finish. Settings screens instead use the PreferenceActivity extras to
 * jump straight to one preference fragment without the header list.
 */
package com.talvenix.weightlost.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import androidx.fragment.app.Fragment;

import com.talvenix.weightlost.Program;
import com.talvenix.weightlost.WorkoutDay;
import com.talvenix.weightlost.activities.ActivationActivity;
import com.talvenix.weightlost.activities.MainActivity;
import com.talvenix.weightlost.activities.SettingsActivity;
import com.talvenix.weightlost.fragments.MainFragment;
import com.talvenix.weightlost.fragments.StatisticsDetailsFragment;
import com.talvenix.weightlost.fragments.WorkoutFragment;
import com.talvenix.weightlost.fragments.WorkoutMasterFragment;
import com.talvenix.weightlost.fragments.WorkoutResultFragment;

public class Navigator {
    public static void openActivation() {
        Activity activity = Program.getCurrentActivity();
        // Every opener returns silently when Program has no current activity, so no screen is
        // started in that case.
        if (activity == null) return;

        activity.startActivity(new Intent(activity, ActivationActivity.class));
    }

    /**
     * A root launch clears the whole task, starts it afresh and also sets clear_stack in params,
     * so params must not be null then. A non-root launch only reuses an instance already at the
     * top of the stack.
     */
    public static Intent createIntent(Context context, Class<? extends Activity> clazz, Class<? extends Fragment> fragment, Bundle params, boolean root) {
        Intent intent = new Intent(context, clazz);
        if (root) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The bundle is changed in place, so the caller's Bundle gains this flag too.
            params.putBoolean("clear_stack", true);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        // The fragment travels as its fully qualified class name, and params travels as a nested
        // Bundle under "params".
        intent.putExtra("fragment", fragment.getName());
        intent.putExtra("params", params);
        return intent;
    }

    public static void openMain(boolean clear) {
        Bundle params = new Bundle();
        if (clear)
            params.putBoolean("clear_stack", true);
        // Always launched as root, so the task is cleared and the main fragment opens in a fresh
        // task.
        startActivityWithFragment(MainActivity.class, MainFragment.class, params, true);
    }

    public static void openSettings() {
        Activity activity = Program.getCurrentActivity();
        if (activity == null) return;

        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    public static void openSettingsFragment(Class<? extends PreferenceFragment> fragment) {
        Activity activity = Program.getCurrentActivity();
        if (activity == null) return;

        Intent intent = new Intent(activity, SettingsActivity.class);
        // EXTRA_SHOW_FRAGMENT together with EXTRA_NO_HEADERS opens the given preference fragment
        // directly and skips the header list.
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName());
        intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        activity.startActivity(intent);
    }

    private static void startActivityWithFragment(Class<? extends Activity> clazz, Class<? extends Fragment> fragment, Bundle params, boolean root) {
        Activity activity = Program.getCurrentActivity();
        if (activity == null) return;

        activity.startActivity(createIntent(activity, clazz, fragment, params, root));
    }

    public static void openStatistic(WorkoutDay memo) {
        Bundle params = new Bundle();
        // The record is passed as its toString text, not as a parcelable object.
        params.putString("statistics", memo.toString());
        startActivityWithFragment(MainActivity.class, StatisticsDetailsFragment.class, params, false);
    }

    public static void openGoalDetails(String goalId) {
        Bundle params = new Bundle();
        params.putString("id", goalId);
        startActivityWithFragment(MainActivity.class, WorkoutFragment.class, params, false);
    }

    public static void openGoalEditor(String goalId) {
        Bundle params = new Bundle();
        params.putString("id", goalId);
        startActivityWithFragment(MainActivity.class, WorkoutMasterFragment.class, params, false);
    }

    /**
     * Unlike the other openers, this one marks skip_stack and forwards close_on_finish; the record
     * goes under "stat" while the goal id goes under "id".
     */
    public static void openStatisticEditor(String goalId, WorkoutDay memo, boolean closeOnFinish) {
        Bundle params = new Bundle();
        params.putString("id", goalId);
        params.putString("stat", memo.toString());
        params.putBoolean("close_on_finish", closeOnFinish);
        params.putBoolean("skip_stack", true);
        startActivityWithFragment(MainActivity.class, WorkoutResultFragment.class, params, false);
    }
}
