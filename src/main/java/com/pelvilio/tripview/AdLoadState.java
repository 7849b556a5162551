package com.pelvilio.tripview;

/**
 * Load state of an ad.
 */
enum AdLoadState {
  /**
   * Listeners set Loaded on success and Unloaded on failure.
   */
  Unloaded,
  Loading,
  Loaded
}
