package com.Renrivo.android.slitte;

public class Globals {

    /**
     * The kinds of data that SlitteDataService loads from the site API.
     */
    public enum eDataTypes {
        All, Ticker, Album, Tabs, Suffixes, LocationSettings, UserSettings, ADS, PushRegistration, Settings, User
    }

    public enum eUserModes {
        User, Admin
    }

    /**
     * What a broadcast to the main screen (action com.Renrivo.android.slitte.broadcast_input_intent,
     * extra "requestcode": the ordinal) asks for.
     */
    public enum eRequestCodes {
        Unknown, PushMessage, PushRegistration
    }
}
