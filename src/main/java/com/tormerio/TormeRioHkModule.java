package com.tormerio;

import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class TormeRioHkModule extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;

    public TormeRioHkModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void pay(final String orderString, final String appScheme, final Promise promise) {
      // Runs the payment on a new thread because PayTask.pay blocks until the payment flow
      // finishes.
      Runnable payRunnable = new Runnable() {

        @Override
        public void run() {
            // A null order string rejects the promise.
            if (orderString != null) {
              try {
                PayTask alipay = new PayTask(getReactApplicationContext().getCurrentActivity()); 
                WritableMap successResult = Arguments.createMap();
                
                // Result is "key={value};key={value}"; strip the braces around each value
                String[] resultParams = alipay.pay(orderString, true).split(";");
                for (String resultParam : resultParams) {
                  // Limit of 2 keeps any '=' inside the value; an entry with no '=' throws on
                  // keyValue[1], which rejects the promise.
                  String[] keyValue = resultParam.split("=", 2);
                  // Each value must be wrapped in braces; for "resultStatus={9000}" this stores
                  // "9000", and a value shorter than two characters throws and rejects.
                  successResult.putString(keyValue[0], keyValue[1].substring(1, keyValue[1].length() - 1));
                }
                
                Log.d("AliPay", "Success: " + successResult.toString()); 
                promise.resolve(successResult);
              } catch (RuntimeException e) {
                Log.d("AliPay", "Fail");
                promise.reject("ALI_PAY_ERROR", e);
              }
            } else {
              promise.reject("ALI_PAY_ERROR", "orderString is null");
            }
        }
      };
      Thread payThread = new Thread(payRunnable);
      payThread.start();
    }

    @Override
    public String getName() {
        return "TormeRioHkAndroid";
    }
}
