/*
 * Tells React Native to create one ValreFenModule on the given context each time it asks for
 * native modules; AppTest later looks that module up by class.
 */
package com.garsano.modules.valrefen;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Registers the ValreFen wallet module with React Native.
 */
public class ValreFenPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.singletonList(new ValreFenModule(reactContext));
  }
}
