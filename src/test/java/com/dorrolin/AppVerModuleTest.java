/*
 * Drives AppVerModule inside a ReactHost that has an activity. It covers an FPS payment that opens
 * through a chooser and is settled by the activity result, launching another app, and reporting
 * the installer. PrintingPromise records how each promise settled as text, so every check compares
 * that text, and null means the promise has not settled yet.
 */
package com.dorrolin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import example.PrintingPromise;
import example.ReactHost;

@RunWith(RobolectricTestRunner.class)
public class AppVerModuleTest {
    private final ReactHost host = new ReactHost();
    /**
     * Taken from the host's module map, so it shares the host's context and activity.
     */
    private final AppVerModule module = (AppVerModule) host.modules.get("AppVerModule");

    /** As React Native calls it: by reflection, though it is private. */
    private PrintingPromise pay(AppVerModule module) throws Exception {
        // doFPSPayment is private, so it is reached by reflection; setAccessible lifts the access
        // check.
        Method method = AppVerModule.class.getDeclaredMethod("doFPSPayment", String.class, Promise.class);
        method.setAccessible(true);
        PrintingPromise promise = new PrintingPromise("doFPSPayment");
        method.invoke(module, "fps://pay/1", promise);
        return promise;
    }

    @Test
    public void fpsPaymentIsSettledByTheActivityResult() throws Exception {
        // Installing an app that answers the hk.com.hkicl action gives the chooser a target;
        // without it the payment rejects with ERR_FPS_NO_BANK_APP, as the next test shows.
        host.installApp("hk.bank", new IntentFilter("hk.com.hkicl"));
        PrintingPromise paid = pay(module);
        // The module starts a chooser for a result, and the payment intent travels inside it as
        // EXTRA_INTENT, carrying the fps URL as its url extra.
        Intent chooser = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        Intent payment = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hk.com.hkicl", payment.getAction());
        assertEquals("fps://pay/1", payment.getStringExtra("url"));
        // Starting the payment leaves the promise open until a result comes back.
        assertNull(paid.settled);
        // another module's result leaves the payment alone
        host.context.onActivityResult(host.activity, 7, Activity.RESULT_CANCELED, null);
        assertNull(paid.settled);
        // Only the module's own request code settles it: RESULT_OK resolves with FPS_PAY_SUC, and
        // a cancel rejects with FPS_FAIL.
        host.context.onActivityResult(host.activity, AppVerModule.APP_TO_APP_INVOCATION_REQUEST, Activity.RESULT_OK, null);
        assertEquals("resolved FPS_PAY_SUC", paid.settled);

        // A second payment gets its own promise, which is settled by the next result only.
        PrintingPromise cancelled = pay(module);
        host.context.onActivityResult(host.activity, AppVerModule.APP_TO_APP_INVOCATION_REQUEST, Activity.RESULT_CANCELED, null);
        assertEquals("rejected FPS_FAIL: ERR_FPS_PAYMENT_FAILED", cancelled.settled);
    }

    @Test
    public void fpsPaymentFailsWithoutABankAppOrAnActivity() throws Exception {
        assertEquals("rejected FPS_ERROR: ERR_FPS_NO_BANK_APP", pay(module).settled);
        // A context with no current activity, so the module rejects with FPS_ACT_ERR and starts
        // nothing.
        AppVerModule withoutActivity = new AppVerModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        assertEquals("rejected FPS_ACT_ERR: Activity doesn't exist", pay(withoutActivity).settled);
    }

    @Test
    public void launchAppStartsTheLaunchIntentOrRejects() {
        // Installing a launcher app gives the package manager a launch intent for that package.
        host.installLauncherApp("com.example.shop");
        PrintingPromise launched = new PrintingPromise("launchApp");
        module.launchApp("com.example.shop", launched);
        assertEquals("resolved true", launched.settled);
        Intent started = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("com.example.shop", started.getComponent().getPackageName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        PrintingPromise missing = new PrintingPromise("launchApp");
        // A package with no launch intent makes the module reject with ERR_LAUNCH instead of
        // throwing.
        module.launchApp("com.example.missing", missing);
        assertEquals("rejected ERR_LAUNCH: App is not installed", missing.settled);
    }

    @Test
    public void installerIsGoogleForThePlayStoreAndPassedThroughOtherwise() {
        String self = host.context.getPackageName();
        // The installer is recorded for the app's own package, which getInstallerPackageName
        // reads; this store name maps to GOOGLE, while any other name is passed through unchanged.
        host.context.getPackageManager().setInstallerPackageName(self, "com.android.vending");
        PrintingPromise google = new PrintingPromise("installer");
        module.getInstallerPackageName(google);
        assertEquals("resolved GOOGLE", google.settled);
        host.context.getPackageManager().setInstallerPackageName(self, "com.amazon.venezia");
        PrintingPromise other = new PrintingPromise("installer");
        module.getInstallerPackageName(other);
        assertEquals("resolved com.amazon.venezia", other.settled);
    }
}
