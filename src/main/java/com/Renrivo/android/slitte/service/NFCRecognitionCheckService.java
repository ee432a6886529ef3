package com.Renrivo.android.slitte.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.nfc.tech.TagTechnology;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Vibrator;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.events.OnNFCCardRecognitionEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;

import java.io.IOException;

/**
 * Watches a card that was laid on the device (the NFC intent in INTENT_EXTRA_NFC_DATA): posts
 * OnNFCCardRecognitionEvent(true) once it is connected (vibrating when INTENT_EXTRA_VIBRATE is
 * set), checks every INTENT_EXTRA_INTERVAL ms that it is still in reach, and posts
 * OnNFCCardRecognitionEvent(false) and stops when it is taken away. A new card replaces the one
 * watched.
 */
public class NFCRecognitionCheckService extends Service {

    private static final int DEFAULT_INTERVAL = 500;

    private HandlerThread m_thread;
    private Handler m_handler;
    private TagTechnology m_card;
    private int m_interval = DEFAULT_INTERVAL;

    private final Runnable m_check = new Runnable() {
        @Override
        public void run() {
            if (m_card != null && m_card.isConnected()) {
                m_handler.postDelayed(this, m_interval);
            } else {
                cardGone();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        m_thread = new HandlerThread("NFCRecognitionCheck");
        m_thread.start();
        m_handler = new Handler(m_thread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent nfcIntent = intent != null ? (Intent) intent.getParcelableExtra("INTENT_EXTRA_NFC_DATA") : null;
        final Tag tag = nfcIntent != null ? (Tag) nfcIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG) : null;
        final boolean vibrate = intent != null && intent.getBooleanExtra("INTENT_EXTRA_VIBRATE", false);
        int interval = intent != null ? intent.getIntExtra("INTENT_EXTRA_INTERVAL", 0) : 0;
        m_interval = interval > 0 ? interval : DEFAULT_INTERVAL;

        m_handler.removeCallbacksAndMessages(null);
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                closeCard();
                m_card = connect(tag);
                if (m_card == null) {
                    cardGone();
                    return;
                }
                if (vibrate) {
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        vibrator.vibrate(150);
                    }
                }
                EventBus.getInstance().post(new OnNFCCardRecognitionEvent(true));
                m_handler.postDelayed(m_check, m_interval);
            }
        });
        return START_NOT_STICKY;
    }

    /**
     * Opens the card through the first technology it offers, null if it is not (or no longer) in
     * reach.
     */
    private TagTechnology connect(Tag _tag) {
        if (_tag == null) {
            return null;
        }
        TagTechnology[] techs = {IsoDep.get(_tag), NfcA.get(_tag), NfcB.get(_tag), NfcF.get(_tag), NfcV.get(_tag), MifareUltralight.get(_tag)};
        for (TagTechnology tech : techs) {
            if (tech != null) {
                try {
                    tech.connect();
                    return tech;
                } catch (IOException | RuntimeException e) {
                    Logger.e(e);
                    return null;
                }
            }
        }
        return null;
    }

    private void cardGone() {
        closeCard();
        EventBus.getInstance().post(new OnNFCCardRecognitionEvent(false));
        stopSelf();
    }

    private void closeCard() {
        if (m_card != null) {
            try {
                m_card.close();
            } catch (IOException | RuntimeException e) {
                Logger.e(e);
            }
            m_card = null;
        }
    }

    @Override
    public void onDestroy() {
        m_handler.removeCallbacksAndMessages(null);
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                closeCard();
            }
        });
        m_thread.quitSafely();
        super.onDestroy();
    }
}
