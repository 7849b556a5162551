/*
 * Static helpers that the screen tests import with import static: moving from a screen to the one
 * it started, idling the main looper, pinning the time and reading visible text. Both next methods
 * build the started screen through setup, so callers get a resumed activity with no result link
 * back to the screen that started it. texts and rows flatten a view tree into its visible strings,
 * depth first, and most assertions compare those lists.
 */
package com.pelvilio.tripview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Moves between screens as a user does, and reads what they show. */
class Screens {
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until done holds, for up to about ten seconds of background work. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Each pass sleeps so that background threads can post their work, then idles the main
		// looper to run it.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		// Fails the test if done still does not hold after the last pass.
		assertTrue(done.getAsBoolean());
	}

	/** 8:02am on Monday 15 June 2026, local time: a weekday morning with every line running. */
	static long weekdayMorning() {
		Calendar c = Calendar.getInstance();
		// clear zeroes the seconds and milliseconds, so the time is exact to the minute.
		c.clear();
		c.set(2026, Calendar.JUNE, 15, 8, 2);
		return c.getTimeInMillis();
	}

	/** Pauses the screens and leaves the app in the background for more than a minute. */
	static void leaveInBackground(ActivityController<?>... open) {
		for (ActivityController<?> a : open)
			a.pause();
		// One second of idling runs the pause callbacks the screens posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Moves the recorded pause time back 61 seconds, so AppLifecycle sees more than a minute
		// away without the test waiting for it.
		long pausedAt = ReflectionHelpers.getStaticField(AppLifecycle.class, "lastPausedAtMillis");
		ReflectionHelpers.setStaticField(AppLifecycle.class, "lastPausedAtMillis", pausedAt - 61000);
	}

	/** The screen the given one started last, taken through create, start and resume. */
	static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			// The class comes from the intent's component name, so the caller needn't know which
			// screen was started; a null intent throws here.
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			// A class that can't be found fails the test rather than being thrown as a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	/**
	 * Like next(from), but fails the test if the started screen is not cls.
	 */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The options menu as the screen prepares it now. */
	static Menu menu(Activity a) {
		Menu menu = new RoboMenu(a);
		// Only onPrepareOptionsMenu runs, on an empty menu, so the result holds just the items
		// that method adds for the screen's current state.
		a.onPrepareOptionsMenu(menu);
		return menu;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void texts(View v, List<String> out) {
		// A hidden TextView is skipped, but the children of a hidden group are still visited.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
	}

	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			texts(list.getAdapter().getView(i, null, list), out);
		return out;
	}
}
