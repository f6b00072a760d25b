package app.crypto.aes;

import java.nio.charset.StandardCharsets;

import app.message.MessageSigner;
import app.util.Md5Util;

/**
 * Signs a body as the MD5 hex of the body's bytes followed by the key's, which the collector
 * recomputes with the same key.
 */
public class Md5MessageSigner implements MessageSigner {
	private final String key;

	public Md5MessageSigner(String key) {
		this.key = key;
	}

	@Override
	public String sign(byte[] msg) {
		return Md5Util.md5Hex(msg, key.getBytes(StandardCharsets.UTF_8));
	}
}
