/*
 * Holds the SDK's configuration. At startup it is read from a bundled properties asset and from
 * the "whalesdk" shared preferences, and a background handler thread then refreshes it from a JSON
 * endpoint keyed by the bt app id. init must run first: it loads local values, keeps the listener
 * and a weak context, starts the thread and posts an immediate fetch. Every fetch posts the next
 * one five minutes later, whether it succeeds or fails, unless btAppId is empty, which ends the
 * chain. Remote flags are written back to preferences and reported to the listener, and the server
 * time offset is guarded by the object's lock.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import app.util.HttpUtil;
import app.util.TagLogger;
import device.util.PrefsHelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Properties;

import org.json.JSONObject;

public class RemoteConfig {

    private static final TagLogger logger = new TagLogger(RemoteConfig.class.getSimpleName());

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference before the constructor's writes are visible.
     */
    private static volatile RemoteConfig instance = null;

    /**
     * Cleared at the start of each loadConfig, so only keys from the latest asset read remain.
     */
    private Properties properties = new Properties();
    /**
     * Weak so the singleton does not keep the caller's Context alive; fetchRemoteConfig resolves
     * it each time it persists a flag.
     */
    private WeakReference<Context> contextRef;

    // bt related
    private boolean enableBt;
    private String btAppId;

    // gdt related
    private boolean enableGdt;
    private String gdtActionSetId;
    private String gdtSecretKey;

    // ocean related
    private boolean enableOcean;
    private String oceanAppId;
    private String oceanChannel;

    private String xgChannelId;
    private String xgAdChannelId;

    /**
     * Every fetch, including its blocking HTTP call and the listener callbacks, runs on this
     * thread's looper rather than the caller's thread.
     */
    private HandlerThread configThread;
    private Handler configHandler;

    // 用于定时获取远程配置
    private static final int FETCH_INTERVAL_5MIN = 5 * 60 * 1000;

    // server time related
    private long startRealtime;
    /**
     * Server time reported at the instant startRealtime was captured; getServerTime adds the
     * elapsed realtime since then.
     */
    private long serverTimeOffset;

    /**
     * Read and written only under the object lock, together with startRealtime and
     * serverTimeOffset.
     */
    private boolean timeSynced = false;

    /**
     * Set by init and checked only there; it is plain, not volatile or synchronized.
     */
    private boolean initialized = false;

    private ConfigListener listener;

    /**
     * Only ever set from the "allow_send" preference in loadConfig, and it defaults to true.
     */
    private boolean allowSend = true;

    public interface ConfigListener {
        void onConfigChanged(String name, boolean value);
    }

    /**
     * The lock is taken only while instance is still null, so later calls pay just a volatile
     * read.
     */
    public static RemoteConfig getInstance() {
        if (null == instance) {
            synchronized (RemoteConfig.class) {
                if (null == instance) {
                    instance = new RemoteConfig();
                }
            }
        }

        return instance;
    }

    private RemoteConfig() {

    }

    /**
     * A missing or unreadable asset is logged and loading continues. Keys absent from the file
     * leave their fields as they were, which is null on the first load. The three report flags and
     * allowSend always come from preferences, with the defaults shown.
     */
    private void loadConfig(Context context) {
        // sdk properties related
        try {
            properties.clear();
            try (InputStream in = context.getAssets().open("sdk_config.properties")) {
                properties.load(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("failed to load config properties from sdk_config.properties");
        }


        // bt related
        if (properties.containsKey("BtAppId")) {
            btAppId = properties.getProperty("BtAppId");
        }
        // An empty id only produces a warning here, but fetchRemoteConfig later returns without
        // fetching or rescheduling.
        if (TextUtils.isEmpty(this.btAppId)) {
            logger.warn("failed to get BtAppId");
        }

        // ocean related
        if (properties.containsKey("OceanAppId")) {
            oceanAppId = properties.getProperty("OceanAppId");
        }

        if (properties.containsKey("OceanChannel")) {
            oceanChannel = properties.getProperty("OceanChannel");
        }
        // gdt related
        if (properties.containsKey("GdtActionSetId")) {
            gdtActionSetId = properties.getProperty("GdtActionSetId");
        }
        if (properties.containsKey("GdtSecretKey")) {
            gdtSecretKey = properties.getProperty("GdtSecretKey");
        }

        // xg related		
        if (properties.containsKey("XgChannelId")) {
            xgChannelId = properties.getProperty("XgChannelId");
        }

        if (properties.containsKey("XgAdChannelId")) {
            xgAdChannelId = properties.getProperty("XgAdChannelId");
			
        }

		
		
        // read configs from shared preference
        allowSend = PrefsHelper.getBooleanPref(context, "whalesdk", "allow_send", true);
        enableBt = PrefsHelper.getBooleanPref(context, "whalesdk", "enable_bt", true); // bt default on
        enableGdt = PrefsHelper.getBooleanPref(context, "whalesdk", "enable_gdt", false); // gdt default off
        enableOcean = PrefsHelper.getBooleanPref(context, "whalesdk", "enable_ocean", false); // ocean default off
     }

    /**
     * Before init the handler is null and nothing is posted. Each call posts a new runnable, so
     * every call site adds one fetch, with the delay in milliseconds.
     */
    private void scheduleFetch(int delay) {
        if (configHandler == null) {
            logger.warn("sendFetchRemoteConfigMessage: handler is null");
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                fetchRemoteConfig();
            }
        };
        configHandler.postDelayed(runnable, delay);
    }

    /**
     * Returns at once when there is no app id. Otherwise it performs a blocking GET, checks
     * "code", reads "data", applies "stime" and the three enable flags, and always reschedules
     * itself.
     */
    private void fetchRemoteConfig() {
        if (TextUtils.isEmpty(btAppId)) {
            return;
        }

        String result = null;

        try {
            String url = "https://sdkserver.example/api/conf/" + btAppId;
            // Any exception from the request is swallowed, which leaves result null so that it
            // follows the failure path below.
            result = HttpUtil.get(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        logger.debug("fetchRemoteConfig: configJsonString = " + result);

        if (TextUtils.isEmpty(result)) {
            scheduleFetch(FETCH_INTERVAL_5MIN);
            logger.info("fetch remote config fail");
            return;
        }

        try {
            JSONObject configJsonObj = new JSONObject(result);

	        // A response without "code" keeps -1 and is therefore handled as an error.
	        int code = -1;
	        if (configJsonObj.has("code")) {
	        	code = configJsonObj.getInt("code");
			}

	        String msg = "";
	        if (configJsonObj.has("msg")) {
	        	msg = configJsonObj.getString("msg");
			}
			
	        if (0 != code) {
				// 返回码非0时保留当前配置，稍后再次获取
				scheduleFetch(FETCH_INTERVAL_5MIN);
				logger.info("fetchRemoteConfig: msg = " + msg);
				return;
	        }
	        
			// Only the object under "data" carries settings; fields outside it other than "code"
			// and "msg" are ignored.
			JSONObject remoteConfig = configJsonObj.getJSONObject("data");
			if (null == remoteConfig) {
			    scheduleFetch(FETCH_INTERVAL_5MIN);
			    logger.info("fetchRemoteConfig: data is null");
			    return;
			}

			// For example, with stime 1000000 received at elapsedRealtime 5000, getServerTime
			// called at elapsedRealtime 8000 returns 8000 - 5000 + 1000000 = 1003000.
			if (remoteConfig.has("stime")) {
			    long stime = remoteConfig.getLong("stime");
			    // The three writes share a lock with getServerTime and isTimeSynced, so a reader
			    // never sees a new offset paired with an old start time.
			    synchronized (this) {
			        startRealtime = SystemClock.elapsedRealtime();
			        serverTimeOffset = stime;
			        timeSynced = true;
			    }
			} 

		    // 是否bt report
		    if (remoteConfig.has("enable_bt")) {
		        // Only the exact string "1" enables the flag; any other value such as "0" or
		        // "true" disables it.
		        enableBt = remoteConfig.getString("enable_bt").equals("1");
		        // Persisting the value lets the next loadConfig or refreshEnable call pick it up.
		        PrefsHelper.putBooleanPref(contextRef.get(),"whalesdk", "enable_bt", enableBt);
		        // The listener is called on the config thread, and a name is reported each time it
		        // appears in the response, even when its value has not changed.
		        if (null != listener) {
		            listener.onConfigChanged("enable_bt", enableBt);
		        }
		    }
		
		    // 是否gdt report
		    if (remoteConfig.has("enable_gdt")) {
		        enableGdt = remoteConfig.getString("enable_gdt").equals("1");
		        PrefsHelper.putBooleanPref(contextRef.get(),"whalesdk", "enable_gdt", enableGdt);
		        if (null != listener) {
		            listener.onConfigChanged("enable_gdt", enableGdt);
		        }
			}

			// 是否ocean report
		    if (remoteConfig.has("enable_ocean")) {
		        enableOcean = remoteConfig.getString("enable_ocean").equals("1");
		        PrefsHelper.putBooleanPref(contextRef.get(), "whalesdk", "enable_ocean", enableOcean);
		        if (null != listener) {
		            listener.onConfigChanged("enable_ocean", enableOcean);
		        }
			}
		
		    scheduleFetch(FETCH_INTERVAL_5MIN);

        } catch (Exception e) {
            e.printStackTrace();
                scheduleFetch(FETCH_INTERVAL_5MIN);
        }
    }

    public String getBtAppId() {
        return btAppId;
    }

    /**
     * Until the first "stime" arrives, both fields are 0 and this returns plain elapsedRealtime;
     * isTimeSynced tells the two cases apart.
     */
    public synchronized long getServerTime() {
        return SystemClock.elapsedRealtime() - startRealtime + serverTimeOffset;
    }

    public String getGdtActionSetId() {
        return this.gdtActionSetId;
    }

    public String getGdtSecretKey() {
        return this.gdtSecretKey;
    }

    public String getOceanAppId() {
        return this.oceanAppId;
    }
    public String getOceanChannel() {
        return this.oceanChannel;
    }


    /**
     * Normalizes a null id to "" and stores it, so callers never receive null.
     */
    public String getXgAdChannelId() {
        if (TextUtils.isEmpty(xgAdChannelId)) {
			xgAdChannelId   = "";
        } 
        return xgAdChannelId;
    }

    public String getXgChannelId() {
        if (TextUtils.isEmpty(xgChannelId)) {
			xgChannelId   = "";
        } 
        return xgChannelId;
    }

    public boolean isAllowSend() {
        return allowSend;
    }

    public boolean isEnableGdt() {
        return enableGdt;
    }

    /**
     * Rereads the preference that fetchRemoteConfig persists, overwriting the in-memory flag with
     * whatever is stored there.
     */
    public boolean refreshEnableGdt(Context context) {
        enableGdt = PrefsHelper.getBooleanPref(context, "whalesdk", "enable_gdt", false); // gdt default off
        return enableGdt;
    }

    public boolean isEnableOcean() {
        return enableOcean;
    }

    public boolean refreshEnableOcean(Context context) {
        enableOcean = PrefsHelper.getBooleanPref(context, "whalesdk", "enable_ocean", false); // ocean default off
        return enableOcean;
    }

    public synchronized boolean isTimeSynced() {
        return timeSynced;
    }

    /**
     * A second call returns at once, keeping the first listener and context. loadConfig runs
     * before the thread starts, so btAppId is already set when the first fetch runs. The Handler
     * is built after start because the looper only exists once the thread is running.
     */
    public void init(Context ctx, ConfigListener listener) {
        if (initialized) {
            return;
        }

        loadConfig(ctx);

        this.listener = listener;
        this.contextRef = new WeakReference<Context>(ctx);

        configThread = new HandlerThread("RemoteConfig_Thread");
        configThread.start();
        initialized = true;

        configHandler = new Handler(configThread.getLooper());
		
        // A delay of 0 runs the first fetch as soon as the new thread's looper processes it.
        scheduleFetch(0);
    }
}
