package com.Renrivo.android.slitte.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.Renrivo.android.chayns.calls.action.general.RegisterNetworkListenerCall;
import com.Renrivo.android.slitte.events.OnNetworkChangeEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;

/**
 * Receives the system's connectivity changes and posts OnNetworkChangeEvent with the new state
 * (connected, and the network's type such as "wifi" or "mobile", "none" without network).
 */
public class NetworkStateChangedBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context _context, Intent _intent) {
		ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		boolean connected = info != null && info.isConnected();
		String type = info != null && info.getTypeName() != null ? info.getTypeName().toLowerCase() : "none";
		EventBus.getInstance().post(new OnNetworkChangeEvent(new RegisterNetworkListenerCall.NetworkInfo(connected, type)));
	}
}
