/*
 * Shows one saved workout session in detail. A JSON string passed in the arguments under
 * "statistics" is parsed into a WorkoutDay in onCreate, and onActivityCreated then fills the
 * header views (plan title, date, exercise count, duration, calories). It also hands the same
 * WorkoutDay to the nested PlanAdapter, which lists each performed exercise. onCreateView only
 * looks the views up, so onActivityCreated depends on both the parsed session and the inflated
 * views. Each list row resolves its exercise by "id" through ExercisesHelper and shows either a
 * mm:ss time or a rep count.
 */
package com.talvenix.weightlost.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvenix.sportsprofile.utils.DrawableCache;
import com.talvenix.sportsprofile.utils.LocaleUtils;
import com.talvenix.sportsprofile.utils.ThemeColors;
import com.talvenix.weightlost.Program;
import com.talvenix.weightlost.R;
import com.talvenix.weightlost.Workout;
import com.talvenix.weightlost.WorkoutDay;
import com.talvenix.weightlost.WorkoutInfo;
import com.talvenix.weightlost.data.ExercisesHelper;
import com.talvenix.weightlost.data.WorkoutPlans;
import com.talvenix.weightlost.data.WorkoutUtils;
import com.talvenix.weightlost.ui.AnimatedImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class StatisticsDetailsFragment extends BaseFragment {
    private TextView dateView;
    private TextView exercisesView;
    private TextView durationView;
    private TextView caloriesView;
    private RecyclerView planView;

    /**
     * The parsed session, set once in onCreate and read by onActivityCreated and the adapter.
     */
    private WorkoutDay statistics;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statistics_details, container, false);

        dateView = view.findViewById(R.id.date);
        exercisesView = view.findViewById(R.id.exercises);
        durationView = view.findViewById(R.id.duration);
        caloriesView = view.findViewById(R.id.calories);
        planView = view.findViewById(R.id.plan);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The caller supplies the session as a JSON string under "statistics"; it is parsed before
        // super.onCreate so the object exists before any later lifecycle step reads it.
        String json = getArguments().getString("statistics", null);
        statistics = WorkoutDay.fromJsonString(json);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Pattern gives a two-digit day, the full month name in the app locale and a 24-hour time.
        final SimpleDateFormat format = new SimpleDateFormat("dd MMMM, HH:mm", LocaleUtils.getLocale());

        // If no plan matches planId, only the subtitle is set and the title is left as it was.
        Workout plan = WorkoutPlans.findPlan(statistics.planId);
        setSubtitleRes(R.string.title_statistics);
        if (plan != null) setTitle(plan.name);
        // statistics.date holds epoch milliseconds, the same value WorkoutFragment takes from
        // System.currentTimeMillis() when a session starts.
        dateView.setText(format.format(new Date(statistics.date)));
        // The count is the number of entries in the session's exercises JSON array, rendered
        // through the plural resource.
        exercisesView.setText(Program.getPlural(R.plurals.exercises, statistics.exercises.length()));
        // duration holds whole seconds, computed from elapsed milliseconds divided by 1000 when
        // the session was saved.
        durationView.setText(WorkoutUtils.formatTime(statistics.duration));
        // The relative slots are start, top, end, bottom, so the tinted timer icon sits above the
        // duration text.
        durationView.setCompoundDrawablesRelative(null
                , DrawableCache.getTintedDrawable(R.drawable.timer_18, ThemeColors.getCachedColor(R.attr.theme_color_200))
                , null
                , null);
        // Small values keep one decimal and larger ones are rounded to whole numbers: 42.37 shows
        // as "42.4", while 250.6 shows as "251".
        String caloriesPattern = statistics.calories < 100 ? "%.1f" : "%.0f";
        caloriesView.setText(LocaleUtils.formatString(caloriesPattern, statistics.calories));
        caloriesView.setCompoundDrawablesRelative(null
                , DrawableCache.getTintedDrawable(R.drawable.burn_18, ThemeColors.getCachedColor(R.attr.theme_color_200))
                , null
                , null);

        // With nested scrolling off, the list does not scroll on its own and the enclosing scroll
        // container moves it together with the header.
        planView.setNestedScrollingEnabled(false);
        planView.setLayoutManager(new LinearLayoutManager(Program.getContext()));
        planView.setAdapter(new PlanAdapter(statistics));
    }

    /**
     * One row per entry in the session's exercises array, using a single view type.
     */
    private static class PlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final WorkoutDay day;

        public PlanAdapter(WorkoutDay day) {
            this.day = day;
        }

        @Override
        public int getItemCount() {
            // A null session gives an empty list instead of failing on day.exercises.
            return (day == null) ? 0 : day.exercises.length();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PlanViewHolder vh = (PlanViewHolder) holder;

            // Each entry carries an "id" plus either "time" in seconds or "reps".
            JSONObject jsonExercise = day.exercises.optJSONObject(position);
            WorkoutInfo exercise = ExercisesHelper.getExercise(jsonExercise.optString("id"));

            vh.icon.setImages(exercise.images);
            vh.title.setText(exercise.name);
            // A "time" key selects the clock format, so 75 seconds shows as 01:15. Otherwise the
            // reps are shown as "x 12"; optInt yields 0 when "reps" is also absent.
            if (jsonExercise.has("time")) {
                int time = jsonExercise.optInt("time");
                int minutes = time / 60;
                int seconds = time % 60;
                vh.subtitle.setText(LocaleUtils.formatString("%02d:%02d", minutes, seconds));
            } else {
                int reps = jsonExercise.optInt("reps");
                vh.subtitle.setText(LocaleUtils.formatString("x %d", reps));
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_plan, parent, false);
            return new PlanViewHolder(item);
        }

        /**
         * Caches the three views of item_plan so binding does not repeat the lookups.
         */
        static class PlanViewHolder extends RecyclerView.ViewHolder {
            final AnimatedImageView icon;
            final TextView title;
            final TextView subtitle;

            PlanViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.icon);
                title = itemView.findViewById(R.id.title);
                subtitle = itemView.findViewById(R.id.subtitle);
            }
        }
    }
}
