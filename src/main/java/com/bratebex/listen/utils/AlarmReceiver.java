/*
 * Calls WakeLocker.acquire before passing the broadcast on to BaseAlarmReceiver's own handling.
 */
package com.bratebex.listen.utils;

import android.content.Context;
import android.content.Intent;

import com.bratebex.listen.alarm.BaseAlarmReceiver;

public class AlarmReceiver extends BaseAlarmReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WakeLocker.acquire(context);
        super.onReceive(context,intent);
    }

}
