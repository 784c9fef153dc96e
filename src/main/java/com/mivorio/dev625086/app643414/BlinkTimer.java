package com.mivorio.dev625086.app643414;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread once a second, from start() until stop().
 */
public final class BlinkTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;

    BlinkTimer(final Runnable task) {
        tick = new Runnable() {
            @Override
            public void run() {
                task.run();
                handler.postDelayed(this, 1000);
            }
        };
    }

    /**
     * The first run comes one second after the call. Starting a running timer starts its second
     * again rather than adding a second tick.
     */
    void start() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    void stop() {
        handler.removeCallbacks(tick);
    }
}
