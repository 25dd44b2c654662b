/*
 * Looks up colour attributes from the app theme and caches them by attribute id. The theme comes
 * from the "pref_key_theme" preference as the style "AppTheme.<value>", falling back to the
 * manifest's application theme. getCachedColor resolves each attribute only once. Nothing in this
 * class clears the cache, so later theme changes do not reach cached colours.
 */
package com.talvenix.sportsprofile.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.collection.SimpleArrayMap;

import com.talvenix.weightlost.R;
import app.sports.core.RandomHelper;

public class ThemeColors {
    private static SimpleArrayMap<Integer, Integer> colorCache = new SimpleArrayMap<>();

    public static int getCachedColor(int attrId) {
        Integer color = colorCache.get(attrId);
        if(color != null)
            return color;
        color = resolveThemeColor(RandomHelper.getContext(), attrId);
        colorCache.put(attrId, color);
        return color;
    }

    public static int resolveThemeColor(Context context, int attrId) {
        try {
            int theme = getThemeResource(context);
            if(theme == 0)
                theme = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).applicationInfo.theme;
            TypedArray array = context.getTheme().obtainStyledAttributes(theme, new int[]{ attrId });
            // An attribute missing from the style yields 0, and so does any exception; that 0 is
            // cached like a real colour.
            int result = array.getColor(0, 0);
            array.recycle();
            return result;
        } catch(Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    public static int getAccentColor() {
        return getCachedColor(R.attr.colorAccent);
    }

    private static int getThemeResource(Context context) {
        String theme = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_theme", null);
        if(TextUtils.isEmpty(theme)) {
            return 0;
        }
        return context.getResources().getIdentifier("AppTheme." + theme, "style", context.getPackageName());
    }
}
