package com.Renrivo.android.slitte.utils.events;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The app's event buses on otto: one for app events and one for the notifications shown to the
 * user. Events posted from another thread are delivered on the main thread. Registering an object
 * that is registered already, or unregistering one that isn't, does nothing.
 */
public class EventBus extends Bus {

    private static EventBus INSTANCE;
    private static EventBus NOTIFICATION_INSTANCE;

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final Set<Object> m_registered = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Object, Boolean>()));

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
    public void register(Object _object) {
        if (m_registered.add(_object)) {
            super.register(_object);
        }
    }

    @Override
    public void unregister(Object _object) {
        if (m_registered.remove(_object)) {
            super.unregister(_object);
        }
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
