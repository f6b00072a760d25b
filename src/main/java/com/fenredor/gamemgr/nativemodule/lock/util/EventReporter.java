package com.fenredor.gamemgr.nativemodule.lock.util;

import java.util.HashMap;
import java.util.Map;

import app.model.EventInfo;
import app.model.SdkFactory;

/**
 * Reports the lock's problems as "linglong" events of the analytics SDK.
 */
public class EventReporter {
    /**
     * pairs is key1, value1, key2, value2...; a key without a value is dropped.
     */
    public static void reportPairs(Object... pairs) {
        Map<String, String> body = new HashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            body.put(String.valueOf(pairs[i]), String.valueOf(pairs[i + 1]));
        }
        SdkFactory.getApi().onEvent(new EventInfo("linglong", "令牌事件", 0, body));
    }
}
