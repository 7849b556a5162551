/*
 * Stand-in for the native callbacks of com.pelvilio.tv.HttpRequest in the missing "tv" library:
 * they reach the engine's listener for the request.
 */
package com.pelvilio.engine;

import com.pelvilio.tv.HttpRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(HttpRequest.class)
public class ShadowHttpRequest {
	@RealObject
	private HttpRequest real;

	private Engine.HttpListener listener() {
		return Engine.httpListeners.get((Long) ReflectionHelpers.getField(real, "tag"));
	}

	@Implementation
	protected void handleHeader(String h, String v) {
		listener().header(h, v);
	}

	@Implementation
	protected void handleData(byte[] d, int l) {
		listener().data(d, l);
	}

	@Implementation
	protected void handleCompletion(int s) {
		listener().completion(s);
	}
}
