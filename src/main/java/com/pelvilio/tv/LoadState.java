/*
 * Order fixes the stored ordinals; all caches values() for Data.getEnum.
 */
package com.pelvilio.tv;

public enum LoadState {
	HasInitialData, DownloadingInfo, DownloadingData, SelectingRegion, Failed;
	public static LoadState[] all = values();
}
