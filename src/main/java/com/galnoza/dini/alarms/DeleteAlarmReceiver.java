/*
 * Runs when a reminder notification is dismissed, and moves that type's saved reminder time
 * forward to its next future occurrence without setting an alarm.
 */
package com.galnoza.dini.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galnoza.dini.Constant;

public class DeleteAlarmReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        int type = intent.getIntExtra(Constant.REMINDER_TYPE, Constant.NO_TYPE);

        if(type != Constant.NO_TYPE){
            AlarmReceiverUtilities.setNewSharedPreferenceTime(context, type);
        }

    }
}
