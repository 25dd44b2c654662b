/*
 * Keeps the app's chosen locale and its list of supported languages in static fields, and formats
 * numbers, strings and weekday names with that locale. A language choice is persisted under the
 * "lang" key of the "APP_LOCALE" preferences. changeLocale saves the choice and restarts the
 * process. applySavedLocale and restoreSavedLocale read the choice back and push it into a
 * context's resource configuration, and only restoreSavedLocale also updates the static locale.
 */
package com.talvenix.sportsprofile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

public class LocaleUtils {
    /**
     * Read by the format and weekday methods, so setLocaleAndLanguages or restoreSavedLocale has
     * to run before them.
     */
    private static Locale locale;
    private static String[] supportedLanguages;

    public static String formatNumber(int value) {
        NumberFormat format = NumberFormat.getInstance(locale);
        return format.format(value);
    }

    public static String formatString(String format, Object... args) {
        return String.format(locale, format, args);
    }

    public static String[] getSupportedLanguages() {
        return supportedLanguages;
    }

    public static void setLocaleAndLanguages(Locale locale, String[] supportedLanguages) {
        LocaleUtils.locale = locale;
        LocaleUtils.supportedLanguages = supportedLanguages;
    }

    /**
     * Checks the system language, not the stored locale, by exact match: a system language "de"
     * against {"en", "de"} gives false.
     */
    public static boolean isUnsupportedLanguage() {
        String language = getLanguageCode();
        for(String lang : supportedLanguages)
            if(TextUtils.equals(lang, language))
                return false;
        return true;
    }

    public static Locale getLocale() {
        return locale;
    }

    public static void changeLocale(Activity activity, Locale locale) {
        if(getLocale().equals(locale)) {
            return;
        }
        try {
            SharedPreferences prefs = activity.getSharedPreferences("APP_LOCALE", Context.MODE_PRIVATE);
            // Only the language is stored, so pt-BR is saved as "pt". commit() writes
            // synchronously, so the value is on disk before the process exits below.
            prefs.edit().putString("lang", locale.getLanguage()).commit();

            Intent restartIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
            // CLEAR_TASK together with NEW_TASK replaces the existing task, so the app comes back
            // with a fresh activity stack.
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(restartIntent);

            activity.finishAffinity();
            // Ending the process makes every static field, including locale, start over, so the
            // saved language is picked up on the next launch.
            Runtime.getRuntime().exit(0);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String getLanguageCode() {
        Locale locale = getSystemLocale();
        return locale.getLanguage();
    }

    public static Locale getSystemLocale() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Resources.getSystem().getConfiguration().locale;
        } else {
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
    }

    public static void applySavedLocale(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("APP_LOCALE", Context.MODE_PRIVATE);
            String lang = prefs.getString("lang", null);
            if(TextUtils.isEmpty(lang))
                return;

            Resources res = context.getResources();
            Configuration conf = res.getConfiguration();
            Locale oldLocale;
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                oldLocale = conf.locale;
            } else {
                oldLocale = conf.getLocales().get(0);
            }
            Locale newLocale = Locale.forLanguageTag(lang);
            // Compared with the context's current configuration, so a context already in the saved
            // language is left alone.
            if(oldLocale.equals(newLocale)) {
                return;
            }
            Locale.setDefault(newLocale);
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                conf.setLocale(newLocale);
            } else {
                conf.setLocales(new LocaleList(newLocale));
            }
            res.updateConfiguration(conf, res.getDisplayMetrics());
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void restoreSavedLocale(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("APP_LOCALE", Context.MODE_PRIVATE);
            String lang = prefs.getString("lang", null);
            if(TextUtils.isEmpty(lang))
                return;

            Locale localeToSwitchTo = Locale.forLanguageTag(lang);
            // Compared with the static locale rather than the context's configuration, and the
            // static field is updated only after the resources change.
            if(getLocale().equals(localeToSwitchTo))
                return;
            Locale.setDefault(localeToSwitchTo);
            Resources res = context.getResources();
            Configuration conf = res.getConfiguration();
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                conf.setLocale(localeToSwitchTo);
            } else {
                conf.setLocales(new LocaleList(localeToSwitchTo));
            }
            res.updateConfiguration(conf, res.getDisplayMetrics());
            locale = localeToSwitchTo;
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps index 0 to 6, Sunday first, to the Calendar constants that index DateFormatSymbols
     * arrays. Index 1 gives Calendar.MONDAY, which reads "Monday" in English; any other index
     * throws.
     */
    private static int[] weekdayIndices = { Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY };

    public static String getWeekdayName(int index) {
        return DateFormatSymbols.getInstance(locale).getWeekdays()[weekdayIndices[index]];
    }

    public static String getShortWeekdayName(int index) {
        return DateFormatSymbols.getInstance(locale).getShortWeekdays()[weekdayIndices[index]].toUpperCase(locale);
    }
}
