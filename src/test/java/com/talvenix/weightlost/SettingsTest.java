/*
 * Tests the preference-based SettingsActivity and its pages. It covers the header list and the
 * refusal of other fragments, the voice and theme reactions of the common page, when the
 * notification rows are enabled, the defaults given to reminder notifications, weekly schedule
 * alarms, the reminder itself, the height and weight dialogs with unit conversion, the language
 * list, and the privacy and translate pages. openPage starts the activity at one page. click and
 * press simulate a tap on a preference row and on a dialog button, each followed by an idle.
 * Preferences are written through RandomHelper or the default SharedPreferences, and the tests
 * check that open pages and the app react through their listeners.
 */
package com.talvenix.weightlost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talvenix.sportsprofile.fragments.settings.SettingsLanguagesFragment;
import com.talvenix.sportsprofile.fragments.settings.SettingsPrivacyFragment;
import com.talvenix.sportsprofile.fragments.settings.SettingsUserFragment;
import com.talvenix.sportsprofile.fragments.settings.TranslateFragment;
import com.talvenix.weightlost.activities.MainActivity;
import com.talvenix.weightlost.activities.SettingsActivity;
import com.talvenix.weightlost.fragments.settings.SettingsCommonFragment;
import com.talvenix.weightlost.fragments.settings.SettingsNotificationFragment;
import com.talvenix.weightlost.fragments.settings.SettingsScheduleFragment;

import app.sports.core.RandomHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

public class SettingsTest extends AppTest {
    /**
     * The activity opened last; later checks read started intents and fragments from it.
     */
    private SettingsActivity settings;

