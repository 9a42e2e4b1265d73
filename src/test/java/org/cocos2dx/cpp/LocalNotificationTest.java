/*
 * Drives scheduling through AppJNIHelper.scheduleNotify and cancelNofity, then fires the recorded
 * alarm by hand to see whether TriggerReceiver posts. The activity controller is kept so that a
 * test can pause the game first, which is what lets a notification show.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    private ActivityController<RummyAppActivity> controller;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(RummyAppActivity.class).setup();
        alarms = shadowOf((AlarmManager) controller.get().getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Sending the alarm's PendingIntent delivers the broadcast; the idle runs the receiver before
     * the test looks for the notification.
     */
    private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scheduledNotificationIsPostedWhenDueAndCancelledById() throws Exception {
        long before = System.currentTimeMillis() / 1000;
        int id = AppJNIHelper.scheduleNotify("Your chips are waiting", 3600);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        long at = alarm.triggerAtTime / 1000;
        // The delay is in seconds from now, so the alarm time must fall between the clocks read
        // before and after the call, each plus 3600.
        assertTrue(at >= before + 3600 && at <= System.currentTimeMillis() / 1000 + 3600);

        // Pausing clears the foreground flag; without it the receiver drops the notification, as
        // the next test shows.
        controller.pause();
        fire(alarm);
        Notification shown = shadowOf(notifications).getNotification(id);
        assertEquals("Your chips are waiting", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Rummy Poker", shown.extras.getString(Notification.EXTRA_TITLE));

        assertTrue(AppJNIHelper.scheduleNotify("Next", 60) != id);
        AppJNIHelper.cancelNofity(id);
        assertNull(shadowOf(notifications).getNotification(id));
        // Cancelling the first id removes its posted notification and its alarm, so only the
        // second call's alarm is left.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void notificationDueWhileGameIsInFrontIsNotPosted() throws Exception {
        int id = AppJNIHelper.scheduleNotify("Your chips are waiting", 1);
        fire(alarms.getNextScheduledAlarm());
        assertNull(shadowOf(notifications).getNotification(id));
    }
}
