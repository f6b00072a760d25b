package com.fenredor.gamemgr.nativemodule.lock.network;

/**
 * One request parameter.
 */
public class NameValuePair implements KeyValue {
    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }
}
