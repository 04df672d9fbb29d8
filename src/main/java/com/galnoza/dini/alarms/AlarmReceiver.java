/*
 * Handles a fired reminder alarm by reading the reminder type extra and, when one is present,
 * posting that type's notification, which also schedules its next alarm.
 */
package com.galnoza.dini.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galnoza.dini.Constant;

public class AlarmReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        int type = intent.getIntExtra(Constant.REMINDER_TYPE, -1);

        if(type != -1){
            AlarmReceiverUtilities.createNotification(context, type);
        }
    }
}
