package com.fenredor.gamemgr.nativemodule.track;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

import app.model.EventInfo;
import app.model.PayInfo;
import app.model.RoleInfo;
import app.model.SdkFactory;

/**
 * Exposed to JS as "TrackModule": hands the JS side's reports to the analytics SDK.
 */
public class TrackModule extends ReactContextBaseJavaModule {

    private static final String TAG = "TrackModule";

    public TrackModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void onAccountLogin(String accountId) {
        SdkFactory.getApi().onAccountLogin(accountId);
    }

    @ReactMethod
    public void onAccountRegist(String accountId, ReadableMap ext) {
        SdkFactory.getApi().onAccountRegist(accountId, ext == null ? null : ext.toHashMap());
    }

    /**
     * Keys: uid, roleId, roleName, roleLevel, serverId, serverName.
     */
    @ReactMethod
    public void onRoleLogin(ReadableMap role) {
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setUid(getString(role, "uid"));
        roleInfo.setRoleId(getString(role, "roleId"));
        roleInfo.setRoleName(getString(role, "roleName"));
        roleInfo.setRoleLevel(getString(role, "roleLevel"));
        roleInfo.setServerId(getString(role, "serverId"));
        roleInfo.setServerName(getString(role, "serverName"));
        SdkFactory.getApi().onRoleLogin(roleInfo);
    }

    @ReactMethod
    public void onRoleLogout() {
        SdkFactory.getApi().onRoleLogout();
    }

    /**
     * Keys: payAmount (in fen), currencyName, gameTradeNo.
     */
    @ReactMethod
    public void onPayFinish(ReadableMap pay) {
        PayInfo payInfo = new PayInfo();
        if (pay.hasKey("payAmount")) {
            payInfo.setPayAmount(pay.getInt("payAmount"));
        }
        payInfo.setCurrencyName(getString(pay, "currencyName"));
        payInfo.setGameTradeNo(getString(pay, "gameTradeNo"));
        SdkFactory.getApi().onPayFinish(payInfo);
    }

    @ReactMethod
    public void onEvent(String eventId, String eventDesc, ReadableMap body) {
        EventInfo eventInfo = new EventInfo();
        eventInfo.setEventId(eventId);
        eventInfo.setEventDesc(eventDesc);
        if (body != null) {
            Map<String, String> eventBody = new HashMap<>();
            for (Map.Entry<String, Object> entry : body.toHashMap().entrySet()) {
                eventBody.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
            eventInfo.setEventBody(eventBody);
        }
        SdkFactory.getApi().onEvent(eventInfo);
    }

    private static String getString(ReadableMap map, String key) {
        return map.hasKey(key) ? map.getString(key) : null;
    }
}
