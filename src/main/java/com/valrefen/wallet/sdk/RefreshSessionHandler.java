package com.valrefen.wallet.sdk;

/** Handles refreshing the session token. */
@FunctionalInterface
public interface RefreshSessionHandler {
  /**
   * Called to get a new session after the existing one has expired.
   *
   * @return The refreshed token.
   */
  String refreshToken() throws Exception;
}
