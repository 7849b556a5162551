/*
 * Sync status constants; VALUES caches values(), which returns a new copy on each call.
 */
package com.pelvilio.tv;

public enum SyncState {
    Ok,
    Pending,
    Stale;

    public static SyncState[] VALUES = values();
}
