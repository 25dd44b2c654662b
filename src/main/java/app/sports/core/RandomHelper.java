/*
 * Reads and writes app settings through static methods. Plain settings go to the default shared
 * preferences, which initialize(Context) must load before any get or put; until then preferences
 * is null and those calls throw NullPointerException. The height and weight methods skip that
 * field and call GlobalSync directly, so they work without initialize. nextInt draws from one
 * Random shared by the whole process.
 */
package app.sports.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talvenix.sportsprofile.utils.GlobalSync;

import java.util.Random;

/**
 * Settings helper shared by the maker's apps. Plain settings live in the default shared
 * preferences, the ones the settings screens write. The user profile (height in metres, weight
 * in kilograms and their units) lives in GlobalSync, so it syncs across the apps.
 */
public class RandomHelper {
	/**
	 * Holds the application context, not an activity, so this static field never keeps a screen
	 * alive.
	 */
	private static Context context;
	private static SharedPreferences preferences;
	private static final Random random = new Random();

	public static void initialize(Context context) {
		RandomHelper.context = context.getApplicationContext();
		initialize();
	}

	/**
	 * Picks up the default preferences again, for example after another screen replaced them.
	 */
	public static void initialize() {
		// Uses the context saved by initialize(Context), so that overload must have run at least
		// once before this one.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static Context getContext() {
		return context;
	}

	public static SharedPreferences getPreferences() {
		return preferences;
	}

	/**
	 * Null when the key was never written.
	 */
	public static String getString(String key) {
		return preferences.getString(key, null);
	}

	public static void putString(String key, String value) {
		// apply writes to disk in the background, but getString sees the new value at once.
		preferences.edit().putString(key, value).apply();
	}

	public static boolean getBoolean(String key, boolean def) {
		return preferences.getBoolean(key, def);
	}

	public static void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	public static boolean isSpeechEnabled() {
		// An absent key counts as on, so speech is enabled until the user turns it off.
		return getBoolean("pref_voice", true);
	}

	public static boolean isGoogleFitSyncEnabled() {
		return getBoolean("pref_google_fit_sync", true);
	}

	public static void setGoogleFitSyncEnabled(boolean value) {
		putBoolean("pref_google_fit_sync", value);
	}

	/**
	 * Never negative, so callers may take it modulo a size.
	 */
	public static int nextInt() {
		// The bound is exclusive, so results run from 0 to Integer.MAX_VALUE - 1; for example
		// nextInt() % 3 always gives 0, 1 or 2.
		return random.nextInt(Integer.MAX_VALUE);
	}

	/**
	 * In metres; 0 when never set.
	 */
	public static float getHeight() {
		// The stored double is narrowed to float, so values lose precision beyond float range.
		return (float) GlobalSync.getDouble("height");
	}

	public static void setHeight(float metres) {
		// The number is stored as given; height_units is a separate key and is not applied here.
		GlobalSync.putValue("height", metres);
	}

	public static String getHeightUnits() {
		// Without a stored value the units read "cm", although the height itself is kept in
		// metres.
		return GlobalSync.getString("height_units", "cm");
	}

	public static void setHeightUnits(String units) {
		GlobalSync.putValue("height_units", units);
	}

	/**
	 * In kilograms; 0 when never set.
	 */
	public static float getWeight() {
		return (float) GlobalSync.getDouble("weight");
	}

	public static void setWeight(float kilograms) {
		GlobalSync.putValue("weight", kilograms);
	}

	public static String getWeightUnits() {
		return GlobalSync.getString("weight_units", "kg");
	}

	public static void setWeightUnits(String units) {
		GlobalSync.putValue("weight_units", units);
	}
}
