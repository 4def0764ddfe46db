// Stand-in for react-native-notifications' JsIOHelper, which runs only inside React Native's
// runtime: only the members that this app calls.
package com.wix.reactnativenotifications.core;

import android.os.Bundle;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

public class JsIOHelper {
  /** Emits the event to JavaScript with the bundle's values as strings. */
  public void sendEventToJS(String eventName, Bundle data, ReactApplicationContext reactContext) {
    WritableMap map = new WritableNativeMap();
    for (String key : data.keySet()) {
      // Null becomes "null"; the library keeps value types.
      map.putString(key, String.valueOf(data.get(key)));
    }
    reactContext.getJSModule(RCTDeviceEventEmitter.class).emit(eventName, map);
  }
}
