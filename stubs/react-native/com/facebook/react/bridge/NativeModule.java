// Stand-in for React Native's NativeModule (com.facebook.react:react-android).
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();
}
