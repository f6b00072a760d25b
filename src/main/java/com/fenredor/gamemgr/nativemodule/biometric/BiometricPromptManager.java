/*
 * Picks a biometric backend by Android version when built: BiometricPromptAuth from P,
 * FingerprintApi23Auth on M through O, and none below M. Availability checks read
 * FingerprintManager from the held Activity on P and later, and ask the backend on M through O.
 * authenticate creates a CancellationSignal and keeps it, so a later cancelAuthenticate cancels
 * that run. A single static instance is shared and replaced when getInstance sees a different
 * Activity.
 */
package com.fenredor.gamemgr.nativemodule.biometric;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.util.Log;

import java.lang.ref.WeakReference;

public class BiometricPromptManager {
    private BiometricAuthenticator authenticator;
    private WeakReference<Activity> activityRef;
    /**
     * Holds only the latest signal; starting another authentication replaces it, so
     * cancelAuthenticate no longer reaches the earlier one.
     */
    private CancellationSignal cancellationSignal;
    private static BiometricPromptManager INSTANCE;

    private BiometricPromptManager(Activity activity) {
        activityRef = new WeakReference<>(activity);
        if (isAndroidPOrLater()) {
            authenticator = new BiometricPromptAuth(activity);
        } else if (isMarshmallowOrLater()) {
            authenticator = new FingerprintApi23Auth(activity);
        }
    }

    /**
     * One instance per Activity: a call with another Activity, such as a recreated one, builds a
     * new instance and backend for it.
     */
    public static BiometricPromptManager getInstance(Activity activity) {
        // The unlocked check skips synchronization in the common case; the check is repeated under
        // the lock so two threads racing here build only one instance.
        if (INSTANCE == null || INSTANCE.activityRef.get() != activity) {
            synchronized (BiometricPromptManager.class) {
                if (INSTANCE == null || INSTANCE.activityRef.get() != activity) {
                    INSTANCE = new BiometricPromptManager(activity);
                }
            }
        }
        return INSTANCE;
    }

    private boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private boolean isAndroidPOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public boolean hasEnrolledFingerprints() {
        if (isAndroidPOrLater()) {
            // Held weakly, so this is null once the Activity is collected, and the next line
            // then throws.
            Activity activity = activityRef.get();
            FingerprintManager fingerprintManager = activity.getSystemService(FingerprintManager.class);
            return fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
        } else if (isMarshmallowOrLater()) {
            // On M through O the constructor assigned FingerprintApi23Auth, so this cast matches
            // the backend.
            return ((FingerprintApi23Auth) authenticator).isFingerprintEnrolled();
        } else {
            return false;
        }
    }

    public boolean canAuthenticate() {
        // Short-circuits: below M it returns false without querying anything, and enrollment is
        // asked only when hardware exists. Below M no backend is assigned, so this false result is
        // the guard before calling authenticate.
        return isMarshmallowOrLater() && isHardwareDetected() && hasEnrolledFingerprints();
    }

    public boolean isHardwareDetected() {
        if (isAndroidPOrLater()) {
            Activity activity = activityRef.get();
            FingerprintManager fingerprintManager = activity.getSystemService(FingerprintManager.class);
            return (fingerprintManager != null && fingerprintManager.isHardwareDetected());
        } else if (isMarshmallowOrLater()) {
            return ((FingerprintApi23Auth) authenticator).isHardwareAvailable();
        } else {
            return false;
        }
    }

    public void authenticateWithSignal(CancellationSignal signal, AuthCallback callback) {
        cancellationSignal = signal;
        authenticator.authenticate(cancellationSignal, callback);
    }

    public void authenticate(AuthCallback callback) {
        CancellationSignal signal = new CancellationSignal();
        authenticateWithSignal(signal, callback);
    }

    public void cancelAuthenticate() {
        // Null before the first authenticate; the isCanceled test skips a signal that is already
        // cancelled, so neither the log nor cancel repeats.
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
            Log.d("BiometricPromptManager", "stopAuthenticate: ");
            cancellationSignal.cancel();
        }
    }

    public interface AuthCallback {
        void onSucceeded();

        void onFailed();

        void onError(int errorCode, String errString);

        void onCancelled();
    }
}
