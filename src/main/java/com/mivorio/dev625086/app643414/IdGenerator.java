package com.mivorio.dev625086.app643414;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out request codes that no other caller in the process gets.
 */
public final class IdGenerator {
    private static final AtomicInteger lastId = new AtomicInteger();

    static int next() {
        return lastId.incrementAndGet();
    }
}
