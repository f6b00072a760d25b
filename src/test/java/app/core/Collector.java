package app.core;

import com.fenredor.gamemgr.Host;

import loopback.SdkServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The loopback collector as the app's SDK config reaches it, and the messages it took. */
final class Collector {
    static final SdkServer SERVER = new SdkServer("YOUR_SIGN_SALT");

    /** Every message of every batch so far, in the order taken. */
    static List<JSONObject> messages() throws Exception {
        List<JSONObject> messages = new ArrayList<>();
        for (JSONObject batch : SERVER.getBatches()) {
            JSONArray content = batch.getJSONArray("content");
            for (int i = 0; i < content.length(); i++) {
                messages.add(content.getJSONObject(i));
            }
        }
        return messages;
    }

    /** Waits for a message of the type (and event id, for custom events) and returns it. */
    static JSONObject await(String msgType, String eventId) throws Exception {
        JSONObject[] found = new JSONObject[1];
        Host.until(() -> {
            try {
                for (JSONObject message : messages()) {
                    if (message.getString("msgType").equals(msgType)
                            && (eventId == null || eventId.equals(message.optString("eventId")))) {
                        found[0] = message;
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 40_000);
        return found[0];
    }
}
