/*
 * Runs the app's cloud sync against a local Parse Server, which a shell script starts and stops
 * once per class. The test talks to the server directly over its REST API with the master key to
 * seed and inspect records. A static block points the app at that server through system properties
 * before anything else runs. One test completes the app's Google sign-in and waits for statistics
 * to move both ways, then checks the throttle on repeat syncs and the upload of a finished
 * workout. The others call the preference and global merges directly, and log in again after the
 * server-side session is deleted.
 */
package com.talvenix.weightlost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.parse.ParseUser;
import com.talvenix.sportsprofile.utils.GlobalSync;
import com.talvenix.sportsprofile.utils.PrefSync;
import com.talvenix.weightlost.helpers.StatisticsSync;

import app.sports.core.RandomHelper;
import app.sports.model.ParseAccountManager;
import bolts.Task;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Cloud sync against the real Parse Server that stubs/parse-server/server.sh runs here. */
public class SyncTest extends AppTest {
    /**
     * The REST base URL, which is also the value handed to the app below, so both sides talk to
     * the same server.
     */
    private static final String SERVER = "http://127.0.0.1:1337/parse";

    static {
        // the app's settings for its Parse server
        System.setProperty("parse.server", SERVER);
        // Set in a static initializer, so the values are in place as soon as the class loads,
        // ahead of @BeforeClass and of any app code that reads them.
        System.setProperty("parse.applicationId", "weightlost-local");
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the whole class, so all tests share one server and its data.
        runServerScript("start");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        runServerScript("stop");
    }

    private static void runServerScript(String command) throws Exception {
        // its output goes to a file: the test process's own output is the test runner's channel
        java.io.File log = new java.io.File("target/parse-server-" + command + ".log");
        // bash runs the script with the given command, and stderr is merged into the same log file
        // as stdout.
        Process process = new ProcessBuilder("bash", "stubs/parse-server/server.sh", command)
                .redirectErrorStream(true).redirectOutput(log).start();
        assertEquals(new String(java.nio.file.Files.readAllBytes(log.toPath())), 0, process.waitFor());
    }

    /**
     * Every request carries the application id and master key. A body is written as UTF-8 JSON
     * only when non-null, and the whole response is parsed as one JSON object. A status outside
     * 2xx makes getInputStream throw an IOException, so any failed request fails the test.
     */
    private static JSONObject rest(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "weightlost-local");
        connection.setRequestProperty("X-Parse-Master-Key", "weightlost-local-master");
        connection.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            // Needed before getOutputStream, or the connection has no request body to write to.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // response as one token.
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    /** Signs the Google user up on the server, as an earlier device would have. */
    private static String createServerUser(GoogleSignInAccount account) throws Exception {
        // Uses the authData shape for Google logins, so the app's later login with the same
        // account is expected to reach this user.
        JSONObject google = new JSONObject().put("id", account.getId()).put("id_token", account.getIdToken());
        return rest("POST", "/users", new JSONObject().put("authData", new JSONObject().put("google", google))).getString("objectId");
    }

    private static JSONObject pointer(String userId) throws Exception {
        // A Parse pointer to a _User row, used both as a stored field and as a where filter.
        return new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", userId);
    }

    private static JSONArray serverRecords(String className, String userId) throws Exception {
        // The where clause is JSON and must be URL-encoded to go in the query string.
        String where = java.net.URLEncoder.encode(new JSONObject().put("user", pointer(userId)).toString(), "UTF-8");
        return rest("GET", "/classes/" + className + "?where=" + where, null).getJSONArray("results");
    }

    private static List<Long> serverDays(String userId) throws Exception {
        // Each SV2 record's data field is a serialized WorkoutDay, and only its date is collected.
        JSONArray results = serverRecords("SV2", userId);
        List<Long> dates = new ArrayList<>();
        for (int i = 0; i < results.length(); i++)
            dates.add(results.getJSONObject(i).getJSONObject("data").getLong("date"));
        return dates;
    }

