/*
 * Draws a circular counter: a faint accent-filled disc with an accent outline, a large centred
 * number, and a small "done" caption under it. onMeasure forces a square size and derives the
 * circle bounds and both text sizes from it; onDraw only reads those values. setValue formats the
 * number and caption and asks for a redraw. Touches outside the circle are declined so they can
 * reach views beneath.
 */
package com.talvenix.weightlost.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talvenix.sportsprofile.utils.LocaleUtils;
import com.talvenix.sportsprofile.utils.ThemeColors;
import com.talvenix.weightlost.Program;
import com.talvenix.weightlost.R;

public class CounterView extends View {
    private final RectF bounds = new RectF();

    private Paint fillPaint;
    private Paint strokePaint;
    private TextPaint valuePaint;
    private TextPaint subtitlePaint;
    private int strokeWidth;
    private String text = "";
    private String subtitle = "";
    private int value;

    public CounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context, attrs);
    }

    private void initPaints(Context context, AttributeSet attrs) {
        strokeWidth = Program.dpToPx(1.0f);
        int color = ThemeColors.getAccentColor();

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        // The mask keeps RGB and the low five bits of the alpha byte, so an opaque accent (alpha
        // 0xFF) becomes alpha 0x1F, about 12% opacity.
        fillPaint.setColor(color & 0x1FFFFFFF);
        fillPaint.setStrokeWidth(strokeWidth);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(color);
        strokePaint.setStrokeWidth(strokeWidth);

        valuePaint = new TextPaint();
        valuePaint.setAntiAlias(true);
        valuePaint.setColor(ThemeColors.getAccentColor());
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));

        subtitlePaint = new TextPaint();
        subtitlePaint.setAntiAlias(true);
        subtitlePaint.setColor(ThemeColors.getAccentColor());
        subtitlePaint.setTextAlign(Paint.Align.CENTER);
        subtitlePaint.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
    }

    public int getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fill is drawn before stroke so the outline lies on top of the disc.
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, fillPaint);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, strokePaint);

        // Moves the baseline down by 0.35 of the text size so the digits sit around the centre; at
        // size 250 the text is 100 px and the baseline is 35 px below centre.
        float yPos = bounds.centerY() + (valuePaint.getTextSize() * 0.35f);
        canvas.drawText(text, bounds.centerX(), yPos, valuePaint);

        // At size 250 the caption is 25 px and its baseline is 77.5 px below centre, under the
        // number.
        yPos = bounds.centerY() + (subtitlePaint.getTextSize() * 3.1f);
        canvas.drawText(subtitle, bounds.centerX(), yPos, subtitlePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The smaller measured side wins, so the view is always square and never larger than
        // either offered dimension.
        final int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);

        // Inset by half the stroke because the stroke is centred on the circle's edge and would
        // otherwise be clipped.
        int halfWidth = strokeWidth / 2;
        bounds.set(getPaddingLeft() + halfWidth,
                getPaddingTop() + halfWidth,
                size - getPaddingRight() - halfWidth,
                size - getPaddingBottom() - halfWidth);

        valuePaint.setTextSize(size / 2.5f);
        subtitlePaint.setTextSize((size / 2.5f) / 4f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // A cheap rectangle test rejects most outside touches before the distance check.
        if (!bounds.contains(x, y))
            return false;

        float dx = bounds.centerX() - x;
        float dy = bounds.centerY() - y;
        float r = bounds.width() / 2;
        // Squared distances are compared to avoid a square root; corner points inside the
        // rectangle but outside the circle are rejected here.
        if ((dx * dx) + (dy * dy) > (r * r))
            return false;

        return super.onTouchEvent(event);
    }

    public void setValue(int value) {
        this.value = value;
        this.text = LocaleUtils.formatNumber(value);
        this.subtitle = getContext().getString(R.string.done);
        // postInvalidate lets setValue be called from a thread other than the UI thread.
        postInvalidate();
    }
}
