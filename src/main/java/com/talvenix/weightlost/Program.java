/*
 * Application subclass that sets up process-wide state in onCreate. It stores the application
 * context for static getters, configures locale and languages, initializes RandomHelper and
 * ParseAccountManager, and registers lifecycle callbacks. Those callbacks keep a weak reference to
 * the most recently created, started or resumed Activity. The static helpers that read appContext
 * (context, language, plurals, dp conversion, local broadcasts) rely on onCreate having run first.
 */
package com.talvenix.weightlost;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talvenix.sportsprofile.utils.LocaleUtils;

import app.sports.core.RandomHelper;
import app.adapter.AppsAdapter;
import app.sports.model.ParseAccountManager;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class Program extends Application {
    private static Context appContext;
    /**
     * Weak, so holding the current Activity does not keep a destroyed one from being collected.
     */
    private static WeakReference<Activity> currentActivity;

    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Skips an Activity that is already current, so the theme and saved locale are applied
            // once per new Activity.
            if (getCurrentActivity() == activity) return;

            activity.setTheme(R.style.AppTheme_Black);
            currentActivity = new WeakReference<>(activity);

            LocaleUtils.applySavedLocale(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (getCurrentActivity() == activity) return;

            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (getCurrentActivity() == activity) return;

            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    };

    /**
     * Both the linked account and the language check must be true.
     */
    public static boolean isPremium() {
        return ParseAccountManager.isGoogleLinked() && LocaleUtils.isUnsupportedLanguage();
    }

    public static Context getContext() {
        return appContext;
    }

    public static String getPlural(int resId, int count) {
        // count is passed both to choose the plural form and as the format argument, so a "%d" in
        // the string shows the number.
        return getContext().getResources().getQuantityString(resId, count, count);
    }

    public static Activity getCurrentActivity() {
        // null before any Activity has been seen, or once the last one has been collected.
        return currentActivity == null ? null : currentActivity.get();
    }

    public static String getLang() {
        return getContext().getString(R.string.lang);
    }

    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel, e.g. 64dp at density 1.5 gives 96.
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }

    public static void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppsAdapter.packages = new String[]{"com.talvenix.abdominal", "com.talvenix.tabatatraining", "com.talvenix.running", "com.talvenix.dumbbells", "com.talvenix.barbell", "com.talvenix.bodybuilding", "com.talvenix.sportsman"};
        // Assigned before the setup calls below, so static getters work from this point on.
        appContext = getApplicationContext();
        // The default locale comes from the R.string.lang resource for the current configuration.
        LocaleUtils.setLocaleAndLanguages(new Locale(getLang()), Languages.supported);
        LocaleUtils.restoreSavedLocale(this);
        RandomHelper.initialize(appContext);
        registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // Tune into the cloud
        ParseAccountManager.initialize(this, "weightloss");

        // Persistent color theme
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Rewrites "Black" on every launch, matching the AppTheme_Black style the callbacks set on
        // each Activity.
        preferences.edit().putString("pref_key_theme", "Black").apply();
    }
}
