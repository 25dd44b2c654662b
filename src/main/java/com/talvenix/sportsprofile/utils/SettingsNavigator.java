/*
 * Asks for a settings screen by sending an in-process broadcast with the action
 * "com.talvenix.sportsprofile.settingsFragment" and the target fragment's class name in the
 * "fragment" extra. Only receivers registered with the same LocalBroadcastManager get it.
 */
package com.talvenix.sportsprofile.utils;

import android.content.Intent;
import android.preference.PreferenceFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talvenix.sportsprofile.fragments.settings.TranslateFragment;

import app.sports.core.RandomHelper;

public class SettingsNavigator {
    public static void openFragment(Class<? extends PreferenceFragment> fragmentClass) {
        Intent intent = new Intent("com.talvenix.sportsprofile.settingsFragment");
        intent.putExtra("fragment", fragmentClass.getName());
        LocalBroadcastManager
                .getInstance(RandomHelper.getContext())
                .sendBroadcast(intent);
    }

    public static void openMainSettings() {
        Intent intent = new Intent("com.talvenix.sportsprofile.settingsFragment");
        // Always names TranslateFragment as the screen to open.
        intent.putExtra("fragment", TranslateFragment.class.getName());
        LocalBroadcastManager
                .getInstance(RandomHelper.getContext())
                .sendBroadcast(intent);
    }
}
