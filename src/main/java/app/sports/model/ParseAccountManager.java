package app.sports.model;

import android.content.Context;

import c.h;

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
    private static GoogleSignInAccount googleAccount;

    public static h<ParseUser> refreshCurrentUser() {
        if (!isGoogleLinked()) {
            return h.r(new RuntimeException("User not logged id"));
        }
        return ParseUser.getCurrentUser().fetchInBackground()
            .o(task -> {
                if (task.y()) {
                    ParseException e = (ParseException)task.t();
                    if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                        // Session expired
                        ParseUser.logOut();
                        // relog in if possible
                        if (googleAccount != null) {
                            return logInWithGoogle(googleAccount);
                        }
                    }
                    return h.r(e);
                }
                return h.s((ParseUser) task.u());
            });
    }

    public static <T extends ParseObject>h<List<T>> findAll(ParseQuery<T> query) {
        return findAllWithLimit(query, 1000);
    }

    public static <T extends ParseObject>h<List<T>> findAllWithLimit(ParseQuery<T> query, final int limit) {
        query.setLimit(limit);
        return findPaged(query, 0, limit, new ArrayList<>());
    }

    public static String getAppId() {
        return appId;
    }

    private static Map<String, String> buildGoogleCredentials(GoogleSignInAccount account) {
        Map<String, String> credentials = new HashMap<>();
        credentials.put("id", account.j());
        credentials.put("id_token", account.k());
        return credentials;
    }

    private static <T extends ParseObject>h<List<T>> findPaged(ParseQuery<T> query, int skip, int limit, List<T> results) {
        query.setSkip(skip);
        return query.findInBackground()
            .D(task -> {
                List<T> pageResults = task.u();
                results.addAll(pageResults);
                if (pageResults.size() == limit) {
                    return findPaged(query, skip + limit, limit, results);
                } else {
                    return h.s(results);
                }
            });
    }

    public static void initialize(Context context, String appId) {
        ParseAccountManager.appId = appId;

        Parse.enableLocalDatastore(context);
        ParseObject.registerSubclass(Workout2.class);
        ParseObject.registerSubclass(Sv2.class);
        ParseObject.registerSubclass(Prefs.class);
        ParseObject.registerSubclass(Globals.class);
        Parse.Configuration.Builder builder = new Parse.Configuration.Builder(context);
        builder.applicationId("YOUR_PARSE_APP_ID");
        builder.server("https://api.example:1337/parse");
        builder.enableLocalDataStore();
        Parse.initialize(builder.build());
        ParseUser.enableAutomaticUser();

        ParseACL defaultACL = new ParseACL();
        defaultACL.setPublicReadAccess(true);
        ParseACL.setDefaultACL(defaultACL, true);
    }

    public static boolean isGoogleLinked() {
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

    public static h<ParseUser> logInWithGoogle(GoogleSignInAccount account) {
        googleAccount = account;
        if (isGoogleLinked()) {
            return h.s(ParseUser.getCurrentUser());
        } else {
            return ParseUser.logInWithInBackground("google", buildGoogleCredentials(googleAccount));
        }
    }

}
