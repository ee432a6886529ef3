/*
 * Stand-in for the Flic "poiclib" (not served): a button of the simulated device. A run or test
 * presses it with click, doubleClick or hold; its listeners get the events a real button sends.
 */
package io.flic.poiclib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FlicButton {

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    private static final int REVISION = 2;

    private final String m_bdAddr;
    private final String m_uuid;
    private final List<FlicButtonListener> m_listeners = new CopyOnWriteArrayList<>();
    /** Guarded by FlicManager.class. */
    int m_connectionState = STATE_DISCONNECTED;
    private int m_pressCount = 0;
    private int[] m_led = null;

    FlicButton(String _bdAddr, String _uuid) {
        m_bdAddr = _bdAddr;
        m_uuid = _uuid;
    }

    public String getButtonUuid() {
        return m_uuid;
    }

    public String getName() {
        return "Flic " + m_bdAddr;
    }

    public String getSerialNumber() {
        return m_bdAddr.replace(":", "");
    }

    public String getBdAddr() {
        return m_bdAddr;
    }

    public int getBatteryLevel() {
        return 100;
    }

    public synchronized int getPressCount() {
        return m_pressCount;
    }

    public int getRevision() {
        return REVISION;
    }

    public int getConnectionState() {
        synchronized (FlicManager.class) {
            return m_connectionState;
        }
    }

    /** A button is verified once the scan wizard has paired it. */
    public boolean isVerified() {
        FlicManager manager = FlicManager.getManager();
        return manager != null && manager.getKnownButtons().contains(this);
    }

    /** Connects a disconnected button: connecting, then connected and ready. */
    public void connect() {
        synchronized (FlicManager.class) {
            if (m_connectionState != STATE_DISCONNECTED) {
                return;
            }
            m_connectionState = STATE_CONNECTING;
        }
        FlicManager.post(() -> {
            synchronized (FlicManager.class) {
                m_connectionState = STATE_CONNECTED;
            }
            for (FlicButtonListener listener : m_listeners) {
                listener.onConnect(this);
                listener.onReady(this);
            }
        });
    }

    public void addEventListener(FlicButtonListener _listener) {
        m_listeners.add(_listener);
    }

    /** Lights the LED: the values are kept as given and read back with getLED. */
    public synchronized void setLED(int _a, int _b, int _c, int _d) {
        m_led = new int[]{_a, _b, _c, _d};
    }

    /** Device side: the last setLED values, null if it was never lit. */
    public synchronized int[] getLED() {
        return m_led;
    }

    /** Device side: one short press (down, up, click, single click). Ignored unless connected. */
    public void click() {
        press(false);
        fire((l) -> l.onButtonSingleOrDoubleClick(this, false, 0, true, false));
        fire((l) -> l.onButtonSingleOrDoubleClickOrHold(this, false, 0, true, false, false));
    }

    /** Device side: two short presses, reported as one double click. Ignored unless connected. */
    public void doubleClick() {
        press(false);
        press(false);
        fire((l) -> l.onButtonSingleOrDoubleClick(this, false, 0, false, true));
        fire((l) -> l.onButtonSingleOrDoubleClickOrHold(this, false, 0, false, true, false));
    }

    /** Device side: a long press (down, hold, up). Ignored unless connected. */
    public void hold() {
        press(true);
        fire((l) -> l.onButtonSingleOrDoubleClickOrHold(this, false, 0, false, false, true));
        fire((l) -> l.onButtonUpOrDown(this, false, 0, true, false));
    }

    /** Down, then up and click, or hold without the up. */
    private void press(boolean _hold) {
        if (getConnectionState() != STATE_CONNECTED) {
            return;
        }
        synchronized (this) {
            m_pressCount++;
        }
        fire((l) -> l.onButtonUpOrDown(this, false, 0, false, true));
        if (!_hold) {
            fire((l) -> l.onButtonUpOrDown(this, false, 0, true, false));
        }
        fire((l) -> l.onButtonClickOrHold(this, false, 0, !_hold, _hold));
    }

    private interface Event {
        void on(FlicButtonListener _listener);
    }

    /** Sends an event to every listener of a connected button, on the main thread. */
    private void fire(final Event _event) {
        if (getConnectionState() != STATE_CONNECTED) {
            return;
        }
        FlicManager.post(() -> {
            for (FlicButtonListener listener : m_listeners) {
                _event.on(listener);
            }
        });
    }
}
