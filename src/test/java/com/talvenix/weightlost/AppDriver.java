/*
 * Runs MainActivity through Robolectric. Each instance builds the activity with setup(), lets the
 * main looper run, and takes the sign-in request the app starts first. After that,
 * getNextStartedActivity sees only what the test caused. Instances stay in a static list until
 * closeAll. The static helpers lay out lists, send touches and move the main looper's clock, and
 * follow hands started intents back through newIntent.
 */
package com.talvenix.weightlost;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talvenix.weightlost.activities.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Drives the app as a person would: starts it, taps, lets time pass, follows what it opens. */
final class AppDriver {
    final ActivityController<MainActivity> controller;
    /** The Google sign-in that the app starts first. */
    final ShadowActivity.IntentForResult signIn;

    /**
     * Shared by every test in the JVM, and emptied by closeAll.
     */
    private static final List<AppDriver> running = new ArrayList<>();

    AppDriver(Intent launch) {
        running.add(this);
        // setup runs create, start, resume and visible in order.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Runs posted work, including the sign-in launch, before anything is inspected.
        idle();
        signIn = shadowOf(activity()).getNextStartedActivityForResult();
        Intent started = shadowOf(activity()).peekNextStartedActivity();
        // When the same intent also sits in the plain started list, it is dropped so that the
        // first intent a test reads is one the test caused.
        if (started != null && signIn != null && started.filterEquals(signIn.intent))
            shadowOf(activity()).getNextStartedActivity();
    }

    AppDriver() {
        // A null launch intent lets Robolectric build its default one.
        this(null);
    }

    /** Closes every activity a test started, so none of them still listens in the next test. */
    static void closeAll() {
        for (AppDriver app : running)
            app.controller.pause().stop().destroy();
        running.clear();
    }

    MainActivity activity() {
        return controller.get();
    }

    Fragment current() {
        // Null when no fragment is in the container.
        return activity().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The text of a TextView below root. */
    static String text(View root, int id) {
        // Throws if the id is missing or the view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of a TextView on the screen. */
    String text(int id) {
        return text(activity().getWindow().getDecorView(), id);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void wait(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Hands the intent the app started last to the running MainActivity, as the system does. */
    Intent follow() {
        Intent intent = shadowOf(activity()).getNextStartedActivity();
        // Delivers the intent through onNewIntent; it assumes the app started something.
        controller.newIntent(intent);
        idle();
        return intent;
    }

    /** The row at that position, with the list laid out tall enough to hold it. */
    static View row(RecyclerView list, int position) {
        // Exactly 480 by 4000 pixels; a row below 4000 is not laid out, and findViewByPosition
        // then returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** A finger tap on a list row, through the list's own touch handling. */
    static void tapRow(RecyclerView list, int position) {
        View row = row(list, position);
        // The row's centre in list coordinates; the list is laid out at 0,0.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, short enough to count as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
