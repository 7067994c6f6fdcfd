/*
 * Tests the local notifications that GameActivity.addNoticfy schedules. The delay is in seconds
 * and is turned into an alarm on AlarmManager. When the alarm fires, the notification is posted
 * only if the app's process is not in the foreground. A new request with the same data and the
 * same last argument replaces the earlier alarm instead of adding one.
 */
package com.zentetia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.os.Process;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * Makes ActivityManager list a single running process, this app's, with the given importance,
     * which is what the alarm handling checks.
     */
    private void appIsOnTop(GameActivity game, int importance) {
        ActivityManager.RunningAppProcessInfo top =
                new ActivityManager.RunningAppProcessInfo(game.getPackageName(), Process.myPid(), null);
        top.importance = importance;
        shadowOf(game.getSystemService(ActivityManager.class)).setProcesses(List.of(top));
    }

    @Test
    public void alarmPostsTheNotificationOnlyWhenTheGameIsNotInFront() {
        GameActivity game = Game.start();
        ShadowAlarmManager alarms = shadowOf(game.getSystemService(AlarmManager.class));

        long before = System.currentTimeMillis();
        GameActivity.addNoticfy("Ohana", "Your flowers are ready", 3600, "ohana://flowers", 1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 3600 s must put the trigger at least 3,600,000 ms after the time taken just before the
        // call.
        assertTrue(alarm.getTriggerAtMs() >= before + 3600_000L);

        appIsOnTop(game, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        alarms.fireAlarm(alarm);
        // Idling the main looper lets the work that the fired alarm posted finish before the
        // notifications are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(game.getSystemService(NotificationManager.class)).getAllNotifications().size());

        // Scheduled again because the fired alarm has been used up.
        GameActivity.addNoticfy("Ohana", "Your flowers are ready", 3600, "ohana://flowers", 1);
        appIsOnTop(game, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf(game.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Your flowers are ready", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void alarmsAreKeptApartByTheirData() {
        GameActivity game = Game.start();
        ShadowAlarmManager alarms = shadowOf(game.getSystemService(AlarmManager.class));

        GameActivity.addNoticfy("Ohana", "Daily gift", 60, "ohana://daily", 1);
        GameActivity.addNoticfy("Ohana", "Daily gift again", 120, "ohana://daily", 1);
        GameActivity.addNoticfy("Ohana", "Energy full", 90, "ohana://energy", 2);

        assertEquals(2, alarms.getScheduledAlarms().size());
    }
}
