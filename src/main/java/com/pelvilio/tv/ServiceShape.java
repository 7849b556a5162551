/*
 * Holds a named shape with a TaskState status, a colour and a list of ShapePoint vertices. The
 * status goes through getEnum/putEnum, and the vertex list goes through
 * getStructList/putStructList under "3", with ShapePoint as the element class.
 */
package com.pelvilio.tv;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * status is decoded against TaskState.VALUES, and written back with putEnum.
 */
public class ServiceShape extends Data.Struct {
    public String name;
    /**
     * Decoding depends on TaskState.VALUES, so read cannot rebuild status without that array.
     */
    public TaskState status;
    public int color;
    public List<ShapePoint> points;

    @Override
    public void read(Map values) {
        name = Data.getString(values, "0");
        status = Data.getEnum(values, "1", TaskState.VALUES);
        color = Data.getInt(values, "2");
        // Each list element is rebuilt as a ShapePoint. write must store the same element type
        // under "3".
        points = Data.getStructList(values, "3", ShapePoint.class);
    }

    /**
     * Every element in points is meant to be a ShapePoint, the class read rebuilds under "3".
     */
    @Override
    public Map write() {
        Map<String, Object> values = new HashMap<>();
        Data.putString(values, "0", name);
        Data.putEnum(values, "1", status);
        Data.putInt(values, "2", color);
        Data.putStructList(values, "3", points);
        return values;
    }
}
