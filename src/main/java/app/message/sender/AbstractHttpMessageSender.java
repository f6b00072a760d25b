/*
 * Base for byte-level HTTP senders: send drops empty messages, requires a url, encodes the string
 * as UTF-8 and hands the bytes to the subclass's sendBytes.
 */
package app.message.sender;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

import app.message.MessageSender;
import app.util.TagLogger;

public abstract class AbstractHttpMessageSender implements MessageSender {
	private static final TagLogger logger = new TagLogger(AbstractHttpMessageSender.class.getName());

	/**
	 * Wrapper senders overwrite this on their inner sender right before each sendBytes call,
	 * holding a lock on that sender.
	 */
	protected String url = null;

	public String getUrl() {
		return url;
	}

	public void setUrl(final String url) {
		this.url = url;
	}

	/**
	 * 子类实现具体的发送逻辑
	 */
	public abstract void sendBytes(final byte[] buf);

	@Override
	public void send(String msg) {
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		// Checked only after the empty-message return, so an empty message is dropped even when no
		// url is set.
		if (TextUtils.isEmpty(getUrl())) {
			throw new RuntimeException("url in AbstractHttpMessageSender is null.");
		}

		try {
			sendBytes(msg.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			logger.errorWithCause("AbstractHttpMessageSender.send()", e);
			throw new RuntimeException(e);
		}
	}

}
