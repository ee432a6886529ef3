package com.Renrivo.android.FTL.next;

import com.Renrivo.android.FTL.FTL_EVENT;

/**
 * Gets the FTL listener's events on the UI thread.
 */
public interface OnFTLEventListener {
    void onEvent(FTL_EVENT event);

    void onVolumeEvent(FTL_EVENT event, int volume);
}
