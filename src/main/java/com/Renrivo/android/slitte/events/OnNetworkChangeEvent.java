package com.Renrivo.android.slitte.events;

import com.Renrivo.android.chayns.calls.action.general.RegisterNetworkListenerCall;

/**
 * Posted by NetworkStateChangedBroadcastReceiver when the connection comes or goes.
 */
public class OnNetworkChangeEvent {

	private final RegisterNetworkListenerCall.NetworkInfo m_response;

	public OnNetworkChangeEvent(RegisterNetworkListenerCall.NetworkInfo _response) {
		m_response = _response;
	}

	public RegisterNetworkListenerCall.NetworkInfo getResponse() {
		return m_response;
	}
}
