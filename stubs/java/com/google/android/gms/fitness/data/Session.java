/*
 * Stand-in for Google Fit (play-services-fitness), which no registry here serves. It has only the
 * members that the app calls, and keeps every inserted session so that it can be read back.
 */
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public class Session {
    private String name;
    private String identifier;
    private String activity;
    private long startTime;
    private long endTime;

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endTime, TimeUnit.MILLISECONDS);
    }

    public static class Builder {
        private final Session session = new Session();

        public Builder setName(String name) {
            session.name = name;
            return this;
        }

        public Builder setIdentifier(String identifier) {
            session.identifier = identifier;
            return this;
        }

        public Builder setActivity(String activity) {
            session.activity = activity;
            return this;
        }

        public Builder setStartTime(long time, TimeUnit unit) {
            session.startTime = unit.toMillis(time);
            return this;
        }

        public Builder setEndTime(long time, TimeUnit unit) {
            session.endTime = unit.toMillis(time);
            return this;
        }

        /**
         * Nothing is checked here; the real builder demands a start time and an end time after it.
         */
        public Session build() {
            return session;
        }
    }
}
