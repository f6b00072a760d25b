/*
 * Keeps a periodic heartbeat running for the logged-in role while the session is active. start
 * launches one background thread. Its run loop wakes every sleepSeconds and sends a
 * "device.heartbeat" message when the thread is started, active, and the last send is older than
 * heartbeatTimeoutSeconds. pause and resume toggle the active flag. resume also opens a new
 * session id and sends at once when there was no id yet or the pause outlasted
 * sessionRefreshSeconds. setSender must be called before any send, because sendHeartbeat uses the
 * sender directly.
 */
package app.core;

import app.message.MessageSender;
import app.model.RoleInfo;
import app.model.SdkApi;
import app.util.TagLogger;
import device.util.JsonBuilder;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartbeatThread implements Runnable {
	private static final TagLogger LOG = new TagLogger(HeartbeatThread.class.getName());
	private SdkApi api = null;
	private MessageSender sender = null;
	private String sessionId = null;
	private Thread thread = null;
	private boolean started = false;
	private boolean active = false;
	/**
	 * Starting at zero makes the first due check pass, because the gap since the epoch is far
	 * above any timeout.
	 */
	private long lastHeartbeatTime = 0;
	/**
	 * Moment of the last pause; resume measures the pause length from it to decide whether the
	 * session must be renewed.
	 */
	private long lastActivityTime = 0;
	private int heartbeatTimeoutSeconds = 60;
	private int sessionRefreshSeconds = 30;
	private int sleepSeconds = 5;

	public HeartbeatThread(SdkApi api) {
		this.api = api;
	}

	/**
	 * Due only when strictly more than the timeout has passed. With the default 60 s, a send at
	 * t=0 ms makes the next one due after t=60000 ms.
	 */
	private boolean isHeartbeatDue() {
		long current = System.currentTimeMillis();
		long sinceLastHeartbeat = current - this.lastHeartbeatTime;
		long heartbeatTimeoutMs = getHeartbeatTimeoutSeconds() * 1000;
		return sinceLastHeartbeat > heartbeatTimeoutMs;
	}

	/**
	 * With no role, nothing is sent and lastHeartbeatTime is left as is, so the loop tries again
	 * on every wake-up until a role exists.
	 */
	private void sendHeartbeat() throws JSONException {
		RoleInfo roleInfo = this.api.getRoleInfo();
		if (roleInfo != null) {
			JSONObject msg = JsonBuilder.fromPairs(new Object[] { "msgType", "device.heartbeat", "role", roleInfo });

			this.sender.send(msg.toString());
			this.lastHeartbeatTime = System.currentTimeMillis();
		}
	}

	public int getHeartbeatTimeoutSeconds() {
		return this.heartbeatTimeoutSeconds;
	}

	public int getSessionRefreshSeconds() {
		return this.sessionRefreshSeconds;
	}

	public synchronized String getSessionId() {
		return this.sessionId;
	}

	public int getSleepSeconds() {
		return this.sleepSeconds;
	}

	public synchronized boolean isActive() {
		return this.active;
	}

	/**
	 * The timestamp is taken only on an active-to-inactive change, so repeated pause calls don't
	 * move it forward.
	 */
	public synchronized void pause() {
		if (isActive()) {
			this.lastActivityTime = System.currentTimeMillis();
			setActive(false);
		}
	}

	/**
	 * Does nothing when already active. Example with the default 30 s: pause at t=0 and resume at
	 * t=45 s gives 45000 > 30000, so a new UUID session is made and sent at once. Resuming at t=20
	 * s keeps the old id.
	 */
	public synchronized void resume() {
		if (!isActive()) {
			String sessionId = getSessionId();
			long curTime = System.currentTimeMillis();
			if (sessionId == null) {
				setSessionId(UUID.randomUUID().toString());
				try {
					sendHeartbeat();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				long pausedTime = curTime - this.lastActivityTime;
				long sessionRefreshSeconds = getSessionRefreshSeconds();
				if (pausedTime > sessionRefreshSeconds * 1000) {
					setSessionId(UUID.randomUUID().toString());
					try {
						sendHeartbeat();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			setActive(true);
		}
	}

	public synchronized void setActive(boolean active) {
		this.active = active;
	}

	public void setSender(MessageSender sender) {
		this.sender = sender;
	}

	public synchronized void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * A thread is created only when not already started, so a second start just resumes. Because
	 * stop resets started, the next start after a stop creates a fresh thread.
	 */
	public synchronized void start() {
		if (!this.started) {
			this.thread = new Thread(this, "Heartbeat_Thread");
			this.thread.start();
			this.started = true;
		}
		resume();
	}

	/**
	 * Pausing first stamps lastActivityTime at the stop. The interrupt then breaks the sleep so
	 * run ends.
	 */
	public synchronized void stop() {
		if (this.started) {
			pause();
			this.thread.interrupt();
			this.started = false;
		}
	}

	@Override
	public void run() {
		try {
			for (;;) {
				// An interrupt that lands between sleeps is caught here; one during the sleep
				// surfaces as InterruptedException below.
				if (Thread.currentThread().isInterrupted()) {
					break;
				}
				if ((this.started) && (isActive()) && (isHeartbeatDue())) {
					try {
						sendHeartbeat();
					} catch (JSONException e) {
						LOG.errorWithCause("error when Heartbeat.sendHeartbeat()", e);
					}
				}
				Thread.sleep(getSleepSeconds() * 1000);
			}
		} catch (InterruptedException e) {
			LOG.error("thread[Heartbeat_Thread] has been interrupted");
		} catch (Exception e) {
			LOG.errorWithCause("error in thread[Heartbeat_Thread]", e);
		}
	}
}
