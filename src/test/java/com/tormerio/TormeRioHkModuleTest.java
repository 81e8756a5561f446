/*
 * Checks how TormeRioHkModule.pay turns PayTask's answer string into a resolved map, or rejects
 * the promise when the string cannot be parsed. PayTask answers "unpaid" unless a test sets
 * another answer, and @After resets it.
 */
package com.tormerio;

import static org.junit.Assert.*;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.ReadableMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.PrintingPromise;
import example.ReactHost;

@RunWith(RobolectricTestRunner.class)
public class TormeRioHkModuleTest {
    /**
     * The module is looked up by its React name among ReactHost's registered modules.
     */
    private final TormeRioHkModule module = (TormeRioHkModule) new ReactHost().modules.get("TormeRioHkAndroid");

    @After
    public void unpaidAgain() {
        // The answer is static, so it is reset to keep one test's answer out of the next.
        PayTask.setAnswerForTest(null);
    }

    private ReadableMap pay() throws InterruptedException {
        PrintingPromise promise = new PrintingPromise("pay");
        module.pay("app_id=1&biz_content=order", "posapp", promise);
        // await gives text that starts with "resolved" or "rejected"; value holds the resolved
        // map.
        assertTrue(promise.await().startsWith("resolved"));
        return (ReadableMap) promise.value;
    }

    @Test
    public void unpaidAnswerBecomesTheResolvedMap() throws Exception {
        ReadableMap result = pay();
        // The unpaid answer's braces are stripped: {6001} becomes "6001" and an empty {} becomes
        // "".
        assertEquals("6001", result.getString("resultStatus"));
        assertEquals("", result.getString("result"));
    }

    @Test
    public void paidAnswerKeepsEqualsSignsInsideValues() throws Exception {
        PayTask.setAnswerForTest("resultStatus={9000};memo={};result={out_trade_no=42&success=true}");
        ReadableMap result = pay();
        assertEquals("9000", result.getString("resultStatus"));
        assertEquals("", result.getString("memo"));
        // The value keeps its inner "=" and "&" whole instead of being split at them.
        assertEquals("out_trade_no=42&success=true", result.getString("result"));
    }

    @Test
    public void answerThatIsNotKeyEqualsBracedValueRejects() throws Exception {
        PayTask.setAnswerForTest("resultStatus={9000};memo");
        PrintingPromise promise = new PrintingPromise("pay");
        module.pay("app_id=1&biz_content=order", "posapp", promise);
        // "memo" has no "=" and no braced value, so the promise rejects with code ALI_PAY_ERROR.
        assertTrue(String.valueOf(promise.await()).startsWith("rejected ALI_PAY_ERROR"));
    }
}
