/*
 * Shows a loading dialog while a shape is fetched, then passes the parsed shape to the owner and
 * closes. The owner serves both as the dialog's context and as the listener. dialog doubles as the
 * live flag: dismiss() sets it to null, so a result that arrives afterwards is ignored and
 * dismiss() acts only once per load.
 */
package com.pelvilio.tripview;

import android.app.AlertDialog;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows while a vehicle's route shape loads from the realtime server (config value realtimeUrl,
 * with the shape's id as query), then hands the shape to its listener. Dismissing it drops a shape
 * still loading.
 */
public class VehiclePopup {
	public interface VehiclePopupListener {
		void onShapeSelected(Shape shape);

		void onPopupDismissed();
	}

	private final Context context;
	private final VehiclePopupListener listener;
	private AlertDialog dialog;

	/**
	 * The type bound makes one object serve as both the context and the listener.
	 */
	public <T extends Context & VehiclePopupListener> VehiclePopup(T owner) {
		context = owner;
		listener = owner;
	}

	public void load(String shapeId) {
		dialog = new AlertDialog.Builder(context).setMessage("Loading route…")
				.setOnCancelListener(d -> dismiss()).show();
		RealtimeUpdater.fetch(RemoteConfig.getString("realtimeUrl") + "?shape=" + shapeId, body -> {
			if (dialog == null)
				return;
			try {
				// A null body or malformed JSON gives no shape, but the dialog still closes below.
				if (body != null)
					listener.onShapeSelected(new Shape(shapeId, new JSONObject(body).getJSONArray("points")));
			} catch (JSONException e) {
				TripUtils.log("Invalid shape %s: %s", shapeId, e.getMessage());
			}
			// Reached on success and on failure, so after a successful load onPopupDismissed
			// follows onShapeSelected.
			dismiss();
		});
	}

	public void dismiss() {
		if (dialog == null)
			return;
		dialog.dismiss();
		dialog = null;
		listener.onPopupDismissed();
	}
}
