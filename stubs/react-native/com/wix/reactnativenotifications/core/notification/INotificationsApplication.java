// Stand-in for react-native-notifications' INotificationsApplication: an application that makes
// its own push notifications.
package com.wix.reactnativenotifications.core.notification;

import android.content.Context;
import android.os.Bundle;

import com.wix.reactnativenotifications.core.AppLaunchHelper;
import com.wix.reactnativenotifications.core.AppLifecycleFacade;

public interface INotificationsApplication {
  IPushNotification getPushNotification(Context context, Bundle bundle, AppLifecycleFacade defaultFacade,
                                        AppLaunchHelper defaultAppLaunchHelper);
}
