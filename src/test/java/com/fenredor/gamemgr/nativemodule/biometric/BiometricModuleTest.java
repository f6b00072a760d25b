/*
 * Tests BiometricModule against Robolectric's fingerprint and biometric-prompt shadows, with a
 * fresh MainActivity per test. Availability follows the detected hardware, the enrolment count and
 * a model list. startAuthenticate resolves a map whose code tells the outcome: "200" success, "-2"
 * failure, "-3" error or stop, "-1" the negative button. The shadow never marks a prompt finished,
 * so start() does that for the previous prompt before each new session. A recreated activity must
 * get its own prompt, and the fingerprint path, lacking an AndroidKeyStore here, must report that
 * error and close its tips dialog.
 */
package com.fenredor.gamemgr.nativemodule.biometric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Looper;
import android.content.DialogInterface;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.fenredor.gamemgr.Host;
import com.fenredor.gamemgr.MainActivity;
import com.fenredor.gamemgr.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class BiometricModuleTest {
    /**
     * Rebuilt in setUp for every test.
     */
    private Activity activity;
    /**
     * The prompt shown by the latest start(), kept so the next start() can mark it finished.
     */
    private BiometricPrompt prompt;

    @Before
    public void setUp() {
        // Clearing the static manager means a manager left by an earlier test's activity isn't
        // reused.
        ReflectionHelpers.setStaticField(BiometricPromptManager.class, "INSTANCE", null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private ShadowFingerprintManager fingerprints() {
        // The shadow lets the test set hardware detection and the number of enrolled fingerprints.
        return Shadow.extract(activity.getSystemService(FingerprintManager.class));
    }

    /**
     * Starts a prompt session. The system's biometric service would mark the previous prompt
     * finished when it answered; the shadow answers without it, so that is done here.
     */
    private PromiseImpl start() throws Exception {
        if (prompt != null) {
            ReflectionHelpers.setField(prompt, "mIsPromptShowing", false);
        }
        PromiseImpl promise = Host.call("BiometricModule", "startAuthenticate");
        prompt = ShadowBiometricPrompt.getCurrentPrompt();
        return promise;
    }

    private static ReadableMap outcome(PromiseImpl promise) throws InterruptedException {
        ReadableMap result = (ReadableMap) Host.value(promise);
        // Every outcome must be tagged with the Android platform.
        assertEquals("Android", result.getString("platform"));
        return result;
    }

    @Test
    public void availabilityFollowsHardwareEnrolmentAndTheModelList() throws Exception {
        fingerprints().setIsHardwareDetected(true);
        assertEquals(true, Host.value(Host.call("BiometricModule", "isFingerPrintAvailable")));
        // Hardware without enrolled fingerprints still reports 0.
        assertEquals(0, Host.value(Host.call("BiometricModule", "isFingerPrintEnable")));
        fingerprints().setDefaultFingerprints(1);
        assertEquals(1, Host.value(Host.call("BiometricModule", "isFingerPrintEnable")));

        String model = Build.MODEL;
        // With enrolment in place, this model alone turns the answer to 0; the real model is
        // restored right after so later calls are not affected.
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "MI 6");
        assertEquals(0, Host.value(Host.call("BiometricModule", "isFingerPrintEnable")));
        ReflectionHelpers.setStaticField(Build.class, "MODEL", model);

        // With no hardware both calls say no, even with a fingerprint enrolled.
        fingerprints().setIsHardwareDetected(false);
        assertEquals(false, Host.value(Host.call("BiometricModule", "isFingerPrintAvailable")));
        assertEquals(0, Host.value(Host.call("BiometricModule", "isFingerPrintEnable")));
    }

    @Test
    public void startAuthenticateResolvesEachOutcomeOfThePrompt() throws Exception {
        PromiseImpl success = start();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("200", outcome(success).getString("code"));

        PromiseImpl failed = start();
        ShadowBiometricPrompt.failCurrentSessionOnce();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-2", outcome(failed).getString("code"));

        PromiseImpl error = start();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "too many attempts");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-3", outcome(error).getString("code"));
        assertEquals("too many attempts", outcome(error).getString("message"));

        PromiseImpl cancelled = start();
        // The negative button's executor and listener are private to the prompt, so they are read
        // by reflection and the click is run as the system would run it.
        Object negative = ReflectionHelpers.getField(ShadowBiometricPrompt.getCurrentPrompt(), "mNegativeButtonInfo");
        Executor executor = ReflectionHelpers.getField(negative, "executor");
        DialogInterface.OnClickListener listener = ReflectionHelpers.getField(negative, "listener");
        executor.execute(() -> listener.onClick(null, DialogInterface.BUTTON_NEGATIVE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-1", outcome(cancelled).getString("code"));

        PromiseImpl stopped = start();
        // Stopping resolves null and ends the pending session, whose promise then resolves with
        // "-3".
        assertNull(Host.value(Host.call("BiometricModule", "stopAuthenticate")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-3", outcome(stopped).getString("code"));
    }

    @Test
    public void aRecreatedActivityGetsAPromptOfItsOwn() throws Exception {
        start();
        Activity recreated = Robolectric.buildActivity(MainActivity.class).setup().get();
        start();
        // The second prompt's context must be the new activity, not the one from setUp.
        assertSame(recreated, ReflectionHelpers.getField(prompt, "mContext"));
    }

    /** This host has no AndroidKeyStore, so the fingerprint path can't build its crypto object. */
    @Test
    public void fingerprintPathReportsAKeyStoreErrorAndClosesItsTipsDialog() throws Exception {
        // An array so the anonymous callback can write the message the test reads.
        String[] error = new String[1];
        new FingerprintApi23Auth(activity).authenticate(new CancellationSignal(), new BiometricPromptManager.AuthCallback() {
            @Override
            public void onSucceeded() {
            }

            @Override
            public void onFailed() {
            }

            @Override
            public void onError(int errorCode, String errString) {
                error[0] = errString;
            }

            @Override
            public void onCancelled() {
            }
        });
        assertTrue(error[0].contains("AndroidKeyStore"));
        // The latest dialog is the tips dialog, found by its cancel button, and it must be closed.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
