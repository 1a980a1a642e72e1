package com.d6.lib.utils;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Holds the app-wide otto event bus.
 */
public class D6Util {

    private static D6Util instance = null;

    private final Bus eventBus = new MainThreadBus();

    private D6Util() {
    }

    public static synchronized D6Util getInstance() {
        if (instance == null) {
            instance = new D6Util();
        }
        return instance;
    }

    public Bus getEventBus() {
        return eventBus;
    }

    /**
     * Accepts posts from any thread (processors post from worker threads) and delivers every event
     * on the main thread, where the subscribers update their views.
     */
    private static class MainThreadBus extends Bus {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        MainThreadBus() {
            super(ThreadEnforcer.ANY);
        }

        @Override
        public void post(final Object event) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainThreadBus.super.post(event);
                    }
                });
            }
        }
    }
}
