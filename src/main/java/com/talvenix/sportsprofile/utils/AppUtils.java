/*
 * Helps one app reach another. isInstalled asks the package manager whether a package exists.
 * openApp picks between the package's launch intent and a market URI whose referrer carries this
 * app's package and the campaign.
 */
package com.talvenix.sportsprofile.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AppUtils {
    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 is enough because only whether the lookup throws matters;
            // NameNotFoundException becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts another installed app; for an app that is not installed, or for this one, opens its
     * store page with the campaign in the referrer.
     */
    public static void openApp(Context context, String packageName, String campaign) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // This app's own package always goes to the store, which is how the rate row reaches
            // the store page.
            if (intent == null || packageName.equals(context.getPackageName())) {
                // The whole referrer is encoded as one value so that its = and & do not split the
                // market URI; for campaign "rate" it becomes utm_source%3D<this
                // package>%26utm_campaign%3Drate.
                String referrer = Uri.encode("utm_source=" + context.getPackageName() + "&utm_campaign=" + campaign);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName + "&referrer=" + referrer));
            }
            // Needed because the context passed in may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure, such as no activity to handle the market URI, is printed and swallowed,
            // and the caller gets no signal.
            e.printStackTrace();
        }
    }
}
