package com.pelvilio.tdb;

/**
 * The tiles of a TileMap that cover a box; built by the native TileMap.getRange.
 */
public class TileRange {
}
