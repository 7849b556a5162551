/*
 * Three update types; values() is cached once in VALUES.
 */
package com.pelvilio.tv;

public enum UpdateType {
    DataUpdate,
    DataUpdateSync,
    TimetableUpdate;

    public static UpdateType[] VALUES = values();
}
