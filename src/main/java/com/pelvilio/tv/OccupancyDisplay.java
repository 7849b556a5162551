/*
 * Occupancy display modes; VALUES is passed to Data.getEnum when Item reads kind.
 */
package com.pelvilio.tv;

public enum OccupancyDisplay {
    None,
    Disclaimer,
    Occupancy,
    CarriageOccupancy;

    public static OccupancyDisplay[] VALUES = values();
}
