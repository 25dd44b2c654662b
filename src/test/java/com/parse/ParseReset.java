/*
 * Exposes Parse.destroy to the tests; AppTest calls it after each test.
 */
package com.parse;

/** Parse keeps its set-up in static state; each test's new Program sets it up again. */
public final class ParseReset {
    public static void destroy() {
        Parse.destroy();
    }
}
