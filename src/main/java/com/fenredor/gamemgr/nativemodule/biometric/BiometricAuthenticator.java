/*
 * Contract for a backend that runs one authentication, tied to a cancellation signal and reporting
 * through AuthCallback.
 */
package com.fenredor.gamemgr.nativemodule.biometric;

import android.os.CancellationSignal;

/**
 * Platform-specific biometric authentication backend.
 */
interface BiometricAuthenticator {
    void authenticate(CancellationSignal cancellationSignal, BiometricPromptManager.AuthCallback callback);
}
