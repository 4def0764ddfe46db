/*
 * Single-method callback that receives a session key once a refresh finishes.
 */
package com.valrefen.wallet.sdk;

@FunctionalInterface
interface RefreshCompleteCallback {
  void refreshComplete(String sessionKey);
}
