/*
 * Hands out tinted copies of drawable resources, keeping up to 128 of them keyed by icon and
 * colour and up to 16 SRC_IN colour filters keyed by colour. getTintedDrawable builds a drawable
 * once and tints it with a filter from getColorFilter. Every later call with the same pair returns
 * that same instance, so callers share it.
 */
package com.talvenix.sportsprofile.utils;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import androidx.appcompat.content.res.AppCompatResources;

import app.sports.core.RandomHelper;

public class DrawableCache {
    private static LruCache<Long, Drawable> drawableCache = new LruCache<>(128);
    private static LruCache<Integer, PorterDuffColorFilter> filterCache = new LruCache<>(16);

    public static Drawable getTintedDrawable(int iconId, int color) {
        long cacheKey = computeCacheKey(iconId, color);
        Drawable drawable = drawableCache.get(cacheKey);
        if(drawable != null)
            return drawable;
        // mutate() gives this copy its own state, so the colour filter does not spread to other
        // drawables loaded from the same resource.
        drawable = AppCompatResources.getDrawable(RandomHelper.getContext(), iconId).mutate();
        drawable.setColorFilter(getColorFilter(color));
        drawableCache.put(cacheKey, drawable);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    private static long computeCacheKey(int iconId, int color) {
        // The icon id in the high 32 bits and the colour in the low ones, so no two pairs share a
        // key. For example, iconId 1 and color 0 give 2^32.
        return ((long) iconId << 32) | (color & 0xffffffffL);
    }

    public static PorterDuffColorFilter getColorFilter(int color) {
        PorterDuffColorFilter filter = filterCache.get(color);
        if(filter == null) {
            // SRC_IN keeps the icon's alpha shape and paints it in the given colour.
            filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
            filterCache.put(color, filter);
        }
        return filter;
    }
}
