/*
 * Makes a FrameLayout square: it measures once as usual, then measures itself and its children
 * again with an EXACTLY spec equal to the smaller measured side.
 */
package com.talvenix.weightlost.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Creates a square layout with width = height
 */
public class SquareLayout extends FrameLayout {

  public SquareLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
    int spec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);

    super.onMeasure(spec, spec);
  }
}
