/*
 * Loads the native tdb library once; subclasses declare methods implemented in it.
 */
package com.pelvilio.tdb;

public class TdbObject {
    static {
        System.loadLibrary("tdb");
    }

    public long imp;
    public native void retain();
    public native void release();
}
