package com.Renrivo.android.chayns.api.models;

/**
 * How pushes of one push type are delivered. A new setting has every channel on; voice is null
 * where the type has no spoken text.
 */
public class PushSetting {

    private int id;
    private boolean display = true;
    private boolean sound = true;
    private boolean vibration = true;
    private Boolean voice;

    public int getId() {
        return id;
    }

    public void setId(int _id) {
        id = _id;
    }

    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean _display) {
        display = _display;
    }

    public boolean isSound() {
        return sound;
    }

    public void setSound(boolean _sound) {
        sound = _sound;
    }

    public boolean isVibration() {
        return vibration;
    }

    public void setVibration(boolean _vibration) {
        vibration = _vibration;
    }

    public Boolean getVoice() {
        return voice;
    }

    public void setVoice(Boolean _voice) {
        voice = _voice;
    }
}
