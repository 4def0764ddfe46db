// Stand-in for react-native-bootsplash's RNBootSplash, which runs only inside React Native's
// runtime: only the member that this app calls.
package com.zoontek.rnbootsplash;

import android.app.Activity;

public final class RNBootSplash {
  private RNBootSplash() {}

  /** Applies the boot theme to the starting activity; call it before the activity's super.onCreate. */
  public static void init(Activity activity, int themeResId) {
    // Only sets the theme; the library also keeps the splash until hidden.
    activity.setTheme(themeResId);
  }
}
