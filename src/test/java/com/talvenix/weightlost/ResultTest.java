/*
 * Tests the workout result screen opened through Navigator.openStatisticEditor. It checks the
 * figures shown, sharing a JPEG picture with text, a single Google Fit session insert depending on
 * the account's scopes, the promo banner that offers an uninstalled sibling app, and
 * closeOnFinish. setUp builds a fixed WorkoutDay and clears the recorded Fit sessions, so every
 * count starts from zero. signIn, googleAccount and install prepare the account and installed
 * packages before the screen opens, because the screen reads them as it starts.
 */
package com.talvenix.weightlost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.SessionsClient;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.talvenix.weightlost.fragments.WorkoutResultFragment;
import com.talvenix.weightlost.helpers.Navigator;

import app.promo.PromoBanner;
import app.sports.core.RandomHelper;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Native graphics gives the shared picture real bitmap drawing, so the stream holds an actual
 * encoded image.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultTest extends AppTest {
    /**
     * An account must hold this scope for the session to be inserted without asking.
     */
    private static final Scope FIT_WRITE = new Scope("https://www.googleapis.com/auth/fitness.activity.write");
    private static final String[] SIBLINGS = {"com.talvenix.abdominal", "com.talvenix.dumbbells", "com.talvenix.running",
            "com.talvenix.tabatatraining", "com.talvenix.sportsman", "com.talvenix.barbell", "com.talvenix.bodybuilding"};

    private WorkoutDay day;

    @Before
    public void setUp() throws Exception {
        day = new WorkoutDay();
        // The fixed date makes the session identifier predictable: planId, a dash, then this value
        // in milliseconds.
        day.date = 1700000000000L;
        day.planId = "cardio";
        day.day = 3;
        // 125 s shows as 02:05 and puts the session end 125000 ms after the date.
        day.duration = 125;
        day.calories = 42;
        day.exercises = new JSONArray("[{\"id\":\"squats\",\"time\":40},{\"id\":\"burpees\",\"reps\":10}]");
        SessionsClient.getInsertedSessions().clear();
    }

    /**
     * closeOnFinish decides whether back from the result finishes the activity instead of popping
     * the stack.
     */
    private AppDriver openResult(boolean closeOnFinish) {
        AppDriver app = new AppDriver();
        Navigator.openStatisticEditor("cardio", day, closeOnFinish);
        app.follow();
        return app;
    }

    @Test
    public void showsTheDayAndSharesAPictureWithTheText() throws Exception {
        AppDriver app = openResult(false);
        assertEquals("Cardio\nDay 3", app.text(R.id.title));
        // The count comes from the two entries in the exercises array.
        assertEquals("2 exercises", app.text(R.id.desc));
        assertEquals("42 kcal", app.text(R.id.calories));
        assertEquals("02:05", app.text(R.id.duration));
        // the header starts below the action bar that overlays the screen
        View bar = app.activity().findViewById(R.id.toolbar);
        int[] barAt = new int[2], titleAt = new int[2];
        bar.getLocationInWindow(barAt);
        app.activity().findViewById(R.id.title).getLocationInWindow(titleAt);
        // The title's top must be at or below the toolbar's bottom edge, and the toolbar must have
        // a real height.
        assertTrue(bar.getHeight() > 0 && titleAt[1] >= barAt[1] + bar.getHeight());

        app.activity().findViewById(R.id.shareButton).performClick();
        // The share button opens a chooser wrapping a send intent that carries both text and a
        // picture URI from the app's file provider.
        Intent chooser = shadowOf(app.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("My workout in Weight Loss", share.getStringExtra(Intent.EXTRA_TEXT));
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.talvenix.weightlost.file.provider", picture.getAuthority());
        // The first two bytes, FF D8, are the JPEG start-of-image marker.
        try (InputStream in = Program.getContext().getContentResolver().openInputStream(picture)) {
            byte[] head = new byte[2];
            assertEquals(2, in.read(head));
            assertEquals((byte) 0xFF, head[0]); // a JPEG
            assertEquals((byte) 0xD8, head[1]);
        }

        // The share menu item leads to the same chooser.
        shadowOf(app.activity()).clickMenuItem(R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app.activity()).getNextStartedActivity().getAction());
    }

    @Test
    public void googleFitGetsTheSessionOnceWithAnAccountThatMayWrite() {
        signIn(googleAccount("fit-user", FIT_WRITE));
        AppDriver app = openResult(false);
        // With a write-scoped account, opening the result inserts exactly one session straight
        // away.
        assertEquals(1, SessionsClient.getInsertedSessions().size());
        SessionInsertRequest request = SessionsClient.getInsertedSessions().get(0);
        Session session = request.getSession();
        assertEquals("Cardio", session.getName());
        assertEquals("cardio-1700000000000", session.getIdentifier());
        assertEquals(day.date + 125000, session.getEndTime(TimeUnit.MILLISECONDS));
        // Calories travel as the first data point of the first data set.
        DataPoint calories = request.getDataSets().get(0).getDataPoints().get(0);
        assertEquals(42f, calories.getValue(Field.FIELD_CALORIES).asFloat(), 0.001);

        CheckBox sync = app.activity().findViewById(R.id.syncToGoogleFit);
        // Unchecking and checking the box again must not insert a second session.
        sync.setChecked(false);
        sync.setChecked(true);
        assertEquals(1, SessionsClient.getInsertedSessions().size());
        // nor again when the screen is recreated
        app.controller.recreate();
        AppDriver.idle();
        assertEquals(1, SessionsClient.getInsertedSessions().size());
    }

    @Test
    public void withoutAnAccountTheBoxUnchecksAndSyncTurnsOff() {
        AppDriver app = openResult(false);
        // With no signed-in account, the box unchecks and the stored sync preference turns off.
        assertFalse(((CheckBox) app.activity().findViewById(R.id.syncToGoogleFit)).isChecked());
        assertFalse(RandomHelper.isGoogleFitSyncEnabled());
        assertTrue(SessionsClient.getInsertedSessions().isEmpty());
    }

    @Test
    public void withoutThePermissionItIsAskedForAndTheAnswerIsHonoured() {
        signIn(googleAccount("fit-ask"));
        AppDriver app = openResult(false);
        // An account without the write scope makes the screen start an activity for result to ask
        // for it; nothing is inserted yet.
        ShadowActivity.IntentForResult request = shadowOf(app.activity()).getNextStartedActivityForResult();
        assertNotNull(request);
        assertTrue(SessionsClient.getInsertedSessions().isEmpty());
        // the user grants it: the sign-in service keeps the account with the new scope
        signIn(googleAccount("fit-ask", FIT_WRITE));
        // The OK result is delivered against the original request intent; only then is the session
        // inserted.
        shadowOf(app.activity()).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        AppDriver.idle();
        assertEquals(1, SessionsClient.getInsertedSessions().size());

        // A fresh screen with a different account: cancelling the request unchecks the box and
        // turns sync off.
        signIn(googleAccount("fit-deny"));
        AppDriver denied = openResult(false);
        request = shadowOf(denied.activity()).getNextStartedActivityForResult();
        shadowOf(denied.activity()).receiveResult(request.intent, Activity.RESULT_CANCELED, new Intent());
        AppDriver.idle();
        assertFalse(((CheckBox) denied.activity().findViewById(R.id.syncToGoogleFit)).isChecked());
        assertFalse(RandomHelper.isGoogleFitSyncEnabled());
    }

    @Test
    public void promoBannerShowsOneSiblingThatIsNotInstalled() {
        // Six of the seven siblings are installed, leaving only the barbell app to offer.
        install("com.talvenix.abdominal", "com.talvenix.dumbbells", "com.talvenix.running",
                "com.talvenix.tabatatraining", "com.talvenix.sportsman", "com.talvenix.bodybuilding");
        AppDriver app = openResult(false);
        View banner = app.activity().findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Barbell", ((TextView) banner.findViewById(R.id.title)).getText().toString());
        banner.performClick();
        // Clicking the banner opens the store details page for the offered package.
        assertTrue(shadowOf(app.activity()).getNextStartedActivity().getDataString().startsWith("market://details?id=com.talvenix.barbell"));

        // Once every sibling is installed, the banner is hidden.
        install("com.talvenix.barbell");
        AppDriver none = openResult(false);
        assertEquals(View.GONE, none.activity().findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void promoChoiceSkipsOwnAndInstalledAppsAndTakesTheSeedModuloWhatIsLeft() throws Exception {
        // pickPromoPackage is private and static, so it is reached by reflection and invoked with
        // a null receiver.
        Method pick = PromoBanner.class.getDeclaredMethod("pickPromoPackage", Context.class, int.class);
        pick.setAccessible(true);
        Context context = Program.getContext();
        // 7 siblings are left besides this app: 12 % 7 = 5
        assertEquals("com.talvenix.barbell", pick.invoke(null, context, 12));
        install("com.talvenix.running");
        // 6 left: 12 % 6 = 0
        assertEquals("com.talvenix.abdominal", pick.invoke(null, context, 12));
        // With running installed the list reads abdominal, dumbbells, tabatatraining, sportsman,
        // barbell, bodybuilding; 11 % 6 = 5 picks the last.
        assertEquals("com.talvenix.bodybuilding", pick.invoke(null, context, 11));
    }

    @Test
    public void closeOnFinishMakesBackCloseTheActivity() {
        // With closeOnFinish, back from the result finishes the activity instead of returning to
        // an earlier fragment.
        AppDriver app = openResult(true);
        assertTrue(app.current() instanceof WorkoutResultFragment);
        app.activity().onBackPressed();
        assertTrue(app.activity().isFinishing());
    }
}
