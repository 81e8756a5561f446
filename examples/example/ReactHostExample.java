/*
 * Builds a ReactHost, takes the three modules from its map by name and casts them, then calls them
 * in turn. QuickMd5 is reached through scripts run in the JavaScript runtime after install;
 * AppVerModule's methods are called directly with PrintingPromise objects; the pay method comes
 * last. Package-manager state is set through ReactHost before each call that depends on it, so the
 * same method is seen first failing and then succeeding.
 */
package example;

import android.app.Activity;
import android.content.IntentFilter;

import com.calnovel.QuickMd5Module;
import com.dorrolin.AppVerModule;
import com.tormerio.TormeRioHkModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Calls each module's @ReactMethod as JavaScript would, through the modules that the packages
 * give, and prints what each call settled with. Run: mvn -B test -Dtest=ReactHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class ReactHostExample {
    @Test
    public void run() throws Exception {
        ReactHost host = new ReactHost();
        QuickMd5Module md5 = (QuickMd5Module) host.modules.get("QuickMd5");
        AppVerModule appVer = (AppVerModule) host.modules.get("AppVerModule");
        TormeRioHkModule alipay = (TormeRioHkModule) host.modules.get("TormeRioHkAndroid");

        // install() puts global.QuickMd5 into the app's JavaScript runtime; JavaScript then calls it
        System.out.println("QuickMd5.install() -> " + md5.install());
        // The file the fileMd5 script reads, written under the context's files directory and named
        // in the script by its bare name.
        Files.write(new File(host.context.getFilesDir(), "receipt.txt").toPath(), "order-1 total 10.00".getBytes(StandardCharsets.UTF_8));
        // The last script passes a number instead of a string. A failing script throws a
        // RuntimeException that is caught and printed, so the scripts after it still run.
        for (String script : new String[]{"QuickMd5.md5('abc')", "QuickMd5.md5('收银台 Grüße')",
                "QuickMd5.fileMd5('receipt.txt')", "QuickMd5.md5(42)"}) {
            try {
                System.out.println(script + " -> " + host.runtime.evaluate(script));
            } catch (RuntimeException javaScriptError) {
                System.out.println(script + " -> JavaScript error: " + javaScriptError.getMessage());
            }
        }

        appVer.getAppVersion(args -> System.out.println("AppVerModule.getAppVersion -> " + args[0]));

        // React Native calls @ReactMethods by reflection, this private one too
        Method doFPSPayment = AppVerModule.class.getDeclaredMethod("doFPSPayment", String.class,
                com.facebook.react.bridge.Promise.class);
        doFPSPayment.setAccessible(true);
        // The first call runs with no app answering the bank intent. The second comes after
        // installApp registers one, and is followed by RESULT_OK for the module's request code, as
        // the returning bank app would deliver it.
        doFPSPayment.invoke(appVer, "https://fps.example/pay?amount=10", new PrintingPromise("doFPSPayment (no bank app)"));
        host.installApp("hk.bank.app", new IntentFilter("hk.com.hkicl"));
        doFPSPayment.invoke(appVer, "https://fps.example/pay?amount=10", new PrintingPromise("doFPSPayment (paid)"));
        host.context.onActivityResult(host.activity, AppVerModule.APP_TO_APP_INVOCATION_REQUEST, Activity.RESULT_OK, null);

        host.installLauncherApp("com.example.shop");
        appVer.launchApp("com.example.shop", new PrintingPromise("launchApp(com.example.shop)"));
        System.out.println("launchApp(com.example.shop) started "
                + org.robolectric.Shadows.shadowOf(host.activity).getNextStartedActivity());
        // No app is installed under this name, unlike com.example.shop above.
        appVer.launchApp("com.example.missing", new PrintingPromise("launchApp(com.example.missing)"));

        host.context.getPackageManager().setInstallerPackageName(host.context.getPackageName(), "com.android.vending");
        appVer.getInstallerPackageName(new PrintingPromise("getInstallerPackageName"));

        PrintingPromise unpaid = new PrintingPromise("TormeRioHkAndroid.pay");
        alipay.pay("app_id=2021&biz_content=order-1", "posapp", unpaid);
        // pay's promise may still be unsettled when pay returns; waiting keeps the test running up
        // to 5 s until it settles.
        unpaid.await();
    }
}
