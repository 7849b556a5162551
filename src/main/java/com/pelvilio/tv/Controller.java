/*
 * Wraps a native controller handle for one Screen. A constructor passes the screen ordinal and an
 * optional parameter map to native init and keeps the returned handle. Native start, stop and
 * destroy drive that handle, query sends a command ordinal with its arguments, and notify forwards
 * native results to the listener.
 */
package com.pelvilio.tv;

import com.pelvilio.tv.Data.Struct;

import java.util.List;
import java.util.Map;

public class Controller {

	/**
	 * Handle returned by init; 0 means there is no native object, which isActive and query both
	 * test.
	 */
	private long tag = 0;
	private ResultCallback listener;

	public Controller(Screen screen) {
		tag = init(screen.ordinal(), null );
	}

	public Controller(Screen screen, Struct params) {
		// The Struct is flattened with write(), so native code receives the same map form as with
		// the Map constructor.
		tag = init(screen.ordinal(), params.write());
	}

	public Controller(Screen screen, Map<String, Object> params) {
		tag = init(screen.ordinal(), params);
	}

	private native long init(int screen, Map<String, Object> params);

	public native void start();

	public native void stop();

	public boolean isActive() {
		return tag != 0;
	}

	public native void destroy();

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	public Object query(ApiCommand c, Object... params) {
		// Fails fast instead of handing a zero handle to native code.
		if (tag == 0)
			throw new RuntimeException("Call to deleted controller");
		return queryInternal(c.ordinal(), params);
	}

	public native Object queryInternal(int command, Object[] params);

	/**
	 * Each typed wrapper returns a default (false, 0 or null) when the result has another type, so
	 * a missing result and a real false or 0 look alike.
	 */
	public boolean queryBoolean(ApiCommand c, Object... params) {
		Object o = query(c, params);
		return o instanceof Boolean ? (Boolean) o : false;
	}

	public float queryFloat(ApiCommand c, Object... params) {
		Object o = query(c, params);
		return o instanceof Number ? ((Number) o).floatValue() : 0.0f;
	}

	public int queryInt(ApiCommand c, Object... params) {
		Object o = query(c, params);
		return o instanceof Number ? ((Number) o).intValue() : 0;
	}

	public String queryString(ApiCommand c, Object... params) {
		Object o = query(c, params);
		return o instanceof String ? (String) o : null;
	}

	public <T extends Struct> T queryStruct(ApiCommand c, Class<T> cl,
			Object... params) {
		Object o = query(c, params);
		return o instanceof Map<?, ?> ? Data.toStruct(o, cl) : null;
	}

	public <T extends Struct> List<T> queryStructList(ApiCommand c,
			Class<T> cl, Object... params) {
		Object o = query(c, params);
		return o instanceof List<?> ? Data.toStructList(o, cl) : null;
	}

	public List<String> queryList(ApiCommand c, Object... params) {
		Object o = query(c, params);
		// The cast only checks that the result is a List; element types are not checked here.
		return o instanceof List<?> ? (List<String>) o : null;
	}

	// Listener

	public void setListener(ResultCallback callback) {
		listener = callback;
	}

	public void notify(int status, Map<String, Object> data) {
		if (listener != null)
			listener.onResult(status, data);
	}
}
