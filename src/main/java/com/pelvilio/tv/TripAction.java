/*
 * Six trip actions; Trip.read passes the cached all array to Data.getEnum.
 */
package com.pelvilio.tv;

public enum TripAction {
    None,
    ExtendTrip,
    RemoveSegment,
    RenameTrip,
    SetFolder,
    ConnectionTimes;
    public static TripAction[] all = values();
}
