// Stand-in for react-native-notifications' IPushNotification.
package com.wix.reactnativenotifications.core.notification;

public interface IPushNotification {
  /** A push arrived: post it. */
  void onReceived();

  /** The user opened it: tell JavaScript. */
  void onOpened();
}
