// Stand-in for React Native's DefaultNewArchitectureEntryPoint (com.facebook.react:react-android).
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {
  public static final boolean fabricEnabled = false;

  private DefaultNewArchitectureEntryPoint() {}
}
