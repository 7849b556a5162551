/*
 * Order fixes the stored ordinals; all caches values() for Data.getEnum.
 */
package com.pelvilio.tv;

public enum ItemGroupKind {
	Trip, Group;
	public static ItemGroupKind[] all = values();
}
