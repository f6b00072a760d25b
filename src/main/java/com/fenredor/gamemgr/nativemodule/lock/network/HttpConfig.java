package com.fenredor.gamemgr.nativemodule.lock.network;

/**
 * Where the lock server is and how this app signs its requests to it.
 */
public class HttpConfig {
    private static final HttpConfig INSTANCE = new HttpConfig();

    private final String baseUrl = "https://timesync.example:443/security_extend_server/security/";
    private final String appId = "gamemgr";
    private final String appSecret = "YOUR_LOCK_APP_SECRET";

    public static HttpConfig getInstance() {
        return INSTANCE;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }
}
