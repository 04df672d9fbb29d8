/*
 * Checks the reminder alarm chain end to end under Robolectric. Preferences are stored the way the
 * reminder screen saves them, AlarmReceiverUtilities.createAlarm schedules from them, and the
 * shadow alarm manager fires the alarm so its receiver runs. Tests then check the posted
 * notification and its tap and delete intents, and how TIME_VALUE moves forward. Expected times
 * are built by adding the repetition's Calendar step to a copy of the due time, so months and
 * years follow calendar arithmetic rather than fixed lengths.
 */
package com.galnoza.dini.alarms;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.galnoza.dini.Constant;
import com.galnoza.dini.MainActivity;
import com.galnoza.dini.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    /**
     * Field initializers run for each test instance, after the runner has set up the application.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms =
            shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notifications =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    /** A whole minute, as the reminder screen stores it, this many minutes from now. */
    private static Calendar minutesFromNow(int minutes) {
        // For -1 at 10:30:45.500, the result is 10:29:00.000; zeroing seconds and milliseconds
        // matches the whole-minute times that are stored.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static long plus(Calendar base, int field, int amount) {
        // Works on a copy, so the same base can be reused across several expectations.
        Calendar calendar = (Calendar) base.clone();
        calendar.add(field, amount);
        return calendar.getTimeInMillis();
    }

    private SharedPreferences preferences(int type) {
        return context.getSharedPreferences(context.getString(R.string.app_name) + type, Context.MODE_PRIVATE);
    }

    private void store(int type, int repetition, Calendar time) {
        // All four keys are written together, and commit is synchronous, so a receiver run right
        // after sees them.
        preferences(type).edit()
                .putInt(Constant.REPETITION_VALUE, repetition)
                .putInt(Constant.HOUR_VALUE, time.get(Calendar.HOUR_OF_DAY))
                .putInt(Constant.MINUTE_VALUE, time.get(Calendar.MINUTE))
                .putLong(Constant.TIME_VALUE, time.getTimeInMillis())
                .commit();
    }

    private long storedTime(int type) {
        // Returns 0 when no time has been stored.
        return preferences(type).getLong(Constant.TIME_VALUE, 0);
    }

    /** Schedules the type's reminder as the reminder screen does, and lets the alarm go off. */
    private Notification alarmGoesOff(int type) {
        AlarmReceiverUtilities.createAlarm(context, type, false);
        // Firing delivers the alarm's PendingIntent; the idle then lets the receiver run and post
        // its notification.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // Notifications are looked up with the reminder type as their id, so each type has its own
        // slot.
        return shadowOf(notifications).getNotification(type);
    }

    @Test
    public void alarmPostsItsTypesNotificationAndSchedulesTheNext() {
        Calendar due = minutesFromNow(-1);
        store(Constant.PAPSMEAR_TYPE, Constant.EVERY_DAY, due);

        Notification notification = alarmGoesOff(Constant.PAPSMEAR_TYPE);
        assertEquals(context.getString(R.string.papsmear_reminder_notif_title),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(context.getString(R.string.papsmear_reminder_notif_desc),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_stat_reminder, notification.getSmallIcon().getResId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(Constant.PAPSMEAR_TYPE, tap.getIntExtra(Constant.REMINDER_TYPE, 0));
        Intent dismiss = shadowOf(notification.deleteIntent).getSavedIntent();
        assertEquals(DeleteAlarmReceiver.class.getName(), dismiss.getComponent().getClassName());
        assertEquals(Constant.PAPSMEAR_TYPE, dismiss.getIntExtra(Constant.REMINDER_TYPE, 0));

        assertEquals(plus(due, Calendar.DATE, 1), alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void breastCheckNotificationHasItsOwnTextAndIcon() {
        store(Constant.BREAST_TYPE, Constant.EVERY_MONTH, minutesFromNow(-1));
        Notification notification = alarmGoesOff(Constant.BREAST_TYPE);
        assertEquals(context.getString(R.string.breast_check_reminder_notif_title),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R.drawable.ic_stat_sadarnis, notification.getSmallIcon().getResId());
    }

    @Test
    public void tappingTheNotificationMovesTheStoredTimeOn() {
        Calendar due = minutesFromNow(-1);
        store(Constant.IFA_TYPE, Constant.EVERY_WEEK, due);
        Notification notification = alarmGoesOff(Constant.IFA_TYPE);

        // Opening the activity with the notification's tap intent advances the weekly time by 7
        // days.
        Robolectric.buildActivity(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        assertEquals(plus(due, Calendar.DATE, 7), storedTime(Constant.IFA_TYPE));
    }

    @Test
    public void dismissingTheNotificationMovesTheStoredTimeOn() throws Exception {
        Calendar due = minutesFromNow(-1);
        store(Constant.BREAST_TYPE, Constant.EVERY_YEAR, due);
        Notification notification = alarmGoesOff(Constant.BREAST_TYPE);

        // Sending the delete PendingIntent broadcasts to DeleteAlarmReceiver; the idle delivers
        // it, and a yearly reminder moves by one year.
        notification.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(plus(due, Calendar.YEAR, 1), storedTime(Constant.BREAST_TYPE));
    }

    @Test
    public void intentsWithoutAReminderTypeChangeNothing() {
        Calendar due = minutesFromNow(-1);
        store(Constant.BREAST_TYPE, Constant.EVERY_DAY, due);

        // These cover a missing REMINDER_TYPE extra, an explicit NO_TYPE, and a plain activity
        // launch; none of them may post a notification, set an alarm or change the stored time.
        context.sendBroadcast(new Intent(context, AlarmReceiver.class));
        context.sendBroadcast(new Intent(context, DeleteAlarmReceiver.class));
        context.sendBroadcast(new Intent(context, DeleteAlarmReceiver.class)
                .putExtra(Constant.REMINDER_TYPE, Constant.NO_TYPE));
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(due.getTimeInMillis(), storedTime(Constant.BREAST_TYPE));
    }

    @Test
    public void nextTimeStepsByEachRepetition() {
        // Each row holds a repetition constant, the Calendar field it steps, and the amount per
        // step.
        int[][] steps = {
                {Constant.EVERY_DAY, Calendar.DATE, 1},
                {Constant.EVERY_WEEK, Calendar.DATE, 7},
                {Constant.EVERY_MONTH, Calendar.MONTH, 1},
                {Constant.EVERY_3_MONTHS, Calendar.MONTH, 3},
                {Constant.EVERY_4_MONTHS, Calendar.MONTH, 4},
                {Constant.EVERY_6_MONTHS, Calendar.MONTH, 6},
                {Constant.EVERY_YEAR, Calendar.YEAR, 1},
        };
        for (int[] step : steps) {
            // Due one minute ago, so a single step already passes the current time and exactly one
            // step is applied.
            Calendar due = minutesFromNow(-1);
            store(Constant.BREAST_TYPE, step[0], due);
            AlarmReceiverUtilities.setNewSharedPreferenceTime(context, Constant.BREAST_TYPE);
            assertEquals("repetition " + step[0], plus(due, step[1], step[2]), storedTime(Constant.BREAST_TYPE));
        }
    }

    @Test
    public void nextTimeMovesOnceFromTheFutureUntilPastNowAndNeverWithoutRepetition() {
        // Two days ahead and daily: the time still moves forward once, to three days ahead, even
        // though it had not yet passed.
        Calendar future = minutesFromNow(2 * 24 * 60);
        store(Constant.BREAST_TYPE, Constant.EVERY_DAY, future);
        AlarmReceiverUtilities.setNewSharedPreferenceTime(context, Constant.BREAST_TYPE);
        assertEquals(plus(future, Calendar.DATE, 1), storedTime(Constant.BREAST_TYPE));

        // Ten days ago and weekly: one step leaves it three days in the past, so a second step
        // follows, landing four days ahead (14 days after the start).
        Calendar longAgo = minutesFromNow(-10 * 24 * 60);
        store(Constant.BREAST_TYPE, Constant.EVERY_WEEK, longAgo);
        AlarmReceiverUtilities.setNewSharedPreferenceTime(context, Constant.BREAST_TYPE);
        assertEquals(plus(longAgo, Calendar.DATE, 14), storedTime(Constant.BREAST_TYPE));

        // With NO_SCHEDULE, the stored time stays unchanged even though it is in the past.
        store(Constant.BREAST_TYPE, Constant.NO_SCHEDULE, longAgo);
        AlarmReceiverUtilities.setNewSharedPreferenceTime(context, Constant.BREAST_TYPE);
        assertEquals(longAgo.getTimeInMillis(), storedTime(Constant.BREAST_TYPE));
    }
}
