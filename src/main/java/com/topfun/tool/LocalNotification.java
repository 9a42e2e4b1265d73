/*
 * Gives each scheduled notification a new id from a counter in private preferences and sets a
 * wakeup alarm whose broadcast carries that id, the text and the icon names to TriggerReceiver.
 * The id is also the PendingIntent request code and the NotificationManager id, which lets cancel
 * reach both the alarm and a posted notification. One shared instance holds the foreground flag
 * that onResume and onPause set and the receiver reads.
 */
package com.topfun.tool;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.topfun.tool.notification.Notification;
import com.topfun.tool.notification.TriggerReceiver;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

/**
 * Schedules the game's local notifications with AlarmManager. When an alarm fires, TriggerReceiver
 * posts the notification, unless the game is in front then.
 */
public class LocalNotification {

    private static final String PREFS_NAME = "LocalNotification";
    private static final String PROPERTY_LAST_ID = "lastId";

    /**
     * The flag lives only as long as the process: a fresh instance starts with it false, so alarms
     * that fire then are posted.
     */
    private static LocalNotification instance = null;
    private boolean isInForeground = false;

    public static synchronized LocalNotification getInstance() {
        if (instance == null) {
            instance = new LocalNotification();
        }
        return instance;
    }

    /**
     * options: "at" (epoch seconds when to show it), "text", "smallIcon" and "icon" (drawable names).
     * The id is kept in preferences, so it is new also after the app restarts.
     */
    public synchronized Notification schedule(JSONObject options) {
        Context context = Cocos2dxActivity.getContext();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Reading, adding one and committing all happen inside this synchronized method, so two
        // calls in the process don't share an id; with nothing stored yet the first id is 1.
        int id = prefs.getInt(PROPERTY_LAST_ID, 0) + 1;
        prefs.edit().putInt(PROPERTY_LAST_ID, id).commit();

        Intent intent = new Intent(context, TriggerReceiver.class);
        intent.putExtra(TriggerReceiver.EXTRA_ID, id);
        intent.putExtra(TriggerReceiver.EXTRA_TEXT, options.optString("text"));
        intent.putExtra(TriggerReceiver.EXTRA_SMALL_ICON, options.optString("smallIcon"));
        intent.putExtra(TriggerReceiver.EXTRA_ICON, options.optString("icon"));
        // at is in seconds and AlarmManager takes milliseconds, so at = 5000 becomes 5,000,000; a
        // missing at reads as 0.
        getAlarmManager(context).set(AlarmManager.RTC_WAKEUP, options.optLong("at") * 1000,
                PendingIntent.getBroadcast(context, id, intent, 0));
        return new Notification(id);
    }

    /** Cancels the alarm of that id, and the notification if it is already shown. */
    public void cancel(int id) {
        Context context = Cocos2dxActivity.getContext();
        // An Intent without extras still matches the scheduled one, since PendingIntent matching
        // compares the request code and the component but not the extras.
        getAlarmManager(context).cancel(PendingIntent.getBroadcast(context, id,
                new Intent(context, TriggerReceiver.class), 0));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    public void onResume(boolean multitasking) {
        isInForeground = true;
    }

    public void onPause(boolean multitasking) {
        isInForeground = false;
    }

    public boolean isInForeground() {
        return isInForeground;
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
