/*
 * Sends each message at once through the wrapped sender and, if that throws, saves it to the
 * MessageStore instead. A background thread, started by the first send, checks the store every
 * intervalSeconds and resends stored messages in batches, deleting each by id once its send
 * returns without error. Resent messages that parse as JSON with a head object get a fresh
 * btUploadTimeStamp; others go out as stored.
 */
package app.message.sender;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.message.MessageSender;
import app.message.MessageStore;
import app.util.SleepUtil;
import app.util.TagLogger;

/**
 * 如果当次发送消息失败，会将消息放入在数据库，并且对其重新发送
 */
public class ResendableMessageSender implements MessageSender {
	private static final TagLogger logger = new TagLogger(ResendableMessageSender.class.getSimpleName());

	private Boolean started = false;

	private boolean resending = false;

	private MessageStore messageStore = null;

	private MessageSender messageSender = null;

	private int batchSize = 50;
	private int intervalSeconds = 5;

	public ResendableMessageSender(MessageSender messageSender, MessageStore messageStore) {
		this.messageSender = messageSender;
		this.messageStore = messageStore;
	}

	private synchronized boolean isResending() {
		return resending;
	}

	private void resend() {
		while (true) {
			try {
				// Any exception here, including from the store, is logged, and the loop sleeps and
				// tries again.
				long rowsCount = messageStore.count();
				if (rowsCount > 0) {
					resendAll();
				}
			} catch (Exception e) {
				logger.errorWithCause("ResendableMessageSender.resend() ", e);
			} finally {
				SleepUtil.sleep(getIntervalSeconds() * 1000);
			}
		}
	}

	/**
	 * Stops at the first failure, so stored messages are retried in load order and later ones
	 * wait. Returns false after a failure.
	 */
	private boolean resendBatch(Map<String, String> messages) {
		// A null load counts as success; resendAll then stops on its size check.
		if (messages == null) {
			return true;
		}

		// 重传失败的消息
		for (Map.Entry<String, String> entry : messages.entrySet()) {
			try {
				JSONObject json = null;

				try {
					json = new JSONObject(entry.getValue());

					// A message without a head object throws here and falls through to being sent
					// unchanged.
					JSONObject head = json.getJSONObject("head");
					head.put("btUploadTimeStamp", "" + System.currentTimeMillis());

				} catch (JSONException e) {
					e.printStackTrace();
					json = null;
				}

				if (json != null) {
					messageSender.send(json.toString());
				} else {
					messageSender.send(entry.getValue());
				}
				// 发送成功后，从仓库中删除
				messageStore.remove(entry.getKey());
			} catch (Exception e) {
				logger.warnWithCause("ResendableMessageSender.resend(Map)", e);
				// 如果重传出现异常，后面的重传也不在尝试
				return false;
			}
		}
		return true;
	}

	private void resendAll() {
		Map<String, String> messages;
		while (true) {
			messages = messageStore.load(getBatchSize());
			// After a failure the rest waits for the next interval instead of being loaded again.
			if (!resendBatch(messages)) {
				return;
			}
			// 1. 判断是否有插队消息，如果有，跳出重传循环。-- 不再发旧数据
			if (isResending()) {
				return;
			}
			// 2. 判断未重传的队列消息中是否还有数据（验证了消息有序）
			if (messages == null || messages.size() < getBatchSize()) {
				return;
			}
		}
	}

	private void saveMessage(String message) {
		// 将失败的消息保存在仓库中
		messageStore.save(message);
	}

	private synchronized void startResendThread() {
		// The synchronized check keeps concurrent first sends from starting two resend threads.
		if (started) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					resend();
				} catch (Throwable e) {
					logger.errorWithCause("ResendableMessageSender.resendThread.run() ", e);
				}
			}
		}, "message-resender-thread").start();

		started = true;
	}

	public int getBatchSize() {
		return batchSize;
	}

	public int getIntervalSeconds() {
		return intervalSeconds;
	}

	@Override
	public void send(String msg) {
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		if (messageSender == null) {
			throw new RuntimeException("messageSender in ResendableMessageSender is null.");
		}

		if (messageStore == null) {
			throw new RuntimeException("messageStore in ResendableMessageSender is null.");
		}

		// 启动重传线程
		startResendThread();
		try {
			// Any exception, not only network errors, moves the message to the store for a later
			// retry; the caller is not told of the failure.
			messageSender.send(msg);
		} catch (Exception e) {
			logger.warnWithCause("ResendableMessageSender.send() ", e);
			saveMessage(msg);
		}
	}
}
