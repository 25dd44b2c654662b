/*
 * Stand-in for Google Fit (play-services-fitness), which no registry here serves. It has only the
 * members that the app calls, and keeps every inserted session so that it can be read back.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class SessionsClient {
    private static final List<SessionInsertRequest> inserted = new ArrayList<>();
    private final GoogleSignInAccount account;

    SessionsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Void> insertSession(SessionInsertRequest request) {
        if (account == null)
            return Tasks.forException(new IllegalStateException("No account"));
        inserted.add(request);
        return Tasks.forResult(null);
    }

    /** The sessions inserted so far, oldest first. */
    public static List<SessionInsertRequest> getInsertedSessions() {
        return inserted;
    }
}
