/*
 * Adds a sign parameter, computed by the signer over the unchanged bytes, to the URL, then
 * forwards the bytes to an inner HTTP sender under a lock on it.
 */
package app.message.sender;

import android.text.TextUtils;

import app.message.MessageSigner;
import app.crypto.aes.Md5MessageSigner;

public class SignHttpMessageSender extends AbstractHttpMessageSender {
	private MessageSigner signer = null;

	private boolean sign = true;

	private AbstractHttpMessageSender httpSender = null;

	/**
	 * The constructor sets no url, so setUrl must be called first or every send throws.
	 */
	public SignHttpMessageSender(final AbstractHttpMessageSender httpSender, String key) {
		this.httpSender = httpSender;
		this.signer = new Md5MessageSigner(key);
	}

	public void setSign(final boolean sign) {
		this.sign = sign;
	}

	@Override
	public void sendBytes(final byte[] buf) {
		if (buf == null || buf.length == 0) {
			return;
		}
		if (TextUtils.isEmpty(getUrl())) {
			throw new RuntimeException("url in SignHttpMessageSender is null.");
		}

		if (httpSender == null) {
			throw new RuntimeException("httpSender in SignHttpMessageSender is null.");
		}

		// 缓存发送url
		String sendUrl = getUrl();

		if (signer != null && sign) {
			// 添加签名参数
			sendUrl += "&sign=" + signer.sign(buf);
		}
		// 此处应保证多线程同步
		synchronized (httpSender) {
			// The url and send pair runs under the inner sender's lock so another wrapper sharing
			// it cannot change the url in between.
			httpSender.setUrl(sendUrl);
			httpSender.sendBytes(buf);
		}
	}
}
