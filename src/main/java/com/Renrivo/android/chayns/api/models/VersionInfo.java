package com.Renrivo.android.chayns.api.models;

/**
 * The newest app version codes per store, and whether the app shows an update hint.
 */
public class VersionInfo {

    private boolean showUpdate;
    private AndroidStores androidStores;

    public boolean isShowUpdate() {
        return showUpdate;
    }

    public AndroidStores getAndroidStores() {
        return androidStores;
    }

    /**
     * Version code per store; 0 means not published there.
     */
    public static class AndroidStores {
        private int play;
        private int amazon;
        private int cloud;

        public int getPlay() {
            return play;
        }

        public int getAmazon() {
            return amazon;
        }

        public int getCloud() {
            return cloud;
        }
    }
}
