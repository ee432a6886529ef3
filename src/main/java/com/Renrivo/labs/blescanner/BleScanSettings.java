/*
 * Holds the options for a BLE scan run: platform scan and match modes, scan filters, scan period,
 * pause, total duration and connect timeout, and whether the scanning service runs in the
 * background or in the foreground with a notification. Values are set through the Builder, whose
 * fields start at the DEFAULT_ constants, and the object moves between components as a Parcelable.
 * getScanFilterList turns the stored BleScanFilter objects into platform ScanFilters, and
 * getReadCharacteristics looks up the characteristic UUIDs for a given service. The parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.Renrivo.labs.blescanner;

import android.app.Notification;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BleScanSettings implements Parcelable {
    static final String INTENT_EXTRA_NAME = "scanSettings";
    static final int MAX_TRY_COUNT_DISCOVERING_SERVICES = 3;

    // ----- service types -----
    public static final int SERVICE_TYPE_BACKGROUND = 0;
    public static final int SERVICE_TYPE_FOREGROUND = 1;

    // ----- default values -----
    public static final int DEFAULT_SCAN_MODE = ScanSettings.SCAN_MODE_LOW_LATENCY;
    public static final int DEFAULT_MATCH_MODE = ScanSettings.MATCH_MODE_AGGRESSIVE;
    /**
     * With these defaults one scan cycle is 8000 ms of scanning followed by a 250 ms pause before
     * the next period starts.
     */
    public static final int DEFAULT_SCAN_PERIOD_MS = 8000;
    /**
     * Zero means no overall limit, because the scanner arms its total-duration timer only when
     * this value is above zero.
     */
    public static final int DEFAULT_TOTAL_SCAN_DURATION_MS = 0;
    public static final int DEFAULT_CONNECTING_TIMEOUT_MS = 10000;
    public static final int DEFAULT_SCANNING_PAUSE_MS = 250;

    // ----- properties -----
    @SerializedName("scanMode")
    private int scanMode;
    @SerializedName("matchMode")
    private int matchMode;
    private List<BleScanFilter> scanFilterList;
    @SerializedName("scanningPeriodMs")
    private int scanningPeriodMs;
    @SerializedName("totalScanDurationMs")
    private int totalScanDurationMs;
    @SerializedName("connectingTimeoutMs")
    private int connectingTimeoutMs;
    @SerializedName("scanningPauseMs")
    private int scanningPauseMs;
    @SerializedName("serviceType")
    private int serviceType;
    /**
     * Set only by setForegroundService on the builder or read back from a parcel; otherwise it
     * stays null.
     */
    private Notification serviceNotification;
    /**
     * Platform settings object, built once in the Builder constructor from scanMode;
     * getScanSettings hands out this same instance.
     */
    private ScanSettings scanSettings;

    public BleScanSettings() {
        this.scanMode = DEFAULT_SCAN_MODE;
        this.matchMode = DEFAULT_MATCH_MODE;
        this.scanningPeriodMs = DEFAULT_SCAN_PERIOD_MS;
        this.totalScanDurationMs = DEFAULT_TOTAL_SCAN_DURATION_MS;
        this.connectingTimeoutMs = DEFAULT_CONNECTING_TIMEOUT_MS;
        this.scanningPauseMs = DEFAULT_SCANNING_PAUSE_MS;
        this.serviceType = SERVICE_TYPE_BACKGROUND;
        this.serviceNotification = null;

        this.scanFilterList = new ArrayList<>();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private BleScanSettings(Builder builder) {
        this.scanMode                 = builder.scanMode;
        this.matchMode                = builder.matchMode;
        this.scanFilterList           = builder.scanFilterList;
        this.scanningPeriodMs         = builder.scanningPeriodMs;
        this.totalScanDurationMs      = builder.totalScanDurationMs;
        this.connectingTimeoutMs      = builder.connectingTimeoutMs;
        this.scanningPauseMs          = builder.scanningPauseMs;
        this.serviceType              = builder.serviceType;
        this.serviceNotification      = builder.serviceNotification;
        // Built here so the scanner can pass it straight to the platform startScan call in every
        // scan period without rebuilding it.
        this.scanSettings             = new ScanSettings.Builder().setScanMode(this.scanMode).build();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private BleScanSettings(Parcel in) {
        // Field order below mirrors writeToParcel; a field added or moved there must be matched
        // here, or every later value is read from the wrong position.
        this.scanMode                 = in.readInt();
        this.matchMode                = in.readInt();
        this.scanFilterList           = new ArrayList<>();
        in.readList(this.scanFilterList, getClass().getClassLoader());
        this.scanningPeriodMs         = in.readInt();
        this.totalScanDurationMs      = in.readInt();
        this.connectingTimeoutMs      = in.readInt();
        this.scanningPauseMs          = in.readInt();
        this.serviceType              = in.readInt();
        // Read as parcelables, which come back null when null was written, such as a background
        // service without a notification.
        this.serviceNotification      = in.readParcelable(Notification.class.getClassLoader());
        this.scanSettings             = in.readParcelable(ScanSettings.class.getClassLoader());
    }

    public int getScanMode() {
        return this.scanMode;
    }

    public int getMatchMode() {
        return this.matchMode;
    }

    /**
     * Builds a new list on each call by converting every stored filter in order; an empty filter
     * list gives an empty list.
     */
    List<ScanFilter> getScanFilterList() {
        List<ScanFilter> filterList = new ArrayList<>();

        for (BleScanFilter bleFilter : this.scanFilterList){
            filterList.add(bleFilter.getScanFilter());
        }

        return filterList;
    }

    public int getScanningPeriodMs() {
        return this.scanningPeriodMs;
    }

    public int getConnectingTimeoutMs() {
        return this.connectingTimeoutMs;
    }

    public int getTotalScanDurationMs() {
        return this.totalScanDurationMs;
    }

    public int getScanningPauseMs() {
        return this.scanningPauseMs;
    }

    ScanSettings getScanSettings() {
        return this.scanSettings;
    }

    public Notification getServiceNotification() {
        return this.serviceNotification;
    }

    public int getServiceType() {
        return this.serviceType;
    }

    /**
     * Returns the list of the first filter whose service UUID equals the given one, comparing
     * lowercase string forms so that letter case does not matter. The filter's own list is
     * returned, not a copy. With no match, a new empty list is returned.
     */
    List<ParcelUuid> getReadCharacteristics(UUID serviceUuid) {

        for (BleScanFilter bleFilter : this.scanFilterList){
            // A filter built without a service UUID has a null UUID here, and it cannot
            // match.
            if (bleFilter.getServiceUuid() != null && bleFilter.getServiceUuid().toString().toLowerCase().equals(serviceUuid.toString().toLowerCase())){
                return bleFilter.getReadCharacteristicUuidList();
            }
        }

        return new ArrayList<>();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public String toString() {
        String retStr = "BleScanSettings: filterList: ";
        for (BleScanFilter filter : this.scanFilterList) {
            retStr += filter.toString() + ", ";
        }
        retStr += "scanMode: " + this.scanMode
                + ", matchMode: " + this.matchMode
                + ", scanningPeriodMs: " + this.scanningPeriodMs
                + ", totalScanDurationMs: " + this.totalScanDurationMs
                + ", connectingTimeoutMs: " + this.connectingTimeoutMs
                + ", scanningPauseMs: " + this.scanningPauseMs
                + ", serviceType: " + this.serviceType;
        return retStr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void writeToParcel(Parcel parcel, int i) {

        // The write order here defines the parcel layout that the private Parcel constructor reads
        // back.
        parcel.writeInt(this.scanMode);
        parcel.writeInt(this.matchMode);
        // The filters are written as a list of BleScanFilter parcelables.
        parcel.writeList(this.scanFilterList);
        parcel.writeInt(this.scanningPeriodMs);
        parcel.writeInt(this.totalScanDurationMs);
        parcel.writeInt(this.connectingTimeoutMs);
        parcel.writeInt(this.scanningPauseMs);
        parcel.writeInt(this.serviceType);
        parcel.writeParcelable(this.serviceNotification, i);
        parcel.writeParcelable(this.scanSettings, i);

    }

    public static final class Builder {
        private int scanMode = DEFAULT_SCAN_MODE;
        private int matchMode = DEFAULT_MATCH_MODE;
        private int scanningPeriodMs = DEFAULT_SCAN_PERIOD_MS;
        private int totalScanDurationMs = DEFAULT_TOTAL_SCAN_DURATION_MS;
        private int connectingTimeoutMs = DEFAULT_CONNECTING_TIMEOUT_MS;
        private int scanningPauseMs = DEFAULT_SCANNING_PAUSE_MS;
        private int serviceType = SERVICE_TYPE_BACKGROUND;
        private Notification serviceNotification;

        private List<BleScanFilter> scanFilterList = new ArrayList<>();

        public BleScanSettings.Builder setScanMode(int scanMode) {
            this.scanMode = scanMode;
            return this;
        }

        public BleScanSettings.Builder setMatchMode(int matchMode) {
            this.matchMode = matchMode;
            return this;
        }

        public BleScanSettings.Builder setScanningPeriodMs(int scanningPeriodMs) {
            this.scanningPeriodMs = scanningPeriodMs;
            return this;
        }

        public BleScanSettings.Builder setScanningPauseMsBetweenPeriods(int scanningPauseMsBetweenPeriods) {
            this.scanningPauseMs = scanningPauseMsBetweenPeriods;
            return this;
        }

        public BleScanSettings.Builder setTotalScanDurationMs(int totalScanDurationMs) {
            this.totalScanDurationMs = totalScanDurationMs;
            return this;
        }

        public BleScanSettings.Builder setConnectingTimeoutMs(int connectingTimeoutMs) {
            this.connectingTimeoutMs = connectingTimeoutMs;
            return this;
        }

        /**
         * Replaces any earlier filters with a new one-element list, so calling it twice keeps only
         * the last filter.
         */
        public BleScanSettings.Builder setScanFilter(BleScanFilter scanFilter) {
            this.scanFilterList = new ArrayList<>();
            this.scanFilterList.add(scanFilter);
            return this;
        }

        /**
         * Stores the caller's list reference as given, which replaces any single filter set
         * before.
         */
        public BleScanSettings.Builder setScanFilterList(List<BleScanFilter> scanFilterList) {
            this.scanFilterList = scanFilterList;
            return this;
        }

        /**
         * Changes only the service type; a notification stored earlier by setForegroundService
         * stays in the builder.
         */
        public BleScanSettings.Builder setBackgroundService() {
            this.serviceType = SERVICE_TYPE_BACKGROUND;
            return this;
        }

        /**
         * Switches to the foreground type and stores the notification that goes with it.
         */
        public BleScanSettings.Builder setForegroundService(Notification notification) {
            this.serviceType = SERVICE_TYPE_FOREGROUND;
            this.serviceNotification = notification;
            return this;
        }


        public BleScanSettings build() {
            return new BleScanSettings(this);
        }
    }

    /**
     * Parcelable entry point that recreates settings through the private Parcel constructor.
     */
    public static final Creator<BleScanSettings> CREATOR = new Creator<BleScanSettings>() {
        @Override
        public BleScanSettings createFromParcel(Parcel source) {
            return new BleScanSettings(source);
        }

        @Override
        public BleScanSettings[] newArray(int size) {
            return new BleScanSettings[size];
        }
    };
}
