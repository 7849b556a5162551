/*
 * Native calls: bounding box to TileRange, row and column to index, index to location ids.
 */
package com.pelvilio.tdb;

public class TileMap extends TdbObject {
    public native TileRange getRange(float lonMin, float latMin, float lonMax, float latMax);
    public native int getIndex(int row, int col);
    public native int[] getLocations(int index);
}
