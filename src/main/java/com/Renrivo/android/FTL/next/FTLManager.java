package com.Renrivo.android.FTL.next;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.Renrivo.android.FTL.FTL_EVENT;

/**
 * The FTL listener: hears the microphone while a page has started it and reports the level (0-100,
 * the loudest sample of each tenth of a second) whenever it changes, framed by STARTED and STOPPED.
 * Without the microphone (no permission yet: it is asked for) it reports ERROR.
 */
public class FTLManager {

    private static final int SAMPLE_RATE = 8000;
    public static final int PERMISSION_REQUEST = 7412;

    private static FTLManager INSTANCE;

    private volatile Thread m_thread;

    public static synchronized FTLManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new FTLManager();
        }
        return INSTANCE;
    }

    public synchronized void start(final Activity _activity, final OnFTLEventListener _listener) {
        stop();
        if (ContextCompat.checkSelfPermission(_activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(_activity, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST);
            report(_activity, _listener, FTL_EVENT.ERROR, -1);
            return;
        }
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 10);
        final AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                throw new IllegalStateException("microphone not ready");
            }
            record.startRecording();
        } catch (RuntimeException ex) {
            report(_activity, _listener, FTL_EVENT.ERROR, -1);
            return;
        }
        report(_activity, _listener, FTL_EVENT.STARTED, -1);
        m_thread = new Thread(new Runnable() {
            @Override
            public void run() {
                short[] samples = new short[SAMPLE_RATE / 10];
                int lastLevel = -1;
                while (m_thread == Thread.currentThread()) {
                    int read = record.read(samples, 0, samples.length);
                    if (read < 0) {
                        break;
                    }
                    int peak = 0;
                    for (int i = 0; i < read; i++) {
                        peak = Math.max(peak, Math.abs((int) samples[i]));
                    }
                    int level = Math.min(100, peak * 100 / Short.MAX_VALUE);
                    if (read > 0 && level != lastLevel) {
                        lastLevel = level;
                        report(_activity, _listener, FTL_EVENT.VOLUME, level);
                    }
                }
                synchronized (FTLManager.this) {
                    if (m_thread == Thread.currentThread()) {
                        m_thread = null;
                    }
                }
                record.stop();
                record.release();
                report(_activity, _listener, FTL_EVENT.STOPPED, -1);
            }
        }, "FTL");
        m_thread.start();
    }

    public synchronized void stop() {
        m_thread = null;
    }

    public boolean isRunning() {
        return m_thread != null;
    }

    private static void report(Activity _activity, final OnFTLEventListener _listener, final FTL_EVENT _event, final int _volume) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_volume >= 0) {
                    _listener.onVolumeEvent(_event, _volume);
                } else {
                    _listener.onEvent(_event);
                }
            }
        });
    }
}
