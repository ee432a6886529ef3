package com.Renrivo.android.slitte.web.call;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

import com.Renrivo.android.FTL.next.FTLManager;
import com.Renrivo.android.chayns.calls.action.general.FTLPlaySoundCall;
import com.Renrivo.android.chayns.calls.action.general.FTLStartCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.FTLFactory;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

/**
 * The FTL calls: the page starts and stops the FTL listener (its events reach the page through the
 * FTL callback of the web view, see ChaynsCallsImpl.enabledFTLGame) and plays its success and error
 * sounds at the volume it set (0.0-1.0).
 */
public class ChaynsFTLFactory implements FTLFactory {

    private final IChaynsWebView webView;
    private float m_volume = 1.0f;

    public ChaynsFTLFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean isFTLRegistered() {
        // a start that ended in an error (no microphone) may be tried again
        return webView.isFTLRegistered() && FTLManager.getINSTANCE().isRunning();
    }

    @Override
    public void playSound(FTLPlaySoundCall.FTLSounds sound) {
        final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, Math.round(m_volume * ToneGenerator.MAX_VOLUME));
        tone.startTone(sound == FTLPlaySoundCall.FTLSounds.SUCCESS ? ToneGenerator.TONE_PROP_ACK : ToneGenerator.TONE_PROP_NACK, 500);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                tone.release();
            }
        }, 600);
    }

    @Override
    public void startFTLGame(final Callback<FTLStartCall.FTLStartCallResponse> callback) {
        webView.setCallback(ChaynsWebViewCallback.FTL, new IValueCallback<FTLStartCall.FTLStartCallResponse>() {
            @Override
            public void callback(FTLStartCall.FTLStartCallResponse Value) {
                callback.callback(Value);
            }
        });
        webView.enabledFTLGame(true);
    }

    @Override
    public void stopFTLGame() {
        webView.enabledFTLGame(false);
    }

    @Override
    public void setFTLVolume(float volume) {
        m_volume = Math.max(0f, Math.min(1f, volume));
    }
}
