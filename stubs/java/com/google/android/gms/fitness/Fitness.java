/*
 * Stand-in for Google Fit (play-services-fitness), which no registry here serves. It has only the
 * members that the app calls, and keeps every inserted session so that it can be read back.
 */
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Fitness {
    /**
     * Both arguments are ignored; real Fitness binds the client to the account.
     */
    public static SessionsClient getSessionsClient(Context context, GoogleSignInAccount account) {
        return new SessionsClient();
    }
}
