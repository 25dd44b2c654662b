/*
 * Shows one workout plan at its currently selected day: the plan image, progress toward finishing
 * it, estimated calories and minutes, and the exercises for that day. onCreate resolves the plan
 * from the "id" argument, and onCreateView binds the views and click handlers. onActivityCreated
 * then links scrolling to the action bar, renders through updatePlanView, prompts for missing
 * height or weight, and starts listening for plan-updated broadcasts. The selected day is stored
 * in AppSettings under the plan's workoutId, so the prev and next buttons write it there and
 * re-render, and onResume re-renders as well. plan.plan holds one JSONArray of exercise objects
 * per day, and PlanAdapter turns one of those arrays into list rows.
 */
package com.talvenix.weightlost.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvenix.sportsprofile.fragments.settings.SettingsUserFragment;
import com.talvenix.sportsprofile.utils.DrawableCache;
import com.talvenix.sportsprofile.utils.LocaleUtils;
import com.talvenix.weightlost.AppSettings;
import com.talvenix.weightlost.Program;
import com.talvenix.weightlost.R;
import com.talvenix.weightlost.Workout;
import com.talvenix.weightlost.WorkoutDay;
import com.talvenix.weightlost.WorkoutInfo;
import com.talvenix.weightlost.data.CalorieCalculator;
import com.talvenix.weightlost.data.ExercisesHelper;
import com.talvenix.weightlost.data.WorkoutPlans;
import com.talvenix.weightlost.helpers.Navigator;
import com.talvenix.weightlost.helpers.ResourceUtils;
import com.talvenix.weightlost.ui.AnimatedImageView;
import app.sports.core.RandomHelper;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkoutMasterFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onCreate and replaced when the plan-updated broadcast arrives; its plan field is read
     * as an array of days, each an array of exercise objects.
     */
    private Workout plan;
    private NestedScrollView scrollView;
    private ImageView icon;
    private TextView progressText;
    private ImageView doneIcon;
    private TextView dayText;
    private ImageView prevButton;
    private ImageView nextButton;
    private TextView caloriesText;
    private TextView durationText;
    private TextView startButton;
    private RecyclerView planList;

    /**
     * Reloads the plan by planId when the plan-updated broadcast arrives. It is registered in
     * onActivityCreated and unregistered in onDestroyView, so it only touches views that exist.
     */
    private BroadcastReceiver planUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only one action is added to the filter, so any other action passes through with no
            // effect.
            switch (intent.getAction()) {
                case "com.talvenix.weightlost.plan.updated":
                    plan = WorkoutPlans.findPlan(planId);
                    updatePlanView();
                    break;
            }
        }
    };

    // Asks the user to fill in height and weight when either is missing
    private void showUserDataDialog() {
        // The dialog appears when either value is zero; for example, a known height with weight 0
        // still prompts.
        if (RandomHelper.getHeight() != 0 && RandomHelper.getWeight() != 0)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.enter_height_and_weight);
        final AlertDialog dialog = builder.create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Navigator.openSettingsFragment(SettingsUserFragment.class);
            }
        });
        // Requests that the soft keyboard be shown when the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    private void updatePlanView() {
        // A plan without day data renders nothing, and the views keep their earlier content; this
        // also guards the length() calls below.
        if (plan.plan == null)
            return;

        // The modulo keeps a stored day inside the plan; for example, a stored 9 on a 7-day plan
        // shows day index 2.
        int currentDay = AppSettings.getCurrentDay(plan.workoutId) % plan.plan.length();

        int duration = WorkoutPlans.estimateMinutes(plan, currentDay);

        icon.setImageResource(ResourceUtils.getDrawableIdOrDefault(plan.image));

        // Both are hidden first, so after a re-render only the branch below decides which one
        // shows.
        progressText.setVisibility(View.GONE);
        doneIcon.setVisibility(View.GONE);
        // Progress is counted under planId. With 3 of 7 days it shows "3 / 7". At 7 or more it
        // shows the done icon instead. At 0 neither is shown.
        int totalDays = AppSettings.getTotalDays(planId);
        if (totalDays > 0) {
            if (totalDays < plan.plan.length()) {
                progressText.setVisibility(View.VISIBLE);
                // Locale.ENGLISH keeps the digits in this counter plain ASCII whatever the device
                // locale is.
                progressText.setText(String.format(Locale.ENGLISH, "%d / %d", totalDays, plan.plan.length()));
            } else {
                doneIcon.setVisibility(View.VISIBLE);
            }
        }

        // Statistics store days 1-based, so currentDay 0 matches stat.day 1; any entry for this
        // plan on that day turns the label into the repeat text.
        startButton.setText(R.string.start_workout);
        for (WorkoutDay stat : AppSettings.getStatistics()) {
            if (stat.day == currentDay + 1 && TextUtils.equals(stat.planId, planId)) {
                startButton.setText(R.string.repeat_workout);
                break;
            }
        }

        // A single-day plan hides the day label and both arrows, since there is nothing to step
        // through.
        if (plan.plan.length() > 1) {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            dayText.setVisibility(View.VISIBLE);
            dayText.setText(getString(R.string.day_n, currentDay + 1));
        } else {
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            dayText.setVisibility(View.GONE);
        }

        final float calories = CalorieCalculator.calcBuilderCalories(plan, currentDay);
        caloriesText.setText(LocaleUtils.formatString(getString(R.string.calories_number_0), calories));
        caloriesText.setCompoundDrawablesRelative(DrawableCache.getTintedDrawable(R.drawable.burn_18, Color.WHITE), null, null, null);
        durationText.setText(Program.getPlural(R.plurals.minutes, duration));
        durationText.setCompoundDrawablesRelative(DrawableCache.getTintedDrawable(R.drawable.timer_18, Color.WHITE), null, null, null);

        // A new layout manager and adapter are set on every render; optJSONArray gives null when
        // the entry is not an array, and the adapter counts null as zero rows.
        planList.setLayoutManager(new LinearLayoutManager(Program.getContext()));
        planList.setAdapter(new PlanAdapter(plan.plan.optJSONArray(currentDay)));

    }

    @Override
    public void onResume() {
        super.onResume();
        updatePlanView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts from 0 and is reset to 0 in onDestroyView, so the value only follows scrolling
        // while this view exists.
        ResourceUtils.applyActionBarBackground((AppCompatActivity) getActivity(), 0);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The scroll offset is capped at 255; for example, 100 px passes 100 and 400 px
                // passes 255.
                ResourceUtils.applyActionBarBackground((AppCompatActivity) getActivity(), Math.min(scrollY, 255));
            }
        });

        setTitle(plan.name);

        updatePlanView();

        showUserDataDialog();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talvenix.weightlost.plan.updated");
        // Paired with the unregister in onDestroyView, so the receiver lives only as long as the
        // views it updates.
        LocalBroadcastManager.getInstance(Program.getContext()).registerReceiver(planUpdateReceiver, intentFilter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The receiver, the progress count and the statistics match all look up by planId.
        planId = getArguments().getString("id");
        // The plan is resolved before super.onCreate runs, and later callbacks read it without a
        // null check.
        plan = WorkoutPlans.findPlan(planId);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_workout_master, container, false);

        scrollView = rootView.findViewById(R.id.scroll);
        icon = rootView.findViewById(R.id.icon);
        progressText = rootView.findViewById(R.id.progress);
        doneIcon = rootView.findViewById(R.id.done);
        dayText = rootView.findViewById(R.id.day);
        prevButton = rootView.findViewById(R.id.prev);
        nextButton = rootView.findViewById(R.id.next);
        caloriesText = rootView.findViewById(R.id.calories);
        durationText = rootView.findViewById(R.id.duration);
        startButton = rootView.findViewById(R.id.start);
        planList = rootView.findViewById(R.id.plan);

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        // Auto-mirroring flips the arrow images in right-to-left layouts, so prev still points
        // backward.
        prevButton.getDrawable().setAutoMirrored(true);
        nextButton.getDrawable().setAutoMirrored(true);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(startButton)) {
            Navigator.openGoalDetails(planId);
        } else if (v.equals(prevButton)) {
            // Stepping back wraps around; on a 7-day plan, day 0 goes to 6.
            int day = AppSettings.getCurrentDay(plan.workoutId) - 1;
            if (day < 0)
                day = plan.plan.length() - 1;
            AppSettings.setCurrentDay(plan.workoutId, day);
            updatePlanView();
        } else if (v.equals(nextButton)) {
            // Stepping forward wraps with the modulo; on a 7-day plan, day 6 becomes 0.
            AppSettings.setCurrentDay(plan.workoutId, (AppSettings.getCurrentDay(plan.workoutId) + 1) % plan.plan.length());
            updatePlanView();
        }
    }

    @Override
    public void onDestroyView() {
        ResourceUtils.applyActionBarBackground((AppCompatActivity) getActivity(), 0);
        LocalBroadcastManager.getInstance(Program.getContext()).unregisterReceiver(planUpdateReceiver);
        super.onDestroyView();
    }

    /**
     * Shows one row per exercise object in a day's array, with a single view type.
     */
    private static class PlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final JSONArray items;

        PlanAdapter(JSONArray items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.length();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            PlanItemHolder h = (PlanItemHolder) holder;
            JSONObject o = items.optJSONObject(i);
            // Each object names its exercise by "id", and the image and title come from the
            // matching WorkoutInfo.
            WorkoutInfo e = ExercisesHelper.getExercise(o.optString("id"));
            h.icon.setImages(e.images);
            h.title.setText(e.name);
            // Timed items show minutes and seconds, for example 95 becomes "01:35"; other items
            // show the count, for example "x 12", and a missing "reps" value shows "x 0".
            if (o.has("time")) {
                int seconds = o.optInt("time");
                int min = seconds / 60;
                int sec = seconds % 60;
                h.subtitle.setText(LocaleUtils.formatString("%02d:%02d", min, sec));
            } else {
                int reps = o.optInt("reps");
                h.subtitle.setText(LocaleUtils.formatString("x %d", reps));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new PlanItemHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_plan, viewGroup, false));
        }

        private static class PlanItemHolder extends RecyclerView.ViewHolder {
            final AnimatedImageView icon;
            final TextView title;
            final TextView subtitle;

            PlanItemHolder(View v) {
                super(v);
                icon = v.findViewById(R.id.icon);
                title = v.findViewById(R.id.title);
                subtitle = v.findViewById(R.id.subtitle);
            }
        }
    }
}
