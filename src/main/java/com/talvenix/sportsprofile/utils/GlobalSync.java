/*
 * Stores cross-app values as one JSON object kept as a string in the private SharedPreferences
 * file "SYNC_GLOBAL", where each key maps to a record that holds the value under "v" and a write
 * counter under "c". Every reader calls load(), so each read parses the stored string again.
 * putValue loads the object, raises the counter, and writes the whole object back. mergeGlobals
 * fetches the current user's Globals row in the background, or creates one if there is none, and
 * reconciles each key by counter: the higher "c" wins. It reports whether the local copy changed.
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
import app.sports.model.Globals;
import bolts.Continuation;
import bolts.Task;

public class GlobalSync {
    /**
     * True only when the key holds a JSON object record, so a key whose value is not an object
     * reads as absent here even though contains() reports it.
     */
    public static boolean hasValue(String key) {
        return getRecord(key) != null;
    }

    private static JSONObject getRecord(String key) {
        return load().optJSONObject(key);
    }

    /**
     * Returns 0 both for a missing record and for a record without a numeric "v", so a stored 0
     * can only be told apart from an absent key with hasValue.
     */
    public static double getDouble(String key) {
        JSONObject v = getRecord(key);
        if (v == null) {
            return 0;
        }
        return v.optDouble("v", 0);
    }

    public static String getString(String key, String def) {
        JSONObject v = getRecord(key);
        if (v == null) {
            return def;
        }
        // optString turns non-string values into text, so a stored number 3 reads back as "3".
        return v.optString("v", def);
    }

    /**
     * Checks raw key presence, whatever the value's type, unlike hasValue, which requires an
     * object record.
     */
    public static boolean contains(String key) {
        JSONObject json = load();
        return json.has(key);
    }

    // Сливаем Globals из локальной базы с Globals из облака
    // Все данные берем из той базы, где счетчик синхронизаций больше
    // Возвращаем true, если локальная база изменилась в результате слияния
    public static Task<Boolean> mergeGlobals() {
        Log.d("# Parse merge", "mergeGlobals");
        ParseQuery<Globals> query = ParseQuery.getQuery(Globals.class);
        // Filters on the current user, so each user has at most one row read here;
        // getFirstInBackground fails with OBJECT_NOT_FOUND when no row matches.
        query.whereEqualTo("user", ParseUser.getCurrentUser());
        // continueWith runs even when the query faulted, which is why the fault check happens
        // inside the continuation.
        return query.getFirstInBackground().continueWith(new Continuation<Globals, Boolean>() {
            @Override
            public Boolean then(Task<Globals> task) throws Exception {
                Globals globals;
                if (task.isFaulted()) {
                    // объект не найден - создаем его
                    Exception exception = task.getError();
                    // Only the not-found code leads to creating a row; any other error is
                    // rethrown, which leaves the returned Task faulted and both stores untouched.
                    if (exception instanceof ParseException && ((ParseException) exception).getCode() == ParseException.OBJECT_NOT_FOUND) {
                        // The new row is uploaded only if the merge puts something into it; with
                        // an empty local store nothing is sent.
                        globals = ParseObject.create(Globals.class);
                        globals.setUser(ParseUser.getCurrentUser());
                        globals.setData(new JSONObject());
                    } else {
                        throw exception;
                    }
                } else {
                    globals = task.getResult();
                }
                JSONObject global = globals.getData();
                JSONObject local = load();

                // A set of keys from both sides, so a key present in both is visited once.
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
                        // Reached when local has no object record for this key, so the cloud
                        // record is copied down.
                        local.put("" + key, globalValue);
                        isLocalChanged = true;
                    }
                }
                if (isLocalChanged) {
                    // The local store is written before the upload, so if the upload throws, the
                    // merged local data is already kept.
                    GlobalSync.save(local);
                }
                if (isGlobalChanged) {
                    globals.setData(global);
                    // save() blocks until the upload finishes and throws on failure, which faults
                    // the returned Task.
                    globals.save();
                }
                Log.d("# Parse merge", "mergeGlobals finished");
                return isLocalChanged;
            }
        });
    }

    /**
     * A new record starts at c=0 and is raised to 1 on its first write; each later write adds one
     * (4 becomes 5), which makes this device's value win the next merge. Errors are printed and
     * the write is dropped.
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
     * A missing or empty string gives an empty object, and an unparseable string does the same
     * through the catch, so callers never get null.
     */
    private static JSONObject load() {
        try {
            Context appContext = RandomHelper.getContext();
            SharedPreferences preferences = appContext.getSharedPreferences("SYNC_GLOBAL", Context.MODE_PRIVATE);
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
        SharedPreferences preferences = appContext.getSharedPreferences("SYNC_GLOBAL", Context.MODE_PRIVATE);
        // Replaces the whole stored object; apply() writes to disk asynchronously.
        preferences.edit().putString("prefs", json.toString()).apply();
    }
}
