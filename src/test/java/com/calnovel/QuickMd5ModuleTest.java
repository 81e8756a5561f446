/*
 * Each test gets a fresh ReactHost whose QuickMd5 module has been installed, so the calls that
 * follow evaluate JavaScript against that runtime and compare the hex text it returns. A failed
 * install stops each test before its body runs.
 */
package com.calnovel;

import static org.junit.Assert.*;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import example.ReactHost;

/** QuickMd5 as JavaScript calls it, in the app's runtime; digests from RFC 1321's suite and md5sum. */
@RunWith(RobolectricTestRunner.class)
public class QuickMd5ModuleTest {
    private final ReactHost host = new ReactHost();

    @Before
    public void install() {
        // install must report true here; the last test shows it is false when the context has no
        // JavaScript runtime.
        assertTrue(((QuickMd5Module) host.modules.get("QuickMd5")).install());
    }

    @Test
    public void md5IsTheDigestOfTheTextsUtf8Bytes() {
        // The first expected digest is the one for empty input.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", host.runtime.evaluate("QuickMd5.md5('')"));
        // 80 characters: more than one 64-byte block
        assertEquals("57edf4a22be3c955ac49da2e2107b67a", host.runtime.evaluate("QuickMd5.md5('1234567890'.repeat(8))"));
        // Chinese text and a German sharp s check that the module hashes the text's UTF-8 bytes
        // and not some other encoding.
        assertEquals("ba5113c2a3b7fd531380979b6c3fd191", host.runtime.evaluate("QuickMd5.md5('收银台 Grüße')"));
    }

    @Test
    public void fileMd5TakesARelativePathUnderTheFilesDirOrAnAbsolutePath() throws Exception {
        // The file sits in the context's files dir, so the relative name resolves to it and the
        // absolute path names the same file; both must give one digest.
        File file = new File(host.context.getFilesDir(), "receipt.txt");
        Files.write(file.toPath(), "message digest".getBytes(StandardCharsets.UTF_8));
        assertEquals("f96b697d7cb7938d525a2f31aaf161d0", host.runtime.evaluate("QuickMd5.fileMd5('receipt.txt')"));
        assertEquals("f96b697d7cb7938d525a2f31aaf161d0", host.runtime.evaluate("QuickMd5.fileMd5('" + file.getAbsolutePath() + "')"));
    }

    @Test
    public void aMissingFileOrANonStringArgumentIsAJavaScriptError() {
        // Both failures reach the test as a RuntimeException thrown from evaluate, and only the
        // message text is checked.
        RuntimeException missing = assertThrows(RuntimeException.class, () -> host.runtime.evaluate("QuickMd5.fileMd5('missing.txt')"));
        assertTrue(missing.getMessage(), missing.getMessage().contains("can't read "));
        RuntimeException number = assertThrows(RuntimeException.class, () -> host.runtime.evaluate("QuickMd5.md5(42)"));
        assertTrue(number.getMessage(), number.getMessage().contains("a string argument is expected"));
    }

    @Test
    public void installIsFalseWithoutAJavaScriptRuntime() {
        // A bare context instead of the host's, with no runtime attached, so install has nothing
        // to bind to.
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        assertFalse(((QuickMd5Module) new QuickMd5Package().createNativeModules(context).get(0)).install());
    }
}
