package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Reloads the tapp (or loads fallbackUrl) when the page doesn't call again within interval ms; ongoing
 * keeps it watching. enabled false stops it.
 */
public class WatchdogCall extends BaseChaynsCall {

    @JSONRequired
    private boolean enabled;
    private boolean ongoing;
    private int interval;
    private String fallbackUrl;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().setWatchDog(new WatchDogOptions(enabled, ongoing, interval, fallbackUrl));
    }

    public static class WatchDogOptions {
        private boolean enabled;
        private boolean ongoing;
        private int interval;
        private String fallbackUrl;

        public WatchDogOptions(boolean _enabled, boolean _ongoing, int _interval, String _fallbackUrl) {
            enabled = _enabled;
            ongoing = _ongoing;
            interval = _interval;
            fallbackUrl = _fallbackUrl;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isOngoing() {
            return ongoing;
        }

        public int getInterval() {
            return interval;
        }

        public String getFallbackUrl() {
            return fallbackUrl;
        }
    }
}
