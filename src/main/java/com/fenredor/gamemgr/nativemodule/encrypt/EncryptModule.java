/*
 * Encrypts a string for JavaScript with the RSA public key in PublicKeyHolder. encryptData passes
 * the text to encryptByPublicKey, which decodes the Base64 key into an X.509 spec, builds an
 * RSA/ECB/PKCS1Padding cipher, encrypts the UTF-8 bytes in one block and returns Base64 text.
 * Failures are printed rather than thrown, and the promise is always resolved, never rejected.
 */
package com.fenredor.gamemgr.nativemodule.encrypt;

import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class EncryptModule extends ReactContextBaseJavaModule {
    private static final String TAG = "EncryptModule";

    public EncryptModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return "EncryptModule";
    }

    private static final String RSA = "RSA";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private String encryptByPublicKey(String data, String base64PublicKey) {
        byte[] decode = Base64.decode(base64PublicKey, Base64.DEFAULT);
        KeyFactory keyFactory = null;
        RSAPublicKey publicKey = null;
        try {
            keyFactory = KeyFactory.getInstance(RSA);
            publicKey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(decode));
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            e.printStackTrace();
        }
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
            e.printStackTrace();
        }
        byte[] encodedByteContent = new byte[0];
        if (cipher != null) {
            try {
                // One doFinal encrypts one block, so PKCS#1 padding caps the input at the modulus
                // size minus 11 bytes; for a 128-byte modulus that is 117 UTF-8 bytes, and longer
                // input cannot be encrypted in this single call.
                encodedByteContent = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            } catch (BadPaddingException | IllegalBlockSizeException e) {
                e.printStackTrace();
            }
        }
        // Base64.DEFAULT wraps the output with line breaks, so the returned text contains
        // newlines.
        return Base64.encodeToString(encodedByteContent, Base64.DEFAULT);
    }

    @ReactMethod
    public void encryptData(String data, Promise promise) {
        String encryptResult = null;
        try {
            encryptResult = encryptByPublicKey(data, PublicKeyHolder.PUBLIC_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "encryptData: encryptResult = \n" + encryptResult);
        promise.resolve(encryptResult);
    }
}
