/*
 * Turns a flat key/value argument list into an org.json JSONObject. putPairs walks the arguments
 * two at a time and chooses by value type. Strings, ints, nested JSON objects, maps and other
 * values go under their key. RoleInfo, PayInfo, PayResult and ChannelInfo are flattened into
 * top-level fields by the put helpers, each of which skips empty strings and logs instead of
 * throwing. Later pairs overwrite earlier keys, including keys written by a flattened model.
 */
package device.util;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.ChannelInfo;
import app.model.PayInfo;
import app.model.PayResult;
import app.model.RoleInfo;
import app.util.TagLogger;

public class JsonBuilder {
    private static final TagLogger log = new TagLogger(JsonBuilder.class.getSimpleName());

    // 格式如下：obj, key1, value1, key2, value2...
    public static JSONObject putPairs(JSONObject json, Object... params) throws JSONException {
        // A null target is replaced by a new object, which is how fromPairs gets a fresh result; a
        // non-null target is filled in place and returned.
        if (json == null) {
            json = new JSONObject();
        }
        if (params != null) {
            // Steps by two over (key, value) pairs. A trailing key with no value, or a pair whose
            // value is null, writes nothing: ("a", 1, "b", null, "c") yields {"a":1}.
            for (int i = 0; i < params.length; i += 2) {
                Object plainValue = null;
                if ((i + 1) < params.length && params[i + 1] != null) {
                    // Keys are converted with toString, so non-String keys work, but a null key
                    // throws NullPointerException.
                    String name = params[i].toString();
                    Object value = params[i + 1];
                    // String and JSONObject values are stored through plainValue after the type
                    // checks; an Integer is unboxed and put directly.
                    if (value instanceof String) {
                        plainValue = value.toString();
                    } else if (value instanceof Integer) {
                        json.put(name, (int) value);
                    } else if (value instanceof RoleInfo) {
                        putRoleInfo(json, (RoleInfo) value);
                    } else if (value instanceof PayInfo) {
                        putPayInfo(json, (PayInfo) value);
                    } else if (value instanceof PayResult) {
                        putPayResult(json, (PayResult) value);
                    } else if (value instanceof ChannelInfo) {
                        putPushInfo(json, (ChannelInfo) value);
                    } else if (value instanceof JSONObject) {
                        plainValue = value;
                    } else if (value instanceof Map) {
                        // The map is copied into a nested JSONObject under the key; its entries
                        // are not type-checked first.
                        putMap(json, name, (Map) value);
                    } else {
                        // Any other value, such as a Long, Boolean or Double, is put as it is; a
                        // NaN or infinite number makes put throw, which is logged, and only that
                        // pair is skipped.
                        try {
                            json.put(name, value);
                        } catch (JSONException e) {
                            log.warn("when add name:" + name + ",value:" + value + ",failed, with->" + e.getMessage());
                        }
                    }

                    if (plainValue != null) {
                        json.put(name, plainValue);
                    }
                }
            }
        }
        return json;
    }

    /**
     * Same as putPairs on a new object, so it never returns null.
     */
    public static JSONObject fromPairs(Object... params) throws JSONException {
        return putPairs(null, params);
    }

