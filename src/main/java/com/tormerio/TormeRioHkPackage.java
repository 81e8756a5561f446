package com.tormerio;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers TormeRioHkModule with React Native; it supplies no views, so the view manager list is
 * always empty.
 */
public class TormeRioHkPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Makes a new module on every call; React Native registers it under the name that module
    // reports.
    return Collections.<NativeModule>singletonList(new TormeRioHkModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
