/*
 * Provides time helpers working in whole minutes, where a value divided by MinsPerDay gives its
 * day and ETAs are minutes ahead wrapped within one week. A time already passed therefore shows as
 * an ETA close to a full week, which invertETA and isNegativeTime turn back into minutes ago.
 * format and getETAInfoEx turn these numbers into clock text and count-and-unit strings; the
 * native methods supply the current time and set the time zone.
 */
package com.pelvilio.tdb;

import android.content.Context;
import android.text.format.DateFormat;

public class Time {
    public static final int MinsPerHour = 60;

    public static final int MinsPerDay = MinsPerHour * 24;

    public static final int MinsPerWeek = MinsPerDay * 7;

    public static final int FormatFlagWeekday = 1;

    public static final int FormatFlagWeekdayRight = 2;

    public static final int FormatFlagNoAMPM = 4;

    public static class ETAInfo {
        public int value;

        public String count;

        public String units;
    }

    /**
     * Wraps a negative difference by one week, so current 10070 and start 10 give 10 - 10070 +
     * 10080 = 20.
     */
    public static int calcETA(int currTime, int startTime) {
        int eta = startTime - currTime;
        if (eta < 0) {
            eta += MinsPerWeek;
        }
        return eta;
    }

    public static native int now();

    public static String format(Context context, int value, int flags) {
        int day = value / MinsPerDay;
        int hour = value % MinsPerDay / MinsPerHour;
        int mins = value % MinsPerHour;
        StringBuilder str = new StringBuilder();

        if ((flags & FormatFlagWeekday) != 0) {
            str.append(Day.getShortString(day));
            str.append(" ");
        }

        // No context, or a 24-hour device setting, gives zero-padded 24-hour text; otherwise hour
        // 0 shows as 12 and 13 to 23 as 1 to 11, so 1435 gives "23:55" or "11:55 pm".
        if (context == null || DateFormat.is24HourFormat(context)) {
            if (hour < 10) {
                str.append("0");
            }
            str.append(hour);
            str.append(":");
            if (mins < 10) {
                str.append("0");
            }
            str.append(mins);
        } else if (hour >= 12) {
            str.append(hour != 12 ? hour - 12 : hour);
            str.append(":");
            if (mins < 10) {
                str.append("0");
            }
            str.append(mins);
            if ((flags & FormatFlagNoAMPM) == 0) {
                str.append(" pm");
            }
        } else {
            str.append(hour == 0 ? 12 : hour);
            str.append(":");
            if (mins < 10) {
                str.append("0");
            }
            str.append(mins);
            if ((flags & FormatFlagNoAMPM) == 0) {
                str.append(" am");
            }
        }

        if ((flags & FormatFlagWeekdayRight) != 0) {
            str.append(" ");
            str.append(Day.getShortString(day));
        }

        return str.toString();
    }

    public static ETAInfo getETAInfo(int eta, boolean isDeparture) {
        return getETAInfoEx(eta, isDeparture, 100);
    }

    /**
     * Below the threshold the ETA stays in minutes; below a day it rounds to the nearest hour,
     * e.g. 150 gives (150 + 30) / 60 = 3 hrs; beyond that, to the nearest day. Departures are
     * first inverted to minutes since, and the value is then negated.
     */
    public static ETAInfo getETAInfoEx(int eta, boolean isDep, int thresholdToHours) {
        ETAInfo info = new ETAInfo();

        if (isDep) {
            eta = invertETA(eta);
        }

        if (eta < thresholdToHours) {
            info.value = eta;
            info.count = Integer.toString(info.value);
            info.units = info.value == 1 ? "min" : "mins";
        } else if (eta < MinsPerDay) {
            info.value = (eta + MinsPerHour / 2) / MinsPerHour;
            info.count = Integer.toString(info.value);
            info.units = info.value == 1 ? "hr" : "hrs";
        } else {
            info.value = (eta + MinsPerDay / 2) / MinsPerDay;
            info.count = Integer.toString(info.value);
            info.units = info.value == 1 ? "day" : "days";
        }
        if (isDep) {
            info.value = -info.value;
        }
        return info;
    }

    public static int invertETA(int eta) {
        return Time.MinsPerWeek - eta;
    }

    public static boolean isExpiredEta(int eta) {
        // True when the time passed less than an hour ago, e.g. an ETA of 10070 is ten minutes
        // past.
        return (eta > Time.MinsPerWeek - Time.MinsPerHour);
    }

    public static boolean isNegativeTime(int currentTime, int time) {
        // True when the time passed less than a day ago.
        return (calcETA(currentTime, time) > Time.MinsPerWeek - Time.MinsPerDay);
    }

    public static native void setTimezone(String tzName);

    public static int toDay(int time) {
        return time / Time.MinsPerDay;
    }

    public static native boolean updateBaseDate();

    /**
     * Hour and day units other than "hrs" are left unchanged.
     */
    public static void unabbrevETAInfo(ETAInfo eta) {
        if (eta.units.equals("mins")) {
            eta.units = "minutes";
        } else if (eta.units.equals("min")) {
            eta.units = "minute";
        } else if (eta.units.equals("hrs")) {
            eta.units = "hours";
        }
    }
}
