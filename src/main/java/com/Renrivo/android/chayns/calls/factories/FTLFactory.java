package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.FTLPlaySoundCall;
import com.Renrivo.android.chayns.calls.action.general.FTLStartCall;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * The FTL area of the call library; ChaynsCalls hands these calls to the registered factory.
 */
public interface FTLFactory {
    boolean isFTLRegistered();
    void playSound(FTLPlaySoundCall.FTLSounds sound);
    void startFTLGame(Callback<FTLStartCall.FTLStartCallResponse> callback);
    void stopFTLGame();
    void setFTLVolume(float volume);
}
