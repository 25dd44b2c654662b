/*
 * Wraps the Parse SDK for this app. initialize must run first: it records the app id, registers
 * the model subclasses and configures the server and local datastore. logInWithGoogle signs in
 * through the "google" auth provider and keeps the account in a static field, so that
 * refreshCurrentUser can sign in again after a session token expires. findAll and findAllWithLimit
 * fetch every matching row by chaining paged queries in Bolts tasks.
 */
package app.sports.model;

import android.content.Context;

import bolts.Task;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParseAccountManager {

    private static String appId;
    /**
     * Set only by logInWithGoogle, and stays null until then; refreshCurrentUser reads it to sign
     * in again.
     */
    private static GoogleSignInAccount googleAccount;

    public static Task<ParseUser> refreshCurrentUser() {
        if (!isGoogleLinked()) {
            // A current user that isn't linked to Google fails at once, without any network call.
            return Task.forError(new RuntimeException("User not logged id"));
        }
        return ParseUser.getCurrentUser().fetchInBackground()
            .continueWithTask(task -> {
                if (task.isFaulted()) {
                    ParseException e = (ParseException)task.getError();
                    // Only an invalid session token leads to sign-out and a new sign-in; every
                    // other error goes back to the caller as it is.
                    if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                        // Session expired
                        ParseUser.logOut();
                        // relog in if possible
                        if (googleAccount != null) {
                            // The new sign-in reuses the stored account's id and id_token; without
                            // a stored account the expired-session error is returned.
                            return logInWithGoogle(googleAccount);
                        }
                    }
                    return Task.forError(e);
                }
                return Task.forResult((ParseUser) task.getResult());
            });
    }

    public static <T extends ParseObject>Task<List<T>> findAll(ParseQuery<T> query) {
        return findAllWithLimit(query, 1000);
    }

    public static <T extends ParseObject>Task<List<T>> findAllWithLimit(ParseQuery<T> query, final int limit) {
        // Both the limit and the skip are set on the caller's query object, so it comes back
        // changed.
        query.setLimit(limit);
        return findPaged(query, 0, limit, new ArrayList<>());
    }

    public static String getAppId() {
        return appId;
    }

    /**
     * Builds the auth data for the "google" provider from the account's id and id_token.
     */
    private static Map<String, String> buildGoogleCredentials(GoogleSignInAccount account) {
        Map<String, String> credentials = new HashMap<>();
        credentials.put("id", account.getId());
        credentials.put("id_token", account.getIdToken());
        return credentials;
    }

    /**
     * Pages recursively into one shared results list. With limit 1000 and 2500 rows it fetches at
     * skips 0, 1000 and 2000, then stops at the 500-row page with 2500 results. With exactly 2000
     * rows a third fetch at skip 2000 returns nothing and ends the loop.
     */
    private static <T extends ParseObject>Task<List<T>> findPaged(ParseQuery<T> query, int skip, int limit, List<T> results) {
        query.setSkip(skip);
        return query.findInBackground()
            .onSuccessTask(task -> {
                List<T> pageResults = task.getResult();
                results.addAll(pageResults);
                if (pageResults.size() == limit) {
                    return findPaged(query, skip + limit, limit, results);
                } else {
                    return Task.forResult(results);
                }
            });
    }

    public static void initialize(Context context, String appId) {
        // Stored before Parse is set up; getAppId returns null until initialize has run.
        ParseAccountManager.appId = appId;

        Parse.enableLocalDatastore(context);
        // The subclasses are registered before Parse.initialize, so that objects of these classes
        // come back as the typed models.
        ParseObject.registerSubclass(Workout2.class);
        ParseObject.registerSubclass(Sv2.class);
        ParseObject.registerSubclass(Prefs.class);
        ParseObject.registerSubclass(Globals.class);
        Parse.Configuration.Builder builder = new Parse.Configuration.Builder(context);
        // The settings parse.applicationId and parse.server point runs and tests at another server.
        builder.applicationId(System.getProperty("parse.applicationId", "YOUR_PARSE_APP_ID"));
        builder.server(System.getProperty("parse.server", "https://api.example:1337/parse"));
        builder.enableLocalDataStore();
        Parse.initialize(builder.build());
        // With automatic users on, a current user exists before any sign-in, which isGoogleLinked
        // then reports as not linked.
        ParseUser.enableAutomaticUser();

        // An ACL with no entries grants no public access; the true argument adds read and write
        // access for the current user to each new object.
        ParseACL defaultACL = new ParseACL();
        ParseACL.setDefaultACL(defaultACL, true);
    }

    public static boolean isGoogleLinked() {
        // Any exception while reading the current user counts as not linked, after its stack trace
        // is printed.
        try {
            ParseUser user = ParseUser.getCurrentUser();
            if (user == null ) {
                return false;
            } else {
                return user.isLinked("google");
            }
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static Task<ParseUser> logInWithGoogle(GoogleSignInAccount account) {
        // The account is stored before the check, so even an already-linked user can later be
        // signed in again by refreshCurrentUser.
        googleAccount = account;
        if (isGoogleLinked()) {
            return Task.forResult(ParseUser.getCurrentUser());
        } else {
            return ParseUser.logInWithInBackground("google", buildGoogleCredentials(googleAccount));
        }
    }

}
