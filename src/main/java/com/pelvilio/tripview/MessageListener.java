/*
 * Callback interface that receives a single message string per call.
 */
package com.pelvilio.tripview;

public interface MessageListener {
  public void onMessage(String message);
}
