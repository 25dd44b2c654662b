/*
 * Small resource helpers: one resolves a drawable by name through the app context, and one paints
 * the support action bar with a black-tinted, partly transparent background.
 */
package com.talvenix.weightlost.helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.AppCompatActivity;

import com.talvenix.sportsprofile.utils.DrawableCache;
import com.talvenix.weightlost.Program;
import com.talvenix.weightlost.R;

public class ResourceUtils {
    public static int getDrawableIdOrDefault(String resName) {
        int drawableId = getResourceId(resName, "drawable");
        // getIdentifier returns 0 when no drawable has that name, so the system darker_gray color
        // id is returned instead.
        return drawableId == 0 ? android.R.color.darker_gray : drawableId;
    }

    private static int getResourceId(String resName, String resType) {
        Context context = Program.getContext();
        return context.getResources().getIdentifier(resName, resType, context.getPackageName());
    }

    /**
     * The activity must have a support action bar, since its result is used without a null check;
     * the drawable is returned so the caller can keep adjusting its alpha.
     */
    public static Drawable applyActionBarBackground(AppCompatActivity activity, int alpha) {
        Drawable background = DrawableCache.getTintedDrawable(R.drawable.actionbar_background, Color.BLACK);
        background.setAlpha(alpha);
        activity.getSupportActionBar().setBackgroundDrawable(background);
        return background;
    }
}
