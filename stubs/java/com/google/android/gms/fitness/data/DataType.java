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

    /** The OAuth scope for reading (0) or writing (1) this type. */
    public String getScope(int access) {
        return scope + (access == 1 ? ".write" : ".read");
    }
}
