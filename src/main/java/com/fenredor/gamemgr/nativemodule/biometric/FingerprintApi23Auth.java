/*
 * Runs fingerprint authentication through the API 23 FingerprintManager, showing its own
 * TipsDialog while the sensor listens. authenticate shows the dialog, stores the callback and a
 * cancellation signal in fields, and starts the sensor with a crypto object from
 * CryptoObjectHelper. A single FingerprintCallback then reports the outcome through the stored
 * callback and dismisses the dialog. The cancel button, a failed touch and a help message each
 * cancel the session through cancelSession.
 */
package com.fenredor.gamemgr.nativemodule.biometric;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.util.Log;
import android.view.View;

public class FingerprintApi23Auth implements BiometricAuthenticator {

    private FingerprintManager fingerprintManager;
    private TipsDialog dialog;
    private Activity activity;


    public FingerprintApi23Auth(Activity activity) {
        this.activity = activity;
        // The manager is fetched once here and cached, so isFingerprintEnrolled and
        // isHardwareAvailable can use the field directly.
        fingerprintManager = getFingerprintManager(activity);
        dialog = new TipsDialog(activity);
        dialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the sensor session before closing the dialog; this button calls no
                // callback itself.
                cancelSession();
                dialog.dismiss();
            }
        });
        dialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d("TipsDialog", "onDismiss: ");
            }
        });
    }

    private FingerprintManager getFingerprintManager(Context context) {
        // Lazily fills the field, so later calls return the first manager and ignore the context
        // passed in.
        if (fingerprintManager == null) {
            fingerprintManager = context.getSystemService(FingerprintManager.class);
        }
        return fingerprintManager;
    }

    private CancellationSignal cancellationSignal;
    private BiometricPromptManager.AuthCallback callback;

    private void cancelSession() {
        // Skips a signal that is missing or already cancelled, so several paths can end the same
        // session without a second cancel.
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
            cancellationSignal.cancel();
        }
    }

    /**
     * A null signal is replaced with a fresh one, so the cancel button always has a signal to
     * cancel. An exception from building the crypto object or starting the sensor is reported as
     * an error and closes the dialog.
     */
    @Override
    public void authenticate(CancellationSignal signal, BiometricPromptManager.AuthCallback callback) {
        // The parameter shadows the field; after this line both refer to the same callback, which
        // the catch block below uses directly.
        this.callback = callback;
        dialog.show();
        cancellationSignal = signal;
        if (signal == null) {
            cancellationSignal = new CancellationSignal();
        }
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                Log.d("BiometricPromptApi23", "onCancel: ");
            }
        });
        try {
            CryptoObjectHelper cryptoObjectHelper = new CryptoObjectHelper();
            // Flags are 0 and the handler is null, and authCallback is the one FingerprintCallback
            // instance shared by every session.
            getFingerprintManager(activity).authenticate(cryptoObjectHelper.buildCryptoObject(), cancellationSignal, 0, authCallback, null);

        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE, e.toString());
            dialog.dismiss();
        }

    }

    /**
     * 判断设备是否已录入指纹
     */
    public boolean isFingerprintEnrolled() {
        // Returns false when no manager was obtained, as isHardwareAvailable does.
        if (null != fingerprintManager) {
            return fingerprintManager.hasEnrolledFingerprints();
        }
        return false;
    }

    public boolean isHardwareAvailable() {
        if (null != fingerprintManager) {
            return fingerprintManager.isHardwareDetected();
        }
        return false;
    }


    /**
     * Created with the object, so it is reused across authenticate calls and reports to whatever
     * callback the latest call stored.
     */
    private FingerprintManager.AuthenticationCallback authCallback = new FingerprintCallback();

    private class FingerprintCallback extends FingerprintManager.AuthenticationCallback {
        // 当出现错误的时候回调此函数，错误信息存储在errString中。
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            super.onAuthenticationError(errorCode, errString);

            callback.onError(errorCode, errString.toString());
            dialog.dismiss();
        }

        // 验证过程中出现提示信息时，按失败处理
        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            super.onAuthenticationHelp(helpCode, helpString);

            // Ends the session as a failed touch does, so the sensor stops listening.
            cancelSession();
            callback.onFailed();
            dialog.dismiss();

        }

        // 当指纹验证失败的时候会回调此函数
        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();

            // A rejected finger ends the session and closes the dialog, so a retry needs a new
            // authenticate call.
            cancelSession();
            callback.onFailed();
            dialog.dismiss();

        }

        // 当指纹验证成功后会回调此函数
        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            callback.onSucceeded();
            dialog.dismiss();
        }
    }


}
