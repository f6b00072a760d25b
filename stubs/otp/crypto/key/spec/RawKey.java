// Stand-in for the one-time-password library's raw AES key (the library is not served).
package otp.crypto.key.spec;

import java.security.spec.KeySpec;

public class RawKey implements KeySpec {
    private final byte[] key;

    public RawKey(byte[] key) {
        this.key = key.clone();
    }

    public byte[] getEncoded() {
        return key.clone();
    }
}
