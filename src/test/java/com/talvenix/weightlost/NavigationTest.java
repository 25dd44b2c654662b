/*
 * Tests navigation in the main activity: the fragment back stack and the Up arrow, the local
 * broadcasts that replace the current fragment, the intents that start the settings and activation
 * screens, the list divider decoration, and the auth proxy API wiring. Each test builds an
 * AppDriver, triggers navigation through Navigator, SettingsNavigator or a broadcast, and then
 * lets the main looper run with AppDriver.idle or app.follow. Only after that does it check the
 * current fragment, the back-stack depth or the started intents. Up visibility is read from the
 * action bar's display options, so it is checked as an effect of the stack depth rather than set
 * by the test.
 */
package com.talvenix.weightlost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.auth.zzbe;
import com.talvenix.sportsprofile.fragments.settings.SettingsUserFragment;
import com.talvenix.sportsprofile.fragments.settings.TranslateFragment;
import com.talvenix.sportsprofile.ui.DividerDecoration;
import com.talvenix.sportsprofile.utils.SettingsNavigator;
import com.talvenix.weightlost.activities.ActivationActivity;
import com.talvenix.weightlost.activities.SettingsActivity;
import com.talvenix.weightlost.fragments.MainFragment;
import com.talvenix.weightlost.fragments.StatisticsDetailsFragment;
import com.talvenix.weightlost.fragments.WorkoutMasterFragment;
import com.talvenix.weightlost.helpers.Navigator;

import app.auth.proxy.AuthProxyApi;

import org.junit.Test;

public class NavigationTest extends AppTest {
    /**
     * True when the DISPLAY_HOME_AS_UP bit is set; the mask keeps that one flag apart from the
     * other display options such as the title.
     */
    private static boolean upShown(AppDriver app) {
        ActionBar actionBar = app.activity().getSupportActionBar();
        return (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    /**
     * A null fragment or params leaves that extra out entirely, which lets a test check how the
     * receiver copes with missing extras. The idle call lets the receiver's fragment transaction
     * run before the caller asserts anything.
     */
    private static void broadcast(String action, String fragment, Bundle params) {
        Intent intent = new Intent(action);
        if (fragment != null) intent.putExtra("fragment", fragment);
        if (params != null) intent.putExtra("params", params);
        LocalBroadcastManager.getInstance(Program.getContext()).sendBroadcast(intent);
        AppDriver.idle();
    }

    @Test
    public void skipStackEntriesArePoppedTogetherAndUpFollowsTheStack() {
        AppDriver app = new AppDriver();
        // The freshly started screen has no back stack, so it shows no Up arrow.
        assertFalse(upShown(app));
        Navigator.openGoalEditor("cardio");
        app.follow();
        assertTrue(upShown(app));
        Navigator.openGoalDetails("cardio");
        app.follow();
        WorkoutDay day = new WorkoutDay();
        day.planId = "cardio";
        Navigator.openStatisticEditor("cardio", day, false);
        app.follow();
        // The goal editor, goal details and statistic editor each pushed one entry.
        assertEquals(3, app.activity().getSupportFragmentManager().getBackStackEntryCount());

        // back from the result skips the finished workout
        app.activity().onBackPressed();
        AppDriver.idle();
        // A single back press left three entries behind and landed two screens back on
        // WorkoutMasterFragment, so the goal details entry was popped together with the result.
        assertTrue(app.current() instanceof WorkoutMasterFragment);
        // Up acts as back
        shadowOf(app.activity()).clickMenuItem(android.R.id.home);
        AppDriver.idle();
        // The stack is now empty: MainFragment is shown again and the arrow is gone.
        assertTrue(app.current() instanceof MainFragment);
        assertFalse(upShown(app));
    }

    @Test
    public void clearStackMakesTheFragmentTheRootAndMissingExtrasShowNothing() {
        AppDriver app = new AppDriver();
        Bundle params = new Bundle();
        params.putString("id", "fat_burning");
        // The action string must match the one the receiver listens for; the "id" param names the
        // plan to show.
        broadcast("com.talvenix.sportsprofile.fragment", WorkoutMasterFragment.class.getName(), params);
        assertTrue(app.current() instanceof WorkoutMasterFragment);

        // One broadcast names a class but carries no params, and the other names no class at all.
        broadcast("com.talvenix.sportsprofile.fragment", StatisticsDetailsFragment.class.getName(), null);
        broadcast("com.talvenix.sportsprofile.fragment", "", new Bundle());
        // Neither broadcast replaced the fragment shown before them.
        assertTrue(app.current() instanceof WorkoutMasterFragment);

        // Passing true clears the stack, so MainFragment becomes the root with zero entries and no
        // Up arrow.
        Navigator.openMain(true);
        app.follow();
        assertTrue(app.current() instanceof MainFragment);
        assertEquals(0, app.activity().getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(upShown(app));
    }

    @Test
    public void settingsFragmentBroadcastOpensTheSettingsScreenAtThatPageOnce() {
        AppDriver app = new AppDriver();
        // getNextStartedActivity consumes the recorded intent, so the null check below proves the
        // broadcast started the screen exactly once.
        SettingsNavigator.openFragment(SettingsUserFragment.class);
        AppDriver.idle();
        Intent settings = shadowOf(app.activity()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(SettingsUserFragment.class.getName(), settings.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));
        assertNull(shadowOf(app.activity()).getNextStartedActivity());

        // The main settings entry opens on the TranslateFragment page.
        SettingsNavigator.openMainSettings();
        AppDriver.idle();
        assertEquals(TranslateFragment.class.getName(),
                shadowOf(app.activity()).getNextStartedActivity().getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));

        // No idle runs before the check, so the activation activity is started within the call
        // itself.
        Navigator.openActivation();
        assertEquals(ActivationActivity.class.getName(), shadowOf(app.activity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dividersAreDrawnBetweenRowsOnly() {
        AppDriver app = new AppDriver();
        // The list holds three rows 50 px high in a 300x500 box; measure and layout place them at
        // y 0, 50 and 100.
        RecyclerView list = new RecyclerView(app.activity());
        list.setLayoutManager(new LinearLayoutManager(app.activity()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 500);
        final int[] lines = {0};
        // Counts each drawLine call and requires it to start at the bottom of the first or second
        // row (y 50 or 100). Two lines for three rows means no divider is drawn after the last
        // row.
        Canvas canvas = new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lines[0]++;
                assertTrue(startY == 50 || startY == 100);
            }
        };
        new DividerDecoration(app.activity()).onDraw(canvas, list, new RecyclerView.State());
        assertEquals(2, lines[0]);
    }

    @Test
    public void authProxyApiBuildsTheLibrarysProxyClient() {
        GoogleApiClient client = new GoogleApiClient.Builder(Program.getContext()).addApi(AuthProxyApi.proxyApi).build();
        assertTrue(client.hasApi(AuthProxyApi.proxyApi));
        // The client stored under the key from zab() is of the library's zzbe type.
        assertTrue(client.getClient((com.google.android.gms.common.api.Api.AnyClientKey) AuthProxyApi.proxyApi.zab()) instanceof zzbe);
        client.connect();
        AppDriver.idle();
        // connect() leaves the client disconnected, and the call below depends on that.
        assertFalse(client.isConnected());
        // the library's ProxyApi finds its client: the call fails only for want of Play services
        try {
            // It must throw IllegalStateException saying "not connected"; reaching fail() would
            // mean the call went through without a connection.
            AuthProxyApi.proxy.getSpatulaHeader(client);
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("not connected"));
        }
    }
}
