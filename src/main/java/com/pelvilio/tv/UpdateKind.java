/*
 * Two update kinds; values() is cached once in VALUES.
 */
package com.pelvilio.tv;

public enum UpdateKind {
    DataUpdate,
    ShapeUpdate;

    public static UpdateKind[] VALUES = values();
}
