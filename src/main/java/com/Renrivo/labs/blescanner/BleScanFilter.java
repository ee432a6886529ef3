/*
 * Describes one scan target: a service UUID that becomes a platform ScanFilter, plus a list of
 * characteristic UUIDs kept alongside it. Instances come from the Builder or from a Parcel through
 * CREATOR. The parcel constructor reads the UUID and then the list, in the same order
 * writeToParcel writes them, so the two must change together.
 */
package com.Renrivo.labs.blescanner;

import android.bluetooth.le.ScanFilter;
import android.os.Build;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.List;

public class BleScanFilter implements Parcelable {
    private ParcelUuid serviceUuid;
    /**
     * Never null when built, since the builder starts with an empty list and ignores null
     * arguments; the parcel constructor also starts from an empty list.
     */
    private List<ParcelUuid> readCharacteristicUuidList;

    BleScanFilter(Builder builder) {
        this.serviceUuid = builder.serviceUuid;
        this.readCharacteristicUuidList = builder.readCharacteristicUuidList;
    }

    /**
     * Only the service UUID goes into the platform filter; the characteristic list plays no part
     * in matching.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    ScanFilter getScanFilter() {
        return new ScanFilter.Builder().setServiceUuid(this.serviceUuid).build();
    }

    public ParcelUuid getServiceUuid() { return this.serviceUuid; }

    public List<ParcelUuid> getReadCharacteristicUuidList() { return this.readCharacteristicUuidList; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.serviceUuid, i);
        parcel.writeList(this.readCharacteristicUuidList);
    }

    public static final class Builder {
        private ParcelUuid serviceUuid = null;
        private List<ParcelUuid> readCharacteristicUuidList = new ArrayList<>();

        public BleScanFilter.Builder setServiceUuid(ParcelUuid serviceUuid) {
            this.serviceUuid = serviceUuid;
            return this;
        }

        /**
         * A null list is ignored, which keeps the previous list (an empty one by default); a
         * non-null list is stored as the same reference.
         */
        public BleScanFilter.Builder setReadCharacterUuidList(List<ParcelUuid> readCharacteristicUuidList) {
            if (readCharacteristicUuidList != null) {
                this.readCharacteristicUuidList = readCharacteristicUuidList;
            }

            return this;
        }

        public BleScanFilter build() {
            return new BleScanFilter(this);
        }
    }

    public static final Creator<BleScanFilter> CREATOR = new Creator<BleScanFilter>() {
        @Override
        public BleScanFilter createFromParcel(Parcel source) {
            return new BleScanFilter(source);
        }

        @Override
        public BleScanFilter[] newArray(int size) {
            return new BleScanFilter[size];
        }
    };

    /**
     * Reads fields in the order writeToParcel wrote them: the UUID first, then the list into a
     * fresh ArrayList.
     */
    private BleScanFilter(Parcel in) {
        this.serviceUuid = in.readParcelable(ParcelUuid.class.getClassLoader());
        this.readCharacteristicUuidList = new ArrayList<>();
        in.readList(this.readCharacteristicUuidList, List.class.getClassLoader());
    }
}
