package com.talvenix.sportsprofile.utils;

import android.content.Intent;
import android.preference.PreferenceFragment;

import com.talvenix.sportsprofile.fragments.settings.TranslateFragment;

import shared.core.app.RandomHelper;

public class SettingsNavigator {
    public static void openFragment(Class<? extends PreferenceFragment> fragmentClass) {
        // The action string and the "fragment" extra holding the class name must match what the
        // receiving side reads.
        Intent intent = new Intent("com.talvenix.sportsprofile.settingsFragment");
        intent.putExtra("fragment", fragmentClass.getName());
        b.l.a.a_2
                .b(RandomHelper.getContext())
                .d(intent);
    }

    /**
     * Same as openFragment(TranslateFragment.class).
     */
    public static void openMainSettings() {
        Intent intent = new Intent("com.talvenix.sportsprofile.settingsFragment");
        intent.putExtra("fragment", TranslateFragment.class.getName());
        b.l.a.a_2
                .b(RandomHelper.getContext())
                .d(intent);
    }
}
