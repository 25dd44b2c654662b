/*
 * Stand-in for Google Fit (play-services-fitness), which no registry here serves. It has only the
 * members that the app calls, and keeps every inserted session so that it can be read back.
 */
package com.google.android.gms.fitness.data;

public class Value {
    private float value;

    /**
     * No format check, unlike the real Value.
     */
    public void setFloat(float value) {
        this.value = value;
    }

    public float asFloat() {
        return value;
    }
}
