/*
 * Converts between plain Java fields and the string-keyed Object maps exchanged with native code.
 * Getters return a fixed default when a key is missing or holds the wrong type, and put helpers
 * box values and skip nulls. Struct subclasses use both in read and write, and toStruct and
 * toStructList build Structs reflectively from a map or a list of maps.
 */
package com.pelvilio.tv;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Data {

	/**
	 * Getters never throw on absent keys: false, 0, an empty map or an empty string replace
	 * missing or mistyped values.
	 */
	public static boolean getBoolean(Map<String, Object> m, String k) {
		Object o = m.get(k);
		return o != null && o instanceof Boolean ? (Boolean) o : false;
	}

	public static float getFloat(Map<String, Object> m, String k) {
		Object o = m.get(k);
		return o != null && o instanceof Number ? ((Number) o).floatValue()
				: 0.0f;
	}

	public static int getInt(Map<String, Object> m, String k) {
		Object o = m.get(k);
		return o != null && o instanceof Number ? ((Number) o).intValue() : 0;
	}

	public static long getLong(Map<String, Object> m, String k) {
		Object o = m.get(k);
		return o != null && o instanceof Number ? ((Number) o).longValue() : 0;
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> getMap(Map<String, Object> m, String k) {
		Object o = m.get(k);
		if (o != null && o instanceof Map<?, ?>)
			return (Map<String, Object>) o;
		// The returned empty map is immutable, so callers must not add to it.
		return Collections.emptyMap();
	}

	public static String getString(Map<String, Object> m, String k) {
		Object o = m.get(k);
		return o != null && o instanceof String ? (String) o : "";
	}

	public static void putBoolean(Map<String, Object> m, String k, boolean v) {
		m.put(k, Boolean.valueOf(v));
	}

	public static void putFloat(Map<String, Object> m, String k, float v) {
		m.put(k, Float.valueOf(v));
	}

	public static void putInt(Map<String, Object> m, String k, int v) {
		m.put(k, Integer.valueOf(v));
	}

	public static void putLong(Map<String, Object> m, String k, long v) {
		m.put(k, Long.valueOf(v));
	}

	/**
	 * Null map, String and enum values are left out, so reading them back yields the getter
	 * default; a null label, for example, reads back as an empty string.
	 */
	public static void putMap(Map<String, Object> m, String k, Map<String, Object> v) {
		if (v != null)
			m.put(k, v);
	}

	public static void putString(Map<String, Object> m, String k, String v) {
		if (v != null)
			m.put(k, v);
	}

	public static void putEnum(Map<String, Object> m, String k, Enum<?> e) {
		if (e != null)
			m.put(k, e.ordinal());
	}

	/**
	 * The stored ordinal indexes v: 1 with ItemGroupKind.all gives Group, a missing key gives
	 * v[0], and an ordinal outside v throws ArrayIndexOutOfBoundsException.
	 */
	public static <E extends Enum<E>> E getEnum(Map<String, Object> m, String k, E[] v) {
		Object o = m.get(k);
		return o != null && o instanceof Number ? v[((Number) o).intValue()]
				: v[0];
	}

	public static <T extends Struct> List<T> getStructList(Map<String, Object> m,
			String k, Class<T> c) {
		return toStructList(m.get(k), c);
	}

	public static <T extends Struct> void putStructList(Map<String, Object> m,
			String k, List<T> l) {
		if (l == null)
			return;
		List<Object> r = new ArrayList<Object>();
		for (T t : l)
			r.add(t.write());
		m.put(k, r);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Struct> T toStruct(Object o, Class<T> c) {
		if (o == null || !(o instanceof Map<?, ?>))
			return null;
		T s;
		try {
			s = c.getConstructor().newInstance();
			s.read((Map<String, Object>) o);
		} catch (NoSuchMethodException | InstantiationException
				| IllegalAccessException | InvocationTargetException e) {
			return null;
		}
		return s;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Struct> List<T> toStructList(Object o, Class<T> c) {
		List<T> l = new ArrayList<T>();
		if (o != null && o instanceof List<?>)
			try {
				Constructor<T> ctor = c.getConstructor();
				// Each element is cast to a map; a non-map element throws ClassCastException,
				// which the catches below do not handle.
				for (Map<String, Object> m: (List<Map<String, Object>>) o){
					T s = ctor.newInstance();
					s.read(m);
					l.add(s);
				}
			} catch (NoSuchMethodException e){
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		return l;
	}

	/**
	 * Java serialization of a Struct writes the map from write() and restores it through read(),
	 * so the keyed form is also the serialized form.
	 */
	public static abstract class Struct implements Serializable {
		abstract void read(Map<String, Object> r);

		abstract Map<String, Object> write();

		@SuppressWarnings("unchecked")
		private void readObject(ObjectInputStream s)
				throws IOException, ClassNotFoundException {
			read((Map<String, Object>) s.readObject());
		}

		private void writeObject(ObjectOutputStream s)
				throws IOException {
			s.writeObject(write());
		}
	}
}
