package com.Renrivo.android.slitte.web.call;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.AudioFactory;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnShowPlayPauseButton;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The audio calls: short sounds (answered when they have ended), the app's radio stream (its URL,
 * background playing, the toolbar's play button, start and stop through AudioStreamService), speech
 * to text (the system's recognizer, answered through the web view's SPEECH_TO_TEXT callback when
 * the activity gets its result) and text to speech.
 */
public class ChaynsAudioFactory implements AudioFactory {

    /** The request code of the speech recognizer's result (SlitteActivity.onActivityResult). */
    public static final int SPEECH_TO_TEXT_REQUEST = 684;

    private static final ArrayList<MediaPlayer> PLAYERS = new ArrayList<>();

    private final IChaynsWebView webView;
    private TextToSpeech m_textToSpeech;

    public ChaynsAudioFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void playSound(String url, boolean stopOtherSounds, final Callback<Void> callback) {
        if (stopOtherSounds) {
            synchronized (PLAYERS) {
                for (MediaPlayer player : PLAYERS) {
                    player.release();
                }
                PLAYERS.clear();
            }
        }
        final MediaPlayer player = new MediaPlayer();
        MediaPlayer.OnCompletionListener done = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer _player) {
                synchronized (PLAYERS) {
                    PLAYERS.remove(_player);
                }
                _player.release();
                callback.callback(null);
            }
        };
        player.setOnCompletionListener(done);
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer _player, int _what, int _extra) {
                done.onCompletion(_player);
                return true;
            }
        });
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer _player) {
                _player.start();
            }
        });
        synchronized (PLAYERS) {
            PLAYERS.add(player);
        }
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception ex) {
            Logger.e(ex);
            done.onCompletion(player);
        }
    }

    @Override
    public boolean isPlayingRadioStream() {
        return SlitteApp.isPlayStream();
    }

    private void sendStreamAction(String _action) {
        String url = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", (String) null);
        if (TextUtils.isEmpty(url)) {
            url = SettingsManager.getINSTANCE().getStreamURL();
        }
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(SlitteApp.getAppContext(), AudioStreamService.class);
            intent.setAction(_action);
            intent.putExtra("INTENT_EXTRA_STREAM_URL", url);
            SlitteApp.getAppContext().startService(intent);
        }
    }

    @Override
    public void startRadioStream() {
        sendStreamAction("com.Renrivo.android.slitte.START_STREAM");
    }

    @Override
    public void stopRadioStream() {
        if (isPlayingRadioStream()) {
            sendStreamAction("com.Renrivo.android.slitte.STOP_STREAM");
        }
    }

    @Override
    public void setRadioStreamUrl(String streamUrl) {
        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", streamUrl);
    }

    @Override
    public void setRadioStreamBackgroundPlaying(boolean backgroundPlaying) {
        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_IN_BACKGROUND", backgroundPlaying);
    }

    @Override
    public void showRadioStreamButton() {
        EventBus.getInstance().post(new OnShowPlayPauseButton(true));
    }

    @Override
    public void hideRadioStreamButton() {
        EventBus.getInstance().post(new OnShowPlayPauseButton(false));
    }

    @Override
    public boolean isSpeechRecognitionAvailable() {
        return SpeechRecognizer.isRecognitionAvailable(webView.getActivity());
    }

    @Override
    public void startSpeechRecognition(Intent recognitionIntent, final Callback<ArrayList<String>> callback) {
        webView.setCallback(ChaynsWebViewCallback.SPEECH_TO_TEXT, new IValueCallback<ArrayList<String>>() {
            @Override
            public void callback(ArrayList<String> Value) {
                webView.removeCallback(ChaynsWebViewCallback.SPEECH_TO_TEXT);
                callback.callback(Value);
            }
        });
        webView.getActivity().startActivityForResult(recognitionIntent, SPEECH_TO_TEXT_REQUEST);
    }

    @Override
    public int getAudioRingerMode() {
        AudioManager manager = (AudioManager) SlitteApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        return manager.getRingerMode();
    }

    @Override
    public void startTextToSpeech(final String languageCode, final String text) {
        if (m_textToSpeech != null) {
            m_textToSpeech.shutdown();
        }
        m_textToSpeech = new TextToSpeech(SlitteApp.getAppContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int _status) {
                if (_status == TextToSpeech.SUCCESS && m_textToSpeech != null) {
                    if (languageCode != null) {
                        m_textToSpeech.setLanguage(Locale.forLanguageTag(languageCode));
                    }
                    m_textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "chayns");
                }
            }
        });
    }
}
