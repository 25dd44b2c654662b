/*
 * Covers the statistics tab, from stored WorkoutDay records to the screen. Records are saved
 * through AppSettings, and the tab lists a summary row followed by the days, newest first. Day
 * rows and marked calendar cells both open a details fragment. The lock and blur stay until an
 * activated flag is stored and an activation broadcast arrives, and a statistics broadcast makes
 * the list reload. Other tests call StatisticsAdapter and CalendarView directly, check that reads
 * drop duplicates the store keeps, and check ActivationActivity's prices and its behaviour when no
 * billing store answers.
 */
package com.talvenix.weightlost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.talvenix.weightlost.activities.ActivationActivity;
import com.talvenix.weightlost.adapters.StatisticsAdapter;
import com.talvenix.weightlost.billing.BillingHelper;
import com.talvenix.weightlost.fragments.StatisticsDetailsFragment;
import com.talvenix.weightlost.ui.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StatisticsTest extends AppTest {
    /**
     * One day in milliseconds. On a daylight-saving day a step is 23 or 25 hours, but because
     * today() sits at 10:00 the result still lands on the neighbouring calendar day.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Every record gets 600 s and the same two exercises, so the summary totals follow from the
     * count: three days give 6 exercises and 1800 s, shown as 30:00.
     */
    private static WorkoutDay day(long date, String plan, int number, float calories) throws Exception {
        WorkoutDay day = new WorkoutDay();
        day.date = date;
        day.planId = plan;
        day.day = number;
        day.duration = 600;
        day.calories = calories;
        // The first exercise is timed and the second is counted by reps, which the details list
        // shows as "x 10" under Burpees.
        day.exercises = new JSONArray("[{\"id\":\"squats\",\"time\":40},{\"id\":\"burpees\",\"reps\":10}]");
        return day;
    }

    private static long today() {
        Calendar calendar = Calendar.getInstance();
        // Only the hour is set, so today() stays hours away from midnight and whole-day or
        // one-minute offsets never move it into another calendar day.
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        return calendar.getTimeInMillis();
    }

    private AppDriver openStatistics() throws Exception {
        // These are stored before the AppDriver is created, so the tab's first load sees all
        // three; 50 + 80 + 70 gives the summary's 200.
        AppSettings.addStatistic(day(today() - 2 * DAY, "cardio", 1, 50));
        AppSettings.addStatistic(day(today() - DAY, "fat_burning", 1, 80));
        AppSettings.addStatistic(day(today(), "cardio", 2, 70));
        AppDriver app = new AppDriver();
        app.activity().findViewById(R.id.tab_statistics).performClick();
        return app;
    }

    @Test
    public void listIsLockedUntilActivatedAndShowsTheDaysNewestFirst() throws Exception {
        AppDriver app = openStatistics();
        View lock = app.activity().findViewById(R.id.lock);
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals(View.VISIBLE, app.activity().findViewById(R.id.blur).getVisibility());
        lock.performClick();
        assertEquals(ActivationActivity.class.getName(), shadowOf(app.activity()).getNextStartedActivity().getComponent().getClassName());

        RecyclerView list = app.activity().findViewById(R.id.list);
        // One summary row plus three day rows.
        assertEquals(4, list.getAdapter().getItemCount());
        // Row 0 totals every day; row 1 is the newest, today's cardio day 2 record.
        View summary = AppDriver.row(list, 0);
        assertEquals("200", AppDriver.text(summary, R.id.calories));
        assertEquals("3 workouts", AppDriver.text(summary, R.id.workouts));
        assertEquals("6 exercises", AppDriver.text(summary, R.id.exercises));
        assertEquals("30:00", AppDriver.text(summary, R.id.duration));
        View newest = AppDriver.row(list, 1);
        assertEquals("Cardio", AppDriver.text(newest, R.id.title));
        assertEquals("Day 2", AppDriver.text(newest, R.id.subtitle2));
        assertEquals("70", AppDriver.text(newest, R.id.calories));
        assertEquals("Fat burning", AppDriver.text(AppDriver.row(list, 2), R.id.title));
        ArrayList<View> shown = new ArrayList<>();
        // The empty-state text must not appear anywhere in the window while records exist.
        app.activity().getWindow().getDecorView().findViewsWithText(shown, "No workouts yet", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(shown.isEmpty());

        // behind the lock: a test stores the activated state the store would have left
        Program.getContext().getSharedPreferences("BILLING", Context.MODE_PRIVATE).edit().putBoolean("activated", true).commit();
        // The flag is written with commit, which is synchronous, so it is already stored when
        // receivers handle the broadcast.
        Program.sendLocalBroadcast(new Intent("app.activated"));
        // Idling the main looper delivers the local broadcast and runs its effects before the
        // visibility checks.
        AppDriver.idle();
        assertEquals(View.INVISIBLE, lock.getVisibility());
        assertEquals(View.INVISIBLE, app.activity().findViewById(R.id.blur).getVisibility());

        // This record shares today's date but still gets its own row: 1 summary + 4 days = 5.
        AppSettings.addStatistic(day(today() + 60000, "cardio", 3, 10));
        Program.sendLocalBroadcast(new Intent("statistics.updated"));
        AppDriver.idle();
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void aDayRowOrAMarkedCalendarDayOpensItsDetails() throws Exception {
        AppDriver app = openStatistics();
        RecyclerView list = app.activity().findViewById(R.id.list);
        // Row 2 is the middle record, fat burning with 80 kcal, which the details screen shows as
        // 80.0.
        AppDriver.tapRow(list, 2);
        // The details screen is opened as an activity whose fragment extra names
        // StatisticsDetailsFragment.
        Intent details = app.follow();
        assertEquals(StatisticsDetailsFragment.class.getName(), details.getStringExtra("fragment"));
        assertEquals("2 exercises", app.text(R.id.exercises));
        assertEquals("10:00", app.text(R.id.duration));
        // below 100 kcal with one decimal
        assertEquals("80.0", app.text(R.id.calories));
        RecyclerView plan = app.activity().findViewById(R.id.plan);
        // One row for each of the two exercises that day() stores.
        assertEquals(2, plan.getAdapter().getItemCount());
        assertEquals("x 10", AppDriver.text(AppDriver.row(plan, 1), R.id.subtitle));
        assertEquals("Burpees", AppDriver.text(AppDriver.row(plan, 1), R.id.title));

        app.activity().onBackPressed();
        AppDriver.idle();
        // The list is looked up again after going back instead of reusing the earlier reference.
        list = app.activity().findViewById(R.id.list);
        RecyclerView days = AppDriver.row(list, 0).findViewById(R.id.days);
        // The cell index is the offset to the Sunday before the 1st plus the day of the month
        // minus 1; for a month starting on Wednesday the offset is 3, so the 15th is cell 17.
        int todayCell = firstCellOffset() + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
        // Today's cell holds the cardio day 2 record, so its details show 70.0.
        AppDriver.row(days, todayCell).findViewById(R.id.text).performClick();
        app.follow();
        assertTrue(app.current() instanceof StatisticsDetailsFragment);
        assertEquals("70.0", app.text(R.id.calories));
    }

    /** Cells before the 1st: the grid starts on the Sunday before it. */
    private static int firstCellOffset() {
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so a Sunday 1st gives 0 and a Saturday
        // 1st gives 6.
        return first.get(Calendar.DAY_OF_WEEK) - 1;
    }

    @Test
    public void calendarShowsSixWeeksFromTheSundayBeforeTheFirst() {
        AppDriver app = new AppDriver();
        // Called on the class before construction so the new view starts at the current month
        // whatever earlier tests navigated to.
        CalendarView.resetCurrentMonth();
        CalendarView calendar = new CalendarView(app.activity(), null);
        RecyclerView days = calendar.findViewById(R.id.days);
        // 6 weeks × 7 = 42 cells, which fits any month: an offset of at most 6 plus 31 days needs
        // 37 cells.
        assertEquals(42, days.getAdapter().getItemCount());
        Calendar start = Calendar.getInstance();
        start.set(Calendar.DAY_OF_MONTH, 1);
        start.add(Calendar.DAY_OF_MONTH, -firstCellOffset());
        // Cell 0 shows the day of the month of that Sunday; when the 1st is itself a Sunday the
        // offset is 0 and the cell shows 1.
        assertEquals(String.valueOf(start.get(Calendar.DAY_OF_MONTH)), AppDriver.text(AppDriver.row(days, 0), R.id.text));
        assertEquals("1", AppDriver.text(AppDriver.row(days, firstCellOffset()), R.id.text));
        // next is hidden at the current month and comes back after going back a month
        assertEquals(View.INVISIBLE, calendar.findViewById(R.id.next).getVisibility());
        calendar.findViewById(R.id.prev).performClick();
        assertEquals(View.VISIBLE, calendar.findViewById(R.id.next).getVisibility());
    }

    @Test
    public void adapterRowsAndTotalsAndTheTappedCalendarDay() throws Exception {
        new AppDriver();
        List<WorkoutDay> days = new ArrayList<>();
        // The dates are given in ascending order, so the adapter has to reverse them to show
        // newest first.
        days.add(day(800, "cardio", 1, 10.5f));
        days.add(day(1200, "cardio", 2, 20.5f));
        days.add(day(1500, "fat_burning", 1, 30));
        StatisticsAdapter adapter = new StatisticsAdapter();
        adapter.setData(days);
        assertEquals(4, adapter.getItemCount());
        // Position 0 is the summary and stands for no single day, so getDayStats gives null; from
        // position 1 on the days run newest first, 1500 down to 800.
        assertNull(adapter.getDayStats(0));
        assertEquals(1500, adapter.getDayStats(1).date);
        assertEquals(800, adapter.getDayStats(3).date);
        // setData leaves the caller's list in its original order.
        assertEquals(800, days.get(0).date);

        Calendar tapped = Calendar.getInstance();
        tapped.setTimeInMillis(1000);
        // A tap at 1000 ms is expected to open the 1200 record, passed as JSON under statistics in
        // the params bundle, and a tap at 2000 ms is expected to open nothing.
        adapter.onDayClick(tapped);
        Intent opened = shadowOf(Program.getCurrentActivity()).getNextStartedActivity();
        assertEquals(1200, WorkoutDay.fromJsonString(opened.getBundleExtra("params").getString("statistics")).date);
        tapped.setTimeInMillis(2000);
        adapter.onDayClick(tapped);
        assertNull(shadowOf(Program.getCurrentActivity()).getNextStartedActivity());

        // An empty list gives zero rows, with no summary row either.
        adapter.setData(new ArrayList<>());
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void statisticsReadSortedWithoutDuplicatesWhileTheStoreKeepsThem() throws Exception {
        new AppDriver();
        // addStatistic returns the stored count, which grows on duplicates too: the repeated 3000
        // record makes it 3.
        assertEquals(1, AppSettings.addStatistic(day(3000, "cardio", 2, 1)));
        assertEquals(2, AppSettings.addStatistic(day(1000, "cardio", 1, 1)));
        assertEquals(3, AppSettings.addStatistic(day(3000, "cardio", 2, 1)));
        // Reading drops the repeated record and sorts by ascending date, giving 1000 then 3000.
        List<WorkoutDay> read = AppSettings.getStatistics();
        assertEquals(2, read.size());
        assertEquals(1000, read.get(0).date);
        assertEquals(3000, read.get(1).date);
    }

    @Test
    public void activationAnswersUnpaidWithoutTheStore() {
        // setup runs the activity through create, start and resume; with no billing store
        // connected, an error dialog is expected.
        ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        AppDriver.idle();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        // With no product details received, the first price keeps its default text.
        assertEquals("1 $", ((RadioButton) activity.findViewById(R.id.price1)).getText().toString());

        // With no store, neither button starts anything or closes the activity, and the activated
        // flag stays unset.
        activity.findViewById(R.id.activate).performClick();
        activity.findViewById(R.id.restore).performClick();
        AppDriver.idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertFalse(BillingHelper.isActivated(activity));
        // onActivated does not finish the activity while the stored flag is false.
        activity.onActivated();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rublePricesLoseTheirKopecksAndOthersStayAsGiven() throws Exception {
        ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        // Ruble prices lose the part after the decimal comma, so "1 234,56 ₽" becomes "1 234 ₽";
        // "99 ₽" has no such part, and a dollar price keeps its comma part unchanged.
        activity.onSkuDetails(new SkuDetails("{\"productId\":\"com.talvenix.weightlost.activation.1\",\"type\":\"inapp\",\"price\":\"1 234,56 ₽\"}"));
        activity.onSkuDetails(new SkuDetails("{\"productId\":\"com.talvenix.weightlost.activation.2\",\"type\":\"inapp\",\"price\":\"99 ₽\"}"));
        activity.onSkuDetails(new SkuDetails("{\"productId\":\"com.talvenix.weightlost.activation.5\",\"type\":\"inapp\",\"price\":\"$4,99\"}"));
        assertEquals("1 234 ₽", ((RadioButton) activity.findViewById(R.id.price1)).getText().toString());
        assertEquals("99 ₽", ((RadioButton) activity.findViewById(R.id.price2)).getText().toString());
        assertEquals("$4,99", ((RadioButton) activity.findViewById(R.id.price5)).getText().toString());
        // Once product details have arrived, activate is enabled.
        assertTrue(activity.findViewById(R.id.activate).isEnabled());
    }

    @Test
    public void mainActivityAnnouncesActivationOnlyWhenActivated() {
        AppDriver app = new AppDriver();
        // A one-element array lets the anonymous receiver change a count that a captured local
        // could not, since captured locals must be effectively final.
        final int[] received = {0};
        LocalBroadcastManager.getInstance(Program.getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0]++;
            }
        }, new IntentFilter("app.activated"));
        // With the flag unset, onActivated sends no app.activated broadcast.
        app.activity().onActivated();
        AppDriver.idle();
        assertEquals(0, received[0]);
        // After the flag is committed, the same call sends exactly one broadcast.
        Program.getContext().getSharedPreferences("BILLING", Context.MODE_PRIVATE).edit().putBoolean("activated", true).commit();
        app.activity().onActivated();
        AppDriver.idle();
        assertEquals(1, received[0]);
    }
}
