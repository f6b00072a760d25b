/*
 * Runs fingerprint authentication through the platform BiometricPrompt, available from API 28, and
 * forwards its results to a BiometricPromptManager.AuthCallback. The constructor builds the system
 * dialog with a cancel button. It then creates an elliptic-curve signing key in the Android
 * Keystore that needs user authentication, and loads a Signature initialised with that key.
 * authenticate stores the callback and a cancellation signal in fields that the cancel button and
 * PromptCallback read later. It wraps the signature in a CryptoObject so the prompt unlocks that
 * key on success.
 */
package com.fenredor.gamemgr.nativemodule.biometric;

import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.ECGenParameterSpec;

public class BiometricPromptAuth implements BiometricAuthenticator {

    private Activity activity;
    private BiometricPrompt prompt;

    private BiometricPromptManager.AuthCallback callback;
    private CancellationSignal cancellationSignal;
    private Signature signature;

    public BiometricPromptAuth(Activity activity) {
        this.activity = activity;
        prompt = new BiometricPrompt.Builder(activity)
                .setTitle("指纹验证")
                .setSubtitle("正在调用指纹验证")
                .setDescription("请触摸指纹传感器验证指纹")
                .setNegativeButton("取消", activity.getMainExecutor(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reports the cancel to the caller first, then cancels the signal
                                // stored by authenticate so the system stops the session.
                                if (callback != null) {
                                    callback.onCancelled();
                                }
                                cancellationSignal.cancel();
                            }
                        })
                .build();

        try {
            // The same fixed alias is used on every construction, so a later instance generates
            // its key under the alias an earlier one used.
            String keyName = "BiometricPromptApi28";

            createKeyPair(keyName, true);

            signature = loadSignature(keyName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private KeyPair createKeyPair(String alias, boolean invalidatedByBiometricEnrollment) throws
            InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        // Generating through the AndroidKeyStore provider stores the pair under the alias, where
        // loadKeyPair later finds it.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "AndroidKeyStore");
        generator.initialize(
                // 构建KeyGenParameterSpec实例，用于描述密钥可用于的操作等密钥特征，然后使用KeyGenParameterSpec实例将KeyPairGenerator初始化
                new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN)
                        .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                        .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA384, KeyProperties.DIGEST_SHA512)
                        .setUserAuthenticationRequired(true)
                        .setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment)
                        .build());
        // 生成并返回密钥对（公钥和私钥）
        return generator.generateKeyPair();
    }

    private KeyPair loadKeyPair(String alias) throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        // 获取AndroidKeyStore系统实例，加载AndroidKeyStore后，就可以访问其中的key
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The AndroidKeyStore must be loaded, here with no parameters, before containsAlias or
        // getKey can be called.
        keyStore.load(null);
        // 判断别名条目是否存在，如果不存在返回为null
        if (keyStore.containsAlias(alias)) {
            // 读取keyStore中的公私钥
            PublicKey publicKey = keyStore.getCertificate(alias).getPublicKey();
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, null);
            return new KeyPair(publicKey, privateKey);
        }

        // 返回null
        return null;
    }

    private Signature loadSignature(String alias) throws IOException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        KeyPair keyPair = loadKeyPair(alias);
        if (keyPair != null) {
            // SHA256withECDSA pairs with the EC key and the SHA-256 digest allowed in the key
            // spec; initSign succeeds now, but signing only works once the prompt authenticates
            // the CryptoObject.
            Signature signature = Signature.getInstance("SHA256withECDSA");
            // 初始化签名对象
            signature.initSign(keyPair.getPrivate());
            return signature;
        }
        return null;
    }


    @Override
    public void authenticate(CancellationSignal signal, BiometricPromptManager.AuthCallback authCallback) {
        callback = authCallback;
        cancellationSignal = signal;
        // Without a caller signal a private one is made, and the cancel button uses whichever
        // signal is stored.
        if (signal == null) {
            cancellationSignal = new CancellationSignal();
        }
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                Log.d("BiometricPromptApi28", "onCancel: ");
            }
        });
        // Results are delivered on the activity's main executor to a new PromptCallback, which
        // reports through the callback stored above.
        prompt.authenticate(new BiometricPrompt.CryptoObject(signature), cancellationSignal, activity.getMainExecutor(), new PromptCallback());

    }

    private class PromptCallback extends BiometricPrompt.AuthenticationCallback {
        // 当出现错误的时候会回调此函数
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            super.onAuthenticationError(errorCode, errString);

            callback.onError(errorCode, errString.toString());
        }

        // 当指纹验证失败的时候会回调此函数
        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            callback.onFailed();
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            super.onAuthenticationHelp(helpCode, helpString);
            // Help messages are reported as failures, the same as a rejected finger; unlike
            // FingerprintApi23Auth, the session is not cancelled here.
            callback.onFailed();
        }

        // 验证成功
        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            callback.onSucceeded();
        }
    }

}
