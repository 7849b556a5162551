/*
 * Polls a realtime feed through a main-looper Handler and applies it to a route's journeys.
 * start() sets running and begins a fetch. The static fetch() reads the URL on a worker thread and
 * posts the body back to the main looper. There fetched() parses the body, applies transpositions
 * and delays journey by journey, records fetchedAt and, when auto refresh is on, starts a
 * one-second tick chain. Each tick reports progress until getProgress() reaches 1 and then fetches
 * again. stop() clears running, so a fetch still in flight is discarded, and it removes the
 * pending tick.
 */
package com.pelvilio.tripview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.pelvilio.tdb.Database;
import com.pelvilio.tdb.DatabaseMap;
import com.pelvilio.tdb.RealTimeData;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/**
 * Fetches the realtime feed for a route from the URL in config value realtimeUrl, and applies its
 * delays and transpositions to the route's realtime journeys, to each those of its own database.
 * Mode bit 2 polls at the tracker's interval rather than the timetable's. Data is null when the
 * last fetch failed.
 */
public class RealtimeUpdater {
	/**
	 * These values are shared by getState(), onFetchStateChanged and onRealtimeUpdate.
	 * STATE_TIMER_TICK is only ever passed to the listener and is never stored in state.
	 */
	public static final int STATE_FETCHING = 1;
	public static final int STATE_FETCHED = 2;
	public static final int STATE_UPDATED = 3;
	public static final int STATE_TIMER_TICK = 4;

	/**
	 * onFetchStateChanged gets the fetch states and the timer ticks; onRealtimeUpdate gets
	 * STATE_UPDATED once new data has been applied.
	 */
	public interface RealtimeListener {
		default void onRealtimeUpdate(int state) {
		}

		default void onFetchStateChanged(int state) {
		}
	}

	/**
	 * Bound to the main looper, so tick runs on the main thread, the same thread on which
	 * fetched() writes data and fetchedAt.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Route route;
	private final int mode;
	private final RealtimeListener listener;
	/**
	 * One Runnable instance, so removeCallbacks(tick) matches every post of it.
	 */
	private final Runnable tick = this::tick;
	/**
	 * running gates the fetch callback. autoRefresh is read only when a fetch completes, so
	 * turning it on between fetches takes effect after the next one.
	 */
	private boolean autoRefresh, running;
	private int state = STATE_FETCHING;
	private RealTimeData data;
	/**
	 * Uptime in milliseconds at the end of the last fetch. It is 0 before any fetch, so
	 * getProgress() then starts at 1.
	 */
	private long fetchedAt;

	public RealtimeUpdater(Context context, Route route, int mode, RealtimeListener listener) {
		this.route = route;
		this.mode = mode;
		this.listener = listener;
	}

	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	public void start() {
		running = true;
		fetch();
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(tick);
	}

	public int getState() {
		return state;
	}

	public RealTimeData getData() {
		return data;
	}

	/**
	 * Mode bit 2 chooses the tracker interval over the timetable one. While data is null, which
	 * includes after a failed fetch, the RealTimeData defaults are used.
	 */
	private int interval() {
		if (data == null)
			return (mode & 2) != 0 ? RealTimeData.DefaultTrackerPollInterval : RealTimeData.DefaultPollInterval;
		return (mode & 2) != 0 ? data.getTrackerPollInterval() : data.getPollInterval();
	}

	/**
	 * The share of the wait until the next fetch that has passed, from 0 to 1.
	 */
	public double getProgress() {
		// For example, with an interval of 30000 and 15000 ms since fetchedAt, this gives 0.5;
		// from 30000 ms on, it is capped at 1.
		return Math.min(1.0, (SystemClock.uptimeMillis() - fetchedAt) / (double) interval());
	}

	private void fetch() {
		// state is set before the listener is told, so a listener that reads getState() sees
		// STATE_FETCHING.
		state = STATE_FETCHING;
		listener.onFetchStateChanged(state);
		// The callback arrives on the main thread. A stop() in the meantime makes it drop the
		// body, so nothing is applied and no tick is scheduled.
		fetch(RemoteConfig.getString("realtimeUrl"), body -> {
			if (running)
				fetched(body);
		});
	}

	private void fetched(String body) {
		// Cleared first, so a null body or a parse error leaves data null and interval() falls
		// back to its defaults.
		data = null;
		if (body != null)
			try {
				JSONObject json = new JSONObject(body);
				// The shared data is parsed against all journeys' databases together, while the
				// loop below parses again per journey.
				DatabaseMap map = new DatabaseMap();
				for (Journey journey : route.getJourneys())
					map.add(journey.getDatabase());
				data = new RealTimeData(map, json);
				// Journeys without realtime still add their database to the shared map above but
				// get nothing applied.
				for (Journey journey : route.getJourneys()) {
					if (!journey.hasRealtime())
						continue;
					// A line-dir index means something in its own database only, so each journey
					// gets what is parsed with its database alone.
					Database db = journey.getDatabase();
					DatabaseMap own = new DatabaseMap();
					own.add(db);
					RealTimeData mine = new RealTimeData(own, json);
					// Either part may be absent from the feed, and each is applied only when it
					// was parsed.
					if (mine.getTranspositions() != null)
						db.applyTranspositions(mine.getTranspositions());
					if (mine.getDelays() != null)
						journey.getQuery().applyDelays(db, mine.getDelays());
				}
			} catch (JSONException | NumberFormatException e) {
				TripUtils.log("Invalid realtime data: %s", e.getMessage());
			}
		// Reached on success and on failure alike, so the wait before the next fetch always starts
		// here and the listener gets FETCHED and then UPDATED either way.
		fetchedAt = SystemClock.uptimeMillis();
		state = STATE_FETCHED;
		listener.onFetchStateChanged(state);
		listener.onRealtimeUpdate(STATE_UPDATED);
		// After a stop and start two fetches may end here; only one tick chain is kept.
		handler.removeCallbacks(tick);
		// The first tick comes after one second. tick() then reposts itself until progress reaches
		// 1.
		if (autoRefresh)
			handler.postDelayed(tick, 1000);
	}

	private void tick() {
		// At 1 this tick chain ends, and fetched() starts a new one when the fetch result arrives.
		if (getProgress() >= 1) {
			fetch();
			return;
		}
		listener.onFetchStateChanged(STATE_TIMER_TICK);
		handler.postDelayed(tick, 1000);
	}

	/**
	 * Reads the URL on a background thread and hands its text, or null when it can't be read, to
	 * done on the main thread.
	 */
	static void fetch(String url, Consumer<String> done) {
		// A new thread per call with nothing to cancel it, so callers rely on their own flag to
		// ignore late results.
		new Thread(() -> {
			String body = null;
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				// Both timeouts are 10 seconds, which bounds how long a stalled server can hold
				// the thread.
				c.setConnectTimeout(10000);
				c.setReadTimeout(10000);
				// getInputStream throws an IOException for an HTTP error status, so such a
				// response also gives a null body.
				try (InputStream in = c.getInputStream()) {
					body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				} finally {
					c.disconnect();
				}
			} catch (IOException e) {
				TripUtils.log("Fetch failed: %s", e.getMessage());
			}
			// Copied into an effectively final local so the lambda below can capture it.
			String result = body;
			new Handler(Looper.getMainLooper()).post(() -> done.accept(result));
		}).start();
	}
}
