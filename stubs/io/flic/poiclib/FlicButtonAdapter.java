/*
 * Stand-in for the Flic "poiclib" (not served): a FlicButtonListener that ignores every event, for
 * listeners that handle only some.
 */
package io.flic.poiclib;

public abstract class FlicButtonAdapter implements FlicButtonListener {
    public void onConnect(FlicButton _button) {
    }

    public void onReady(FlicButton _button) {
    }

    public void onConnectionFailed(FlicButton _button, int _error) {
    }

    public void onDisconnect(FlicButton _button, int _error, boolean _willReconnect) {
    }

    public void onGotRevision(FlicButton _button, int _revision) {
    }

    public void onButtonUpOrDown(FlicButton _button, boolean _wasQueued, int _timeDiff, boolean _isUp, boolean _isDown) {
    }

    public void onButtonClickOrHold(FlicButton _button, boolean _wasQueued, int _timeDiff, boolean _isClick, boolean _isHold) {
    }

    public void onButtonSingleOrDoubleClick(FlicButton _button, boolean _wasQueued, int _timeDiff, boolean _isSingleClick, boolean _isDoubleClick) {
    }

    public void onButtonSingleOrDoubleClickOrHold(FlicButton _button, boolean _wasQueued, int _timeDiff, boolean _isSingleClick, boolean _isDoubleClick, boolean _isHold) {
    }

    public void onReadRemoteRssi(FlicButton _button, int _rssi, int _status) {
    }

    public void onBootCounterUpdated(FlicButton _button, int _oldValue, int _newValue) {
    }
}
