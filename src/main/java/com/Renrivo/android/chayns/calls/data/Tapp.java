package com.Renrivo.android.chayns.calls.data;

/**
 * A sub-tapp a page creates or updates (CreateOrUpdateSubTapp).
 */
public class Tapp {
    private int tappID;
    private String name;
    private String url;
    private String icon;
    private boolean replaceParent;

    public Tapp(int _tappID, String _name, String _url, String _icon, boolean _replaceParent) {
        tappID = _tappID;
        name = _name;
        url = _url;
        icon = _icon;
        replaceParent = _replaceParent;
    }

    public int getTappID() {
        return tappID;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isReplaceParent() {
        return replaceParent;
    }
}
