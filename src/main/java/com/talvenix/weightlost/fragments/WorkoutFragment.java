/*
 * Runs a workout session step by step. The plan is looked up from the "id" argument, that day's
 * exercise list is picked by the stored current day modulo the plan length, and a WorkoutDay
 * records what was done. Control alternates between a rest timer and either a workout timer (timed
 * exercises) or a rep counter. When the rest ends, startExercise runs; when the workout timer ends
 * or the counter is tapped, finishExercise records the result, advances exerciseIndex and either
 * starts the next rest or saves the finished session. The index and the WorkoutDay go into the
 * saved instance state and are restored in onCreate, and leaving mid-session asks whether to save
 * first.
 */
package com.talvenix.weightlost.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvenix.sportsprofile.utils.PrefSync;
import com.talvenix.sportsprofile.utils.SpeechHelper;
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
import com.talvenix.weightlost.helpers.StatisticsSync;
import com.talvenix.weightlost.ui.AnimatedImageView;
import com.talvenix.weightlost.ui.CounterView;
import com.talvenix.weightlost.ui.TimerView;

import app.sports.model.ParseAccountManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkoutFragment extends BaseFragment implements View.OnClickListener, TimerView.TimerListener {
    /**
     * The day's entries, each with an "id" and either "time" in seconds or "reps".
     */
    private JSONArray exercises;
    /**
     * Read from the arguments and passed on to the statistic editor when the session ends.
     */
    private boolean closeOnFinish;
    private Workout workout;
    /**
     * Index of the current or upcoming exercise. It is 0 before the first exercise and equals
     * exercises.length() once the last one is finished.
     */
    private int exerciseIndex;
    /**
     * Created with the fragment so it already exists when onCreateView attaches it.
     */
    private ProgressAdapter progressAdapter = new ProgressAdapter();

    private AnimatedImageView icon;
    private TimerView restTimer;
    private TimerView workoutTimer;
    private CounterView counter;
    private TextView currentExerciseView;
    private TextView repsView;
    private TextView nextExerciseView;
    private TextView plusButton;
    private TextView minusButton;
    private RecyclerView progressList;

    /**
     * The session being built; it is filled by finishExercise and stored by saveStatistics.
     */
    private WorkoutDay statistics;

    /**
     * Called after exerciseIndex has advanced, so the entry it reads is announced as the next
     * exercise. The rest length is stored per plan, starts at the plan's rest and changes with
     * plus/minus.
     */
    private void startRest() {
        restTimer.setVisibility(View.VISIBLE);
        restTimer.start(AppSettings.getRestTime(planId,workout.rest));
        String speech = getString(R.string.rest_time);
        currentExerciseView.setText(speech);
        JSONObject jsonObject = exercises.optJSONObject(exerciseIndex);
        WorkoutInfo exercise = ExercisesHelper.getExercise(jsonObject.optString("id"));
        speech += ". " + getString(R.string.next_exercise) + " " + exercise.name;
        nextExerciseView.setText(exercise.name);
        // Speech starts 700 ms later, the same delay used for every spoken cue here.
        SpeechHelper.speakDelayed(speech,700);
        updateIcon();
    }

    private void saveStatistics(){
        // Elapsed whole seconds since the session began: a start at 1,000,000 ms and a save at
        // 1,900,000 ms give 900. A restored session keeps its original date, so time before
        // recreation is counted.
        statistics.duration = (System.currentTimeMillis() - statistics.date) / 1000;
        // Calories are derived from the whole session object, which by this point holds the final
        // duration.
        statistics.calories = CalorieCalculator.calcSessionCalories(statistics);
        // The session is always stored locally, and is uploaded in the background only when a
        // Google account is linked.
        AppSettings.addStatistic(statistics);
        if (ParseAccountManager.isGoogleLinked()) {
            StatisticsSync.createStatistic(statistics).saveInBackground();
        }
    }

    private void updateIcon() {
        // Falls back to the plan's own image when the exercise is not found or has no images.
        WorkoutInfo exercise = ExercisesHelper.getExercise(exercises.optJSONObject(exerciseIndex).optString("id"));
        if (exercise != null && exercise.images != null) {
            icon.setImages(exercise.images);
            return;
        }
        icon.setImageResource(ResourceUtils.getDrawableIdOrDefault(workout.image));
    }

    private void finishExercise() {
        JSONObject jsonObject = exercises.optJSONObject(exerciseIndex);
        // Timed entries record the workout timer's value, and rep entries record the counter's
        // value.
        if (jsonObject.has("time")){
            statistics.addTime(jsonObject.optString("id"),workoutTimer.getValue());
        } else {
            statistics.addReps(jsonObject.optString("id"),counter.getValue());
        }
        // Plus and minus adjust the rest length, so they are shown only between exercises.
        plusButton.setVisibility(View.VISIBLE);
        minusButton.setVisibility(View.VISIBLE);
        repsView.setVisibility(View.INVISIBLE);
        counter.setVisibility(View.INVISIBLE);
        workoutTimer.setVisibility(View.INVISIBLE);
        workoutTimer.stop();

        exerciseIndex++;
        // The last entry is done, so the session is saved and the day counters move on.
        if (exerciseIndex >= exercises.length()) {
            saveStatistics();
            // Advances the plan's current day and wraps at the plan length: with 3 days, day 2
            // becomes 0.
            AppSettings.setCurrentDay(workout.workoutId,(AppSettings.getCurrentDay(workout.workoutId) + 1) % workout.plan.length());
            AppSettings.setTotalDays(workout.workoutId,AppSettings.getTotalDays(workout.workoutId) + 1);
            // Runs after both settings writes so the merge sees the updated day counters.
            PrefSync.mergePrefs();
            SpeechHelper.speakDelayed(getString(R.string.workout_is_over),700);
            // Navigation waits 500 ms, posted through the icon view's handler.
            icon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Navigator.openStatisticEditor(planId, statistics, closeOnFinish);
                }
            }, 500);
        } else {
            startRest();
        }
    }

    /**
     * Called when the rest timer completes; it sets up either the workout timer or the rep counter
     * for the entry at exerciseIndex.
     */
    private void startExercise() {
        JSONObject jsonObject = exercises.optJSONObject(exerciseIndex);
        WorkoutInfo exercise = ExercisesHelper.getExercise(jsonObject.optString("id"));
        plusButton.setVisibility(View.INVISIBLE);
        minusButton.setVisibility(View.INVISIBLE);
        restTimer.setVisibility(View.INVISIBLE);
        // The rest timer is stopped and hidden so only the exercise's own control is active.
        restTimer.stop();

        // Highlights the progress dots up to the current exercise.
        progressAdapter.setCurrent(exerciseIndex);
        String speech = exercise.name;
        // A "time" key makes the exercise timed; the spoken cue then adds the number of seconds.
        if (jsonObject.has("time")) {
            int time = jsonObject.optInt("time");
            workoutTimer.start(time);
            workoutTimer.setVisibility(View.VISIBLE);
            speech += ". " + Program.getPlural(R.plurals.seconds, time);
        } else {
            int reps = jsonObject.optInt("reps");
            repsView.setVisibility(View.VISIBLE);
            counter.setVisibility(View.VISIBLE);
            counter.setValue(reps);
            // eachSide selects the "each side" wording for reps.
            if (exercise.eachSide) {
                repsView.setText(Program.getPlural(R.plurals.do_reps_each_side, reps));
                speech += ". " + Program.getPlural(R.plurals.do_reps_each_side, reps);
            } else {
                repsView.setText(Program.getPlural(R.plurals.do_reps, reps));
                speech += ". " + Program.getPlural(R.plurals.do_reps, reps);
            }
        }

        currentExerciseView.setText(exercise.name);
        SpeechHelper.speakDelayed(speech,700);

        // Shows the following entry's name, or the end-of-training text when this is the last
        // entry.
        if (exerciseIndex + 1 < exercises.length()) {
            JSONObject nextJsonObject = exercises.optJSONObject(exerciseIndex + 1);
            WorkoutInfo nextExercise = ExercisesHelper.getExercise(nextJsonObject.optString("id"));
            nextExerciseView.setText(nextExercise.name);
        } else {
            nextExerciseView.setText(R.string.training_end);
        }
        updateIcon();
    }

    /**
     * Returning false lets the normal back action proceed, and true consumes it while the dialog
     * decides. Index 0 means nothing is done yet, and the length means the session already
     * finished and was saved.
     */
    @Override
    public boolean canGoBack() {
        if (exerciseIndex == 0) return false;
        if (exerciseIndex == exercises.length()) return false;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(workout.name);
        builder.setMessage(R.string.workout_exit_title);
        builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                saveStatistics();
                // Resetting the index before calling onBackPressed makes the next canGoBack call
                // return false, so that back press is not intercepted again.
                exerciseIndex = 0;
                getActivity().onBackPressed();
            }
        });
        // Cancel leaves the session running exactly as it was.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        builder.setNeutralButton(getString(R.string.do_not_save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                exerciseIndex = 0;
                getActivity().onBackPressed();
            }
        });
        builder.show();
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same keys are read back in onCreate to continue at this index with the partial
        // session.
        outState.putInt("currentExercise",exerciseIndex);
        outState.putString("statistics",statistics.toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "id" argument selects the plan, and the same planId keys the stored rest time.
        planId = getArguments().getString("id");
        closeOnFinish = getArguments().getBoolean("close_on_finish",false);

        workout = WorkoutPlans.findPlan(planId);
        // Modulo keeps the stored day inside the plan: a stored 7 in a 5-day plan selects index 2.
        int currentDay = AppSettings.getCurrentDay(workout.workoutId) % workout.plan.length();
        exercises = workout.plan.optJSONArray(currentDay);

        // A restored state continues the partial session; otherwise a new session is started for
        // the current day.
        if (savedInstanceState != null) {
            exerciseIndex = savedInstanceState.getInt("currentExercise");
            statistics = WorkoutDay.fromJsonString(savedInstanceState.getString("statistics"));
        } else {
            statistics = new WorkoutDay();
            statistics.planId = workout.workoutId;
            // The stored day is zero-based, while the recorded day is one-based: a stored 2 is
            // recorded as day 3.
            statistics.day = AppSettings.getCurrentDay(statistics.planId) % workout.plan.length() + 1;
            // Start time in milliseconds, later used by saveStatistics to compute the duration.
            statistics.date = System.currentTimeMillis();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workout, container, false);
        icon = view.findViewById(R.id.icon);
        icon.disableGlide();
        restTimer = view.findViewById(R.id.restTimer);
        workoutTimer = view.findViewById(R.id.workoutTimer);
        counter = view.findViewById(R.id.workoutCounter);
        currentExerciseView = view.findViewById(R.id.currentExercise);
        repsView = view.findViewById(R.id.reps);
        nextExerciseView = view.findViewById(R.id.nextExercise);
        plusButton = view.findViewById(R.id.plus);
        minusButton = view.findViewById(R.id.minus);
        progressList = view.findViewById(R.id.progress);

        // The progress dots run in a single horizontal row.
        progressList.setLayoutManager(new LinearLayoutManager(Program.getContext(), LinearLayoutManager.HORIZONTAL, false));
        progressList.setAdapter(progressAdapter);

        // This fragment handles both taps and completion for both timers; onTimerComplete tells
        // them apart.
        workoutTimer.setOnClickListener(this);
        workoutTimer.setOnCompleteListener(this);
        workoutTimer.setVisibility(View.INVISIBLE);
        // The short beep is turned off for the workout timer only; the rest timer keeps its
        // default.
        workoutTimer.setEnableShortBeep(false);
        counter.setOnClickListener(this);
        counter.setVisibility(View.INVISIBLE);
        restTimer.setOnClickListener(this);
        restTimer.setOnCompleteListener(this);

        plusButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ResourceUtils.applyActionBarBackground(((AppCompatActivity) getActivity()), 0);
        setSubtitleRes(R.string.title_workout);
        setTitle(workout.name);
        icon.setImageResource(ResourceUtils.getDrawableIdOrDefault(workout.image));
        currentExerciseView.setText(R.string.get_ready);
        // One dot per entry of the day.
        progressAdapter.setCount(exercises.length());

        // Runs whenever the index is 0, fresh or restored. A restore at a later index goes on with
        // a rest before the exercise at that index.
        if (exerciseIndex == 0) {
            JSONObject jsonObject = exercises.optJSONObject(exerciseIndex);
            WorkoutInfo exercise = ExercisesHelper.getExercise(jsonObject.optString("id"));
            currentExerciseView.setText(R.string.get_ready);
            nextExerciseView.setText(exercise.name);
            plusButton.setVisibility(View.INVISIBLE);
            minusButton.setVisibility(View.INVISIBLE);
            // countdown before the first exercise
            restTimer.start(10);
            updateIcon();
            String speech = getString(R.string.get_ready) + getString(R.string.next_exercise) + " " + exercise.name;
            SpeechHelper.speakDelayed(speech,700);
            progressAdapter.setCurrent(0);
        } else if (exerciseIndex < exercises.length()) {
            startRest();
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the counter is how a rep exercise ends; there is no timer for it.
        if (v.equals(counter)) {
            finishExercise();
        } else if (v.equals(workoutTimer)) {
            // A tap toggles pause, and the icon animation is paused or resumed along with the
            // timer.
            if (workoutTimer.isPaused()) {
                workoutTimer.resume();
                icon.resumeAnimation();
            } else {
                workoutTimer.pause();
                icon.pauseAnimation();
            }
        } else if (v.equals(restTimer)) {
            if (restTimer.isPaused()) {
                restTimer.resume();
                icon.resumeAnimation();
            } else {
                restTimer.pause();
                icon.pauseAnimation();
            }
        } else if (v.equals(plusButton)) {
            // Persisted under planId, so the next startRest uses the new length. Minus hides once
            // no further decrease is allowed.
            AppSettings.setRestTime(planId, restTimer.increase());
            minusButton.setVisibility(restTimer.canDecrease() ? View.VISIBLE : View.INVISIBLE);
        } else if (v.equals(minusButton)) {
            AppSettings.setRestTime(planId, restTimer.decrease());
            minusButton.setVisibility(restTimer.canDecrease() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Only the rest timer's state changes update the minus button's visibility.
     */
    @Override
    public void onTimerStateChanged(TimerView timer) {
        if (timer.equals(restTimer)) {
            minusButton.setVisibility(restTimer.canDecrease() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The end of a rest starts the exercise at the current index, and the end of a timed exercise
     * finishes it.
     */
    @Override
    public void onTimerComplete(TimerView timer) {
        if (timer.equals(restTimer)) {
            startExercise();
        } else if (timer.equals(workoutTimer)) {
            finishExercise();
        }
    }

    @Override
    public void onDestroy() {
        // The timers are null if the view was never created, so each is checked before release.
        if (workoutTimer != null) workoutTimer.release();
        if (restTimer != null) restTimer.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Both timers and the animation pause when the fragment is paused; tapping a paused timer
        // resumes it.
        workoutTimer.pause();
        restTimer.pause();
        icon.pauseAnimation();
    }

    /**
     * Draws one dot per exercise. Positions up to current are fully opaque and later ones are
     * faded: with count 5 and current 2, the first three are opaque and the last two are at 0.3.
     */
    private static class ProgressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int current;
        private int count;

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ProgressViewHolder vh = (ProgressViewHolder) holder;
            if (position <= current) {
                vh.icon.setAlpha(1f);
            } else {
                vh.icon.setAlpha(0.3f);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_workout_progress, parent, false);
            return new ProgressViewHolder(item);
        }

        /**
         * notifyDataSetChanged rebinds every dot, since a change of current can alter the opacity
         * of many positions.
         */
        void setCurrent(int current) {
            this.current = current;
            notifyDataSetChanged();
        }

        public void setCount(int count) {
            this.count = count;
            notifyDataSetChanged();
        }

        private static class ProgressViewHolder extends RecyclerView.ViewHolder {
            final ImageView icon;

            ProgressViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.icon);
            }
        }
    }
}
