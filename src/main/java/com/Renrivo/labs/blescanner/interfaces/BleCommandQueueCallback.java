package com.Renrivo.labs.blescanner.interfaces;

import com.Renrivo.labs.blescanner.enums.BleSendResultType;

/**
 * A queued command's turn has come (onCommandReady), or it was refused or timed out.
 */
public interface BleCommandQueueCallback {
    void onCommandReady();

    void onCommandError(BleSendResultType resultType);
}
