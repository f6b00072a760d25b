/*
 * Holds the SDK's configuration as static state: properties loaded from the asset
 * sdk_config.properties, plus app and channel id overrides passed to init. init must run first
 * because it sets the Context used for every SharedPreferences read and write. It reloads the
 * properties, builds xgConfig from "xg"-prefixed keys that are not in xgKeys, and copies
 * XgAdChannelId and every "pxg"-prefixed property into the "xgsdk" preferences file. The id
 * getters prefer the overrides and fall back to the loaded properties.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.util.TagLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class SdkConfig {
	private static final TagLogger LOG = new TagLogger(SdkConfig.class.getSimpleName());
	private static Properties properties = new Properties();

	/**
	 * Extra "xg"-prefixed entries not covered by xgKeys; null until init has run.
	 */
	private static Map<String, String> xgConfig = null;
	/**
	 * Keys that have their own getters or handling, filled by the static block and left out of
	 * xgConfig.
	 */
	private static List<String> xgKeys = new ArrayList();
	private static Context context = null;

	private static String appIdOverride = null;
	private static String channelIdOverride = null;

	/**
	 * A non-empty override from init wins; otherwise the XgChannelId property, or null when that
	 * is absent.
	 */
	public static String getChannelId() {
		if (!TextUtils.isEmpty(channelIdOverride)) {
			return channelIdOverride;
		}
		return getProperty("XgChannelId");
	}

	public static Map<String, String> getExtras() {

		return extras;
	}

	/**
	 * Reads back every stored preference whose key starts with "pxg" in any letter case, turning
	 * values into strings and skipping null values. Needs context from init.
	 */
	public static Map<String, String> getStoredPxgParams() {
		Map params = new HashMap();
		SharedPreferences prefs = context.getSharedPreferences("xgsdk", Context.MODE_PRIVATE);
		Map spm = prefs.getAll();
		for (Object key : spm.keySet()) {
			String skey = key + "";
			if ((skey == null) || (!skey.toLowerCase().startsWith("pxg")))
				continue;
			Object ob = spm.get(skey);
			if (ob == null)
				continue;
			params.put(skey, ob + "");
		}
		return params;
	}

	/**
	 * Builds the set persisted to preferences: each "pxg"-prefixed property under its own key,
	 * plus a key equal to "xgadchannelid" ignoring case, stored under the fixed name
	 * "XgAdChannelId".
	 */
	private static synchronized Map<String, String> collectPxgProperties() {
		Map map = new HashMap();
		Set<Object> keys = properties.keySet();
		for (Object objKey : keys) {
			String key = objKey + "";
			if (key.toLowerCase().equals("xgadchannelid"))
				map.put("XgAdChannelId", getProperty(key));
			if (!key.toLowerCase().startsWith("pxg"))
				continue;
			map.put(key, getProperty(key));
		}
		return map;
	}

	public static String getSdkVersion() {
		String version = getProperty("sdkVersion");
		return TextUtils.isEmpty(version) ? "" : version;
	}

	/**
	 * Example: with properties XgAppId=1 and XgFoo=a, only XgFoo lands in the map because XgAppId
	 * is listed in xgKeys. The prefix check ignores case, but the list lookup is exact.
	 */
	private static synchronized Map<String, String> collectXgProperties() {
		Map map = new HashMap();
		Set<Object> keys = properties.keySet();
		for (Object objKey : keys) {
			if (objKey == null)
				continue;
			String key = objKey.toString();
			if ((key.toLowerCase().startsWith("xg")) && (!xgKeys.contains(key)))
				map.put(key, getProperty(key));
		}
		return map;
	}

	private static synchronized String getProperty(String key) {
		if (key == null) {
			return null;
		}
		return properties.getProperty(key);
	}

	/**
	 * Returns def for a missing or empty value, and null whenever name is null, whatever def is.
	 */
	public static synchronized String getPropertyOrDefault(String name, String def) {
		if (name == null)
			return null;
		String value = properties.getProperty(name);

		return !TextUtils.isEmpty(value) ? value : def;
	}

	public static String getAppId() {
		if (!TextUtils.isEmpty(appIdOverride)) {
			return appIdOverride;
		}
		return getProperty("XgAppId");
	}

	public static String getBuildNumber() {
		String buildNumber = getProperty("XgBuildNumber");

		// A missing build number becomes "" rather than null.
		return buildNumber == null ? "" : buildNumber;
	}

	public static String getDataUrl() {
		return getPropertyOrDefault("XgDataUrl", "http://stats.collector.example");
	}

	public static synchronized Map<String, String> getXgConfig() {
		return xgConfig;
	}

	/**
	 * Properties load only when both overrides are empty. With either override given, the set
	 * stays empty after clear, so property-backed getters return null or their default. An
	 * IOException is logged and rethrown as RuntimeException. A missing app id, from both override
	 * and property, also throws afterwards.
	 */
	public static void init(Context context, String appId, String channelId) {
		try {
			appIdOverride = appId;
			channelIdOverride = channelId;
			SdkConfig.context = context;
			// Clearing first stops a repeated init from keeping keys from an earlier load.
			properties.clear();
			if ((TextUtils.isEmpty(appIdOverride)) && (TextUtils.isEmpty(channelIdOverride))) {
				try (InputStream in = context.getAssets().open("sdk_config.properties")) {
					properties.load(in);
				}
			}
			xgConfig = collectXgProperties();
			persistConfig();
		} catch (IOException e) {
			LOG.errorWithCause("failed to load config properties from sdk_config.properties", e);

			throw new RuntimeException("failed to load config properties from sdk_config.properties", e);
		}
		if (TextUtils.isEmpty(getAppId())) {
			LOG.error("can not find XgAppId");
			throw new RuntimeException("can not find XgAppId");
		}
		LOG.info("XgAppId is " + getAppId());
	}

	/**
	 * Writes only when the stored value is absent or different, and commit finishes the write
	 * before returning.
	 */
	private static void saveToPrefs(String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences("xgsdk", Context.MODE_PRIVATE);
		String prevValue = prefs.getString(key, null);
		if ((prevValue == null) || (!prevValue.equals(value))) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}

	/**
	 * Relies on the properties being loaded and context being set, so it runs at the end of init.
	 */
	private static void persistConfig() {
		persistAdChannelId();
		persistMap(collectPxgProperties());
	}

	private static void persistMap(Map<String, String> params) {
		if (params == null) {
			return;
		}
		for (String key : params.keySet()) {
			if (key == null)
				continue;
			saveToPrefs(key, params.get(key));
		}
	}

	private static void persistAdChannelId() {
		String channelId = getProperty("XgAdChannelId");
		if (!TextUtils.isEmpty(channelId))
			saveToPrefs("XgAdChannelId", channelId);
	}

	static {
		xgKeys.add("XgAppId");
		xgKeys.add("XgAppKey");
		xgKeys.add("XgAuthUrl");
		xgKeys.add("XgRechargeUrl");
		xgKeys.add("XgDataUrl");
		xgKeys.add("XgBuildNumber");
		xgKeys.add("XgPlanId");
		xgKeys.add("XgPortalUrl");
		xgKeys.add("XgOrientation");
		xgKeys.add("XgAdChannelId");
	}

	public enum Platform {
		ANDROID, UNITY3D, COCOS2DX;
	}

	private static final Map<String, String> extras = new HashMap();
}
