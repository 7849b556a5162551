/*
 * A single process-wide cache of shapes, keyed by id.
 */
package com.pelvilio.tripview;

import java.util.HashMap;
import java.util.Map;

/**
 * The shapes loaded so far, by id.
 */
public class ShapeRegistry {
	public static final ShapeRegistry instance = new ShapeRegistry();

	private final Map<String, Shape> shapes = new HashMap<String, Shape>();

	public Shape get(String id) {
		return shapes.get(id);
	}

	public void add(Shape shape) {
		// A second shape with the same id replaces the first.
		shapes.put(shape.getId(), shape);
	}
}
