package com.Renrivo.android.chayns.calls.factories;

import android.content.Intent;

import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;

/**
 * The Audio area of the call library; ChaynsCalls hands these calls to the registered factory.
 */
public interface AudioFactory {
    void playSound(String url, boolean stopOtherSounds, Callback<Void> callback);
    boolean isPlayingRadioStream();
    void startRadioStream();
    void stopRadioStream();
    void setRadioStreamUrl(String streamUrl);
    void setRadioStreamBackgroundPlaying(boolean backgroundPlaying);
    void showRadioStreamButton();
    void hideRadioStreamButton();
    boolean isSpeechRecognitionAvailable();
    void startSpeechRecognition(Intent recognitionIntent, Callback<ArrayList<String>> callback);
    int getAudioRingerMode();
    void startTextToSpeech(String languageCode, String text);
}
