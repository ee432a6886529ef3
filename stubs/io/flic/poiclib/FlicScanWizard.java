/*
 * Stand-in for the Flic "poiclib" (not served): the scan wizard of the simulated device; it scans
 * until a button is in reach (FlicManager.addButtonInRange) or it is cancelled.
 */
package io.flic.poiclib;

public class FlicScanWizard {

    private static final int ERROR_ALREADY_SCANNING = 0;
    private static final int ERROR_CANCELLED = 9;

    public interface Callback {
        void onDiscovered(FlicScanWizard _wizard, String _bdAddr, int _rssi, boolean _isPrivate, int _revision);

        void onBLEConnected(FlicScanWizard _wizard, String _bdAddr);

        void onCompleted(FlicScanWizard _wizard, FlicButton _button);

        void onFailed(FlicScanWizard _wizard, int _errorCode);
    }

    /** Set while a scan runs (guarded by FlicManager.class). */
    Callback m_callback;

    FlicScanWizard() {
    }

    public void start(final Callback _callback) {
        synchronized (FlicManager.class) {
            if (m_callback != null) {
                FlicManager.post(() -> _callback.onFailed(this, ERROR_ALREADY_SCANNING));
                return;
            }
            m_callback = _callback;
        }
        FlicManager.scanStep();
    }

    /** Stops a running scan, which then fails with CANCELLED; does nothing when none runs. */
    public void cancel() {
        final Callback callback;
        synchronized (FlicManager.class) {
            callback = m_callback;
            m_callback = null;
        }
        if (callback != null) {
            FlicManager.post(() -> callback.onFailed(this, ERROR_CANCELLED));
        }
    }
}
