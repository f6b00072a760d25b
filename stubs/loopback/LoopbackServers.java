// Test and run support, not app code: the HTTP (port 80) and HTTPS (port 443) servers on 127.0.0.1
// that the stand-ins for this app's outside servers (the analytics collector and config server,
// the lock server) answer on. stubs/loopback.hosts points their fixed host names here, and the
// HTTPS key is the build's target/loopback.jks, which the JVM also trusts.
package loopback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LoopbackServers {
    private static HttpServer http;
    private static HttpsServer https;

    public static synchronized HttpServer http() throws IOException {
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
        }
        return http;
    }

    public static synchronized HttpsServer https() throws Exception {
        if (https == null) {
            String keyStorePath = System.getProperty("javax.net.ssl.trustStore", "target/loopback.jks");
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(keyStorePath)) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keyManagers.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(keyManagers.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        }
        return https;
    }

    public static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** Answers a handler's request; any failure inside the handler answers 500. */
    public interface Handler {
        String handle(HttpExchange exchange, byte[] body) throws Exception;
    }

    public static HttpHandler json(Handler handler) {
        return exchange -> {
            int code = 200;
            String reply;
            try (InputStream in = exchange.getRequestBody()) {
                reply = handler.handle(exchange, in.readAllBytes());
            } catch (Exception e) {
                code = 500;
                reply = "{\"error\":\"" + e + "\"}";
            }
            if (reply == null) {
                code = 403;
                reply = "{}";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        };
    }
}
