package com.Renrivo.android.chayns.calls.data;

/**
 * A beacon seen by the app, as the page gets it (ListBeaconsCall, GetBeaconHistoryCall).
 */
public class Beacon {
    private String uuid;
    private int major;
    private int minor;
    private long timestamp;

    public Beacon(String _uuid, int _major, int _minor, long _timestamp) {
        uuid = _uuid;
        major = _major;
        minor = _minor;
        timestamp = _timestamp;
    }
}
