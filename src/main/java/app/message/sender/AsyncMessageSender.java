/*
 * Hands each non-empty message to the wrapped sender on a pool thread and returns at once;
 * exceptions on that thread are only logged, so the caller does not see them.
 */
package app.message.sender;

import android.text.TextUtils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.message.MessageSender;
import app.util.TagLogger;

/**
 * 在另外的线程中异步执行发送操作
 */
public class AsyncMessageSender implements MessageSender {
	private static final TagLogger logger = new TagLogger(AsyncMessageSender.class.getName());

	private MessageSender messageSender = null;

	private ThreadPoolExecutor executor;

	public AsyncMessageSender(MessageSender messageSender) {
		this.messageSender = messageSender;
		// One core thread drains a 100-slot queue in order; extra threads, up to three, start only
		// once that queue is full, and with 3 running plus 100 queued the next execute throws
		// RejectedExecutionException.
		executor = new ThreadPoolExecutor(1, 3, 10L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(100));
	}

	@Override
	public void send(final String message) {
		if (TextUtils.isEmpty(message)) {
			return;
		}
		if (messageSender == null) {
			throw new RuntimeException("messageSender in AsyncMessageSender is null.");
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					messageSender.send(message);
				} catch (Exception e) {
					logger.errorWithCause("AsyncMessageSender.send()", e);
				}
			}
		});
	}
}
