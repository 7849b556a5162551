/*
 * Order fixes the stored ordinals; all caches values() for Data.getEnum.
 */
package com.pelvilio.tv;

public enum ListItemKind {
	Location, LineDir, Action;
	public static ListItemKind[] all = values();
}
