package com.Renrivo.android.chayns.api.models;

import java.util.List;

/**
 * The site's settings from the site API (data of LocationSettingsResponse), kept by SettingsManager.
 */
public class LocationSettings {

    private String locationName;
    private String locationPersonId;
    private String domain;
    private String language;
    private String radioStream;
    private String checkInNotice;
    private String facebookId;
    private String loginDialogUrl;
    private boolean facebookConnect;
    private boolean showLoginButton;
    private boolean chaynsProLicence;
    private boolean allowGoogleAnalytics;
    private boolean resourceCaching;
    private boolean enableAds;
    private boolean forceLogin;
    private int maxCheckInDistance;
    private long beaconTimestamp;
    private Position position;
    private Design design;
    private Imprint imprint;
    private VersionInfo versionInfo;
    private List<PushType> pushTypes;
    private List<PushCategory> pushCategories;
    private List<String> gaIds;

    public String getLocationName() {
        return locationName;
    }

    public String getLocationPersonId() {
        return locationPersonId;
    }

    public String getDomain() {
        return domain;
    }

    public String getLanguage() {
        return language;
    }

    public String getRadioStream() {
        return radioStream;
    }

    public String getCheckInNotice() {
        return checkInNotice;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getLoginDialogUrl() {
        return loginDialogUrl;
    }

    public boolean isFacebookConnect() {
        return facebookConnect;
    }

    public boolean isShowLoginButton() {
        return showLoginButton;
    }

    public boolean isChaynsProLicence() {
        return chaynsProLicence;
    }

    public boolean isAllowGoogleAnalytics() {
        return allowGoogleAnalytics;
    }

    public boolean isResourceCaching() {
        return resourceCaching;
    }

    public boolean isEnableAds() {
        return enableAds;
    }

    public boolean isForceLogin() {
        return forceLogin;
    }

    public int getMaxCheckInDistance() {
        return maxCheckInDistance;
    }

    public long getBeaconTimestamp() {
        return beaconTimestamp;
    }

    public Position getPosition() {
        return position;
    }

    public Design getDesign() {
        return design;
    }

    public Imprint getImprint() {
        return imprint;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public List<PushType> getPushTypes() {
        return pushTypes;
    }

    public List<PushCategory> getPushCategories() {
        return pushCategories;
    }

    public List<String> getGaIds() {
        return gaIds;
    }

    public static class Position {
        private double latitude;
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    /**
     * color is given without the leading '#'; colorMode 0 light, 1 dark, 2 pure.
     */
    public static class Design {
        private String color;
        private int colorMode;
        private int layoutMode;
        private Font font;

        public String getColor() {
            return color;
        }

        public int getColorMode() {
            return colorMode;
        }

        public int getLayoutMode() {
            return layoutMode;
        }

        public Font getFont() {
            return font;
        }
    }

    public static class Font {
        private int id;

        public int getId() {
            return id;
        }
    }
}
