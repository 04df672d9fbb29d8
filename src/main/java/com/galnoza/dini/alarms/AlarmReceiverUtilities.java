/*
 * Schedules and fires repeating reminder alarms, one per reminder type, from settings kept in a
 * separate preferences file for each type. createAlarm reads the repetition and stored time, then
 * sets or cancels a wake-up alarm aimed at AlarmReceiver. When that alarm fires,
 * createNotification posts the reminder and calls createAlarm again with isForNext true, which
 * queues the next occurrence. When a notification is dismissed, setNewSharedPreferenceTime writes
 * the advanced time back.
 */
package com.galnoza.dini.alarms;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.galnoza.dini.Constant;
import com.galnoza.dini.MainActivity;
import com.galnoza.dini.R;

import java.util.Calendar;

public class AlarmReceiverUtilities {

    /**
     * The file name is the app name followed by the type number, so each reminder type keeps its
     * own hour, minute, repetition and time values.
     */
    private static SharedPreferences getMyPreferences(Context context, int type){
        return context.getSharedPreferences(context.getString(R.string.app_name) + type, Context.MODE_PRIVATE);
    }

    /**
     * With isForNext false the alarm goes to the stored time itself; with true it goes to the
     * first repetition step after now, and that step is not saved back here.
     */
    public static void createAlarm(Context context, int type, boolean isForNext){
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(Constant.REMINDER_TYPE, type);

        // Using the type as request code gives each type its own PendingIntent, so setting again
        // replaces that type's earlier alarm and cancel removes only that one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        SharedPreferences sharedPreferences = getMyPreferences(context, type);

        int repetition = sharedPreferences.getInt(Constant.REPETITION_VALUE, Constant.NO_SCHEDULE);

        if(repetition==Constant.NO_SCHEDULE){
            manager.cancel(pendingIntent);
        }else{
            Calendar calendar = getStoredTime(sharedPreferences);

            if(isForNext){
                calendar = getNewTime(sharedPreferences);
            }

            manager.set(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(),
                    pendingIntent);
        }
    }

    /**
     * Because getNewTime starts from the old stored value, each call moves the saved time forward
     * by at least one whole repetition step and lands after the current moment.
     */
    public static void setNewSharedPreferenceTime(Context context, int type){
        SharedPreferences sharedPreferences = getMyPreferences(context, type);

        Calendar calendar = getNewTime(sharedPreferences);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(Constant.TIME_VALUE, calendar.getTimeInMillis());
        editor.commit();
    }

    /**
     * Takes the saved time, or now when none is saved, and replaces its hour and minute with the
     * chosen ones; for example a saved Mon 08:15:30 with hour 9 and minute 0 gives Mon
     * 09:00:00.000.
     */
    private static Calendar getStoredTime(SharedPreferences sharedPreferences){
        //This is here to initalize the first time, so it is always at the specified time and never at anytime before then
        int hour = sharedPreferences.getInt(Constant.HOUR_VALUE, -1);
        int minute = sharedPreferences.getInt(Constant.MINUTE_VALUE, -1);
        long time = sharedPreferences.getLong(Constant.TIME_VALUE, System.currentTimeMillis());

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        // A negative value means the hour or minute was never stored, so the field from the saved
        // time is kept.
        if(hour>=0)
            calendar.set(Calendar.HOUR_OF_DAY, hour);
        if(minute>=0)
            calendar.set(Calendar.MINUTE, minute);

        //Since we only set hour and minute, we need to force the seconds and milliseconds to 0
        // so it causes issues if we don't.
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar;
    }

    /**
     * The loop body runs at least once, so even a stored time already in the future moves one
     * step. Month steps build on the previous result, so Jan 31 becomes Feb 28 (or 29) and then
     * Mar 28. A missing or unmatched repetition returns the stored time unmoved.
     */
    private static Calendar getNewTime(SharedPreferences sharedPreferences){
        int repetition = sharedPreferences.getInt(Constant.REPETITION_VALUE, Constant.NO_SCHEDULE);

        Calendar calendar = getStoredTime(sharedPreferences);
        long time = System.currentTimeMillis();

        do {
            switch (repetition) {
                case Constant.EVERY_DAY:
                    //Every Day
                    calendar.add(Calendar.DATE, 1);
                    break;
                case Constant.EVERY_WEEK:
                    //Every Week
                    calendar.add(Calendar.DATE, 7);
                    break;
                case Constant.EVERY_MONTH:
                    //Every Month
                    calendar.add(Calendar.MONTH, 1);
                    break;
                case Constant.EVERY_3_MONTHS:
                    //3 Months
                    calendar.add(Calendar.MONTH, 3);
                    break;
                case Constant.EVERY_4_MONTHS:
                    //4 Months
                    calendar.add(Calendar.MONTH, 4);
                    break;
                case Constant.EVERY_6_MONTHS:
                    //6 Months
                    calendar.add(Calendar.MONTH, 6);
                    break;
                case Constant.EVERY_YEAR:
                    //Year
                    calendar.add(Calendar.YEAR, 1);
                    break;
                default:
                    //No repetition, so the time can't be advanced
                    return calendar;
            }
        }while(calendar.getTimeInMillis() < time);//Keep advancing while the time is still in the past
        return calendar;
    }

    /**
     * Any type other than PAPSMEAR_TYPE or IFA_TYPE keeps the breast-check title, text and icon.
     */
    public static void createNotification(Context context, int type){
        String title = context.getString(R.string.breast_check_reminder_notif_title);
        String text = context.getString(R.string.breast_check_reminder_notif_desc);
        int icon = R.drawable.ic_stat_sadarnis;

        switch (type){
            case Constant.PAPSMEAR_TYPE:
                title = context.getString(R.string.papsmear_reminder_notif_title);
                text = context.getString(R.string.papsmear_reminder_notif_desc);

                icon = R.drawable.ic_stat_reminder;
                break;
            case Constant.IFA_TYPE:
                title = context.getString(R.string.iva_reminder_notif_title);
                text = context.getString(R.string.iva_reminder_notif_desc);

                icon = R.drawable.ic_stat_reminder;
                break;
            default:
                //No Change
                break;
        }

        // The type travels in both intents so MainActivity and DeleteAlarmReceiver know which
        // reminder was tapped or dismissed.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(Constant.REMINDER_TYPE, type);
        Intent deleteIntent = new Intent(context, DeleteAlarmReceiver.class);
        deleteIntent.putExtra(Constant.REMINDER_TYPE, type);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(icon)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(context, type, intent,PendingIntent.FLAG_UPDATE_CURRENT))
                        .setDeleteIntent(PendingIntent.getBroadcast(context, type, deleteIntent,PendingIntent.FLAG_UPDATE_CURRENT));
        // The notification id is the type, so a new reminder of the same type replaces one still
        // shown.
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(type, mBuilder.build());

        // The stored time is not changed here, so the next alarm is found by stepping from it
        // until it passes now.
        createAlarm(context, type, true);
    }

}
