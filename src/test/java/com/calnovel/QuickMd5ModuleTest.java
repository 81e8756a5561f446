package com.calnovel;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import example.ReactHost;

@RunWith(RobolectricTestRunner.class)
public class QuickMd5ModuleTest {
    private final ReactHost host = new ReactHost();
    private final QuickMd5Module module = (QuickMd5Module) host.modules.get("QuickMd5");

    @Test
    public void installIsFalseWithoutAJavaScriptRuntime() {
        assertNull(host.context.getJavaScriptContextHolder());
        assertFalse(module.install());
    }

    @Test
    public void installLoadsTheLibraryThatHoldsInitialize() throws Exception {
        module.install();
        Method initialize = QuickMd5Module.class.getDeclaredMethod("initialize", long.class, String.class);
        initialize.setAccessible(true);
        // UnsatisfiedLinkError unless libquickmd5 loaded and binds initialize; a null runtime is skipped
        initialize.invoke(null, 0L, "/data/files");
    }
}
