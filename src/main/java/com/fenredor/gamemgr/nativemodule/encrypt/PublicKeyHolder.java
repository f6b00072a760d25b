/*
 * Base64 text of the X.509-encoded RSA public key that EncryptModule parses and uses for every
 * encryptData call.
 */
package com.fenredor.gamemgr.nativemodule.encrypt;

public class PublicKeyHolder {
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDQbEOhlXZCAttTzvZ9104nAXXJ\n" +
            "9wklw2gFOv1y1FkKObXymIEON1SkR1hIV21oaP3xXeAubiDbrFnXli15mevkpsyv\n" +
            "Lp6yiXsy04GbnqVozugbmr6BpIGQa/Fy+t0crT3KV4clQ9pnwQjexcFV3WMiaVEu\n" +
            "VjoJCZI6SaKbAhktywIDAQAB";

}
