package com.fenredor.gamemgr.nativemodule.lock.network;

/**
 * Gets the HTTP status (-1 when the server could not be reached) and the body, on the main thread.
 */
public interface ResponseCallback {
    void onResponse(int httpCode, String body);
}
