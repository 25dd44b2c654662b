/*
 * Stand-in for Google Fit (play-services-fitness), which no registry here serves. It has only the
 * members that the app calls, and keeps every inserted session so that it can be read back.
 */
package com.google.android.gms.fitness.data;

public class DataType {
    public static final DataType TYPE_CALORIES_EXPENDED =
            new DataType("com.google.calories.expended", "https://www.googleapis.com/auth/fitness.activity");

    private final String name;
    private final String scope;

    private DataType(String name, String scope) {
        this.name = name;
        this.scope = scope;
    }

    public String getName() {
        return name;
    }

    public String getReadScope() {
        return scope + ".read";
    }

    public String getWriteScope() {
        return scope + ".write";
    }
}
