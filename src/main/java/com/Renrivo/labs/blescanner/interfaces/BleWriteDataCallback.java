package com.Renrivo.labs.blescanner.interfaces;

import com.Renrivo.labs.blescanner.enums.BleSendResultType;

/**
 * Result of a send.
 */
public interface BleWriteDataCallback {
    void onSendResult(BleSendResultType resultType);
}
