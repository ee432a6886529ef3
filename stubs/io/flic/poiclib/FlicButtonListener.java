/*
 * Stand-in for the Flic "poiclib" (not served): the events a button of the simulated device reports.
 */
package io.flic.poiclib;

public interface FlicButtonListener {
    void onConnect(FlicButton _button);

    void onReady(FlicButton _button);

    void onConnectionFailed(FlicButton _button, int _error);

    void onDisconnect(FlicButton _button, int _error, boolean _willReconnect);

    void onGotRevision(FlicButton _button, int _revision);

    void onButtonUpOrDown(FlicButton _button, boolean _wasQueued, int _timeDiff, boolean _isUp, boolean _isDown);

    void onButtonClickOrHold(FlicButton _button, boolean _wasQueued, int _timeDiff, boolean _isClick, boolean _isHold);

    void onButtonSingleOrDoubleClick(FlicButton _button, boolean _wasQueued, int _timeDiff, boolean _isSingleClick, boolean _isDoubleClick);

    void onButtonSingleOrDoubleClickOrHold(FlicButton _button, boolean _wasQueued, int _timeDiff, boolean _isSingleClick, boolean _isDoubleClick, boolean _isHold);

    void onReadRemoteRssi(FlicButton _button, int _rssi, int _status);

    void onBootCounterUpdated(FlicButton _button, int _oldValue, int _newValue);
}
