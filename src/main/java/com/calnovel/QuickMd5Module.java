package com.calnovel;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class QuickMd5Module extends ReactContextBaseJavaModule {

  public static final String NAME = "QuickMd5";

  public QuickMd5Module(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * Runs synchronously on the JavaScript thread because the JSI handle must be read from that
   * runtime.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public boolean install() {
    try {
      // Load the C++ code
      System.loadLibrary("quickmd5");

      // Retrieve JavaScript VM information.
      ReactApplicationContext context = getReactApplicationContext();
      // Raw pointer to the JavaScript runtime, passed to native code to register functions
      // directly.
      long jsContextHandle = context.getJavaScriptContextHolder().get();
      String docDir = context.getFilesDir().getAbsolutePath();

      // Register the JSI functions
      initialize(jsContextHandle, docDir);

      // True only when the library loaded and initialize returned; a failed load or an exception
      // yields false.
      return true;
    } catch (Exception | UnsatisfiedLinkError exception) {
    }
    return false;
  }

  // Native function to register the JSI functions
  private static native void initialize(long jsContextHandle, String docDir);
}
