package com.talvenix.sportsprofile.utils;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import app.sports.core.RandomHelper;

public class DrawableCache {
    /**
     * Every caller gets the same Drawable instance for a key, so its bounds and filter are shared.
     */
    private static LruCache<Integer, Drawable> drawableCache = new LruCache<>(128);
    private static LruCache<Integer, PorterDuffColorFilter> filterCache = new LruCache<>(16);

    public static Drawable getTintedDrawable(int iconId, int color) {
        int cacheKey = computeCacheKey(iconId, color);
        Drawable drawable = drawableCache.get(cacheKey);
        if(drawable != null)
            return drawable;
        // mutate() gives this drawable its own state, so the filter does not reach other drawables
        // from the same resource.
        drawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(RandomHelper.getContext(), iconId).mutate();
        drawable.setColorFilter(getColorFilter(color));
        drawableCache.put(cacheKey, drawable);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    private static int computeCacheKey(int iconId, int color) {
        // The key is (iconId + 31) * 31 + color with int wraparound. For example, iconId 1 and
        // color 0 give 992.
        int z = iconId + 31;
        z = z * 31 + color;
        return z;
    }

    public static PorterDuffColorFilter getColorFilter(int color) {
        PorterDuffColorFilter filter = filterCache.get(color);
        if(filter == null) {
            // SRC_IN paints the color inside the icon's alpha shape.
            filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
            filterCache.put(color, filter);
        }
        return filter;
    }
}
