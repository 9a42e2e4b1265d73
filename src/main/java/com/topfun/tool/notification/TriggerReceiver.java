/*
 * Runs when a LocalNotification alarm fires: reads the id, the text and the icon names from the
 * broadcast and posts a notification under that id, titled with the app label and opening the
 * app's launch activity when tapped.
 */
package com.topfun.tool.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.topfun.tool.LocalNotification;

/** Posts a scheduled notification when its alarm fires, unless the game is in front. */
public class TriggerReceiver extends BroadcastReceiver {

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TEXT = "text";
    public static final String EXTRA_SMALL_ICON = "smallIcon";
    public static final String EXTRA_ICON = "icon";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The flag is set by LocalNotification.onResume and cleared by onPause; while it is true a
        // due notification is dropped, not delayed.
        if (LocalNotification.getInstance().isInForeground()) {
            return;
        }
        int id = intent.getIntExtra(EXTRA_ID, 0);
        Resources res = context.getResources();
        String packageName = context.getPackageName();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);

        // Icon names are looked up at runtime as drawables of this package; the content
        // PendingIntent uses the id as its request code, so each notification keeps its own, and
        // auto-cancel removes the notification once it is tapped.
        android.app.Notification notification = new android.app.Notification.Builder(context)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(intent.getStringExtra(EXTRA_TEXT))
                .setSmallIcon(res.getIdentifier(intent.getStringExtra(EXTRA_SMALL_ICON), "drawable", packageName))
                .setLargeIcon(BitmapFactory.decodeResource(res,
                        res.getIdentifier(intent.getStringExtra(EXTRA_ICON), "drawable", packageName)))
                .setContentIntent(PendingIntent.getActivity(context, id, launch, 0))
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }
}
