/*
 * Task outcome constants; VALUES holds a single cached copy of values().
 */
package com.pelvilio.tv;

public enum TaskState {
    Pending,
    Succeeded,
    Failed;

    public static TaskState[] VALUES = values();
}
