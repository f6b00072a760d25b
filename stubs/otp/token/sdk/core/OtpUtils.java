// Stand-in for the one-time-password library's helpers (the library is not served).
package otp.token.sdk.core;

import android.util.Base64;

import otp.crypto.key.spec.RawKey;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class OtpUtils {
    /** The date moved by offsetSeconds, in the pattern; null for a bad pattern. */
    public static String formatTime(Date date, int offsetSeconds, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).format(new Date(date.getTime() + offsetSeconds * 1000L));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** A key as the server hands it out: Base64. */
    public static byte[] decode(String encoded) {
        return Base64.decode(encoded, Base64.DEFAULT);
    }

    /** AES/ECB/PKCS5Padding decryption; null when it fails. */
    public static byte[] decrypt(RawKey key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getEncoded(), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
