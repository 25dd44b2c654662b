/*
 * Robolectric tests that drive the workout screens as a user would, through AppDriver: a plan is
 * picked from the list, its plan screen opened, a workout started and then timed by moving the
 * clock forward. Each test starts from the 1.75 m, 70 kg profile set in setUp, and reads back
 * through AppSettings what the screens wrote, such as plans, rest times and saved statistics.
 * After any tap that opens another screen, follow() runs before current() is cast. After a dialog
 * button, idle() runs before the result is checked.
 */
package com.talvenix.weightlost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.talvenix.weightlost.data.CalorieCalculator;
import com.talvenix.weightlost.data.WorkoutPlans;
import com.talvenix.weightlost.fragments.WorkoutFragment;
import com.talvenix.weightlost.fragments.WorkoutMasterFragment;
import com.talvenix.weightlost.fragments.WorkoutResultFragment;
import com.talvenix.weightlost.ui.CounterView;

import app.sports.core.RandomHelper;

import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class WorkoutTest extends AppTest {
    private AppDriver app;

    @Before
    public void setUp() {
        // A filled-in profile keeps the plan screen from asking for height and weight. The 70 kg
        // also feeds the calorie check in wholeWorkoutIsSavedAndOpensTheResult.
        RandomHelper.setHeight(1.75f);
        RandomHelper.setWeight(70);
        app = new AppDriver();
    }

    /**
     * Opens a plan's screen by tapping its row in the plans list: "fat_burning" is row 0 and any
     * other id taps row 1.
     */
    private WorkoutMasterFragment openPlan(String id) {
        AppDriver.tapRow(app.activity().findViewById(R.id.plans), id.equals("fat_burning") ? 0 : 1);
        app.follow();
        return (WorkoutMasterFragment) app.current();
    }

    @Test
    public void planScreenShowsTodayAndStepsThroughDaysWithWrap() throws Exception {
        openPlan("fat_burning");
        JSONArray plan = AppSettings.getPlan("fat_burning");
        // Fourteen days; the wrap checks below depend on this count.
        assertEquals(14, plan.length());
        assertEquals("Day 1", app.text(R.id.day));
        assertEquals("Start", app.text(R.id.start));
        JSONArray day = plan.getJSONArray(0);
        assertEquals("jumping_jacks", day.getJSONObject(0).getString("id"));
        assertEquals("stretching", day.getJSONObject(day.length() - 1).getString("id"));
        // The duration label must equal the plural text built from the estimate for day index 0 of
        // the same plan.
        assertEquals(Program.getPlural(R.plurals.minutes, WorkoutPlans.estimateMinutes(
                WorkoutPlans.findPlan("fat_burning"), 0)), app.text(R.id.duration));
        RecyclerView list = app.activity().findViewById(R.id.plan);
        assertEquals(day.length(), list.getAdapter().getItemCount());
        TextView subtitle = AppDriver.row(list, 0).findViewById(R.id.subtitle);
        // Thirty seconds for the first exercise, the same 30 that the saved statistic shows in the
        // whole-workout test.
        assertEquals("00:30", subtitle.getText().toString());

        // From Day 1, prev wraps to Day 14; the two nexts then go 14, 1, 2.
        app.activity().findViewById(R.id.prev).performClick();
        assertEquals("Day 14", app.text(R.id.day));
        app.activity().findViewById(R.id.next).performClick();
        app.activity().findViewById(R.id.next).performClick();
        assertEquals("Day 2", app.text(R.id.day));
        // the schedule is built once and kept
        assertEquals(plan.toString(), AppSettings.getPlan("fat_burning").toString());
    }

    @Test
    public void planScreenAsksForHeightAndWeightWhileUnset() {
        // With weight 0 the profile counts as unset, and that is what makes the dialog appear.
        RandomHelper.setWeight(0);
        openPlan("cardio");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button must start the settings activity on the user profile fragment, named
        // by the extra checked below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        android.content.Intent settings = org.robolectric.Shadows.shadowOf(app.activity()).getNextStartedActivity();
        assertEquals("com.talvenix.sportsprofile.fragments.settings.SettingsUserFragment",
                settings.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));
    }

    @Test
    public void wholeWorkoutIsSavedAndOpensTheResult() throws Exception {
        openPlan("fat_burning");
        app.activity().findViewById(R.id.start).performClick();
        app.follow();
        WorkoutFragment workout = (WorkoutFragment) app.current();
        // Ten seconds of "Get ready! " come first; the expected text keeps its trailing space.
        assertEquals("Get ready! ", app.text(R.id.currentExercise));
        JSONArray day = AppSettings.getPlan("fat_burning").getJSONArray(0);

        // After the 10 s get-ready phase, the first exercise shows.
        AppDriver.wait(Duration.ofSeconds(10));
        assertEquals("Jumping jacks", app.text(R.id.currentExercise));
        // a tap pauses the exercise timer, another resumes it
        View timer = app.activity().findViewById(R.id.workoutTimer);
        timer.performClick();
        // Sixty seconds pass while paused and the 30 s exercise does not end.
        AppDriver.wait(Duration.ofSeconds(60));
        assertEquals("Jumping jacks", app.text(R.id.currentExercise));
        timer.performClick();
        // After resuming, the 30 s of exercise plus 1 s lead into rest. Paused time is not
        // counted, so the saved time below is 30.
        AppDriver.wait(Duration.ofSeconds(31));
        assertEquals("Rest", app.text(R.id.currentExercise));

        // Ten minutes run out the rest of day 1, after which the result screen opens and the day
        // is saved.
        AppDriver.wait(Duration.ofMinutes(10));
        // What follow() returns carries a fragment extra naming the screen that opened.
        assertTrue(app.follow().getStringExtra("fragment").endsWith("WorkoutResultFragment"));
        assertTrue(app.current() instanceof WorkoutResultFragment);

        List<WorkoutDay> statistics = AppSettings.getStatistics();
        assertEquals(1, statistics.size());
        WorkoutDay saved = statistics.get(0);
        assertEquals("fat_burning", saved.planId);
        // The saved day is counted from 1, while the plan array was read at index 0.
        assertEquals(1, saved.day);
        assertEquals(day.length(), saved.exercises.length());
        assertEquals(30, saved.exercises.getJSONObject(0).getInt("time"));
        // calories from the 70 kg of the profile
        assertEquals(CalorieCalculator.calcSessionCalories(saved), saved.calories, 0.01);
        assertTrue(saved.calories > 0);
        // After one finished day, both the current day and the total days count 1.
        assertEquals(1, AppSettings.getCurrentDay("fat_burning"));
        assertEquals(1, AppSettings.getTotalDays("fat_burning"));
        // The title's second line holds the day name.
        assertEquals("Day 1", app.text(R.id.title).split("\n")[1]);
    }

    @Test
    public void repExerciseWaitsForATapAndRestLengthIsKeptPerPlan() throws Exception {
        // A one-day plan with 12 squats and 8 lunges replaces the cardio schedule, so the checks
        // do not depend on the built plan.
        JSONArray day = new JSONArray("[{\"id\":\"squats\",\"reps\":12},{\"id\":\"lunges\",\"reps\":8}]");
        AppSettings.setPlan("cardio", new JSONArray().put(day));
        openPlan("cardio");
        app.activity().findViewById(R.id.start).performClick();
        app.follow();
        AppDriver.wait(Duration.ofSeconds(10));
        assertEquals("Do 12 times", app.text(R.id.reps));
        // Five minutes pass and squats still show: a rep exercise ends on a counter tap, not by
        // time.
        AppDriver.wait(Duration.ofMinutes(5));
        assertEquals("Squats", app.text(R.id.currentExercise));
        CounterView counter = app.activity().findViewById(R.id.workoutCounter);
        counter.performClick();
        assertEquals("Rest", app.text(R.id.currentExercise));

        View plus = app.activity().findViewById(R.id.plus);
        View minus = app.activity().findViewById(R.id.minus);
        // Rest length moves in 5 s steps. One plus makes 20 from the starting 15, two minuses make
        // 10, and one more makes 5, the lowest, where minus is hidden.
        plus.performClick();
        assertEquals(20, AppSettings.getRestTime("cardio", 0));
        minus.performClick();
        minus.performClick();
        assertEquals(10, AppSettings.getRestTime("cardio", 0));
        minus.performClick();
        assertEquals(5, AppSettings.getRestTime("cardio", 0));
        assertEquals(View.INVISIBLE, minus.getVisibility());
        // The 5 s rest chosen above is the one that runs, so waiting 5 s reaches lunges.
        AppDriver.wait(Duration.ofSeconds(5));
        assertEquals("Lunges", app.text(R.id.currentExercise));
        // Lunges add "on each side", while squats did not.
        assertEquals("Do 8 times on each side", app.text(R.id.reps));

        // recreated mid-exercise, the workout goes on from that exercise
        app.controller.recreate();
        AppDriver.wait(Duration.ofSeconds(5));
        assertEquals("Lunges", app.text(R.id.currentExercise));
        // A tap on the counter of the last exercise ends the workout and saves both exercises.
        app.activity().findViewById(R.id.workoutCounter).performClick();
        assertEquals(2, AppSettings.getStatistics().get(0).exercises.length());
    }

    @Test
    public void backMidWorkoutAsksToSaveDropOrCancel() throws Exception {
        openPlan("fat_burning");
        app.activity().findViewById(R.id.start).performClick();
        app.follow();
        // The wait covers 10 s of get-ready, 30 s of the first exercise and 1 s into rest, so
        // exactly one exercise is done when back is pressed.
        AppDriver.wait(Duration.ofSeconds(10 + 30 + 1));

        // cancel: stays in the workout
        app.activity().onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels and keeps the workout running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertTrue(app.current() instanceof WorkoutFragment);

        // don't save: leaves without a statistic
        app.activity().onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button leaves without saving.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppDriver.idle();
        assertTrue(app.current() instanceof WorkoutMasterFragment);
        assertEquals(0, AppSettings.getStatistics().size());
        // the plan screen shows no subtitle, not the workout's
        assertNull(app.activity().getSupportActionBar().getSubtitle());

        // save: leaves with what was done so far
        app.activity().findViewById(R.id.start).performClick();
        app.follow();
        // The same 41 s as above, so again one exercise is finished.
        AppDriver.wait(Duration.ofSeconds(10 + 30 + 1));
        app.activity().onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button saves the one finished exercise.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertTrue(app.current() instanceof WorkoutMasterFragment);
        List<WorkoutDay> statistics = AppSettings.getStatistics();
        assertEquals(1, statistics.size());
        assertEquals(1, statistics.get(0).exercises.length());
        // After a saved day, the start button reads Repeat.
        assertEquals("Repeat", app.text(R.id.start));
    }
}
