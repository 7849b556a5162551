/*
 * Callback interface that receives each new AdLoadState reported to it.
 */
package com.pelvilio.tripview;

public interface AdStatusListener {
	public void onStatusChanged(AdLoadState state);
}
