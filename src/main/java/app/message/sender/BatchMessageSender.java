/*
 * Collects messages and sends them in groups: send only puts a message on an in-memory queue, one
 * background thread moves queued messages into the MessageStore, and a second thread polls the
 * store and sends up to batchSize stored messages at once, combined by the MessageBuilder into a
 * single message for the wrapped sender. Both threads start on the first send and then loop,
 * sharing the store and lastSendTime.
 */
package app.message.sender;

import android.text.TextUtils;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import app.message.MessageBuilder;
import app.message.MessageSender;
import app.message.MessageStore;
import app.message.json.JsonMessageBuilder;
import app.util.SleepUtil;
import app.util.TagLogger;

/**
 * 批量发送消息（消息并不是一收到就发送，而是会有不定时间的延迟发送）。
 */
public class BatchMessageSender implements MessageSender {
	private static final TagLogger logger = new TagLogger(BatchMessageSender.class.getSimpleName());

	private LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();

	/**
	 * A partial batch goes out only once maxWaitSeconds have passed since this time, so even the
	 * first one waits at least that long after construction.
	 */
	private long lastSendTime = System.currentTimeMillis();

	/**
	 * Read and set only inside the synchronized startThreads, so at most one pair of threads is
	 * started.
	 */
	private boolean started = false;

	private MessageSender messageSender = null;

	private MessageStore messageStore = null;

	private MessageBuilder messageBuilder = new JsonMessageBuilder();

	// 默认大小50
	private int batchSize = 50;

	// 默认等待时间10秒
	private int maxWaitSeconds = 10;

	// 默认休眠2秒
	private int sleepSeconds = 2;

	public BatchMessageSender(MessageSender messageSender, MessageStore messageStore) {
		this.messageSender = messageSender;
		this.messageStore = messageStore;
	}

	/**
	 * The finally removes the loaded ids and restarts the wait timer whether or not building or
	 * sending threw, so each loaded batch is attempted once and failures are only logged.
	 */
	private void batchSend(Map<String, String> messages) {
		if (messages == null || messages.size() == 0) {
			return;
		}
		try {
			String fullMessage = buildBatch(messages.values());
			messageSender.send(fullMessage);
		} catch (Exception e) {
			logger.errorWithCause("BatchMessageSender.batchSend()", e);
		} finally {
			messageStore.removeAll(messages.keySet());
			lastSendTime = System.currentTimeMillis();
		}
	}

	private String buildBatch(final Collection<String> messages) {
		if (messages == null || messages.size() == 0) {
			return null;
		}

		if (messageBuilder == null) {
			throw new RuntimeException("batchMessageBuilder in BatchMessageSender is null.");
		}
		return messageBuilder.build(messages);
	}

	private void queueToTable() {
		while (true) {
			try {
				// Blocks until a message arrives; an interrupt ends the loop through the
				// RuntimeException, which the thread's run method logs.
				String msg = queue.take();
				if (!TextUtils.isEmpty(msg)) {
					messageStore.save(msg);
				}
			} catch (InterruptedException e) {
				logger.errorWithCause("BatchMessageSender.queueToTable()", e);
				throw new RuntimeException(e);
			}
		}
	}

	private void sendFromTable() {
		while (true) {
			try {
				long rowsCount = messageStore.count();
				Map<String, String> messages = null;
				// With defaults (50, 10 s, 2 s): 70 stored rows load 50 at once; 20 rows wait
				// until 10 s have passed since lastSendTime, checked every 2 s, so up to about 12
				// s.
				if (rowsCount >= getBatchSize()) {
					// 1. 如果数据库中数据量达到预设的批量大小，直接加载
					messages = messageStore.load(getBatchSize());
				} else if (rowsCount > 0 && Math.abs(System.currentTimeMillis() - lastSendTime) >= getMaxWaitSeconds() * 1000) {
					// 2. 如果不足预设的批量大小但是有数据并且达到加载的等待时间，加载数据量
					messages = messageStore.load(getBatchSize());
				} else {
					// 3. reset等待
					continue;
				}
				batchSend(messages);
			} catch (Exception e) {
				logger.errorWithCause("BatchMessageSender.sendFromTable()", e);
			} finally {
				// Runs after every pass, including the continue branch, so the store is polled
				// once per sleepSeconds.
				SleepUtil.sleep(getSleepSeconds() * 1000);
			}
		}

	}

	/**
	 * 启动读取数据库和向服务器发送数据的线程
	 */
	private synchronized void startThreads() {
		// The method lock keeps concurrent first sends from launching a second pair of threads.
		if (started) {
			return;
		}
		// 从队列读取消息并且存入数据库
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					queueToTable();
				} catch (Throwable e) {
					logger.errorWithCause("BatchMessageSender.readThread.run()", e);
				}
			}
		}, "queue_to_table_thread").start();

		// 从数据库读取消息并且发送
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					sendFromTable();
				} catch (Throwable e) {
					logger.errorWithCause("BatchMessageSender.writeThread.run()", e);
				}
			}
		}, "send_from_table_thread").start();

		started = true;
	}

	public int getBatchSize() {
		return batchSize;
	}

	public int getMaxWaitSeconds() {
		return maxWaitSeconds;
	}

	public int getSleepSeconds() {
		return sleepSeconds;
	}

	public void setMessageBuilder(MessageBuilder messageBuilder) {
		this.messageBuilder = messageBuilder;
	}

	@Override
	public void send(final String msg) {
		// The null checks run on every call before the threads start, so a misconfigured sender
		// fails in the caller's thread; the later offer on the unbounded queue does not block.
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		if (messageSender == null) {
			throw new RuntimeException("messageSender in BatchMessageSender is null.");
		}

		if (messageStore == null) {
			throw new RuntimeException("messageStore in BatchMessageSender is null.");
		}

		// 首次发送时启动线程
		startThreads();
		// 先存队列中
		queue.offer(msg);
	}

}
