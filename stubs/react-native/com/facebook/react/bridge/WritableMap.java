// Stand-in for React Native's WritableMap (com.facebook.react:react-android).
package com.facebook.react.bridge;

import java.util.HashMap;

public interface WritableMap {
  void putString(String key, String value);

  void putInt(String key, int value);

  HashMap<String, Object> toHashMap();
}
