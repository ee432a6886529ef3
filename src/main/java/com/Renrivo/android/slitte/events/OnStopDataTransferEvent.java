package com.Renrivo.android.slitte.events;

/**
 * Posted when the app leaves or closes the main screen: running transfers are to stop.
 */
public class OnStopDataTransferEvent {
}
