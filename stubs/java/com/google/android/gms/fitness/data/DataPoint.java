/*
 * Stand-in for Google Fit (play-services-fitness), which no registry here serves. It has only the
 * members that the app calls, and keeps every inserted session so that it can be read back.
 */
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DataPoint {
    private final DataSource dataSource;
    private final Map<Field, Value> values = new HashMap<>();
    private long timestamp;
    private long startTime;
    private long endTime;

    private DataPoint(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public static DataPoint create(DataSource dataSource) {
        return new DataPoint(dataSource);
    }

    /**
     * Any field gets a holder, made on first use; the real DataPoint rejects a field outside its
     * data type.
     */
    public Value getValue(Field field) {
        Value value = values.get(field);
        if (value == null) {
            value = new Value();
            values.put(field, value);
        }
        return value;
    }

    public DataPoint setTimestamp(long time, TimeUnit unit) {
        timestamp = unit.toMillis(time);
        return this;
    }

    public DataPoint setTimeInterval(long start, long end, TimeUnit unit) {
        startTime = unit.toMillis(start);
        endTime = unit.toMillis(end);
        return this;
    }
}
