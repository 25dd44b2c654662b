/*
 * Keeps per-app settings with the same record scheme as GlobalSync: each key maps to {"v": value,
 * "c": write counter}, serialized into the private SharedPreferences file "SYNC_PREFS". Reads
 * parse that string each time, and putValue raises the counter and rewrites the whole object.
 * mergePrefs looks up the cloud Prefs row for both the current user and ParseAccountManager's app
 * id, creates it when absent, then copies each key toward the side with the higher counter. It
 * returns whether the local file changed.
 */
package com.talvenix.sportsprofile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

import app.sports.core.RandomHelper;
import app.sports.model.ParseAccountManager;
import app.sports.model.Prefs;
import bolts.Continuation;
import bolts.Task;

public class PrefSync {
    private static JSONObject getRecord(String key) {
        return load().optJSONObject(key);
    }

    /**
     * A missing record or a missing "v" reads as 0.
     */
    public static int getInt(String key) {
        return getIntOrDefault(key, 0);
    }

    public static int getIntOrDefault(String key, int def) {
        JSONObject v = getRecord(key);
        if (v == null) {
            return def;
        }
        // optInt coerces numbers and numeric strings, so a stored "5" reads as 5 and a double 5.9
        // as 5; a non-numeric value gives def.
        return v.optInt("v", def);
    }

    // Сливаем Prefs из локальной базы с Prefs из облака
    // Все данные берем из той базы, где счетчик синхронизаций больше
    // Возвращаем true, если локальная база изменилась в результате слияния
    public static Task<Boolean> mergePrefs() {
        Log.d("# Parse merge", "mergePrefs");
        ParseQuery<Prefs> query = ParseQuery.getQuery(Prefs.class);
        query.whereEqualTo("user", ParseUser.getCurrentUser());
        // The extra app filter gives each app its own row per user, separate from the user-wide
        // Globals row.
        query.whereEqualTo("app", ParseAccountManager.getAppId());
        return query.getFirstInBackground().continueWith(new Continuation<Prefs, Boolean>() {
            @Override
            public Boolean then(Task<Prefs> task) throws Exception {
                Prefs prefs;
                if (task.isFaulted()) {
                    // объект не найден - создаем его
                    Exception exception = task.getError();
                    // Only a not-found error creates a row; other errors are rethrown and the
                    // merge is skipped.
                    if (exception instanceof ParseException && ((ParseException) exception).getCode() == ParseException.OBJECT_NOT_FOUND) {
                        prefs = ParseObject.create(Prefs.class);
                        prefs.setUser(ParseUser.getCurrentUser());
                        // The new row gets the same app id the query filters on, so the next merge
                        // finds it.
                        prefs.setApp(ParseAccountManager.getAppId());
                        prefs.setData(new JSONObject());
                    } else {
                        throw exception;
                    }
                } else {
                    prefs = task.getResult();
                }
                JSONObject global = prefs.getData();
                JSONObject local = load();

                HashSet<Object> allKeys = new HashSet<>();
                Iterator<?> global_keys = global.keys();
                while (global_keys.hasNext()) {
                    allKeys.add(global_keys.next());
                }
                Iterator<?> local_keys = local.keys();
                while (local_keys.hasNext()) {
                    allKeys.add(local_keys.next());
                }
                boolean isLocalChanged = false;
                boolean isGlobalChanged = false;
                // Each key from either side is checked once; a local-only key goes up, and a
                // cloud-only key comes down.
                for (Object key : allKeys) {
                    JSONObject localValue = local.optJSONObject("" + key);
                    JSONObject globalValue = global.optJSONObject("" + key);
                    if (localValue != null) {
                        if (globalValue == null) { // нет такого значения в глобальной базе
                            global.put("" + key, localValue);
                            isGlobalChanged = true;
                        } else if (localValue.optInt("c") > globalValue.optInt("c")) {
                            global.put("" + key, localValue);
                            isGlobalChanged = true;
                        } else if (localValue.optInt("c") < globalValue.optInt("c")) {
                            local.put("" + key, globalValue);
                            isLocalChanged = true;
                        }
                    } else {
                        local.put("" + key, globalValue);
                        isLocalChanged = true;
                    }
                }
                if (isLocalChanged) {
                    // The local file is saved before the blocking upload, so an upload failure
                    // still leaves the merged local data.
                    PrefSync.save(local);
                }
                if (isGlobalChanged) {
                    prefs.setData(global);
                    prefs.save();
                }
                Log.d("# Parse merge", "mergePrefs finished");
                // Only the local flag is returned; a change that went only to the cloud reports
                // false.
                return isLocalChanged;
            }
        });
    }

    /**
     * The first write stores c=1 and each later write adds one, which gives this device's value
     * priority in the next mergePrefs. Exceptions are printed and swallowed.
     */
    public static void putValue(String key, Object value) {
        try {
            JSONObject json = load();
            JSONObject record = json.optJSONObject(key);
            if (record == null) {
                record = new JSONObject();
                record.put("c", 0);
            }
            record.put("v", value);
            record.put("c", record.optInt("c") + 1);
            json.put(key, record);
            save(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty, missing or unparseable stored string yields an empty object.
     */
    private static JSONObject load() {
        try {
            Context appContext = RandomHelper.getContext();
            SharedPreferences preferences = appContext.getSharedPreferences("SYNC_PREFS", Context.MODE_PRIVATE);
            String s = preferences.getString("prefs", null);
            if (TextUtils.isEmpty(s)) {
                return new JSONObject();
            }
            return new JSONObject(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    private static void save(JSONObject json) {
        Context appContext = RandomHelper.getContext();
        SharedPreferences preferences = appContext.getSharedPreferences("SYNC_PREFS", Context.MODE_PRIVATE);
        // apply() saves asynchronously, and the whole object replaces the previous string.
        preferences.edit().putString("prefs", json.toString()).apply();
    }
}
