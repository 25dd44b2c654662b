/*
 * Shows a blurred copy of another view, set with setBlurredView. onDraw renders that view into a
 * small bitmap at 1/downscale scale, blurs it with StackBlur, then draws it scaled back up by the
 * same factor. The snapshot is rebuilt and blurred only when the bitmap size changes; otherwise
 * the earlier bitmap is drawn again.
 */
package com.talvenix.weightlost.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.talvenix.sportsprofile.utils.StackBlur;
import com.talvenix.sportsprofile.utils.ThemeColors;
import com.talvenix.weightlost.Program;
import com.talvenix.weightlost.R;

public class BlurringView extends View {
    private View blurredView;

    private Bitmap blurBitmap;
    private Canvas blurCanvas;

    private int blurRadius;

    private int downscale = 8;

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBlurRadius(Program.dpToPx(1.0f));
    }

    protected void applyBlur() {
        StackBlur.blur(blurBitmap, blurRadius);
    }

    /**
     * Size example: a 1000x600 view at downscale 8 gives 125x75, which is rounded down to
     * multiples of 4 (124x72) and then grown by 4 to 128x76. Returns false when the existing
     * bitmap already has that size, so its content is reused.
     */
    protected boolean refreshBitmap() {
        int bitmapWidth = blurredView.getWidth() / downscale;
        int bitmapHeight = blurredView.getHeight() / downscale;
        bitmapWidth -= bitmapWidth % 4;
        bitmapHeight -= bitmapHeight % 4;
        bitmapWidth += 4;
        bitmapHeight += 4;

        if ((blurBitmap != null) && (blurBitmap.getWidth() == bitmapWidth) && (blurBitmap.getHeight() == bitmapHeight))
            return false;

        blurBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        if (blurBitmap == null)
            return false;

        blurCanvas = new Canvas(blurBitmap);
        blurCanvas.scale(1f / downscale, 1f / downscale);
        // The bitmap is filled with a theme color before capture, so areas the target view leaves
        // transparent show that color.
        blurBitmap.eraseColor(ThemeColors.getCachedColor(R.attr.theme_color_action_text));

        blurredView.draw(blurCanvas);

        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blurredView != null) {
            if (refreshBitmap())
                applyBlur();
            if (blurBitmap != null) {
                canvas.save();
                // Scaling by downscale reverses the 1/downscale used at capture, so the small
                // bitmap is stretched over the view.
                canvas.scale(downscale, downscale);
                canvas.drawBitmap(blurBitmap, 0, 0, null);
                canvas.restore();
            }
        }
    }

    public void setBlurRadius(int radius) {
        this.blurRadius = radius;
    }

    public void setBlurredView(View view) {
        blurredView = view;
    }
}
