/*
 * Wraps a native timetable database: open loads a file, then native methods answer questions about
 * suburbs, locations and lines, each named by an integer index, and about line-directions packed
 * by LineDir. It also builds the native Graph, Query and TileMap objects that do routing and
 * timetable lookups on the same data. Constants give the transport type and the bit masks for
 * database, line and stop flags. The few Java methods keep a caller-chosen name and turn the type
 * into display words.
 */
package com.pelvilio.tdb;

import android.content.Context;

public class Database extends TdbObject
{
	/**
	 * Possible results of getType; the wording methods below give TypeBus to TypeTram their own
	 * strings and send TypeUnknown or any other value to the default branch.
	 */
	public static final int TypeUnknown = 0;
	public static final int TypeBus = 1;
	public static final int TypeTrain = 2;
	public static final int TypeFerry = 3;
	public static final int TypeTram = 4;
	
	/**
	 * Single-bit masks tested one at a time through hasFlag; each is a distinct power of two, so
	 * one value can hold any mix of them.
	 */
	public static final int FlagGps = 0x01;
	public static final int FlagLongLocations = 0x02;
	public static final int FlagLongLineNames = 0x04;
	public static final int FlagAllowIndirect = 0x08;
	public static final int FlagRealTimeDelays = 0x10;
	public static final int FlagRealTimeVehicles = 0x20;
	public static final int FlagRealTimeByStop = 0x40;
	public static final int FlagShowStopIds = 0x80;
	
	/**
	 * Bit masks for the value returned by getLineFlags.
	 */
	public static final int LineFlagRealTimeV1 = 0x01;
	public static final int LineFlagRealTimeV2 = 0x02;
	
	/**
	 * One-bit masks from 0x01 to 0x80, so all eight fit in the low byte of a flags value and can
	 * be combined with OR.
	 */
	public static final int StopFlagArrival = 0x01;
	public static final int StopFlagDeparture = 0x02;
	public static final int StopFlagSkipped = 0x04;
	public static final int StopFlagDemand = 0x08;
	public static final int StopFlagPickup = 0x10;
	public static final int StopFlagSetdown = 0x20;
	public static final int StopFlagBreak = 0x40;
	public static final int StopFlagSecondary = 0x80;
	
	/**
	 * Held only on the Java side and never passed to native code here; stays null until setName is
	 * called.
	 */
	private String m_name;
	
	/**
	 * Static, so it can be asked before any Database object has opened the file.
	 */
	public static native long getFileTimestamp(String filename);
	
	public native boolean open(Context context, String filename);
	public native int getVersion();
	public native int getTimestamp();
	public native int getType();
	
	public native float getOriginLatitude();
	public native float getOriginLongitude();
	
	public native boolean hasFlag(int flag);
	
	public native int getSuburbCount();
	public native String getSuburbName(int suburb);
	
	public native int getLocationCount();
	public native String getLocationAbbrev(int location);
	public native String getLocationName(int location);
	public native String getLocationBaseName(int location);
	public native String getLocationSuburb(int location);
	public native String getLocationPlatform(int location);
	public native String getLocationExtPlatform(int location);
	public native String getLocationStopId(int location);
	public native int getLocationPrimary(int location);
	public native String getLocationStreet(int location);
	public native float getLocationLatitude(int location);
	public native float getLocationLongitude(int location);
	public native float getLocationDistance(int location1, int location2);
	
	// Compares a location with a string.
	public native boolean matchLocation(int location, String note);
	
	public native int getLineCount();
	public native String getLineCode(int line);
	public native String getLineAbbrevPrefix(int line);
	public native String getLineDescription(int line);
	public native int getLineColour(int line);
	public native int getLineFlags(int line);
	public native String getLineDirDescription(int line, int direction);
	public native String getLineOperatorName(int line);
	
	public native boolean lineDirIsValid(int lineDir);
	
	public native int findLine(String name);
	public native int findLineWithRenames(String name);
	public native int findLocation(String name);
	public native int findLocationWithRenames(String name);
	/**
	 * A negative result means no location has this stop id; RealTimeTransposition checks for that
	 * and falls back to location 0.
	 */
	public native int findLocationForStopId(String id);
	public native int[] findAllSrcLocations();
	public native int[] findAllSrcSuburbs();
	public native int findClosestLocation(float lat, float lng);
	public native int[] findSrcLocationsForLineDir(int lineDir);
	public native int[] findLocationsForLineDir(int lineDir);
	public native int[] findDstLocationsForLocation(int srcLoc);
	public native int[] findSrcLocationsForLocation(int dstLoc);
	public native int[] findLineDirsBetweenLocations(int srcLoc, int dstLoc, boolean directOnly);
	public native LineInfo[] findLineDetailsBetweenLocations(int srcLoc, int dstLoc);
	public native int[] findSuburbSrcLocations(int srcSubNb, int dstLoc);
	public native int[] findSuburbDestinations(int srcSubNb);
	public native int[] findPath(int srcLoc, int dstLoc);
	
	public native TileMap createTileMap();
	public native Graph createGraph();
	public native Graph createGraphWithSvListList(SvListList svListList);
	public native Query createQuery(int srcLoc, int dstLoc, int[] allowedTypes, int flags);
	
	public native int countServices(int lineDir, int dateMask);
	
	public native boolean matchSuburbs(int srcSubNb, int dstSubNb);
	
	public native boolean isLocationMaster(int location);
	
	public native SvListList readSvListList();
	
	public native int getWildcardLocation();
	
	public native boolean checkConnection(int srcLoc, int dstLoc);
	
	public native boolean checkLineDir(int idx, int lineDir, int dateMask);
	
	public native void applyTranspositions(RealTimeTransposition[] trans);
	
	// name which can be set by caller
	public String getName() { return m_name; }
	public void setName(String name) { m_name = name; }

	public native int getDisplayOrder();
	
	public native int getColour();
	
	public native String getDesc();

	public String getTypeStopName() {
		String result;
		// Train types read "Station", ferries "Wharf", and buses, trams, unknown or unlisted types
		// all fall back to "Stop".
		switch (getType()) {
		case TypeTrain:
			result = "Station";
			break;
		case TypeFerry:
			result = "Wharf";
			break;
		default:
			result = "Stop";
			break;
		}
		return result;
	}
	
	// returns "bus", "train", "ferry", "tram" or "service"
	public String getTypeString() {
		String result;
		switch (getType()) {
		case TypeBus:
			result = "bus";
			break;
		case TypeTrain:
			result = "train";
			break;
		case TypeFerry:
			result = "ferry";
			break;
		case TypeTram:
			result = "tram";
			break;
		// TypeUnknown lands here, as does any value outside 1 to 4.
		default:
			result = "service";
			break;
		}
		return result;
	}
	
	// returns "buses", "trains", "ferries", "trams" or "services"
	public String getTypeStringPlural() {
		String result;
		switch (getType()) {
		case TypeBus:
			result = "buses";
			break;
		case TypeTrain:
			result = "trains";
			break;
		case TypeFerry:
			result = "ferries";
			break;
		case TypeTram:
			result = "trams";
			break;
		default:
			result = "services";
			break;
		}
		return result;
	}
	
}
