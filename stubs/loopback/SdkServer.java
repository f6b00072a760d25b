// Stand-in for the analytics SDK's data collector (http://stats.collector.example) and its
// remote-config server (https://sdkserver.example), which can't be had here. The collector takes
// POST /bisdk/batchpush, checks `sign` over the body, decrypts `crypto=1` bodies with the key both
// sides derive from the app id and the signing salt, and keeps each batch; the config server
// answers GET /api/conf/<BtAppId> with the switches set here.
package loopback;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SdkServer {
    private final String signSalt;
    private final List<JSONObject> batches = new CopyOnWriteArrayList<>();
    private final Map<String, Object> switches = new ConcurrentHashMap<>();

    public SdkServer(String signSalt) {
        this.signSalt = signSalt;
    }

    /** Starts the collector; until then, pushes are answered 404. */
    public void startCollector() throws Exception {
        LoopbackServers.http().createContext("/bisdk/", LoopbackServers.json(this::batchPush));
    }

    public void startConfig() throws Exception {
        LoopbackServers.https().createContext("/api/conf/", LoopbackServers.json(
                (exchange, body) -> new JSONObject().put("code", 0).put("data", new JSONObject(switches)).toString()));
    }

    /** A switch the config server serves, such as enable_bt "1" or stime in milliseconds. */
    public void setSwitch(String name, Object value) {
        switches.put(name, value);
    }

    /** Every batch taken so far, each with its head and content. */
    public List<JSONObject> getBatches() {
        return batches;
    }

    private String batchPush(HttpExchange exchange, byte[] body) throws Exception {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String key = md5Hex((query.get("appId") + signSalt).getBytes(StandardCharsets.UTF_8));
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] signed = new byte[body.length + keyBytes.length];
        System.arraycopy(body, 0, signed, 0, body.length);
        System.arraycopy(keyBytes, 0, signed, body.length, keyBytes.length);
        if (!md5Hex(signed).equals(query.get("sign"))) {
            return null;
        }
        byte[] plain = body;
        if ("1".equals(query.get("crypto"))) {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding", "SunJCE");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            plain = cipher.doFinal(body);
        }
        batches.add(new JSONObject(new String(plain, StandardCharsets.UTF_8)));
        return "{\"code\":0}";
    }

    private static String md5Hex(byte[] data) throws Exception {
        return LoopbackServers.hex(MessageDigest.getInstance("MD5").digest(data));
    }
}
