/*
 * Follows one notification through its whole life. addNotification schedules an alarm 60 seconds
 * ahead, and firing the alarm's pending intent lets AlarmReceiver post notification 7 with the
 * given text and the app label as its title. removeNotification then cancels the alarm.
 */
package com.pelriren.luagame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Test
    public void notificationIsScheduledShownAndRemoved() throws PendingIntent.CanceledException {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        AlarmManager alarms = game.getSystemService(AlarmManager.class);
        game.addNotification(7, "Energy full", 60);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The delay is in seconds: 60 is expected as 60000 ms after the current time.
        assertEquals(ShadowSystem.currentTimeMillis() + 60000, alarm.getTriggerAtMs());

        alarm.operation.send();
        // The broadcast is delivered through the main looper, so the looper must be idled before
        // the notification exists.
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(game.getSystemService(NotificationManager.class)).getNotification(7);
        assertEquals("Energy full", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("LuaGame", shown.extras.getString(Notification.EXTRA_TITLE));

        game.removeNotification(7);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
