/*
 * Stand-in for Google Fit (play-services-fitness), which no registry here serves. It has only the
 * members that the app calls, and keeps every inserted session so that it can be read back.
 */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.List;

public class SessionInsertRequest {
    private Session session;
    private final List<DataSet> dataSets = new ArrayList<>();

    public Session getSession() {
        return session;
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }

    public static class Builder {
        private final SessionInsertRequest request = new SessionInsertRequest();

        public Builder setSession(Session session) {
            request.session = session;
            return this;
        }

        public Builder addDataSet(DataSet dataSet) {
            request.dataSets.add(dataSet);
            return this;
        }

        /**
         * No checks here; the real build requires a session and data within its time span.
         */
        public SessionInsertRequest build() {
            return request;
        }
    }
}
