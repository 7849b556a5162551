/*
 * Stand-in for the native methods of com.pelvilio.tv.Controller in the missing "tv" library: init
 * registers the controller with the engine and returns its tag (0 when the screen's params name
 * nothing that exists), start may fetch real-time data, destroy clears the tag, and queryInternal
 * goes to the engine's dispatcher.
 */
package com.pelvilio.engine;

import com.pelvilio.tv.Controller;
import com.pelvilio.tv.Screen;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@Implements(Controller.class)
public class ShadowController {
	@RealObject
	private Controller real;

	private long tag() {
		return ReflectionHelpers.getField(real, "tag");
	}

	@Implementation
	protected long init(int screen, Map<String, Object> params) {
		return Engine.create(real, Screen.all[screen], params);
	}

	@Implementation
	public void start() {
		Engine.Ctl ctl = Engine.controllers.get(tag());
		if (ctl != null) {
			ctl.started = true;
			Realtime.started(ctl);
		}
	}

	@Implementation
	public void stop() {
		Engine.Ctl ctl = Engine.controllers.get(tag());
		if (ctl != null)
			ctl.started = false;
	}

	@Implementation
	public void destroy() {
		Engine.controllers.remove(tag());
		ReflectionHelpers.setField(real, "tag", 0L);
	}

	@Implementation
	public Object queryInternal(int c, Object[] params) {
		return Engine.query(tag(), c, params);
	}
}
