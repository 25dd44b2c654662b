/*
 * Checks a cold start from the launcher through the first screen. The package's launcher intent is
 * resolved to an activity class and driven by AppDriver, and the test then checks the locale, the
 * fragment in the container, the plan list and the sign-in request that the launch fires. After
 * that sign-in is cancelled, the activity runs through a full lifecycle cycle to show the request
 * is not issued again. Last, the decor view is drawn into a bitmap, which needs the native
 * graphics mode set on the class, and the bitmap is written as a PNG.
 */
package com.talvenix.weightlost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.talvenix.sportsprofile.utils.LocaleUtils;
import com.talvenix.weightlost.activities.MainActivity;
import com.talvenix.weightlost.fragments.MainFragment;

import app.sports.model.ParseAccountManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start job, and the README's start command: it also saves a picture of the main screen to
 * target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {
    @Test
    public void launcherIntentOpensMainScreenWithPlans() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The application object must be the app's Program class, or app-wide setup done there has
        // not run.
        assertTrue(context instanceof Program);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The check compares classes, so a manifest that points the launcher at another activity
        // fails here.
        Class<?> activityClass = Class.forName(launch.getComponent().getClassName());
        assertEquals(MainActivity.class, activityClass);

        AppDriver app = new AppDriver(launch);
        MainActivity activity = app.activity();

        assertEquals("en", LocaleUtils.getLocale().getLanguage());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MainFragment);
        RecyclerView plans = activity.findViewById(R.id.plans);
        // two plans and the rate row
        assertEquals(3, plans.getAdapter().getItemCount());
        assertNotNull(app.signIn);
        // The sign-in is started for a result with this request code, and the cancel below is
        // delivered against that same intent.
        assertEquals(5570, app.signIn.requestCode);
        // a cancelled sign-in changes nothing, and it is not started again on the next start
        shadowOf(activity).receiveResult(app.signIn.intent, Activity.RESULT_CANCELED, null);
        // Going through pause, stop, start and resume, rather than only resume, covers any start
        // or resume logic that could launch sign-in again.
        app.controller.pause().stop().start().resume();
        // Null means nothing further was started for a result after the cancel.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(ParseAccountManager.isGoogleLinked());

        View decor = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view; a zero width or height would make
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist there.
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen: " + file.getAbsolutePath());
    }
}
