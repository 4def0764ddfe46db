// Stand-in for react-native-notifications' AppLaunchHelper, which runs only inside React Native's
// runtime: only the members that this app calls.
package com.wix.reactnativenotifications.core;

import android.content.Context;
import android.content.Intent;

public class AppLaunchHelper {
  /** The intent that starts the app's launcher activity. */
  public Intent getLaunchIntent(Context context) {
    return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
  }
}
