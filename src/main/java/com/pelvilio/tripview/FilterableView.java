/*
 * Lifecycle hooks a host forwards to a filterable view.
 */
package com.pelvilio.tripview;

public interface FilterableView {
    void onResume();
    void onPause();
    void onDestroy();
}
