/*
 * Turns a batch of JSON message strings into one upload body of the form {"head": {...},
 * "content": [...]}. The head describes the app, device and SDK configuration. It is built on the
 * first build call and cached, and each batch then refreshes its batch id, timestamps, network and
 * extras on top of it. Each message string is parsed back into an object for the content array.
 */
package push.message;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.util.TagLogger;
import app.core.RemoteConfig;
import app.core.SdkConfig;
import app.device.info.DeviceInfo;
import app.message.MessageBuilder;
import app.model.SdkApi;
import device.util.DeviceIdHelper;
import device.util.EmulatorDetector;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class BatchPayloadBuilder implements MessageBuilder{


	private static final TagLogger logger = new TagLogger(BatchPayloadBuilder.class.getSimpleName());
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

	Context context = null;
	/**
	 * Built lazily by build and reused for every later batch, so device-level values such as
	 * isEmulator and btDeviceId are computed once per builder.
	 */
	JSONObject header = null;
	SdkApi dataProvider = null;

	public BatchPayloadBuilder(Context context, SdkApi dataProvider)
	{
		this.dataProvider = dataProvider;
		this.context = context;
	}

	/**
	 * Returns null when there is no provider. JSONObject.put with a null value removes the key, so
	 * xgDataVersion is then omitted.
	 */
	private Object getDataVersion() {
		if (null != this.dataProvider) {
			return this.dataProvider.getVersion();
		}
		return null;
	}
 	
	private JSONObject buildHeader(Context context) {
		try {
			// header
			JSONObject head = new JSONObject();
			head.put("datasource", "client");
			head.put("channel", SdkConfig.getChannelId());
			head.put("deviceId", DeviceInfo.getDeviceId());
			head.put("os", "android");
			head.put("osVersion", Build.VERSION.RELEASE);
			head.put("deviceBrand", Build.BRAND);
			head.put("deviceModel", Build.MODEL);
			head.put("packageName", DeviceInfo.getPackageName());
			head.put("appVersion", DeviceInfo.getVersionName());
			head.put("appVersionCode", DeviceInfo.getVersionCode());
			head.put("appId", SdkConfig.getAppId());
			head.put("btAppId", RemoteConfig.getInstance().getBtAppId());
			head.put("XgChannelId", RemoteConfig.getInstance().getXgChannelId());
			head.put("XgAdChannelId", RemoteConfig.getInstance().getXgAdChannelId());
			head.put("oceanChannelId", DeviceInfo.getSdkId());
			head.put("buildNumber", SdkConfig.getBuildNumber());
			//头协议版本
			head.put("msgVersion", "2.0");

			head.put("isEmulator", EmulatorDetector.getEmulatorFlag(context));
			head.put("userAgent", DeviceInfo.getUserAgent());
			head.put("clientCountry", DeviceInfo.getLocale());
			head.put("time_zone", DeviceInfo.getTimeZoneId());
			head.put("sdkVersion", SdkConfig.getSdkVersion());

			head.put("deviceScreen", DeviceInfo.getResolution());
			head.put("xgDataVersion", getDataVersion());

			// Keys are written in order, so xgConfig entries can overwrite the standard fields
			// above. Stored pxg params can overwrite both, and the identifier fields written after
			// them take precedence over either map.
			Map<String, String> xgConfig = SdkConfig.getXgConfig();
			if (xgConfig != null) {
				Set<Map.Entry<String, String>> entrySet = xgConfig.entrySet();
				for (Map.Entry<String, String> entry : entrySet) {
					head.put(entry.getKey(), entry.getValue());
				}
			}

			//get all pxg params from the local data.
			Map<String, String> storedPxgParams = SdkConfig.getStoredPxgParams();
			if(storedPxgParams != null) {
				Set<Map.Entry<String, String>> entries = storedPxgParams.entrySet();
				for(Map.Entry<String, String> entry : entries) {
					head.put(entry.getKey(), entry.getValue());
				}
			}

			head.put("imei", DeviceInfo.getImei());
			head.put("uuid", DeviceInfo.getUuid());
			head.put("oaid", DeviceInfo.getOaid());
			String gaid = DeviceInfo.getAdvertisingId();
			if (!TextUtils.isEmpty(gaid)) {
				head.put("gaid", gaid);
			}
			//android_id
			head.put("androidId", DeviceInfo.getAndroidId());
			//自己生成的id
			head.put("btDeviceId", DeviceIdHelper.getInstance().getDeviceId(context, DeviceInfo.getOaid()));

			return head;
		} catch (Throwable e) {
			logger.error( "Error when initMessageHeader, errorMsg:" + e.getMessage());
			return null;
		}
	}

	@Override
	public String build(Collection<String> messages) {

		JSONObject data = new JSONObject();
		if (null == header) {
			header = buildHeader(context);
		}
		try {
			header.put("batchDataId", UUID.randomUUID().toString());
			header.put("batchTimestamp", dateFormat.format(new Date()));
			header.put("btUploadTimeStamp", System.currentTimeMillis()+"");
			header.put("network", DeviceInfo.getNetwork());
			Map<String, String> extras = SdkConfig.getExtras();
			if (extras != null) {
				Set<Map.Entry<String, String>> entrySet = extras.entrySet();
				for (Map.Entry<String, String> entry : entrySet) {
					// An empty extra value removes that key from the cached header, and it stays
					// removed for later batches unless an extra sets it again; a non-empty value
					// overwrites.
					if (TextUtils.isEmpty(entry.getValue())) {
						if (header.has(entry.getKey())) {
							header.put(entry.getKey(), null);
						}
					} else {
						header.put(entry.getKey(), entry.getValue());
					}
				}
			}

			data.put("head", header);

			JSONArray array = new JSONArray();
			for (String message : messages) {
				// Each message must be a valid JSON object; one bad entry throws and fails the
				// whole batch.
				JSONObject jsonObject = new JSONObject(message);
				array.put(jsonObject);
			}

			data.put("content", array);

		} catch (Exception e) {
			// Every failure, including a null header, reaches the caller as an unchecked
			// RuntimeException.
			throw new RuntimeException(e);
		} 
		return data.toString();
	}
}
