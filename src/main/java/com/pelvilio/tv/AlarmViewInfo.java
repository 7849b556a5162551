/*
 * Carries six display strings through a Data map, where each field's key is its position.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.Map;

/**
 * Six strings under keys "0" to "5", in field order: description is at "0" and
 * remainingDistance at "5". Keep read and write in step, or a round trip swaps fields.
 */
public class AlarmViewInfo extends Data.Struct {
    public String description;
    public String scheduledTime;
    public String alarmTime;
    public String remainingTime;
    public String alarmDistance;
    public String remainingDistance;

    @Override
    public void read(Map values) {
        description = Data.getString(values, "0");
        scheduledTime = Data.getString(values, "1");
        alarmTime = Data.getString(values, "2");
        remainingTime = Data.getString(values, "3");
        alarmDistance = Data.getString(values, "4");
        remainingDistance = Data.getString(values, "5");
    }

    @Override
    public Map write() {
        // Built fresh on each call, using the same key for each field as read.
        Map<String, Object> result = new HashMap<>();
        Data.putString(result, "0", description);
        Data.putString(result, "1", scheduledTime);
        Data.putString(result, "2", alarmTime);
        Data.putString(result, "3", remainingTime);
        Data.putString(result, "4", alarmDistance);
        Data.putString(result, "5", remainingDistance);
        return result;
    }
}
