// Stand-in for React Native's DefaultReactActivityDelegate (com.facebook.react:react-android).
package com.facebook.react.defaults;

import android.app.Activity;

import com.facebook.react.ReactActivityDelegate;

/**
 * There is no new architecture (Fabric) here, so fabricEnabled changes nothing.
 */
public class DefaultReactActivityDelegate extends ReactActivityDelegate {
  public DefaultReactActivityDelegate(Activity activity, String mainComponentName, boolean fabricEnabled) {
    super(activity, mainComponentName);
  }
}
