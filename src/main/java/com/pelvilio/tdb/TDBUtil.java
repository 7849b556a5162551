/*
 * Gathers static helpers that turn database ids and real-time data into display text, colours and
 * keys; each reads the Database it is passed and keeps nothing between calls. Route keys are a
 * line code plus "_u" or "_d", built by lineDirToRouteKey and parsed back by routeKeyToLineDir.
 * Transposition keys are MD5 hex digests of a text dump, so equal transposition lists give equal
 * keys.
 */
package com.pelvilio.tdb;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

public class TDBUtil {
    /**
     * Opaque ARGB colours: red for late, blue for early, green for on time, optionally halved in
     * brightness.
     */
    public static int colourForDelay(int delay, boolean darken) {
        int colour;

        if (delay > 0) {
            colour = 0xffc01020;
        } else if (delay < 0) {
            colour = 0xff0072c6;
        } else {
            colour = 0xff339e35;
        }
        if (darken) {
            colour = darkenRGB(colour);
        }
        return colour;
    }

    /**
     * Halves each RGB channel and forces full alpha, so 0xffc01020 becomes 0xff600810.
     */
    public static int darkenRGB(int colour) {
        int r = ((colour >> 16) & 0xff) >> 1;
        int g = ((colour >> 8) & 0xff) >> 1;
        int b = (colour & 0xff) >> 1;
        return 0xff000000 | ((r >= 0 ? r : 0) << 16) |
                ((g >= 0 ? g : 0) << 8) |
                (b >= 0 ? b : 0);
    }

    public static String descriptionForDelay(Context context, QueryNode node, boolean isVehicle) {
        String desc;
        int minsLate = node.getSrcDelay();

        if (minsLate == 0) {
            desc = (isVehicle ? "Last reported on time" : "On time");
        } else {
            // Subtracting the delay from the source time and wrapping within a day gives the
            // scheduled time shown, e.g. time 10 and 15 minutes late gives (10 - 15 + 1440) % 1440
            // = 1435, 23:55.
            String time = Time.format(context, (node.getSrcTime() - minsLate + Time.MinsPerDay) % Time.MinsPerDay, Time.FormatFlagNoAMPM);
            int absMinsLate = Math.abs(minsLate);
            String units = (absMinsLate == 1 ? "min" : "mins");
            String header = time + (isVehicle ? " last reported " : " running ") +
                    absMinsLate + " " + units + " ";
            desc = header + (minsLate < 0 ? "early" : "late");
        }
        return desc;
    }

    public static String getDescForNode(QueryNode node, Database database) {
        int startLoc = node.getStopLocation(node.getStartIndex());
        int endLoc = node.getStopLocation(node.getEndIndex());
        return database.getLocationAbbrev(startLoc) + " to " +
                database.getLocationAbbrev(endLoc) + " service";
    }

    /**
     * A line whose description starts with "Route" reads "Route X"; any other reads "X Line".
     */
    public static String getLineAbbrev(Database database, int line) {
        String stub = database.getLineAbbrevPrefix(line);
        if (isLineRoute(database, line)) {
            return "Route " + stub;
        } else {
            return stub + " Line";
        }
    }

    public static String getPlatformDesc(Database database, int location) {
        String platform = database.getLocationPlatform(location);
        String desc = null;

        // An empty or null platform, or a database type not listed below, gives null.
        if (platform != null && platform.length() != 0) {
            switch (database.getType()) {
                case Database.TypeBus:
                    desc = "Stand " + platform;
                    break;
                case Database.TypeTrain:
                case Database.TypeTram:
                    desc = "Platform " + platform;
                    break;
                case Database.TypeFerry:
                    desc = "Wharf " + platform;
                    break;
            }
        }
        return desc;
    }

    public static String getPlatformDesc(Database database, QueryNode node, int nodeIndex, boolean isSrc) {
        int location = node.getStopLocation(nodeIndex);
        // For a source stop, a non-empty extended platform text wins over the type-based
        // description; that text must not be null here.
        if (isSrc) {
            String platform = database.getLocationExtPlatform(location);
            if (platform.length() > 0) {
                return platform;
            }
        }
        return getPlatformDesc(database, location);
    }

    /**
     * Collapses runs of locations sharing a primary location, so primaries 5, 5, 7 give [5, 7];
     * the assertion expects primaries in non-decreasing order, which keeps duplicates adjacent.
     */
    public static int[] getPrimaryLocations(Database database, int[] locations) {
        List<Integer> primaryLocations = new ArrayList<Integer>();
        int prevPrimaryLoc = -1;

        for (int location: locations) {
            int primaryLoc = database.getLocationPrimary(location);

            assert(primaryLoc >= prevPrimaryLoc);

            if (primaryLoc != prevPrimaryLoc) {
                primaryLocations.add(primaryLoc);
                prevPrimaryLoc = primaryLoc;
            }
        }

        int[] result = new int[primaryLocations.size()];
        for (int index = 0; index < primaryLocations.size(); ++index) {
            result[index] = primaryLocations.get(index);
        }
        return result;
    }

