/*
 * Stand-in for the Flic "poiclib" (not served): the manager of a simulated Flic device. A run or test
 * puts buttons in reach with addButtonInRange; a running scan wizard finds them.
 */
package io.flic.poiclib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class FlicManager {

    private static FlicManager s_manager;
    /** Buttons in radio reach that are not paired yet; the scan wizard finds the first of them. */
    private static final List<FlicButton> s_inRange = new ArrayList<>();

    private final List<FlicButton> m_knownButtons = new ArrayList<>();
    private final FlicScanWizard m_scanWizard = new FlicScanWizard();

    /** Creates the manager once; the app id and secret are not checked by the stand-in. */
    public static synchronized void init(Context _context, String _appId, String _appSecret) {
        if (s_manager == null) {
            s_manager = new FlicManager();
        }
    }

    /** The manager made by init, null before. */
    public static synchronized FlicManager getManager() {
        return s_manager;
    }

    /** The paired buttons. */
    public List<FlicButton> getKnownButtons() {
        synchronized (FlicManager.class) {
            return new ArrayList<>(m_knownButtons);
        }
    }

    public FlicScanWizard getScanWizard() {
        return m_scanWizard;
    }

    /** Device side: puts a new, unpaired button in reach (a running scan finds it) and returns it. */
    public static FlicButton addButtonInRange(String _bdAddr, String _uuid) {
        FlicButton button = new FlicButton(_bdAddr, _uuid);
        synchronized (FlicManager.class) {
            s_inRange.add(button);
        }
        scanStep();
        return button;
    }

    /** Device side: forgets every button, paired or in reach. */
    public static synchronized void clearDevice() {
        s_inRange.clear();
        if (s_manager != null) {
            s_manager.m_knownButtons.clear();
        }
    }

    /** Hands the first button in reach to a running scan: discovered, connected, then paired. */
    static void scanStep() {
        final FlicScanWizard wizard;
        final FlicScanWizard.Callback callback;
        final FlicButton button;
        synchronized (FlicManager.class) {
            if (s_manager == null || s_manager.m_scanWizard.m_callback == null || s_inRange.isEmpty()) {
                return;
            }
            wizard = s_manager.m_scanWizard;
            callback = wizard.m_callback;
            wizard.m_callback = null;
            button = s_inRange.remove(0);
        }
        post(() -> {
            callback.onDiscovered(wizard, button.getBdAddr(), -50, false, button.getRevision());
            callback.onBLEConnected(wizard, button.getBdAddr());
            synchronized (FlicManager.class) {
                button.m_connectionState = FlicButton.STATE_CONNECTED;
                s_manager.m_knownButtons.add(button);
            }
            callback.onCompleted(wizard, button);
        });
    }

    /** The device answers on the main thread. */
    static void post(Runnable _runnable) {
        new Handler(Looper.getMainLooper()).post(_runnable);
    }
}
