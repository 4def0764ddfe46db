// Stand-in for React Native's ReactActivityDelegate (com.facebook.react:react-android): only the
// members that this app calls.
package com.facebook.react;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;

/**
 * Loads the main component in the application's React context; no JavaScript runs here.
 */
public class ReactActivityDelegate {
  private final Activity activity;
  private final String mainComponentName;
  private ReactApplicationContext reactContext;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  public String getMainComponentName() {
    return mainComponentName;
  }

  public ReactApplicationContext getReactContext() {
    return reactContext;
  }

  /**
   * Sets no content view, unlike React Native.
   */
  void loadApp() {
    reactContext = ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactContext();
  }
}
