// Stand-in for the lock (one-time password) server, which can't be had here, under
// https://timesync.example/security_extend_server/security/: `bind` hands out a lock's SN, key and
// password key; `verify` checks a one-time password against that password key and the server's
// clock; `ntp_date` gives the server's clock. Requests are checked against their sign.
package loopback;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class LockServer {
    private static final String PATH = "/security_extend_server/security/";
    private static final int TIME_SLICE = 30;

    private final String appSecret;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String[]> locks = new ConcurrentHashMap<>();
    private volatile boolean refuseBind;
    private volatile int clockOffsetSeconds;
    private volatile boolean running;

    public LockServer(String appSecret) {
        this.appSecret = appSecret;
    }

    /** Starts answering; until then (and after stop) requests fail as if unreachable. */
    public void start() throws Exception {
        if (!running) {
            LoopbackServers.https().createContext(PATH, LoopbackServers.json(this::handle));
            running = true;
        }
    }

    public void stop() throws Exception {
        if (running) {
            LoopbackServers.https().removeContext(PATH);
            running = false;
        }
    }

    /** While set, binds are refused with code 15. */
    public void setRefuseBind(boolean refuseBind) {
        this.refuseBind = refuseBind;
    }

    /** How far the server's clock is ahead of this machine's. */
    public void setClockOffsetSeconds(int seconds) {
        this.clockOffsetSeconds = seconds;
    }

    public boolean isBound(String sn) {
        return locks.containsKey(sn);
    }

    /** Whether otp is the lock's password now, or in the slice before or after, by the server's clock. */
    public boolean accepts(String sn, String otp) throws Exception {
        String[] lock = locks.get(sn);
        if (lock == null) {
            return false;
        }
        long slice = (System.currentTimeMillis() / 1000 + clockOffsetSeconds) / TIME_SLICE;
        byte[] secret = Base64.decode(lock[1], Base64.DEFAULT);
        for (long s = slice - 1; s <= slice + 1; s++) {
            if (totp(secret, s).equals(otp)) {
                return true;
            }
        }
        return false;
    }

    private String handle(HttpExchange exchange, byte[] body) throws Exception {
        String path = exchange.getRequestURI().getPath().substring(PATH.length());
        Map<String, String> query = new TreeMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && !kv[1].isEmpty()) {
                query.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        if (path.equals("ntp_date")) {
            long now = System.currentTimeMillis() + clockOffsetSeconds * 1000L;
            return new JSONObject().put("code", 0).put("data", String.valueOf(now)).toString();
        }
        if (path.equals("bind")) {
            if (!signed(query, "secret", appSecret)) {
                return new JSONObject().put("code", 11).toString();
            }
            if (refuseBind) {
                return new JSONObject().put("code", 15).toString();
            }
            String sn = "LL" + (100000 + random.nextInt(900000));
            String key = LoopbackServers.hex(bytes(16));
            String yooeKey = Base64.encodeToString(bytes(20), Base64.NO_WRAP);
            locks.put(sn, new String[] {key, yooeKey});
            JSONObject data = new JSONObject().put("sn", sn).put("key", key).put("yooeKey", yooeKey);
            return new JSONObject().put("code", 0).put("data", data).toString();
        }
        if (path.equals("verify")) {
            String[] lock = locks.get(String.valueOf(query.get("sn")));
            if (lock == null || !signed(query, "key", lock[0])) {
                return new JSONObject().put("code", 11).toString();
            }
            return new JSONObject().put("code", accepts(query.get("sn"), query.get("otp")) ? 0 : 12).toString();
        }
        return new JSONObject().put("code", 404).toString();
    }

    /** The sign is the MD5 hex of "name=value&..." over the other parameters and the secret, by name. */
    private static boolean signed(Map<String, String> query, String secretName, String secret) throws Exception {
        Map<String, String> signed = new TreeMap<>(query);
        String sign = signed.remove("sign");
        signed.put(secretName, secret);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        return LoopbackServers.hex(MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))).equals(sign);
    }

    private static String totp(byte[] secret, long slice) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret, "HmacSHA1"));
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(slice).array());
        int offset = hash[hash.length - 1] & 0xf;
        int binary = ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff;
        return String.format("%06d", binary % 1_000_000);
    }

    private byte[] bytes(int n) {
        byte[] bytes = new byte[n];
        random.nextBytes(bytes);
        return bytes;
    }
}
