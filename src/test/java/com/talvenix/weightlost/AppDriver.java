package com.talvenix.weightlost;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talvenix.weightlost.activities.MainActivity;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Drives the app as a person would: starts it, taps, lets time pass, follows what it opens. */
final class AppDriver {
    final ActivityController<MainActivity> controller;
    /** The Google sign-in that the app starts first. */
    final ShadowActivity.IntentForResult signIn;

    AppDriver(Intent launch) {
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        signIn = shadowOf(activity()).getNextStartedActivityForResult();
    }

    AppDriver() {
        this(null);
    }

    MainActivity activity() {
        return controller.get();
    }

    Fragment current() {
        return activity().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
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
        controller.newIntent(intent);
        idle();
        return intent;
    }

    /** A finger tap on a list row, through the list's own touch handling. */
    static void tapRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
