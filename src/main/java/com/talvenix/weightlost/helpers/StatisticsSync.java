/*
 * Runs a two-way sync of workout-day records between local settings and Parse objects of type Sv2
 * that belong to the current user and app. sync runs only for Google-linked accounts and at most
 * once per 30 seconds. It then chains a user refresh, a preference merge, a global merge and the
 * statistics merge, and each step starts only after the previous one succeeds. mergeStatistics
 * diffs local records against remote ones, writes remote changes into AppSettings and saves local
 * changes back to Parse. It reports whether local data changed, so sync knows whether to broadcast
 * statistics.updated.
 */
package com.talvenix.weightlost.helpers;

import android.content.Intent;
import android.util.Log;


import com.talvenix.sportsprofile.utils.GlobalSync;
import com.talvenix.sportsprofile.utils.ListDiff;
import com.talvenix.sportsprofile.utils.ListUtils;
import com.talvenix.sportsprofile.utils.PrefSync;
import com.talvenix.weightlost.AppSettings;
import com.talvenix.weightlost.Program;
import com.talvenix.weightlost.WorkoutDay;
import com.talvenix.weightlost.data.WorkoutUtils;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import app.sports.model.ParseAccountManager;
import app.sports.model.Sv2;
import bolts.Continuation;
import bolts.Task;

public class StatisticsSync {
    /**
     * Wall-clock time in ms of the last sync accepted by isSyncDue; the starting value of 0 makes
     * the first call due, and being static it starts over with each process.
     */
    private static long lastSyncTime = 0L;

    /**
     * Wraps a local record as a new, unsaved Sv2 owned by the current user and tagged with this
     * app's id, storing the record as its JSON.
     */
    public static Sv2 createStatistic(WorkoutDay memo) {
        Sv2 stat = ParseObject.create(Sv2.class);
        stat.setUser(ParseUser.getCurrentUser());
        stat.setApp(ParseAccountManager.getAppId());
        stat.setData(memo.toJson());
        return stat;
    }

    /**
     * Checks and stamps in one step: a due call records the current time, so calls within the next
     * 30 seconds return false. Example: a sync accepted at 10000 ms blocks calls up to 40000 ms,
     * and a call at 40001 is due.
     */
    private static boolean isSyncDue() {
        final long THRESHOLD = 30000; // 30 секунд.
        final long now = System.currentTimeMillis();
        final boolean isDue = (now - lastSyncTime) > THRESHOLD;
        if (isDue) {
            lastSyncTime = now;
        }
        return isDue;
    }

    public static void sync() {
        if (!ParseAccountManager.isGoogleLinked()) {
            return;
        }

        // Tested after the link check, so an unlinked account does not use up the 30-second
        // window.
        if(!isSyncDue()) {
            return;
        }

        // onSuccessTask stops the chain at the first failed or cancelled task, so a failed refresh
        // skips every merge and the broadcast.
        ParseAccountManager.refreshCurrentUser().onSuccessTask(new Continuation<ParseUser, Task<Boolean>>() {
            @Override
            public Task<Boolean> then(Task<ParseUser> task) {
                return PrefSync.mergePrefs();
            }
        }).onSuccessTask(new Continuation<Boolean, Task<Boolean>>() {
            @Override
            public Task<Boolean> then(Task<Boolean> task) {
                return GlobalSync.mergeGlobals();
            }
        }).onSuccessTask(new Continuation<Boolean, Task<Boolean>>() {
            @Override
            public Task<Boolean> then(Task<Boolean> task) {
                return mergeStatistics();
            }
        }).onSuccess(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) {
            // needRefresh is the flag returned by mergeStatistics, which is true only when local
            // records were added or updated.
            Boolean needRefresh = task.getResult();
            if (needRefresh) {
                Program.sendLocalBroadcast(new Intent("statistics.updated"));
            }
            return null;
            }
        });
    }

    public static Task<Boolean> mergeStatistics() {
        Log.d("# Parse merge", "mergeStatistics");

        ParseQuery query = ParseQuery.getQuery(Sv2.class);
        query.whereEqualTo("user", ParseUser.getCurrentUser());
        query.whereEqualTo("app", ParseAccountManager.getAppId());

        return ParseAccountManager.findAll(query).onSuccess(new Continuation<List<Sv2>, Boolean>() {
            @Override
            public Boolean then(Task<List<Sv2>> task) {
                List<Sv2> sv2Stats = task.getResult();
                List<WorkoutDay> remoteStatistics = new ArrayList<>();
                for (Sv2 sv2Stat : sv2Stats) {
                    remoteStatistics.add(WorkoutDay.fromJson(sv2Stat.getData()));
                }
                // Remote records are rebuilt from each object's JSON, put in WorkoutDay's natural
                // order and deduplicated before they are compared with the local list.
                Collections.sort(remoteStatistics);
                remoteStatistics = ListUtils.removeDuplicates(remoteStatistics);

                List<WorkoutDay> localStatistics = AppSettings.getStatistics();
                List<ListDiff.Change<WorkoutDay>> conflictList = WorkoutUtils.compareSessions(localStatistics, remoteStatistics);

                List<Sv2> toUpdate = new ArrayList<>();
                boolean updateRequired = false;
                // Left is the local list and right is the remote one, following compareSessions'
                // argument order: left changes go into AppSettings and request a refresh, right
                // changes are collected for upload, and other change types are ignored.
                for (ListDiff.Change<WorkoutDay> change : conflictList) {
                    switch (change.type) {
                        case UpdateInLeft: {
                            AppSettings.updateStatistic(change.value);
                            updateRequired = true;
                            break;
                        }
                        case AppendLeft: {
                            AppSettings.addStatistic(change.value);
                            updateRequired = true;
                            break;
                        }
                        case UpdateInRight: {
                            // The existing remote object is found by the record's date and
                            // overwritten in place; when no object has that date, the change is
                            // dropped.
                            Sv2 stat = findByDate(sv2Stats, change.value);
                            if (stat != null) {
                                toUpdate.add(stat);
                            }
                            break;
                        }
                        case AppendRight: {
                            Sv2 stat = createStatistic(change.value);
                            toUpdate.add(stat);
                            break;
                        }
                    }
                }

                if (!toUpdate.isEmpty()) {
                    // The save is not awaited, so the returned flag reflects only local changes
                    // and an upload failure does not fail the merge.
                    ParseObject.saveAllInBackground(toUpdate);
                }

                Log.d("# Parse merge", "mergeStatistics finished");
                return updateRequired;
            }
        });
    }

    /**
     * Matches on the "date" field of each object's JSON, read as 0 when absent. As a side effect
     * it replaces the first matching object's data with the given record before returning that
     * object.
     */
    private static Sv2 findByDate(List<Sv2> memos, WorkoutDay memo) {
        long date = memo.date;
        for (Sv2 obj : memos) {
            JSONObject data = obj.getData();
            long objDate = data.optLong("date");
            if (date == objDate) {
                obj.setData(memo.toJson());
                return obj;
            }
        }
        return null;
    }
}
