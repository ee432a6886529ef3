package com.Renrivo.android.chayns.api.models;

/**
 * The tapps that show the imprint and the privacy notice, with their URL parameters; 0 means none.
 */
public class Imprint {

    private int imprintTappId;
    private String imprintParam;
    private int privacyTappId;
    private String privacyParam;

    public int getImprintTappId() {
        return imprintTappId;
    }

    public String getImprintParam() {
        return imprintParam;
    }

    public int getPrivacyTappId() {
        return privacyTappId;
    }

    public String getPrivacyParam() {
        return privacyParam;
    }
}
