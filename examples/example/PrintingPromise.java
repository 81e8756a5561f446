/*
 * Implements React Native's Promise for modules called outside an app. Every resolve and reject
 * overload ends in settle, which records the value and a text, prints them with the call label and
 * counts down a one-count latch. A caller can then block in await until the first settlement or
 * until 5 s pass.
 */
package example;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A JavaScript promise as a module sees it: prints and keeps what it was settled with. */
public class PrintingPromise implements Promise {
    private final String call;
    /**
     * Counted down by each settle; a later settle still overwrites settled and value, but the
     * latch stays at zero.
     */
    private final CountDownLatch settledLatch = new CountDownLatch(1);
    public volatile String settled;
    public volatile Object value;

    public PrintingPromise(String call) {
        this.call = call;
    }

    /** Waits up to 5 s for the promise to be settled; what it was settled with, or null. */
    public String await() throws InterruptedException {
        // Whether the wait timed out is ignored; a null return means nothing settled within 5 s.
        settledLatch.await(5, TimeUnit.SECONDS);
        return settled;
    }

    private void settle(String text, Object value) {
        // Both fields are written before countDown, so a thread returning from await sees the
        // value and the text.
        this.value = value;
        settled = text;
        System.out.println(call + " -> " + text);
        settledLatch.countDown();
    }

    @Override
    public void resolve(Object value) {
        settle("resolved " + value, value);
    }

    @Override
    public void reject(String code, String message) {
        settle("rejected " + code + ": " + message, null);
    }

    @Override
    public void reject(String code, Throwable throwable) {
        reject(code, String.valueOf(throwable));
    }

    @Override
    public void reject(String code, String message, Throwable throwable) {
        reject(code, message);
    }

    @Override
    public void reject(Throwable throwable) {
        reject(null, String.valueOf(throwable));
    }

    @Override
    public void reject(Throwable throwable, WritableMap userInfo) {
        reject(throwable);
    }

    @Override
    public void reject(String code, WritableMap userInfo) {
        reject(code, (String) null);
    }

    @Override
    public void reject(String code, Throwable throwable, WritableMap userInfo) {
        reject(code, throwable);
    }

    @Override
    public void reject(String code, String message, WritableMap userInfo) {
        reject(code, message);
    }

    @Override
    public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
        reject(code, message);
    }

    @Override
    public void reject(String message) {
        reject(null, message);
    }
}
