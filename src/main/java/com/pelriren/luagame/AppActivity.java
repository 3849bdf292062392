/*
 * Names AlarmReceiver as the receiver for LCActivity's notification alarms.
 */
package com.pelriren.luagame;

public class AppActivity extends LCActivity {

    @Override
    public Class getAlarmReceiverClass() {
        return AlarmReceiver.class;
    }
}
