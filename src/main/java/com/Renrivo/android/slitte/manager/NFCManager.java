package com.Renrivo.android.slitte.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.Renrivo.android.nfc.NFCReader;
import com.Renrivo.android.slitte.SlitteApp;

/**
 * Reads the RFID of a card from the NFC intent the system delivered.
 */
public class NFCManager {

    private static NFCManager INSTANCE;

    private NFCReader m_reader = new NFCReader();

    public static synchronized NFCManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NFCManager();
        }
        return INSTANCE;
    }

    /**
     * The card's id as hex, or null when the intent is no tag discovery; with _vibrate the device
     * buzzes once for a card that was read.
     */
    public String getRFID(Intent _intent, boolean _vibrate) {
        String rfid = m_reader.getDataFromIntent(_intent);
        if (rfid != null && _vibrate) {
            Vibrator vibrator = (Vibrator) SlitteApp.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(150);
            }
        }
        return rfid;
    }
}
