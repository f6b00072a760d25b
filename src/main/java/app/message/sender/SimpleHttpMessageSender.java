/*
 * Posts bytes to its url through HttpUtil with a millisecond timeout, 15000 by default; I/O
 * failures are logged and rethrown unchecked so wrapping senders see the failure.
 */
package app.message.sender;

import android.text.TextUtils;

import java.io.IOException;

import app.util.HttpUtil;
import app.util.TagLogger;

public class SimpleHttpMessageSender extends AbstractHttpMessageSender {
	private static final TagLogger logger = new TagLogger(SimpleHttpMessageSender.class.getName());

	/**
	 * 超时时间，ms
	 */
	protected int timeout = 15 * 1000;

	/**
	 * Leaves url null, so setUrl is required before sending.
	 */
	public SimpleHttpMessageSender() {
		this(null, 15 * 1000);
	}

	public SimpleHttpMessageSender(final String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	@Override
	public void sendBytes(final byte[] buf) {
		// 发送消息
		if (buf == null || buf.length == 0) {
			return;
		}
		if (TextUtils.isEmpty(getUrl())) {
			throw new RuntimeException("url in SimpleHttpMessageSender is null.");
		}

		try {
			HttpUtil.post(buf, url, timeout);
		} catch (IOException e) {
			logger.errorWithCause("SimpleHttpMessageSender.send()", e);
			throw new RuntimeException(e);
		}
	}

}
