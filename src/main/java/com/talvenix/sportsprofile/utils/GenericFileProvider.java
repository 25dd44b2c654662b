/*
 * A FileProvider subclass that adds nothing to its parent's behaviour.
 */
package com.talvenix.sportsprofile.utils;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider { }
