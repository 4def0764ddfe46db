// Stand-in for react-native-notifications' PushNotification, which runs only inside React
// Native's runtime: only the members that this app calls.
package com.wix.reactnativenotifications.core.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.wix.reactnativenotifications.core.AppLaunchHelper;
import com.wix.reactnativenotifications.core.AppLifecycleFacade;
import com.wix.reactnativenotifications.core.JsIOHelper;

/**
 * A push notification from its bundle ("title", "body"): posted when it arrives, and told to
 * JavaScript as "notificationOpened" when the user opens it.
 */
public class PushNotification implements IPushNotification {
  public static final String NOTIFICATION_OPENED_EVENT = "notificationOpened";
  private static final String CHANNEL_ID = "default";

  protected final Context mContext;
  private final Bundle mBundle;
  private final AppLifecycleFacade mAppLifecycleFacade;
  private final AppLaunchHelper mAppLaunchHelper;
  private final JsIOHelper mJsIOHelper;

  /** The application's own notification when it makes them, else this one. */
  public static IPushNotification get(Context context, Bundle bundle) {
    Context appContext = context.getApplicationContext();
    AppLifecycleFacade facade = new AppLifecycleFacade(appContext);
    if (appContext instanceof INotificationsApplication) {
      return ((INotificationsApplication) appContext).getPushNotification(context, bundle, facade, new AppLaunchHelper());
    }
    return new PushNotification(context, bundle, facade, new AppLaunchHelper(), new JsIOHelper());
  }

  protected PushNotification(Context context, Bundle bundle, AppLifecycleFacade appLifecycleFacade,
                             AppLaunchHelper appLaunchHelper, JsIOHelper jsIoHelper) {
    mContext = context;
    mBundle = bundle;
    mAppLifecycleFacade = appLifecycleFacade;
    mAppLaunchHelper = appLaunchHelper;
    mJsIOHelper = jsIoHelper;
  }

  @Override
  public void onReceived() {
    // Posts the notification every time and tells JavaScript nothing, while the library's
    // onReceived also reports received notifications to JavaScript.
    NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= 26) {
      manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
    }
    int id = (int) System.currentTimeMillis();
    Intent launch = mAppLaunchHelper.getLaunchIntent(mContext).putExtras(mBundle);
    PendingIntent tap = PendingIntent.getActivity(mContext, id, launch,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    manager.notify(id, getNotificationBuilder(tap).build());
  }

  @Override
  public void onOpened() {
    // Only emits the event to the running React context, while the library's onOpened also brings
    // up the app when it is not in front.
    mJsIOHelper.sendEventToJS(NOTIFICATION_OPENED_EVENT, mBundle, mAppLifecycleFacade.getRunningReactContext());
  }

  protected Notification.Builder getNotificationBuilder(PendingIntent intent) {
    Notification.Builder builder = Build.VERSION.SDK_INT >= 26
        ? new Notification.Builder(mContext, CHANNEL_ID)
        : new Notification.Builder(mContext);
    return builder
        .setContentTitle(mBundle.getString("title"))
        .setContentText(mBundle.getString("body"))
        .setSmallIcon(mContext.getApplicationInfo().icon)
        .setContentIntent(intent)
        .setAutoCancel(true);
  }
}
