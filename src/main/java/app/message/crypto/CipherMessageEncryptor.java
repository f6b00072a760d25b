/*
 * Encrypts bytes through AesUtil with the configured key string; a null or empty key yields null,
 * which callers treat as "send plaintext", and checked failures are rethrown unchecked.
 */
package app.message.crypto;

import app.message.MessageEncryptor;
import app.util.AesUtil;

public class CipherMessageEncryptor implements MessageEncryptor {
	private String key = null;

	public CipherMessageEncryptor(final String key) {
		this.key = key;
	}

	@Override
	public byte[] encrypt(final byte[] msg) {
		if (key != null && key.length() > 0) {
			try {
				return AesUtil.encrypt(msg, key);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return null;
	}
}