    public static int getSkippedColour() {
        return 0xffc01020;
    }

    public static String getStopTypeName(Database db) {
        switch (db.getType()) {
            case Database.TypeTrain: return "Station";
            case Database.TypeFerry: return "Wharf";
            default:
                return "Stop";
        }
    }

    public static int getTranspositionColour() {
        return 0xffebb537;
    }

    public static boolean isLineRoute(Database database, int line) {
        return database.getLineDescription(line).startsWith("Route");
    }

    /**
     * Line code plus direction suffix, e.g. code "ABC" going up gives "ABC_u".
     */
    public static String lineDirToRouteKey(Database database, int lineDir) {
        String stub = database.getLineCode(LineDir.toLine(lineDir));
        stub += (LineDir.toDir(lineDir) == Direction.Up ? "_u" : "_d");
        return stub;
    }

    /**
     * Each transposition writes its fields, then each stop as time:location:flags with no
     * separator between stops, then a newline; a null array hashes the empty string.
     */
    public static String makeTranspositionKey(RealTimeTransposition[] trans) {
        Formatter fmt = new Formatter();
        if (trans != null) {
            for (RealTimeTransposition tr : trans) {
                fmt.format("%d:%d:%s:%s", tr.getLineDir(), tr.getStartTime(), tr.getStopId(), tr.getTripId());
                for (RealTimeStopInfo si : tr.getServiceStops()) {
                    fmt.format("%d:%d:%d", si.getTime(), si.getLocation(), si.getFlags());
                }
                fmt.format("\n");
            }
        }
        return md5(fmt.toString());
    }

    /**
     * Produces 32 lowercase hex digits, masking each byte so negative bytes still print as two
     * digits; returns "" if MD5 is unavailable, and the string's bytes use the platform default
     * charset.
     */
    public final static String md5(final String s) {
         try {
             // Create MD5 Hash
             MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
             digest.update(s.getBytes());
             StringBuilder hexString = new StringBuilder();
             for (byte b : digest.digest())
             {
                 hexString.append(String.format("%02x", b & 0xFF));
             }
             return hexString.toString();
         } catch (NoSuchAlgorithmException e) {
             return "";
         }
     }

    public static int parseHex(String str) {
        return (str != null ? (int)Long.parseLong(str, 16) : 0);
    }

    /**
     * Converts "H:MM" to minutes after midnight, e.g. "7:05" gives 425; null or empty gives 0, and
     * text without a colon throws StringIndexOutOfBoundsException.
     */
    public static int parseTime(String str) {
        int value = 0;
        if (str != null && str.length() > 0) {
            int index = str.indexOf(':');
            value = Integer.parseInt(str.substring(0, index)) * Time.MinsPerHour + Integer.parseInt(str.substring(index + 1));
        }
        return value;
    }

    public static int reverseLineDir(Database database, int lineDir) {
        // Toggling the lowest bit gives the partner id, e.g. 6 and 7; the partner is used only if
        // the database accepts it, otherwise the input comes back.
        int revLine = lineDir ^ 1;
        return (database.lineDirIsValid(revLine) ? revLine : lineDir);
    }

    /**
     * Reverses lineDirToRouteKey; a key without the "_u" or "_d" suffix, or with an unknown line
     * code, gives -1.
     */
    public static int routeKeyToLineDir(Database database, String routeKey) {
        int dir;

        if (routeKey.endsWith("_u")) {
            dir = Direction.Up;
        } else if (routeKey.endsWith("_d")) {
            dir = Direction.Down;
        } else {
            return -1;
        }
        int line = database.findLine(routeKey.substring(0, routeKey.length() - 2));
        if (line < 0) {
            return -1;
        }
        return LineDir.create(line, dir);
    }

    /**
     * Maps a one-letter set code to a display name; an unknown letter gives that letter plus "
     * Set".
     */
    public static String setTypeToString(char tfnsw_char) {
        switch (tfnsw_char) {
            case 'A': return "Waratah";
            case 'C': return "C Set";
            case 'H': return "Oscar";
            case 'J': return "Hunter";
            case 'K': return "K Set";
            case 'M': return "Millennium";
            case 'N': return "Endeavour";
            case 'P': return "Xplorer";
            case 'S': return "S Set";
            case 'T': return "Tangara";
            case 'V': return "Intercity";
            case 'X': return "XPT";
            case 'Z': return "Indian Pacific";
            default: return "" + tfnsw_char + " Set";
        }
    }

    public static boolean showStopId(Database database, int loc) {
        // Stop ids show only when the database flag is set, the location is neither a master nor
        // the wildcard, and it has a non-empty id.
        if (database.hasFlag(Database.FlagShowStopIds) &&
                !database.isLocationMaster(loc) &&
                loc != database.getWildcardLocation()) {
            String stopId = database.getLocationStopId(loc);
            return (stopId != null && stopId.length() > 0);
        }
        return false;
    }
}
