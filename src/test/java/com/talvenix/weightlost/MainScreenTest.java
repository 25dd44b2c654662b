/*
 * Drives the main screen through AppDriver. The tests check that the chosen tab survives a second
 * launch and how the apps tab marks rows and opens store pages. They also check that the rate row
 * goes away and that the menu opens settings.
 */
package com.talvenix.weightlost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvenix.weightlost.activities.SettingsActivity;

import app.adapter.AppsAdapter;

import org.junit.Test;

public class MainScreenTest extends AppTest {
    @Test
    public void theTabLastChosenComesBackAfterARestart() {
        AppDriver app = new AppDriver();
        // performClick goes through onClick to selectTab, which saves the index in AppSettings.
        app.activity().findViewById(R.id.tab_statistics).performClick();
        assertEquals(View.VISIBLE, app.activity().findViewById(R.id.statistics).getVisibility());
        assertEquals(View.GONE, app.activity().findViewById(R.id.plans).getVisibility());

        // A second activity in the same test reads the saved index in onCreateView; the first one
        // stays open until tearDown.
        AppDriver restarted = new AppDriver();
        assertTrue(restarted.activity().findViewById(R.id.tab_statistics).isSelected());
        assertEquals(View.VISIBLE, restarted.activity().findViewById(R.id.statistics).getVisibility());
        assertEquals(View.GONE, restarted.activity().findViewById(R.id.plans).getVisibility());
    }

    @Test
    public void otherAppsTabMarksTheOnesNotInstalledAndOpensTheirStorePage() {
        // Installed before the launch, so the apps list is bound with only this package present.
        install("com.talvenix.running");
        AppDriver app = new AppDriver();
        app.activity().findViewById(R.id.tab_apps).performClick();
        RecyclerView apps = app.activity().findViewById(R.id.apps);
        assertEquals(AppsAdapter.packages.length, apps.getAdapter().getItemCount());

        // The row helper lays the list out again, so rows can be read after the tap.
        AppDriver.tapRow(apps, 0);
        View abdominal = AppDriver.row(apps, 0);
        assertEquals("Abs workout", ((TextView) abdominal.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, abdominal.findViewById(R.id.ad_label).getVisibility());
        View runningRow = AppDriver.row(apps, 2);
        assertEquals("Running", ((TextView) runningRow.findViewById(R.id.title)).getText().toString());
        // Only the installed app's row hides its label, while the abdominal row shows it.
        assertEquals(View.INVISIBLE, runningRow.findViewById(R.id.ad_label).getVisibility());

        // This is the tap's intent: abdominal is not installed, so openApp falls back to the
        // market URI, with "apps" as the campaign in its referrer.
        Intent store = shadowOf(app.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://details?id=com.talvenix.abdominal&referrer="));
        assertTrue(store.getDataString().contains("apps"));
    }

    @Test
    public void rateRowGoesAwayOnceLikedAndMenuOpensSettings() {
        AppDriver app = new AppDriver();
        RecyclerView plans = app.activity().findViewById(R.id.plans);
        // Two plans plus the rate row.
        assertEquals(3, plans.getAdapter().getItemCount());
        // Index 2 is past the plans, so the tap takes the rate-row branch.
        AppDriver.tapRow(plans, 2);
        assertTrue(AppSettings.isLiked());
        assertEquals(2, plans.getAdapter().getItemCount());
        Intent store = shadowOf(app.activity()).getNextStartedActivity();
        // The rate row passes this app's own package, so the intent is for the store page.
        assertTrue(store.getDataString().startsWith("market://details?id=com.talvenix.weightlost"));

        // The click goes through onOptionsItemSelected to Navigator.openSettings.
        shadowOf(app.activity()).clickMenuItem(R.id.settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(app.activity()).getNextStartedActivity().getComponent().getClassName());
    }
}
