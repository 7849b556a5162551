/*
 * Order fixes the stored ordinals; all caches values() for Data.getEnum.
 */
package com.pelvilio.tv;

public enum UpdateStage {
	Update, Progress;
	public static UpdateStage[] all = values();
}
