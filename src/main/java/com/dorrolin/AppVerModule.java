/*
 * Exposes app helpers to JavaScript: a fixed version string, launching another installed app,
 * reporting the installer, and starting a payment in an external app whose outcome arrives later.
 * doFPSPayment keeps the caller's promise in payPromise and opens a chooser for the payment
 * intent. The listener registered in the constructor settles that promise when a result with
 * request code 0 returns, then clears it. Only one payment can be pending, since a second call
 * replaces the stored promise.
 */
package com.dorrolin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class AppVerModule extends ReactContextBaseJavaModule {

    public final static int APP_TO_APP_INVOCATION_REQUEST = 0;

    private  Promise payPromise;

    public AppVerModule(ReactApplicationContext reactContext) {
        super(reactContext);

        ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, final int requestCode, final int resultCode, final Intent intent) {
                if (requestCode == APP_TO_APP_INVOCATION_REQUEST) {
                   if (payPromise != null) {
                    // Any result other than RESULT_OK, including a user cancel, rejects the
                    // payment.
                    if (resultCode == Activity.RESULT_OK) {
                       payPromise.resolve("FPS_PAY_SUC");
                    } else {
                       payPromise.reject("FPS_FAIL", "ERR_FPS_PAYMENT_FAILED");
                    }
                   }
                   // Cleared even when nothing was pending, so a later result with the same code
                   // cannot settle the same promise twice.
                   payPromise = null;
                   return;
                }

                // A result for another request code belongs to another caller and leaves a pending
                // payment alone.
            }
        };
 
        reactContext.addActivityEventListener(mActivityEventListener);

    }
  @Override
  public String getName() {
    return "AppVerModule";
  }
  
  @ReactMethod
  public void getAppVersion(final Callback successCallback) {
    successCallback.invoke( "1.0.0");
  }

  //  FPS payment 
  @ReactMethod
  private void doFPSPayment( String fpsUrl,Promise promise) {
     final Activity activity = getCurrentActivity();
     if (activity == null) {
          promise.reject("FPS_ACT_ERR", "Activity doesn't exist");
          return;
        }

     // Stored before the checks, so the reject branches below use the field; a promise rejected
     // there stays stored until the next payment call or matching result.
     payPromise =promise;
     PackageManager pm = getReactApplicationContext().getPackageManager();
     if(pm != null) {
       Intent intent = new Intent("hk.com.hkicl");
       if(intent.resolveActivity(pm) != null){
         intent.putExtra("url", fpsUrl);
         // The chooser, with an empty title, lets the user pick the handling app; its outcome
         // reaches the listener above under request code 0.
         activity.startActivityForResult(Intent.createChooser(intent, ""), APP_TO_APP_INVOCATION_REQUEST);

       } else {
          payPromise.reject("FPS_ERROR", "ERR_FPS_NO_BANK_APP");
       }
     } else {
        payPromise.reject("FPS_ERROR", "ERR_FPS_NO_PKG_MANAGER");
     }
  }

  @ReactMethod
  public void launchApp(String packageName, Promise promise) {
    final Activity activity = getCurrentActivity();
    if (activity == null) {
      promise.reject("ERR_LAUNCH", "Activity doesn't exist");
      return;
    }
    Intent launchIntent = getReactApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName);
    if (launchIntent != null) {
      try {
        // NEW_TASK starts the target app in its own task rather than on top of this one.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(launchIntent);
        promise.resolve(true);
      } catch(Exception e) {
        promise.reject("ERR_LAUNCH", "App can't be launched");
      }
    } else {
      promise.reject("ERR_LAUNCH", "App is not installed");
    }
  }


   @ReactMethod
  public void getInstallerPackageName(Promise promise) {
 
    String installerPackageName = getReactApplicationContext().getPackageManager().getInstallerPackageName(getReactApplicationContext().getPackageName());
    // Any installer name containing the Play Store package maps to "GOOGLE"; otherwise the raw
    // name is resolved, which is null when no installer is recorded.
    if ((installerPackageName != null) && installerPackageName.contains("com.android.vending")) {
      promise.resolve("GOOGLE");
    } else {
      promise.resolve(installerPackageName);
    }
  }

}
