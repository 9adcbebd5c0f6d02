/*
 * Works in two ways. Built with an Activity, it registers a repeating alarm. Built by the system
 * through the no-argument constructor, it receives that alarm's broadcast and posts the reminder.
 * Tapping the notification brings MainActivity forward and removes the activities above it in its
 * task.
 */
package app.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.ui.activity.MainActivity;

/**
 * The daily practice reminder. Made by MainActivity on each start, it schedules the alarm again,
 * which replaces the earlier one; the alarm comes back here and posts a notification whose tap
 * starts MainActivity with the extra "exercises".
 */
public class Reminder extends BroadcastReceiver {

    private static final String CHANNEL = "practice";

    public Reminder() {
    }

    public Reminder(Activity activity) {
        // Request code 0 and an explicit intent for this class give the same PendingIntent on
        // every start, so with FLAG_UPDATE_CURRENT the alarm manager replaces the earlier alarm
        // instead of adding a second one.
        PendingIntent alarm = PendingIntent.getBroadcast(activity, 0, new Intent(activity, Reminder.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device. The first firing comes one day after this start, then
        // about daily, since an inexact repeating alarm lets the system shift its time.
        manager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, alarm);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Creating a channel that already exists is allowed,
        // so this runs on every alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.random_favorite), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent exercise = new Intent(context, MainActivity.class).putExtra("exercises", "true")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent open = PendingIntent.getActivity(context, 0, exercise,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The fixed id 1 makes each new reminder replace one that is still shown, and auto-cancel
        // removes it when tapped.
        manager.notify(1, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.reminder_text))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
