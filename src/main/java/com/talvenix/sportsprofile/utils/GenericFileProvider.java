package com.talvenix.sportsprofile.utils;

/**
 * Declares no members of its own; all behavior comes from the base class.
 */
public class GenericFileProvider extends androidx.core.content.FileProvider { }
