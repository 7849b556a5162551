/*
 * Enumerates the Screen constants. The all array holds every constant in declaration order and is
 * filled once by values() when the enum initialises.
 */
package com.pelvilio.tv;

public enum Screen {
    App,
    About,
    Alarm,
    Alert,
    Config,
    Main,
    Trip,
    AutoUpdate,
    Region,
    Build,
    Location,
    RailMap,
    Tools,
    Settings,
    SelectMap,
    EditAlarm,
    EditTrip,
    EditGroup,
    SelectGroup,
    ServiceDetail,
    Connection,
    Sync,
    Watch,
    WatchSettings,
    Siri,
    TimetableList;
    public static Screen[] all = values();
}
