/*
 * Singleton entry point that turns game lifecycle calls into JSON messages for the message sender.
 * initWithConfig runs only in the main process. It loads SdkConfig, restores the counters, wires
 * the heartbeat and sender from PushClientFactory, then sends first-launch, device-connect and
 * statistics messages. It also registers a RemoteConfig listener that can start helpers or retry
 * initialization later. Account login, role login and logout maintain accountId, onlineSessionId
 * and roleInfo; role login starts the heartbeat and logout stops it. Every send goes through send,
 * which drops messages until initialization has completed.
 */
package app.core;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import app.analytics.sdk.base.model.core.SdkClient;
import app.device.info.DeviceInfo;
import app.message.MessageSender;
import app.model.EventInfo;
import app.model.PayInfo;
import app.model.RoleInfo;
import app.model.SdkApi;
import app.model.SenderProvider;
import app.util.TagLogger;
import device.util.AppLogHelper;
import device.util.GdtReflectHelper;
import device.util.JsonBuilder;
import device.util.PrefsHelper;
import push.message.PushClientFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WhaleSdk implements SdkClient {
	
	private static final TagLogger LOG = new TagLogger(WhaleSdk.class.getSimpleName());
	private static WhaleSdk instance;
	/**
	 * Set only after config, counters, heartbeat and sender all exist; send and
	 * reportDeviceConnect check it.
	 */
	private boolean initialized = false;
	/**
	 * Limits device.connect to one successful send per instance.
	 */
	private boolean connected = false;
	private Context context = null;
	private HeartbeatThread heartbeat = null;
	private SenderProvider senderProvider = null;
	private MessageSender sender = null;
	private String accountId = null;
	private String onlineSessionId = null;
	private RoleInfo roleInfo = null;
	private Map<String, String> channelTagMap = new HashMap();

	public static WhaleSdk getInstance() {
		if (instance == null) {
			synchronized (WhaleSdk.class) {
				if (instance == null) {
					instance = new WhaleSdk();
				}
			}
		}
		return instance;
	}

	/**
	 * Messages sent before initialization are dropped with a logged error, not queued.
	 */
	private void send(JSONObject msg) {
		if (!isInitialized())
			return;
		this.sender.send(msg.toString());
	}

	/**
	 * Wraps the four counter values as a custom event with value 0.
	 */
	private void reportStatistics() {
		this.onEvent(
				new EventInfo("btStatistics", "统计事件", 0, StatsCounter.getInstance().getStats())
		);
	}

	/**
	 * A process named "pkg:remote" differs from the package "pkg" and is refused. When no running
	 * process matches, the name is "", which also fails.
	 */
	private boolean isMainProcess(Context context) {
		String packageName = context.getPackageName();
		String processName = getProcessName(context);
		LOG.debug("packageName: " + packageName + ", processName: " + processName);
		return packageName.equals(processName);
	}

	private boolean isInitialized() {
		if (!this.initialized) {
			LOG.error("XGData has not been init. please call the method init(Context context)");
		}
		return this.initialized;
	}

	/**
	 * The stored app_uuid marks that the first launch was handled. It is written before the send,
	 * so later launches skip this even if the send raised.
	 */
	private void reportFirstLaunch(Context context) {
		if (TextUtils.isEmpty(PrefsHelper.getStringPref(context, "whalesdk", "app_uuid"))) {
			try {
				JSONObject msg = JsonBuilder
						.fromPairs(new Object[] { "msgType", "bteventfirst" });
				PrefsHelper.putStringPref(context, "whalesdk", "app_uuid", DeviceInfo.getAndroidId());
				send(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private String getProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return "";
	}

	private void loadConfig(Context context, String appId, String channelId) {
		SdkConfig.init(context, appId, channelId);
	}

	private void initComponents(Context context) {
		DeviceInfo.init(context);

		StatsCounter.getInstance().loadCounters(context);
	}

	/**
	 * Order matters. The heartbeat needs this SDK for role data, the factory receives the
	 * heartbeat, and the sender it yields is handed back to the heartbeat before any role login
	 * can start it.
	 */
	private void createComponents(Context context) {
		this.heartbeat = new HeartbeatThread(this);
		this.senderProvider = new PushClientFactory(context, this.heartbeat, this);
		this.sender = this.senderProvider.getSender();
		this.heartbeat.setSender(this.sender);
	}

	protected WhaleSdk() {

	}

	/**
	 * Config, counters and components come before the flag is set, and the reports come after,
	 * because send drops messages while the flag is false. An exception leaves the flag false and
	 * is only logged, so a later call can try again.
	 */
	private void initialize(Context context, String appId, String channelId) {
		if (this.initialized) {
			return;
		}
		try {
			this.context = context;

			loadConfig(context, appId, channelId);

			initComponents(context);

			createComponents(context);

			this.initialized = true;
			reportFirstLaunch(context);
			reportDeviceConnect();
			reportStatistics();
		} catch (Exception e) {
			LOG.errorWithCause("error in WhaleSDK.init()", e);
		}
	}

	@Override
	public synchronized void init(Context context) {
		initWithConfig(context, null, null);
	}

	@Override
	public RoleInfo getRoleInfo() {
		return this.roleInfo;
	}

	@Override
	public void onRoleLogin(RoleInfo roleInfo) {
		try {
			if (this.roleInfo != null) {
				LOG.warn("Role[" + roleInfo.getRoleId() + "] has logined");
				return;
			}
			this.roleInfo = roleInfo;
			if (!TextUtils.isEmpty(roleInfo.getUid())) {
				this.accountId = roleInfo.getUid();
			}
			this.heartbeat.start();
			JSONObject msg = JsonBuilder.fromPairs(new Object[] { "msgType", "role.login", "roleInfo", roleInfo,
					"loginFlag", "login"
			});
			send(msg);
			reportEvent("whalesdk.role.login", "角色登录");
		} catch (Exception e) {
			LOG.errorWithCause("error in WhaleSDK.onRoleLogin()", e);
		}
	}

	@Override
	public void onAccountLogin(String accountId) {
		accountLogin(accountId, null);
	}

	@Override
	public void onPayFinish(PayInfo payInfo) {
		// A null payInfo sends nothing. The message carries the current role, which may be null.
		// The pay counter grows only when building and sending raise no exception.
		if (payInfo == null) {
			return;
		}
		try {
			JSONObject msg = JsonBuilder
					.fromPairs(new Object[] { "msgType", "role.recharge", "roleInfo", this.roleInfo,
							"rechargeChannel", SdkConfig.getChannelId(), "payInfo", payInfo
					});
			send(msg);

			StatsCounter.getInstance().recordPay(context, payInfo.getPayAmount());
		} catch (Exception e) {
			LOG.errorWithCause("error in WhaleSDK.onPayFinish()", e);
		}
	}

	@Override
	public void onAccountRegist(String accountId, Map ext) {
		// Both null and empty ids are rejected before any message is built.
		if ((accountId == null) || ("".equals(accountId))) {
			LOG.warn("accountId is empty");
			return;
		}
		try {
			JSONObject msg = JsonBuilder.fromPairs(new Object[] { "msgType", "account.regist",
					"$bt_account_regist", accountId, "ext", ext
			});

			send(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onEvent(EventInfo eventInfo) {
		if (eventInfo == null) {
			return;
		}
		try {
			JSONObject msg = JsonBuilder
					.fromPairs(new Object[] { "msgType", "custom.event", "roleInfo", getRoleInfo(), "eventId",
							eventInfo.getEventId(), "eventDesc",
							eventInfo.getEventDesc(), "eventVal", Integer.valueOf(eventInfo.getEventVal()),
							"eventBody", eventInfo.getEventBody()
					});
			send(msg);
		} catch (Exception e) {
			LOG.errorWithCause("error in WhaleSDK.onEvent(EventInfo eventInfo)", e);
		}
	}

	@Override
	public String getVersion() {
		return "3.0.10";
	}

	@Override
	public void onRoleLogout() {
		logoutRole();
		this.accountId = null;
		this.onlineSessionId = null;
	}

	public String getAccountId() {
		return this.accountId;
	}

	public String getOnlineSessionId() {
		return this.onlineSessionId;
	}

	/**
	 * Non-main processes and repeated calls return early. The Gdt and Ocean helpers start right
	 * away when RemoteConfig's refresh reports them enabled. The listener handles later changes
	 * that switch a feature on and ignores any that switch it off.
	 */
	public synchronized void initWithConfig(Context context, String appId, String channelId) {
		if (!isMainProcess(context)) {
			LOG.error("only the main process can init");
			return;
		}
		if (this.initialized) {
			LOG.error("already init");
			return;
		}
		initialize(context, appId, channelId);

		// Final copies let the anonymous listener use the arguments.
		final Context ctx = context;
		final String tempAppId = appId;
		final String tempChannelId = channelId;

		if (RemoteConfig.getInstance().refreshEnableGdt(context)) {
			GdtReflectHelper.getInstance().init(context);
		}
		if (RemoteConfig.getInstance().refreshEnableOcean(context)) {
			AppLogHelper.getInstance().init(context);
		}
		RemoteConfig.getInstance().init(context, new RemoteConfig.ConfigListener() {
			@Override
			public void onConfigChanged(String field, boolean enable) {
				if (!enable)
					return;
				switch (field) {
				case "enable_ocean":
					AppLogHelper.getInstance().init(ctx);
					break;
				case "enable_bt":
					// initialize returns at once when already done, so this takes effect only when
					// the earlier attempt left the flag false.
					WhaleSdk.this.initialize(ctx, tempAppId, tempChannelId);
					break;
				case "enable_gdt":
					GdtReflectHelper.getInstance().init(ctx);
					break;
				default:
					break;
				}
			}
		});
	}

	public void reportDeviceConnect() {
		if (!isInitialized())
			return;
		// Once connected, later calls return here, so only the first successful call sends
		// device.connect and counts an activity.
		if (this.connected) {
			return;
		}
		try {
			JSONObject msg = JsonBuilder
					.fromPairs(new Object[] { "msgType", "device.connect" });
			send(msg);
			reportEvent("whalesdk.device.connect", "设备连接服务器");
			this.connected = true;
			StatsCounter.getInstance().recordActivity(context);
		} catch (Exception e) {
			LOG.errorWithCause("error in WhaleSDK.onDeviceConnect()", e);
		}
	}

	public void reportEvent(String eventId, String eventDesc) {
		EventInfo eventInfo = new EventInfo();
		eventInfo.setEventId(eventId);
		eventInfo.setEventDesc(eventDesc);
		onEvent(eventInfo);
	}

	/**
	 * Without a role nothing happens. Otherwise heartbeat.stop pauses the heartbeat and interrupts
	 * its thread before the role is cleared.
	 */
	public void logoutRole() {
		try {
			if (this.roleInfo == null) {
				return;
			}
			this.heartbeat.stop();
			this.roleInfo = null;
		} catch (Exception e) {
			LOG.errorWithCause("error in WhaleSDK.onRoleLogout()", e);
		}
	}

	/**
	 * A null id is ignored, but an empty one is accepted. Logging in while another account is set
	 * first runs a full onRoleLogout. An empty onlineSessionId is replaced with a random UUID.
	 */
	public void accountLogin(String accountId, String onlineSessionId) {
		if (accountId == null) {
			return;
		}
		try {
			if (this.accountId != null) {
				onRoleLogout();
			}
			this.accountId = accountId;
			this.onlineSessionId = onlineSessionId;
			if (TextUtils.isEmpty(onlineSessionId)) {
				this.onlineSessionId = UUID.randomUUID().toString();
			}
			JSONObject msg = JsonBuilder.fromPairs(new Object[] { "msgType", "account.login", "onlineSessionId",
					this.onlineSessionId, "loginFlag",
					"login"
			});
			send(msg);
			reportEvent("whalesdk.account.login", "渠道账号登录");

			StatsCounter.getInstance().recordLogin(context);
		} catch (Exception e) {
			LOG.errorWithCause("error in WhaleSDK.onAccountLogin()", e);
		}
	}
}
