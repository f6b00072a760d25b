// Stand-in for the one-time-password library's key (the library is not served): a time-based
// password (RFC 6238: HMAC-SHA1, 6 digits) from the key and the time slice the time falls in.
package otp.token.sdk.core;

import android.content.Context;

import java.nio.ByteBuffer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OtpKey {
    private final long id;
    private final String serial;
    private final int timeSlice;
    private byte[] secret;

    OtpKey(long id, String serial, byte[] secret, int timeSlice) {
        this.id = id;
        this.serial = serial;
        this.secret = secret;
        this.timeSlice = timeSlice;
    }

    public static class DecryptException extends Exception {
        public DecryptException(String message) {
            super(message);
        }
    }

    public static class BadInputException extends Exception {
        public BadInputException(String message) {
            super(message);
        }
    }

    public static class LockedException extends Exception {
    }

    public static class NotLoadedException extends Exception {
    }

    /** The time in milliseconds by the lock server's clock (the phone's plus TimeOffset). */
    public static long currentTime(Context context) {
        return System.currentTimeMillis() + TimeOffset.get(context) * 1000L;
    }

    public int getTimeSlice() {
        return timeSlice;
    }

    /** True when the key's secret is there to compute with. */
    public boolean ensureDecrypted(Context context, boolean force) throws DecryptException {
        if (secret == null) {
            throw new DecryptException("key " + id + " of " + serial + " has no secret");
        }
        return secret.length > 0;
    }

    /**
     * The password for time (ms) with the given secret, or the key's own when null; ttl[0] gets the
     * seconds already spent in the time slice.
     */
    public String computeOtp(byte[] otherSecret, long time, int[] ttl)
            throws BadInputException, LockedException, NotLoadedException {
        byte[] key = otherSecret != null ? otherSecret : secret;
        if (key == null || key.length == 0) {
            throw new NotLoadedException();
        }
        if (time < 0) {
            throw new BadInputException("time " + time);
        }
        long seconds = time / 1000;
        if (ttl != null && ttl.length > 0) {
            ttl[0] = (int) (seconds % timeSlice);
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(seconds / timeSlice).array());
            int offset = hash[hash.length - 1] & 0xf;
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            return String.format("%06d", binary % 1_000_000);
        } catch (Exception e) {
            throw new BadInputException(e.getMessage());
        }
    }
}
