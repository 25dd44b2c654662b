/*
 * A View that is also its own Runnable. start posts it to a main-thread Handler every second, and
 * each run adds one to elapsed, redraws, and then either posts itself again or stops and reports
 * completion. pause and resume remove and repost the callback but keep elapsed, so the count
 * carries on. increase and decrease change the length even while running and tell the listener.
 * The ToneGenerator is created on the first beep, and release frees it.
 */
package com.talvenix.weightlost.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.talvenix.sportsprofile.utils.ThemeColors;
import com.talvenix.weightlost.Program;
import com.talvenix.weightlost.data.WorkoutUtils;

/**
 * Countdown shown as a ring with the remaining time. It ticks once a second; the last three
 * seconds beep unless short beeps are off. The length changes in steps of 5 s and never goes
 * below 5 s.
 */
public class TimerView extends View implements Runnable {
    /**
     * This is both the step size and the smallest length that decrease allows.
     */
    private static final int STEP = 5;

    public interface TimerListener {
        void onTimerStateChanged(TimerView timer);

        void onTimerComplete(TimerView timer);
    }

    /**
     * Uses the main looper, so run and invalidate always execute on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RectF bounds = new RectF();
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TimerListener listener;
    private ToneGenerator toneGenerator;
    private boolean shortBeep = true;
    private boolean running;
    private boolean paused;
    private int length;
    private int elapsed;

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(Program.dpToPx(4));
        ringPaint.setColor(ThemeColors.getAccentColor());
        textPaint.setColor(ThemeColors.getAccentColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnCompleteListener(TimerListener listener) {
        this.listener = listener;
    }

    public void setEnableShortBeep(boolean enable) {
        shortBeep = enable;
    }

    public void start(int seconds) {
        // Removing first keeps a restart from leaving two posted callbacks, which would tick twice
        // a second.
        handler.removeCallbacks(this);
        length = seconds;
        elapsed = 0;
        running = true;
        paused = false;
        // The first tick comes after a full second; until then the ring is drawn with elapsed at
        // 0.
        handler.postDelayed(this, 1000);
        invalidate();
    }

    public void stop() {
        handler.removeCallbacks(this);
        running = false;
        // Does not reset elapsed or redraw, so the ring keeps its last state.
        paused = false;
    }

    public void pause() {
        if (!running || paused)
            return;
        paused = true;
        handler.removeCallbacks(this);
    }

    public void resume() {
        if (!running || !paused)
            return;
        paused = false;
        // The wait starts a full second again, so time spent in the second that was cut short by
        // the pause is not counted.
        handler.postDelayed(this, 1000);
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * The seconds counted so far.
     */
    public int getValue() {
        return elapsed;
    }

    public boolean canDecrease() {
        // With length 10, 5 >= 5 is true and decrease gives 5. With length 5, 0 >= 5 is false and
        // it stays 5; a start(3) timer can never decrease.
        return length - STEP >= STEP;
    }

    public int increase() {
        length += STEP;
        // There is no upper limit, and elapsed is unchanged, so the time left grows by 5 seconds.
        return lengthChanged();
    }

    public int decrease() {
        if (canDecrease())
            length -= STEP;
        // The listener is told even when the length did not change.
        return lengthChanged();
    }

    private int lengthChanged() {
        invalidate();
        if (listener != null)
            listener.onTimerStateChanged(this);
        return length;
    }

    public void release() {
        stop();
        if (toneGenerator != null)
            toneGenerator.release();
        toneGenerator = null;
    }

    @Override
    public void run() {
        // With start(5), ticks come at 1 to 5 seconds and leave 4, 3, 2, 1 and 0: beeps sound at
        // 3, 2 and 1, and completion comes at 0 with no beep.
        elapsed++;
        invalidate();
        int left = length - elapsed;
        // Uses <= because decrease can cut the length below elapsed; elapsed 7 with length cut to
        // 5 gives -2, which completes here.
        if (left <= 0) {
            // Stops before the listener runs, so a listener that calls start again is not undone.
            stop();
            if (listener != null)
                listener.onTimerComplete(this);
            return;
        }
        if (shortBeep && left <= 3)
            beep();
        handler.postDelayed(this, 1000);
    }

    private void beep() {
        try {
            if (toneGenerator == null)
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        } catch (Exception e) {
            // A failure to create or play the tone is printed and ignored, and the countdown
            // continues.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = ringPaint.getStrokeWidth();
        // The ring sits in a square the size of the smaller side, placed at the top left.
        float size = Math.min(getWidth(), getHeight());
        // Inset by the stroke width so the stroke is not clipped at the edges.
        bounds.set(inset, inset, size - inset, size - inset);
        // Length 60 with elapsed 15 gives done 0.25 and a 270-degree sweep; length 0 draws a full
        // ring.
        float done = length > 0 ? Math.min(1f, elapsed / (float) length) : 0;
        // -90 degrees starts the arc at the top, and a positive sweep runs clockwise.
        canvas.drawArc(bounds, -90, 360 * (1 - done), false, ringPaint);
        textPaint.setTextSize(size / 4);
        // max(0, ...) keeps the text from going negative. The baseline is moved down by 35% of the
        // text size so the digits sit about at the centre.
        canvas.drawText(WorkoutUtils.formatTime(Math.max(0, length - elapsed)), bounds.centerX(),
                bounds.centerY() + textPaint.getTextSize() * 0.35f, textPaint);
    }
}
