/*
 * Schedules weekly workout reminders and shows them. scheduleAlarm finds the next occurrence of a
 * weekday and time and registers a wake-up alarm whose broadcast comes back to this receiver.
 * onReceive holds a partial wake lock while it posts a notification that opens the main screen.
 * Each alarm's PendingIntent uses the weekday number as its request code, so each day has a
 * separate alarm and cancelAlarm with the same number removes it. scheduleAll reads the per-day
 * switches and times from AppSettings, which also supplies the sound, vibration and light flags.
 */
package com.talvenix.weightlost;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.talvenix.weightlost.activities.MainActivity;
import com.talvenix.weightlost.fragments.MainFragment;
import com.talvenix.weightlost.helpers.Navigator;

import java.util.Calendar;

public class Alarm extends BroadcastReceiver {
    /**
     * index must be the weekday number used when scheduling (1 to 7 from scheduleAll), because the
     * alarm is matched by request code and action.
     */
    public static void cancelAlarm(Context context, int index) {
        PendingIntent intent = createPendingIntent(context, index);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(intent);
    }

    public static void cancelNotification(Context context) {
        // 1366 is the same id showNotification posts with.
        NotificationManagerCompat.from(context).cancel(1366);
    }

    private static PendingIntent createPendingIntent(Context context, int index) {
        Intent alarm = new Intent(context, Alarm.class);
        alarm.setAction("com.talvenix.weightlost.alarm");
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same request code instead
        // of creating a second one.
        return PendingIntent.getBroadcast(context, index, alarm, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void showNotification(Context context) {
        final Intent intent = Navigator.createIntent(context, MainActivity.class, MainFragment.class, new Bundle(), true);

        // Channels exist only from Android O, and the builder below uses the same channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.talvenix.weightlost.workout");
        String title = context.getString(R.string.app_name);
        builder.setContentTitle(title);

        // 64dp converted to pixels, e.g. 128px at density 2.0.
        int iconSize = Program.dpToPx(64);
        Bitmap largeIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher), iconSize, iconSize, true);
        builder.setLargeIcon(largeIcon);

        builder.setSmallIcon(R.drawable.notify_icon);

        String text = context.getString(R.string.workout_time);
        builder.setContentText(text);

        builder.setTicker(text);
        builder.setWhen(System.currentTimeMillis());

        // sound, vibration and lights from the user's settings
        AppSettings.applyNotificationSettings(builder);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }
        // Request code 1366 with FLAG_UPDATE_CURRENT means repeated reminders share one content
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1366, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        NotificationManagerCompat.from(context).notify(1366, builder.build());
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(Context context) {
        CharSequence name = context.getString(R.string.title_workout);
        // Creating a channel again with the same id does not add a duplicate, so this is repeated
        // on each reminder.
        NotificationChannel mChannel = new NotificationChannel("com.talvenix.weightlost.workout", name, NotificationManager.IMPORTANCE_DEFAULT);
        mChannel.setShowBadge(false);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * weekDay uses Calendar.DAY_OF_WEEK numbering, with 1 for Sunday through 7 for Saturday.
     */
    public static void scheduleAlarm(Context context, int weekDay, int hour, int minute) {
        PendingIntent intent = createPendingIntent(context, weekDay);

        Calendar calendar = Calendar.getInstance();
        // Setting DAY_OF_WEEK moves within the current week. Example: on Wednesday, weekDay 2 at
        // 09:00 gives this week's Monday, which is past, so a week is added below.
        calendar.set(Calendar.DAY_OF_WEEK, weekDay);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long time = calendar.getTimeInMillis();
        if (time < System.currentTimeMillis()) {
            // 1000*60*60*24*7 = 604,800,000 fits in an int before it is added to the long.
            time = time + 1000 * 60 * 60 * 24 * 7;
        }

        setAlarm(context, time, intent);
    }

    private static void setAlarm(Context context, long millis, PendingIntent intent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Clears any earlier registration for this day before the new time is set.
        alarmManager.cancel(intent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Marshmallow, this variant still fires in Doze idle mode.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, intent);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat, plain set() is inexact, so setExact keeps the chosen minute.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, millis, intent);

        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, millis, intent);
        }
    }

    public static void scheduleAll() {
        // Settings use days 0 to 6, shifted by one to Calendar numbering, so setting day 0 becomes
        // Calendar 1 (Sunday).
        for (int day = 0; day < 7; day++) {
            if (AppSettings.isNotificationEnabled(day)) {
                int[] time = AppSettings.getNotificationTime(day);
                scheduleAlarm(Program.getContext(), day + 1, time[0], time[1]);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Alarm", "onReceive");

        // acquire a partial wake lock
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return;
        }
        // Without a PowerManager the method returns and no notification is shown; the finally
        // block releases the lock even if showNotification throws.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "fitapps:weightloss");
        try {
            wakeLock.acquire();
            showNotification(context);
        } finally {
            wakeLock.release();
        }
    }
}
