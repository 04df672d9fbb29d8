package com.galnoza.dini.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DeleteAlarmReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        // The default here is 0, not -1, and 0 is skipped.
        int type = intent.getIntExtra("dini_reminder_type", 0);

        if(type != 0){
            AlarmReceiverUtilities.setNewSharedPreferenceTime(context, type);
        }

    }
}
