/*
 * Wraps another MessageSender and stamps each JSON message with shared attributes before passing
 * it on. send drops messages while RemoteConfig disallows sending, parses the string and adds a
 * new message id, local timestamp, creation time, time source, sequence number and, when known,
 * account and session ids. It then forwards the serialized object.
 */
package push.message;

import android.text.TextUtils;

import app.util.TagLogger;
import app.core.HeartbeatThread;
import app.core.RemoteConfig;
import app.analytics.sdk.base.model.core.SdkClient;
import app.message.MessageSender;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class AttributedMessageSender implements MessageSender {
    private static final TagLogger logger = new TagLogger(AttributedMessageSender.class.getName());
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    /**
     * Static, so the msgSeq numbering is shared by every instance in the process and starts at 1
     * for the first message.
     */
    private static AtomicLong sequence = new AtomicLong();
    private MessageSender sender = null;
    private HeartbeatThread sessionInfo = null;
    private SdkClient accountInfo = null;

    public AttributedMessageSender(MessageSender sender,
                                   HeartbeatThread sessionInfo,
                                   SdkClient accountInfo) {
        this.sender = sender;
        this.sessionInfo = sessionInfo;
        this.accountInfo = accountInfo;
    }

    private void putCommonAttributes(JSONObject jsonObject) {
        try {
            jsonObject.put("msgId", UUID.randomUUID().toString());
            // The shared formatter is not thread-safe, and send runs on the caller's thread.
            synchronized (dateFormat) {
                jsonObject.put("timestamp", dateFormat.format(new Date()));
            }
            String timeType;
            // When the clock has been synced with the server, server time is used and the source
            // is marked as service; otherwise device time is used. Both are sent as strings.
            if (RemoteConfig.getInstance().isTimeSynced()) {
                jsonObject.put("btCreateTimeStamp", RemoteConfig.getInstance().getServerTime() + "");
                timeType = "bt_time_type_service";
            } else {
                jsonObject.put("btCreateTimeStamp", System.currentTimeMillis() + "");
                timeType = "bt_time_type_device";
            }
            jsonObject.put("btTimeType", timeType);
            jsonObject.put("msgSeq", sequence.incrementAndGet());

            // 用户登入后，才有accountId
            String accountId = accountInfo.getAccountId();
            // The account id and its xgAuthToken are added together, and only once an account id
            // exists.
            if (!TextUtils.isEmpty(accountId)) {
                jsonObject.put("accountId", accountId);
                jsonObject.put("xgAuthToken", accountInfo.getOnlineSessionId());
            }
            // 心跳接口获得sessionId
            String sessionId = sessionInfo.getSessionId();
            if (!TextUtils.isEmpty(sessionId)) jsonObject.put("onlineSessionId", sessionId);

        } catch (JSONException exception) {
            // A JSON error here is logged but the message is still forwarded, with whatever
            // attributes were added before the failure.
            logger.error("Error when putCommonAttributes, exception.message:" + exception.getMessage());
        }
    }

    @Override
    public void send(String strMessage) {
        if (!RemoteConfig.getInstance().isAllowSend()) {
            logger.warn("send: isAllowSend is false");
            return;
        }
        JSONObject attributes = null;
        try {
            // A message that is not a valid JSON object is logged and dropped.
            attributes = new JSONObject(strMessage);
            putCommonAttributes(attributes);
        } catch (JSONException exception) {
            logger.error("Error when build JSONObject with param:" + strMessage + ", exception.message:" + exception.getMessage());
            return;
        }

        sender.send(attributes.toString());
    }
}
