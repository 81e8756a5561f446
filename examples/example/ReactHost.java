package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.calnovel.QuickMd5Package;
import com.dorrolin.AppVerPackage;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptContextHolder;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.tormerio.TormeRioHkPackage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * React Native's part of the host, and no more: a context with a resumed activity and the app's
 * JavaScript runtime, and the modules that the app's three packages give, by name.
 */
public class ReactHost {
    /**
     * setup() takes the activity through create, start and resume.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final JavaScriptRuntime runtime = new JavaScriptRuntime();
    /**
     * Every JSI call from a module reaches this host's runtime, through a new holder on each call.
     */
    public final ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication()) {
        @Override
        public JavaScriptContextHolder getJavaScriptContextHolder() {
            return new JavaScriptContextHolder(runtime.pointer);
        }
    };
    public final Map<String, NativeModule> modules = new HashMap<>();

    public ReactHost() {
        // Makes the activity the context's current one, for modules that start activities from it.
        context.onHostResume(activity);
        for (ReactPackage reactPackage : new ReactPackage[]{new QuickMd5Package(), new AppVerPackage(), new TormeRioHkPackage()}) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                // Keyed by getName(); a later module with the same name replaces an earlier one.
                modules.put(module.getName(), module);
            }
        }
    }

    /** Installs an app whose activity answers the intent filter (and its default category). */
    public void installApp(String packageName, IntentFilter filter) {
        // This changes the caller's filter. Implicit intents only reach activities that declare
        // the default category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName component = new ComponentName(packageName, packageName + ".MainActivity");
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        // Installing the same package twice keeps one activity but adds the filter again.
        packages.addActivityIfNotPresent(component);
        packages.addIntentFilterForActivity(component, filter);
    }

    /** An app that the launcher can start. */
    public void installLauncherApp(String packageName) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        installApp(packageName, filter);
    }
}