    /** Opens the settings screen at one page, as Navigator.openSettingsFragment does. */
    private <T extends Fragment> T openPage(Class<T> page) {
        // EXTRA_NO_HEADERS drops the header list so only the requested page is shown.
        Intent intent = new Intent(Program.getContext(), SettingsActivity.class);
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, page.getName());
        intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        AppDriver.idle();
        // These are framework fragments, so the activity's framework fragment manager is searched
        // rather than a support one.
        for (Fragment fragment : settings.getFragmentManager().getFragments())
            if (page.isInstance(fragment)) return page.cast(fragment);
        throw new AssertionError(page + " is not shown");
    }

    /**
     * The key is looked up to its Preference object, and the adapter position holding that same
     * object (identity comparison) is found. That position is passed to onItemClick, which is what
     * a tap on the list row does; the views and row id are not needed, so null and 0 are passed.
     */
    private static void click(PreferenceFragment page, String key) {
        PreferenceScreen screen = page.getPreferenceScreen();
        Preference preference = page.findPreference(key);
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++)
            if (screen.getRootAdapter().getItem(i) == preference)
                screen.onItemClick(null, null, i, 0);
        AppDriver.idle();
    }

    /**
     * The dialog is cast to the framework AlertDialog to reach its buttons; the idle lets the
     * click handlers finish before the caller checks.
     */
    private static void press(Dialog dialog, int button) {
        ((android.app.AlertDialog) dialog).getButton(button).performClick();
        AppDriver.idle();
    }

    @Test
    public void headersListEveryPageAndNoOtherFragmentMayBeShown() {
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        List<PreferenceActivity.Header> headers = new ArrayList<>();
        // Headers are built from pref_headers: seven pages, with the common page first and
        // translate last.
        settings.onBuildHeaders(headers);
        assertEquals(7, headers.size());
        assertEquals(SettingsCommonFragment.class.getName(), headers.get(0).fragment);
        assertEquals(TranslateFragment.class.getName(), headers.get(6).fragment);

        // Starting the screen with a fragment that is not among the headers must throw
        // IllegalArgumentException instead of showing it.
        Intent foreign = new Intent(Program.getContext(), SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, "com.talvenix.weightlost.fragments.MainFragment");
        try {
            Robolectric.buildActivity(SettingsActivity.class, foreign).setup();
            throw new AssertionError("a fragment outside pref_headers was shown");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void commonPageReopensTheAppOnAThemeChangeAndSwitchesTheVoice() {
        // Starting the main screen creates the text-to-speech engine captured on the next line.
        new AppDriver();
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        openPage(SettingsCommonFragment.class);
        // commit writes synchronously, so the preference listeners have reacted before the
        // assertion.
        PreferenceManager.getDefaultSharedPreferences(Program.getContext()).edit().putBoolean("pref_voice", false).commit();
        // Turning the voice off shuts down the existing engine; turning it back on creates a new
        // instance.
        assertTrue(shadowOf(first).isShutdown());
        PreferenceManager.getDefaultSharedPreferences(Program.getContext()).edit().putBoolean("pref_voice", true).commit();
        assertNotEquals(first, ShadowTextToSpeech.getLastTextToSpeechInstance());

        // A theme change restarts MainActivity with clear_stack set in its params and finishes the
        // settings screen.
        PreferenceManager.getDefaultSharedPreferences(Program.getContext()).edit().putString("pref_key_theme", "Night").commit();
        Intent main = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBundleExtra("params").getBoolean("clear_stack"));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void notificationRowsFollowTheMelodyAndRingtoneRules() {
        SettingsNotificationFragment page = openPage(SettingsNotificationFragment.class);
        // While the default ringtone is on, the custom ringtone row is disabled; turning the
        // default off enables it.
        assertTrue(page.findPreference("pref_ringtone_default").isEnabled());
        assertFalse(page.findPreference("pref_ringtone").isEnabled());
        RandomHelper.putBoolean("pref_ringtone_default", false);
        assertTrue(page.findPreference("pref_ringtone").isEnabled());
        RandomHelper.putBoolean("pref_notify_melody", false);
        // Turning the melody off disables both ringtone rows.
        assertFalse(page.findPreference("pref_ringtone").isEnabled());
        assertFalse(page.findPreference("pref_ringtone_default").isEnabled());

        // a closed page no longer follows the settings
        settings.getFragmentManager().beginTransaction().remove(page).commitNow();
        RandomHelper.putBoolean("pref_notify_melody", true);
        // Had the removed page still been listening, turning the melody back on would have enabled
        // this row.
        assertFalse(page.findPreference("pref_ringtone_default").isEnabled());
    }

    /** Keeps what the settings gave the notification. */
    private static class Recorder extends NotificationCompat.Builder {
        /**
         * -1 marks that setDefaults was never called, as distinct from 0, which means no defaults.
         */
        int defaults = -1;
        Uri sound;

        Recorder() {
            super(Program.getContext(), "c");
        }

        @Override
        public NotificationCompat.Builder setDefaults(int defaults) {
            this.defaults = defaults;
            return super.setDefaults(defaults);
        }

        @Override
        public NotificationCompat.Builder setSound(Uri sound) {
            this.sound = sound;
            return super.setSound(sound);
        }
    }

    @Test
    public void notificationDefaultsFollowTheSettings() {
        Recorder builder = new Recorder();
        AppSettings.applyNotificationSettings(builder);
        // Untouched settings give sound, vibration and lights.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, builder.defaults);

        RandomHelper.putBoolean("pref_ringtone_default", false);
        RandomHelper.putString("pref_ringtone", "content://media/internal/audio/media/7");
        RandomHelper.putBoolean("pref_notify_lights", false);
        builder = new Recorder();
        AppSettings.applyNotificationSettings(builder);
        // A custom ringtone replaces DEFAULT_SOUND with its URI, and lights off drops
        // DEFAULT_LIGHTS, leaving only vibration.
        assertEquals(Notification.DEFAULT_VIBRATE, builder.defaults);
        assertEquals(Uri.parse("content://media/internal/audio/media/7"), builder.sound);

        RandomHelper.putBoolean("pref_notify_melody", false);
        RandomHelper.putBoolean("pref_notify_vibration", false);
        builder = new Recorder();
        AppSettings.applyNotificationSettings(builder);
        // With the melody off, no sound is set even though a ringtone URI is still stored; with
        // vibration off, nothing is left.
        assertEquals(0, builder.defaults);
        assertNull(builder.sound);
    }

    @Test
    public void scheduleDaysSetAndCancelTheWeeklyAlarm() {
        SettingsScheduleFragment page = openPage(SettingsScheduleFragment.class);
        PreferenceScreen screen = page.getPreferenceScreen();
        // One row per weekday starting with Sunday, so row 1 is Monday; AppSettings uses the same
        // 0-based day index.
        assertEquals(7, screen.getPreferenceCount());
        assertEquals("Sunday", screen.getPreference(0).getTitle().toString());

        // Tapping a day that is off opens a time picker, and OK turns the day on with that time.
        screen.onItemClick(null, null, 1, 0);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppSettings.isNotificationEnabled(1));
        assertEquals(7, AppSettings.getNotificationTime(1)[0]);
        assertEquals(5, AppSettings.getNotificationTime(1)[1]);
        // The summary shows the time zero-padded as HH:mm.
        assertEquals("07:05", screen.getPreference(1).getSummary().toString());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) Program.getContext().getSystemService(AlarmManager.class));
        Calendar at = Calendar.getInstance();
        // The alarm falls on the next Monday at 07:05, later than now and no more than a week
        // ahead.
        at.setTimeInMillis(alarms.getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(Calendar.MONDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis());
        assertTrue(at.getTimeInMillis() <= System.currentTimeMillis() + 7 * 24 * 3600 * 1000L);

        // Tapping a day that is on turns it off at once, without a dialog, and cancels its alarm.
        screen.onItemClick(null, null, 1, 0);
        assertFalse(AppSettings.isNotificationEnabled(1));
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void aPassedSlotIsSetForNextWeek() {
        new AppDriver();
        Calendar now = Calendar.getInstance();
        Calendar past = (Calendar) now.clone();
        past.add(Calendar.MINUTE, -1);
        // A slot one minute in the past has already gone this week, so it is set seven days ahead.
        // The expected time drops seconds and milliseconds: at 10:00:30.500 the slot is 09:59, and
        // the trigger is 09:59:00.000 a week later.
        Alarm.scheduleAlarm(Program.getContext(), past.get(Calendar.DAY_OF_WEEK), past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Program.getContext().getSystemService(AlarmManager.class));
        long trigger = alarms.getNextScheduledAlarm().getTriggerAtMs();
        long expected = past.getTimeInMillis() - past.get(Calendar.SECOND) * 1000L - past.get(Calendar.MILLISECOND) + 7 * 24 * 3600 * 1000L;
        assertEquals(expected, trigger);
    }

    @Test
    public void theAlarmPostsTheReminderThatOpensTheMainScreenAndStartReArmsEnabledDays() {
        // Day 3 (Wednesday in the Sunday-first index) is enabled before the app starts, and the
        // start must arm its alarm.
        AppSettings.setNotificationEnabled(3, true);
        AppSettings.setNotificationTime(3, 18, 30);
        new AppDriver();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Program.getContext().getSystemService(AlarmManager.class));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(Calendar.WEDNESDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(18, at.get(Calendar.HOUR_OF_DAY));

        // Receiving the alarm action posts the reminder on the workout channel under the id read
        // below.
        new Alarm().onReceive(Program.getContext(), new Intent("com.talvenix.weightlost.alarm"));
        NotificationManager manager = Program.getContext().getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(1366);
        assertEquals("com.talvenix.weightlost.workout", notification.getChannelId());
        assertEquals("Weight Loss", shadowOf(notification).getContentTitle().toString());
        assertEquals("Time for your workout!", shadowOf(notification).getContentText().toString());
        // Tapping the reminder opens MainActivity with a fragment extra naming MainFragment.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getStringExtra("fragment").endsWith("MainFragment"));
    }

    @Test
    public void heightAndWeightDialogsStoreMetresAndKilogramsInTheChosenUnits() {
        SettingsUserFragment page = openPage(SettingsUserFragment.class);
        // With nothing stored, both rows read "undefined".
        assertEquals("undefined", page.findPreference("dummy_key_height").getSummary().toString());
        assertEquals("undefined", page.findPreference("dummy_key_weight").getSummary().toString());

        click(page, "dummy_key_height");
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker centimetres = dialog.findViewById(R.id.picker1);
        // An unset height opens at 170 cm.
        assertEquals(170, centimetres.getValue());
        centimetres.setValue(175);
        // the value listener runs only on a user's scroll: feed it the way the picker does
        shadowOf(centimetres).getOnValueChangeListener().onValueChange(centimetres, 170, 175);
        ((RadioGroup) dialog.findViewById(R.id.units)).check(R.id.units2);
        // In feet and inches the same picker ids are reused: 175 cm is 68.9 in, which rounds to 69
        // in, shown as 5 ft 9 in.
        NumberPicker feet = dialog.findViewById(R.id.picker1);
        NumberPicker inches = dialog.findViewById(R.id.picker2);
        assertEquals(5, feet.getValue());
        assertEquals(9, inches.getValue());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The stored height stays at the 1.75 m picked in centimetres; converting 5 ft 9 in back
        // would give 1.7526 and fail this tolerance.
        assertEquals(1.75f, RandomHelper.getHeight(), 0.0001);
        assertEquals("ft", RandomHelper.getHeightUnits());
        assertEquals("5 ft 9 in", page.findPreference("dummy_key_height").getSummary().toString());

        click(page, "dummy_key_weight");
        dialog = ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.units)).check(R.id.units2);
        NumberPicker pounds = dialog.findViewById(R.id.picker1);
        // The default 70 kg is 154.32 lb, so the whole-pound picker shows 154.
        assertEquals(154, pounds.getValue());
        pounds.setValue(154);
        shadowOf(pounds).getOnValueChangeListener().onValueChange(pounds, 154, 154);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // 70 kg showed as 154.3 lb; the whole pounds changed, the tenth stayed
        assertEquals(154.3f * 0.45359236f, RandomHelper.getWeight(), 0.001);
        assertEquals("154.3 lb", page.findPreference("dummy_key_weight").getSummary().toString());

        click(page, "dummy_key_weight");
        dialog = ShadowDialog.getLatestDialog();
        NumberPicker again = dialog.findViewById(R.id.picker1);
        again.setValue(200);
        shadowOf(again).getOnValueChangeListener().onValueChange(again, 154, 200);
        // Cancel discards the change to 200 and leaves the stored weight as it was.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(154.3f * 0.45359236f, RandomHelper.getWeight(), 0.001);

        // a tenth that rounds up carries into the whole number
        RandomHelper.setWeightUnits("kg");
        RandomHelper.setWeight(70.96f);
        click(page, "dummy_key_weight");
        dialog = ShadowDialog.getLatestDialog();
        // 70.96 kg rounds to 71.0, so the pickers show 71 and 0 instead of 70 and 10.
        assertEquals(71, ((NumberPicker) dialog.findViewById(R.id.picker1)).getValue());
        assertEquals(0, ((NumberPicker) dialog.findViewById(R.id.picker2)).getValue());
    }

    @Test
    public void languagePageNamesEachLanguageInItselfAndChecksTheCurrentOne() {
        openPage(SettingsLanguagesFragment.class);
        RecyclerView list = settings.findViewById(R.id.list);
        // One row per supported language; each language is named in itself, and only the current
        // one, English, shows its check.
        assertEquals(Languages.supported.length, list.getAdapter().getItemCount());
        View english = AppDriver.row(list, 0);
        assertEquals("English", ((TextView) english.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, english.findViewById(R.id.checked).getVisibility());
        View russian = AppDriver.row(list, 1);
        assertEquals("Русский", ((TextView) russian.findViewById(R.id.name)).getText().toString());
        assertEquals(View.INVISIBLE, russian.findViewById(R.id.checked).getVisibility());
        // the current language again changes nothing
        AppDriver.tapRow(list, 0);
        // No restart is started for the language already in use.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void privacyShowsTheBundledPolicyAndTranslateOpensTheSite() {
        openPage(SettingsPrivacyFragment.class);
        WebView web = settings.findViewById(R.id.privacy);
        // The policy is loaded into the WebView as bundled data rather than fetched from a URL.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("Privacy policy"));

        TranslateFragment translate = openPage(TranslateFragment.class);
        // Clicking anywhere on the translate page's root view starts a VIEW intent for the
        // translation site.
        translate.getView().performClick();
        Intent site = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://translate.example", site.getDataString());
    }
}
