// Stand-in for React Native's PromiseImpl: keeps the first value it was resolved or rejected with,
// which is what JS would receive.
package com.facebook.react.bridge;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the outcome for callers to read or await; React Native's PromiseImpl hands it to resolve
 * and reject callbacks instead.
 */
public class PromiseImpl implements Promise {
    private final CountDownLatch settled = new CountDownLatch(1);
    private Object value;
    private Throwable error;

    @Override
    public synchronized void resolve(Object value) {
        if (settled.getCount() > 0) {
            this.value = value;
            settled.countDown();
        }
    }

    @Override
    public synchronized void reject(Throwable throwable) {
        if (settled.getCount() > 0) {
            this.error = throwable;
            settled.countDown();
        }
    }

    public boolean isSettled() {
        return settled.getCount() == 0;
    }

    public boolean await(long millis) throws InterruptedException {
        return settled.await(millis, TimeUnit.MILLISECONDS);
    }

    public synchronized Object getValue() {
        return value;
    }

    public synchronized Throwable getError() {
        return error;
    }
}
