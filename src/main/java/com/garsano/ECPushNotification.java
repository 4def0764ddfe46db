/*
 * Customizes push notifications from the react-native-notifications library. The constructor
 * passes every argument to the base class. The builder override lets the base class assemble the
 * notification for the given pending intent, then sets the app's small icon and orange accent
 * color.
 */
package com.garsano;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.wix.reactnativenotifications.core.AppLaunchHelper;
import com.wix.reactnativenotifications.core.AppLifecycleFacade;
import com.wix.reactnativenotifications.core.JsIOHelper;
import com.wix.reactnativenotifications.core.notification.PushNotification;

public class ECPushNotification extends PushNotification {

    public ECPushNotification(Context context, Bundle bundle, AppLifecycleFacade appLifecycleFacade,
                              AppLaunchHelper appLaunchHelper, JsIOHelper jsIoHelper) {
        super(context, bundle, appLifecycleFacade, appLaunchHelper, jsIoHelper);
    }

    @Override
    protected Notification.Builder getNotificationBuilder(PendingIntent intent) {
        Resources res = mContext.getResources();
        // The base builder is built first so its content and tap intent stay as they are; only the
        // icon and color are changed afterwards.
        Notification.Builder notificationBuilder = super.getNotificationBuilder(intent);

        notificationBuilder
            .setSmallIcon(R.mipmap.ic_notification)
            .setColor(res.getColor(R.color.orange));

        return notificationBuilder;
    }
}
