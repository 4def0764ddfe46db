// Stand-in for React Native's ReactApplicationContext (com.facebook.react:react-android): only the
// members that this app, its start and its tests call. No JavaScript runs here: the events that
// native code emits to JavaScript are kept in order for the JavaScript side to read.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactApplicationContext extends ContextWrapper {
  private final List<NativeModule> nativeModules = new CopyOnWriteArrayList<>();
  private final List<BaseActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
  private final List<Map.Entry<String, Object>> jsEvents = Collections.synchronizedList(new ArrayList<>());
  private final RCTDeviceEventEmitter deviceEventEmitter =
      (eventName, data) -> jsEvents.add(new AbstractMap.SimpleImmutableEntry<>(eventName, data));
  private Activity currentActivity;

  public ReactApplicationContext(Context base) {
    super(base);
  }

  public void addNativeModules(List<NativeModule> modules) {
    nativeModules.addAll(modules);
  }

  public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
    for (NativeModule module : nativeModules) {
      if (moduleClass.isInstance(module)) {
        return moduleClass.cast(module);
      }
    }
    return null;
  }

  /** Only the device event emitter is served. */
  public <T> T getJSModule(Class<T> jsModule) {
    return jsModule.cast(deviceEventEmitter);
  }

  /** The events emitted to JavaScript so far, each its name and its data. */
  public List<Map.Entry<String, Object>> getJSEvents() {
    return new ArrayList<>(jsEvents);
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  /**
   * Only records the activity; React Native also notifies lifecycle listeners.
   */
  public void onHostResume(Activity activity) {
    currentActivity = activity;
  }

  public void addActivityEventListener(BaseActivityEventListener listener) {
    activityEventListeners.add(listener);
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (BaseActivityEventListener listener : activityEventListeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }
}
