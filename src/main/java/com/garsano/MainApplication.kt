/*
 * Application object that React Native and the notifications library both call back into:
 * getReactNativeHost supplies a host whose only package is ValreFenPackage, and
 * getPushNotification turns each push bundle into an ECPushNotification.
 */
package com.garsano

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.garsano.modules.valrefen.ValreFenPackage
import com.wix.reactnativenotifications.core.AppLaunchHelper
import com.wix.reactnativenotifications.core.AppLifecycleFacade
import com.wix.reactnativenotifications.core.JsIOHelper
import com.wix.reactnativenotifications.core.notification.INotificationsApplication
import com.wix.reactnativenotifications.core.notification.IPushNotification

/**
 * Hosts React Native with the app's native modules and makes the app's own push notifications.
 */
class MainApplication : Application(), ReactApplication, INotificationsApplication {

  /**
   * Built once per application instance, so every caller, AppTest included, reaches the same React
   * context through it.
   */
  private val host: ReactNativeHost = object : ReactNativeHost(this) {
    override fun getPackages(): List<ReactPackage> = listOf(ValreFenPackage())
  }

  override fun getReactNativeHost(): ReactNativeHost = host

  /**
   * Each push gets its own ECPushNotification with a new JsIOHelper, next to the facade and launch
   * helper that the library passes in.
   */
  override fun getPushNotification(
      context: Context,
      bundle: Bundle,
      defaultFacade: AppLifecycleFacade,
      defaultAppLaunchHelper: AppLaunchHelper
  ): IPushNotification = ECPushNotification(context, bundle, defaultFacade, defaultAppLaunchHelper, JsIOHelper())
}