    /**
     * Tests give each record a distinct date, so a date alone identifies it.
     */
    private static WorkoutDay day(long date) {
        WorkoutDay day = new WorkoutDay();
        day.date = date;
        day.planId = "cardio";
        day.day = 1;
        day.duration = 300;
        day.calories = 30;
        return day;
    }

    private static boolean hasLocalDay(long date) {
        for (WorkoutDay day : AppSettings.getStatistics())
            if (day.date == date) return true;
        return false;
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Polls up to 200 times with 100 ms pauses, about 20 s, idling the main looper each round so
     * that posted callbacks and broadcasts run; the final assert fails if the condition never
     * held.
     */
    private static void await(Condition condition) throws Exception {
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            Thread.sleep(100);
            AppDriver.idle();
        }
        assertTrue(condition.holds());
    }

    @Test
    public void signInLogsInToParseAndMergesStatisticsBothWays() throws Exception {
        GoogleSignInAccount account = googleAccount("sync-job");
        // The server user and one server-only record exist before the app starts, and the local
        // 1000000 record exists only on the device, so the first sync has data to move each way.
        String userId = createServerUser(account);
        rest("POST", "/classes/SV2", new JSONObject().put("user", pointer(userId)).put("app", "weightloss")
                .put("data", day(2000000L).toJson()));
        AppSettings.addStatistic(day(1000000L));

        final List<String> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(Program.getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("statistics.updated"));

        AppDriver app = new AppDriver();
        // A successful sign-in result carrying the account, delivered to the intent the app
        // started at launch.
        Intent result = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(app.activity()).receiveResult(app.signIn.intent, Activity.RESULT_OK, result);

        // Waits until the download, the upload and the statistics.updated broadcast have all
        // happened.
        await(() -> hasLocalDay(2000000L) && serverDays(userId).contains(1000000L) && !broadcasts.isEmpty());
        assertTrue(ParseAccountManager.isGoogleLinked());
        assertEquals(userId, ParseUser.getCurrentUser().getObjectId());
        // Exactly two records, so the merge created no duplicates on the server.
        assertEquals(2, serverDays(userId).size());

        // a second sync within 30 s does nothing
        rest("POST", "/classes/SV2", new JSONObject().put("user", pointer(userId)).put("app", "weightloss")
                .put("data", day(3000000L).toJson()));
        // The 1.5 s sleep plus an idle gives any sync time to run; the 3000000 record must still
        // be missing locally.
        StatisticsSync.sync();
        Thread.sleep(1500);
        AppDriver.idle();
        assertFalse(hasLocalDay(3000000L));

        // a finished workout goes to the server too while linked
        AppSettings.setPlan("cardio", new JSONArray().put(new JSONArray("[{\"id\":\"squats\",\"reps\":5}]")));
        // The cardio plan was replaced by one day holding a single five-squat exercise; tapping
        // row 1 opens it, and start begins the workout.
        AppDriver.tapRow(app.activity().findViewById(R.id.plans), 1);
        app.follow();
        app.activity().findViewById(R.id.start).performClick();
        app.follow();
        // After the wait, tapping the counter is expected to finish the workout and store a new
        // statistics record.
        AppDriver.wait(Duration.ofSeconds(10));
        app.activity().findViewById(R.id.workoutCounter).performClick();
        // Statistics read back sorted by ascending date, so the last entry is the newest, the
        // workout just finished.
        long workoutDate = AppSettings.getStatistics().get(AppSettings.getStatistics().size() - 1).date;
        await(() -> serverDays(userId).contains(workoutDate));
    }

