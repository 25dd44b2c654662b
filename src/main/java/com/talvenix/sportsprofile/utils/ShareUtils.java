/*
 * Shares a snapshot of a view. share() finds the hosting Activity by unwrapping the view's
 * context, then shareView renders the view's drawing cache and writes it as a JPEG into a cache
 * folder. It then opens the system chooser with a send intent whose stream URI comes from
 * FileProvider. Any failure along the way is printed and the share silently does not happen.
 */
package com.talvenix.sportsprofile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

import com.talvenix.weightlost.R;

public class ShareUtils {

    /**
     * Walks the ContextWrapper chain, for example a theme wrapper around an Activity, and returns
     * null if no Activity is found.
     */
    public static Activity findActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void shareView(Activity activity, View view, String text) {
        try {
            view.setDrawingCacheEnabled(true);
            Bitmap bitmap = view.getDrawingCache();
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
            view.setDrawingCacheEnabled(false);
            // save it
            File saveFolder = activity.getExternalCacheDir();
            // getExternalCacheDir returns null when external storage is unavailable, so the
            // internal cache is used instead.
            if (saveFolder == null) {
                saveFolder = activity.getCacheDir();
            }
            // The millisecond timestamp gives each share its own file name.
            File saveFile = new File(saveFolder, "share_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream ostream = new FileOutputStream(saveFile);
            // JPEG at quality 80.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, ostream);
            ostream.flush();
            ostream.close();

            // share it
            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity);
            if (!TextUtils.isEmpty(text)) {
                builder.setText(text);
            }
            builder.setType("image/jpg");
            // The authority is the package name plus ".file.provider" and must match a
            // FileProvider declared with that authority, or getUriForFile throws and the share is
            // dropped.
            builder.setStream(FileProvider.getUriForFile(activity, activity.getPackageName() + ".file.provider", saveFile));
            Intent intent = builder.getIntent();
            activity.startActivity(Intent.createChooser(intent, activity.getResources().getText(R.string.share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void share(View view, String subject) {
        try {
            Activity activity = ShareUtils.findActivity(view);
            if (activity == null) {
                return;
            }

            // The subject is passed as the share text and is left out when empty.
            shareView(activity, view, subject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
