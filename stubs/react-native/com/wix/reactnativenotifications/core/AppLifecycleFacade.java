// Stand-in for react-native-notifications' AppLifecycleFacade, which runs only inside React
// Native's runtime: only the members that this app calls.
package com.wix.reactnativenotifications.core;

import android.content.Context;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactApplicationContext;

/**
 * Finds the React context that the application runs.
 */
public class AppLifecycleFacade {
  private final Context context;

  public AppLifecycleFacade(Context context) {
    this.context = context.getApplicationContext();
  }

  public ReactApplicationContext getRunningReactContext() {
    return ((ReactApplication) context).getReactNativeHost().getReactContext();
  }
}
