/*
 * Draws thin separators between RecyclerView rows in a faded accent color. Each separator starts a
 * fixed inset past the list's start padding and runs to its end padding.
 */
package com.talvenix.sportsprofile.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talvenix.sportsprofile.utils.ThemeColors;
import com.talvenix.weightlost.R;

public class DividerDecoration extends RecyclerView.ItemDecoration {
	private int inset;
	private float strokeWidth;
	private Paint paint;

	public DividerDecoration(Context context) {
		inset = context.getResources().getDimensionPixelSize(R.dimen.m_size_72);

		// A stroke of 1 dp converted to pixels, for example 3 px at density 3.
		strokeWidth = 1.f*context.getResources().getDisplayMetrics().density;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(ThemeColors.getAccentColor());
		// Alpha is set after setColor, because setColor also replaces alpha. 40 out of 255 leaves
		// the accent faint.
		paint.setAlpha(40);
		paint.setStrokeWidth(strokeWidth);
	}

	// Draws a line under every child except the last one.
	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		final int left = parent.getPaddingStart() + inset;
		final int right = parent.getWidth() - parent.getPaddingEnd();
		final int childCount = parent.getChildCount();
		int bottom;
		for (int i = 0; i < childCount - 1; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// Adding the bottom margin and translationY keeps each line under its row while that
			// row is offset or animating.
			bottom = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
			c.drawLine(left, bottom, right, bottom, paint);
		}
	}
}
