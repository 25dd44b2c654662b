/*
 * Stand-in for Google Fit (play-services-fitness), which no registry here serves. It has only the
 * members that the app calls, and keeps every inserted session so that it can be read back.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class SessionsClient {
    private static final List<SessionInsertRequest> inserted = new ArrayList<>();

    /**
     * Never reaches Google Fit: records the request and returns an already-succeeded task.
     */
    public Task<Void> insertSession(SessionInsertRequest request) {
        inserted.add(request);
        return Tasks.forResult(null);
    }

    /** The sessions inserted so far, oldest first. */
    public static List<SessionInsertRequest> getInsertedSessions() {
        return inserted;
    }
}
