// Stand-in for React Native's ReactNativeHost (com.facebook.react:react-android): only the
// members that this app and its start call.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

/**
 * Holds the application's one React context, with the native modules of its packages.
 */
public abstract class ReactNativeHost {
  private final Application application;
  private ReactApplicationContext reactContext;

  protected ReactNativeHost(Application application) {
    this.application = application;
  }

  protected abstract List<ReactPackage> getPackages();

  /**
   * The running React context, created with the packages' native modules on first use.
   */
  public synchronized ReactApplicationContext getReactContext() {
    if (reactContext == null) {
      reactContext = new ReactApplicationContext(application);
      for (ReactPackage reactPackage : getPackages()) {
        reactContext.addNativeModules(reactPackage.createNativeModules(reactContext));
      }
    }
    return reactContext;
  }
}
