/*
 * Robolectric checks of the GeeTestModule bridge calls, made through Host.call with MainActivity
 * running. A static block registers two loopback HTTP handlers, and the tests script them through
 * shared fields: the api1 handler answers with api1Reply, and the validate handler records its
 * request body in validated before answering with validateReply. setUp points the module's capture
 * and validate URLs at these handlers. Each test finds the dialog the module shows, clicks the
 * first Button in it to stand for a finished challenge, and then checks how the promise settles
 * and what the status TextView reads.
 */
package com.fenredor.gamemgr.nativemodule.geetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.react.bridge.PromiseImpl;
import com.fenredor.gamemgr.Host;
import com.fenredor.gamemgr.MainActivity;

import loopback.LoopbackServers;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GeeTestModuleTest {
    private static volatile String api1Reply;
    private static volatile String validateReply;
    private static volatile String validated;

    static {
        try {
            // Replies with whatever api1Reply holds when the request arrives and ignores the
            // request, so a later step can swap in a reply that is not JSON.
            LoopbackServers.http().createContext("/captcha/api1", LoopbackServers.json((exchange, body) -> api1Reply));
            LoopbackServers.http().createContext("/captcha/validate", LoopbackServers.json((exchange, body) -> {
                validated = new String(body, "UTF-8");
                return validateReply;
            }));
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, Object> config = new HashMap<>();
        config.put("captureUrl", "http://127.0.0.1/captcha/api1");
        config.put("validateUrl", "http://127.0.0.1/captcha/validate");
        Host.call("GeeTestModule", "initCaptchaManager", config);
        api1Reply = "{\"success\":1,\"challenge\":\"c0ffee\",\"gt\":\"9a3b\"}";
    }

    /**
     * Depth-first search in child order for the first Button under view, or null when there is
     * none; status() uses it to find the status text.
     */
    private static Button verifyButton(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = verifyButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Dialog awaitDialog(Dialog previous) throws InterruptedException {
        // Waits for a showing dialog that is not previous. With null and no dialog yet, the first
        // check is false, so isShowing is never called on null.
        Host.until(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String status(Dialog dialog) {
        // Assumes the status TextView is the first child of the verify button's parent; a
        // different layout would make this lookup or cast fail.
        ViewGroup content = (ViewGroup) verifyButton(dialog.getWindow().getDecorView()).getParent();
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    @Test
    public void startCaptchaValidatesTheDialogResultAndSettlesAsTheServerSaysOrOnClose() throws Exception {
        validateReply = "{\"status\":\"success\"}";
        PromiseImpl promise = Host.call("GeeTestModule", "startCaptcha");
        Dialog dialog = awaitDialog(null);
        verifyButton(dialog.getWindow().getDecorView()).performClick();
        JSONObject result = new JSONObject((String) Host.value(promise));
        assertEquals("c0ffee", result.getString("geetest_challenge"));
        // The body posted to validate must be the same JSON object as the resolved result.
        assertEquals(result.toString(), new JSONObject(validated).toString());
        assertEquals("验证成功", status(dialog));
        Host.call("GeeTestModule", "dismissDialog");

        validateReply = "{\"status\":\"fail\"}";
        PromiseImpl failing = Host.call("GeeTestModule", "startCaptcha");
        Dialog second = awaitDialog(dialog);
        verifyButton(second.getWindow().getDecorView()).performClick();
        Host.until(() -> status(second).startsWith("验证失败"));
        // A fail status from validate changes the status text but leaves the promise pending.
        assertFalse(failing.isSettled());
        second.dismiss();
        // Closing the dialog by hand is what settles it, with null.
        assertNull(Host.value(failing));

        api1Reply = "not json";
        PromiseImpl rejected = Host.call("GeeTestModule", "startCaptcha");
        Host.until(rejected::isSettled);
        // A reply that is not JSON rejects the promise without the test touching any dialog, and
        // the error message names onFailed.
        assertTrue(rejected.getError().getMessage().contains("onFailed"));
    }

    @Test
    public void verifyResolvesTheDialogResultOrNullWhenClosed() throws Exception {
        Map<String, Object> data = new HashMap<>();
        data.put("success", 1);
        data.put("challenge", "beef01");
        data.put("gt", "77aa");
        PromiseImpl promise = Host.call("GeeTestModule", "verify", data);
        // Idles the main looper so the work that shows the dialog has run before the dialog is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        verifyButton(dialog.getWindow().getDecorView()).performClick();
        assertEquals("beef01", new JSONObject((String) Host.value(promise)).getString("geetest_challenge"));
        assertFalse(dialog.isShowing());

        PromiseImpl closed = Host.call("GeeTestModule", "verify", data);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().dismiss();
        // A second idle lets the dismissal reach the promise, which then settles with null.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closed.isSettled());
        assertNull(closed.getValue());
    }

    @Test
    public void dialogCallsReachTheSdkOnTheUiThread() throws Exception {
        Map<String, Object> data = new HashMap<>();
        data.put("challenge", "beef02");
        data.put("gt", "77aa");
        Host.call("GeeTestModule", "verify", data);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Host.call("GeeTestModule", "showFailedDialog");
        // There is no idle between these calls, so each status change must be visible as soon as
        // Host.call returns.
        assertEquals("验证失败，请重试", status(dialog));
        Host.call("GeeTestModule", "showSuccessDialog");
        assertEquals("验证成功", status(dialog));
        Host.call("GeeTestModule", "dismissDialog");
        assertFalse(dialog.isShowing());
    }
}