    @Test
    public void mergesTakeTheHigherCounterCopyOneSidedKeysAndCreateMissingRecords() throws Exception {
        GoogleSignInAccount account = googleAccount("sync-merge");
        String userId = createServerUser(account);
        // Each preference is stored as v, its value, and c, a counter the merge compares.
        JSONObject serverPrefs = new JSONObject()
                .put("curDay_cardio", new JSONObject().put("v", 4).put("c", 5))
                .put("totalDays_cardio", new JSONObject().put("v", 9).put("c", 1))
                .put("rest_time_cardio", new JSONObject().put("v", 25).put("c", 1));
        rest("POST", "/classes/Prefs", new JSONObject().put("user", pointer(userId)).put("app", "weightloss").put("data", serverPrefs));
        AppSettings.setCurrentDay("cardio", 2);          // c = 1, loses to the server's 5
        AppSettings.setRestTime("cardio", 30);           // c = 1, equal: each side keeps its own
        AppSettings.setTotalDays("fat_burning", 3);      // only local: copied up
        RandomHelper.setWeight(82.5f);                   // no Globals on the server yet

        // Logged in first so that the merges run as this user; waitForCompletion blocks until the
        // task settles.
        ParseAccountManager.logInWithGoogle(account).waitForCompletion();
        Task<Boolean> prefs = PrefSync.mergePrefs();
        prefs.waitForCompletion();
        assertTrue(prefs.getResult());
        // curDay takes the server's 4 because its counter is higher, and totalDays_cardio, which
        // exists only on the server, is copied down as 9.
        assertEquals(4, AppSettings.getCurrentDay("cardio"));
        assertEquals(9, AppSettings.getTotalDays("cardio"));
        assertEquals(30, AppSettings.getRestTime("cardio", 0));
        JSONObject stored = serverRecords("Prefs", userId).getJSONObject(0).getJSONObject("data");
        assertEquals(3, stored.getJSONObject("totalDays_fat_burning").getInt("v"));
        // With equal counters the server keeps its own 25, just as the device keeps 30.
        assertEquals(25, stored.getJSONObject("rest_time_cardio").getInt("v"));

        Task<Boolean> globals = GlobalSync.mergeGlobals();
        globals.waitForCompletion();
        // mergeGlobals is expected to end with false here, where no Globals record existed and one
        // has to be created from the local weight.
        assertFalse(globals.getResult());
        JSONObject record = serverRecords("Globals", userId).getJSONObject(0);
        assertEquals(82.5, record.getJSONObject("data").getJSONObject("weight").getDouble("v"), 0.001);
        // the record is the user's own: no one else may read it
        assertFalse(record.getJSONObject("ACL").has("*"));
        // The ACL grants read to the user's own id.
        assertTrue(record.getJSONObject("ACL").getJSONObject(userId).getBoolean("read"));
    }

    @Test
    public void anInvalidSessionLogsInAgainWithTheSameAccount() throws Exception {
        GoogleSignInAccount account = googleAccount("sync-session");
        ParseAccountManager.logInWithGoogle(account).waitForCompletion();
        ParseUser user = ParseUser.getCurrentUser();
        String oldToken = user.getSessionToken();
        // With the master key the _Session class can be listed; deleting the row that matches the
        // current token makes the server reject that token.
        JSONArray sessions = rest("GET", "/classes/_Session", null).getJSONArray("results");
        for (int i = 0; i < sessions.length(); i++) {
            JSONObject session = sessions.getJSONObject(i);
            if (oldToken.equals(session.getString("sessionToken")))
                rest("DELETE", "/classes/_Session/" + session.getString("objectId"), null);
        }

        // The refresh is expected to recover by logging in again with the same account: the same
        // objectId, a new token, and Google still linked.
        Task<ParseUser> refreshed = ParseAccountManager.refreshCurrentUser();
        refreshed.waitForCompletion();
        // The message is the task's error, so a failure shows its cause.
        assertFalse(String.valueOf(refreshed.getError()), refreshed.isFaulted());
        assertEquals(user.getObjectId(), ParseUser.getCurrentUser().getObjectId());
        assertNotEquals(oldToken, ParseUser.getCurrentUser().getSessionToken());
        assertTrue(ParseAccountManager.isGoogleLinked());
    }
}
