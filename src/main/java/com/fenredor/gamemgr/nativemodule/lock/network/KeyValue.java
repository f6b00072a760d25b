/*
 * Read-only name and value pair, the type RequestParams sorts and joins when building query and
 * signature strings.
 */
package com.fenredor.gamemgr.nativemodule.lock.network;

public interface KeyValue {
    public String getName();

    public String getValue();
}