    /**
     * Skips a null value and logs a failed put rather than throwing, so the caller keeps whatever
     * was already written.
     */
    private static void putObject(JSONObject jsonObject, String key, JSONObject value) {
        if (value == null) return;
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            log.warn("when add name:" + key + ",value:" + value + ",failed, with->" + e.getMessage());
        }
    }

    /**
     * A JSONException from this put is not caught here and propagates out of putPairs.
     */
    private static void putMap(JSONObject json, String name, Map<String, String> map) throws JSONException {
        if (map != null) {
            json.put(name, new JSONObject(map));
        }
    }

    /**
     * Copies pay fields under renamed keys: serverId as "server", uid as "accountId", currencyName
     * as "currency", payAmount as "money". Each string field is skipped when null or empty. A
     * JSONException stops the remaining fields, keeps those already written, and is only logged.
     */
    private static void putPayInfo(JSONObject json, PayInfo value) {
        if (value == null) return;
        try {
            if (!TextUtils.isEmpty(value.getZoneId())) {
                json.put("zoneId", value.getZoneId());   //区服id  可选字段
            }
            if (!TextUtils.isEmpty(value.getServerId())) {
                json.put("server", value.getServerId());   //服务器id  可选字段
            }
            if (!TextUtils.isEmpty(value.getUid())) {
                json.put("accountId", value.getUid());  //接入sdk平台的用户id
            }
            if (!TextUtils.isEmpty(value.getRoleId())) {
                json.put("roleId", value.getRoleId());
            }
            if (!TextUtils.isEmpty(value.getRoleName())) {
                json.put("roleName", value.getRoleName());
            }
            if (!TextUtils.isEmpty(value.getRoleLevel())) {
                json.put("roleLevel", value.getRoleLevel());
            }
            if (!TextUtils.isEmpty(value.getRoleVipLevel())) {
                json.put("roleVipLevel", value.getRoleVipLevel());
            }
            if (!TextUtils.isEmpty(value.getCurrencyName())) {
                json.put("currency", value.getCurrencyName());
            }
            // Unlike the other fields, the amount has no emptiness check and is always written.
            json.put("money", value.getPayAmount());  //订单商品金额

            if (!TextUtils.isEmpty(value.getProductUnit())) {
                json.put("productUnit", value.getProductUnit());  //商品单位
            }
            if (!TextUtils.isEmpty(value.getPartyName())) {
                json.put("partyName", value.getPartyName());
            }
            if (!TextUtils.isEmpty(value.getGameTradeNo())) {
                json.put("gameTradeNo", value.getGameTradeNo());
            }
        } catch (JSONException e) {
            log.warn("when send PayInfo failed,roleId:" + value.getRoleId() + ",failed, with->" + e.getMessage());
        }
    }

    /**
     * Writes the result code unconditionally and each message or trade-number string only when it
     * is non-empty; failures are logged with the code.
     */
    private static void putPayResult(JSONObject json, PayResult value) {
        if (value == null) return;
        try {
            json.put("code", value.getCode());
            if (!TextUtils.isEmpty(value.getMsg())) {
                json.put("msg", value.getMsg());
            }
            if (!TextUtils.isEmpty(value.getGameTradeNo())) {
                json.put("gameTradeNo", value.getGameTradeNo());
            }
            if (!TextUtils.isEmpty(value.getXgTradeNo())) {
                json.put("xgTradeNo", value.getXgTradeNo());
            }
            if (!TextUtils.isEmpty(value.getChannelCode())) {
                json.put("channelCode", value.getChannelCode());
            }
            if (!TextUtils.isEmpty(value.getChannelMsg())) {
                json.put("channelMsg", value.getChannelMsg());
            }
        } catch (JSONException e) {
            log.warn("when send PayResult failed,code:" + value.getCode() + ",failed, with->" + e.getMessage());
        }
    }

    /**
     * Each getter's value is written under the push key on its own line, and the keys do not
     * follow the getter names: the channel name goes to push_msg_id and the app id to
     * push_device_token. Edits must keep each pairing as written.
     */
    private static void putPushInfo(JSONObject json, ChannelInfo value) {
        if (value == null) return;
        try {
            if (!TextUtils.isEmpty(value.getChannelName())) {
                json.put("push_msg_id", value.getChannelName());
            }
            if (!TextUtils.isEmpty(value.getChannelUserId())) {
                json.put("push_process", value.getChannelUserId());
            }
            if (!TextUtils.isEmpty(value.getChannelExtra())) {
                json.put("push_msg_type", value.getChannelExtra());
            }
            if (!TextUtils.isEmpty(value.getChannelToken())) {
                json.put("push_after_open", value.getChannelToken());
            }
            if (!TextUtils.isEmpty(value.getChannelAppId())) {
                json.put("push_device_token", value.getChannelAppId());
            }
            if (!TextUtils.isEmpty(value.getChannelOrderId())) {
                json.put("push_alias", value.getChannelOrderId());
            }
            if (!TextUtils.isEmpty(value.getChannelSecret())) {
                json.put("push_alias_type", value.getChannelSecret());
            }
        } catch (JSONException e) {
            log.warn("when send PushInfo failed,push message id:" + value.getChannelName() + ",failed, with->" + e.getMessage());
        }
    }

    /**
     * Writes role fields, with the zone id under "zone" here but under "zoneId" in putPayInfo. The
     * age, figure and ext fields each have their own try, so a bad value there drops only that
     * field.
     */
    private static void putRoleInfo(JSONObject json, RoleInfo value) {
        if (value == null) return;

        try {
            if (!TextUtils.isEmpty(value.getUid())) {
                json.put("accountId", value.getUid());  //接入sdk平台的用户id
            }

            if (!TextUtils.isEmpty(value.getRoleId())) {
                json.put("roleId", value.getRoleId());
            }
            if (!TextUtils.isEmpty(value.getRoleName())) {
                json.put("roleName", value.getRoleName());
            }
            if (!TextUtils.isEmpty(value.getRoleType())) {
                json.put("roleType", value.getRoleType());
            }
            if (!TextUtils.isEmpty(value.getZoneId())) {
                json.put("zone", value.getZoneId());   //区服id  可选字段
            }
            if (!TextUtils.isEmpty(value.getZoneName())) {
                json.put("zoneName", value.getZoneName());   //区服名称  可选字段
            }
            if (!TextUtils.isEmpty(value.getServerId())) {
                json.put("server", value.getServerId());   //服务器id  可选字段
            }
            if (!TextUtils.isEmpty(value.getServerName())) {
                json.put("serverName", value.getServerName());   //服务器名称  可选字段
            }
            // A non-numeric level is stored as 0 rather than skipped: "12" gives 12, while "12a"
            // or "1.5" gives 0.
            if (!TextUtils.isEmpty(value.getRoleLevel())) {
                try {
                    json.put("roleLevel", Integer.valueOf(value.getRoleLevel()).intValue());
                } catch (Exception e) {
                    json.put("roleLevel", 0);
                }
            }
            if (!TextUtils.isEmpty(value.getRoleVipLevel())) {
                json.put("roleVipLevel", value.getRoleVipLevel());
            }
            if (!TextUtils.isEmpty(value.getGender())) {
                json.put("gender", value.getGender());
            }
            if (!TextUtils.isEmpty(value.getPartyName())) {
                json.put("partyName", value.getPartyName());
            }
            // Unlike roleLevel, a non-numeric age is skipped and logged instead of being written
            // as 0.
            try {
                if (!TextUtils.isEmpty(value.getAgeInGame())) {
                    json.put("ageInGame", Integer.valueOf(value.getAgeInGame()).intValue());
                }
            } catch (Throwable e) {
                log.warn("warn when set AgeInGame.msg:" + e.getMessage());
            }
            try {
                if (!TextUtils.isEmpty(value.getAccountAgeInGame())) {
                    json.put("accountAgeInGame", Integer.valueOf(value.getAccountAgeInGame()).intValue());
                }
            } catch (Throwable e) {
                log.warn("warn when set AccountAgeInGame.msg:" + e.getMessage());
            }
            try {
                if (!TextUtils.isEmpty(value.getRoleFigure())) {
                    json.put("roleFigure", value.getRoleFigure());
                }
            } catch (Throwable e) {
                log.warn("warn when set RoleFigure.msg:" + e.getMessage());
            }
            // ext must be the text of a JSON object; it is parsed and nested under "ext". Invalid
            // JSON, or text that is not an object, is logged and ext is left out.
            try {
                if (!TextUtils.isEmpty(value.getExt())) {
                    JSONObject jsonObject = new JSONObject(value.getExt());
                    putObject(json, "ext", jsonObject);
                }
            } catch (Throwable e) {
                log.warn("warn when set ext.msg:" + e.getMessage());
            }

        } catch (JSONException e) {
            // Reached only from the unguarded puts above; fields written before the failure stay
            // in json.
            log.warn("when add roleId:" + value.getRoleId() + ",failed, with->" + e.getMessage());
        }
    }
}
