package com.Renrivo.android.chayns.api.models;

import java.util.List;

/**
 * A tapp as the site API sends it (data of TappsResponse); the app makes a Tab of each.
 * type holds one base kind (UNKNOWN, GROUPBLOCK, URL, AR: the constant's ordinal, which equals its
 * value) plus any of the flag bits HIGHLIGHT, REPLACEWITHUSERNAME, SHOWADMINMODESWITCH (getValue()).
 */
public class Tapp {

    public enum TAPP_TYPE {
        UNKNOWN(0), GROUPBLOCK(1), URL(2), HIGHLIGHT(8), AR(4), REPLACEWITHUSERNAME(16), SHOWADMINMODESWITCH(32);

        private final int m_value;

        TAPP_TYPE(int _value) {
            m_value = _value;
        }

        public int getValue() {
            return m_value;
        }
    }

    public enum SECTION_TYPE {
        GENERAL
    }

    private int id;
    private int type;
    private int sectionType;
    private String name;
    private String text;
    private String url;
    private String icon;
    private String headline;
    private String hintText;
    private String browser;
    private String suffixContentUrl;
    private boolean hideFromMenu;
    private boolean showOnlyAdminMode;
    private boolean requiresLogin;
    private boolean chaynsIdTapp;
    private boolean injectHeader;
    private boolean sendAuthenticationHeader;
    private boolean loadPostURL;
    private boolean hideTitleImage;
    private List<Integer> uacIds;
    private LayoutOptions layoutOptions;
    private Tapp fallbackTapp;
    private List<Tapp> children;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getSectionType() {
        return sectionType;
    }

    /** The internal name, e.g. to select the tapp by name. */
    public String getName() {
        return name;
    }

    /** The caption shown in the menu. */
    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    public String getHeadline() {
        return headline;
    }

    public String getHintText() {
        return hintText;
    }

    /** "extern" opens the tapp's links in the browser. */
    public String getBrowser() {
        return browser;
    }

    public String getSuffixContentUrl() {
        return suffixContentUrl;
    }

    public boolean isHideFromMenu() {
        return hideFromMenu;
    }

    public boolean isShowOnlyAdminMode() {
        return showOnlyAdminMode;
    }

    public boolean requiresLogin() {
        return requiresLogin;
    }

    public boolean isChaynsIdTapp() {
        return chaynsIdTapp;
    }

    public boolean isInjectHeader() {
        return injectHeader;
    }

    public boolean isSendAuthenticationHeader() {
        return sendAuthenticationHeader;
    }

    public boolean isLoadPostURL() {
        return loadPostURL;
    }

    public boolean isHideTitleImage() {
        return hideTitleImage;
    }

    /** The user groups that see the tapp; empty: everybody. */
    public List<Integer> getUacIds() {
        return uacIds;
    }

    public LayoutOptions getLayoutOptions() {
        return layoutOptions;
    }

    /** Shown instead of this tapp to a user outside its groups. */
    public Tapp getFallbackTapp() {
        return fallbackTapp;
    }

    public List<Tapp> getChildren() {
        return children;
    }
}
