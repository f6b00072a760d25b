/*
 * Optionally encrypts the bytes, then forwards them to an inner HTTP sender with a URL built from
 * this sender's url. When encryption yields bytes, crypto and platform parameters are added; when
 * the key is null or empty the plaintext goes to the unchanged URL.
 */
package app.message.sender;

import android.text.TextUtils;

import app.message.MessageEncryptor;
import app.message.crypto.CipherMessageEncryptor;

public class EncryptHttpMessageSender extends AbstractHttpMessageSender {
	private MessageEncryptor encryptor = null;

	private boolean encrypt = true;

	private AbstractHttpMessageSender httpSender = null;

	public EncryptHttpMessageSender(final AbstractHttpMessageSender httpSender, String url, String key) {
		this.httpSender = httpSender;
		this.url = url;
		this.encryptor = new CipherMessageEncryptor(key);
	}

	public void setEncrypt(final boolean encrypt) {
		this.encrypt = encrypt;
	}

	@Override
	public void sendBytes(final byte[] buf) {
		if (buf == null || buf.length == 0) {
			return;
		}
		if (TextUtils.isEmpty(getUrl())) {
			throw new RuntimeException("url in EncryptHttpMessageSender is null.");
		}

		if (httpSender == null) {
			throw new RuntimeException("httpSender in EncryptHttpMessageSender is null.");
		}

		// 缓存发送url
		String sendUrl = getUrl();
		byte[] bytes = buf;
		if (encrypt) {
			if (encryptor == null) {
				throw new RuntimeException("encryptor in EncryptHttpMessageSender is null when isEncrypt is true.");
			}

			byte[] encryptBytes = encryptor.encrypt(buf);
			if (encryptBytes != null) {
				// 如果加密成功
				bytes = encryptBytes;

				// Joined with '&', so the configured url is expected to already hold a query
				// string.
				sendUrl += "&crypto=1" + "&platform=android";
			}
		}
		// 操作httpSender，因此需要将该操作放在同步块中
		synchronized (httpSender) {
			// setUrl and sendBytes share the inner sender's url field, so they run under one lock
			// on it; otherwise another thread could swap the url between the two calls.
			httpSender.setUrl(sendUrl);
			httpSender.sendBytes(bytes);
		}
	}
}
