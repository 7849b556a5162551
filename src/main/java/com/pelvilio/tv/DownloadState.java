/*
 * Download states; VALUES caches values() for Data.getEnum in StateTimes.
 */
package com.pelvilio.tv;

public enum DownloadState {
    Downloading,
    Failed,
    Available,
    Success;

    public static DownloadState[] VALUES = values();
}
