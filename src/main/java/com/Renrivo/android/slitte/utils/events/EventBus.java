package com.Renrivo.android.slitte.utils.events;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's event buses on otto: one for app events and one for the notifications shown to the
 * user. Events posted from another thread are delivered on the main thread.
 */
public class EventBus extends Bus {

    private static EventBus INSTANCE;
    private static EventBus NOTIFICATION_INSTANCE;

    private final Handler m_handler = new Handler(Looper.getMainLooper());

    private EventBus(String _identifier) {
        super(ThreadEnforcer.ANY, _identifier);
    }

    public static synchronized EventBus getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new EventBus("default");
        }
        return INSTANCE;
    }

    public static synchronized EventBus getNotificationInstance() {
        if (NOTIFICATION_INSTANCE == null) {
            NOTIFICATION_INSTANCE = new EventBus("notification");
        }
        return NOTIFICATION_INSTANCE;
    }

    @Override
    public void post(final Object _event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(_event);
        } else {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    EventBus.super.post(_event);
                }
            });
        }
    }
}
