package com.Renrivo.labs.blescanner.interfaces;

import com.Renrivo.labs.blescanner.BleScanSettings;
import com.Renrivo.labs.blescanner.enums.ServiceState;

/**
 * State of the BleService and its current scan settings, or the error binding it.
 */
public interface GetServiceStateCallback {
    void onGetServiceState(ServiceState serviceState, BleScanSettings bleScanSettings);

    void onBindError(Exception exception);
}
