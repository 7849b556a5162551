/*
 * Four stop kinds; StopRef passes the cached all array to Data.getEnum.
 */
package com.pelvilio.tv;

public enum StopKind {
    Route,
    Suburb,
    Stop,
    LongStop;
    public static StopKind[] all = values();
};
