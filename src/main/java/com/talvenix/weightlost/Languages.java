/*
 * A fixed array of two language codes, "en" first.
 */
package com.talvenix.weightlost;

/**
 * Language codes the app ships strings for; each values folder has its own "lang" string.
 */
public class Languages {
    public static final String[] supported = {"en", "ru"};
}
