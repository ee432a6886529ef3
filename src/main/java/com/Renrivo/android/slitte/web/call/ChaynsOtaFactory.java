/*
 * Forwards OTA key requests from the web view to the OtaKeyController singleton. Permissions are
 * requested only when the controller reports that not all of them are granted, and command
 * execution passes the caller's callback straight through.
 */
package com.Renrivo.android.slitte.web.call;

import android.util.Log;

import com.Renrivo.android.chayns.calls.action.general.OtaRequestPermissionsCall;
import com.Renrivo.android.chayns.calls.action.general.OtaSendCommandCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.OtaFactory;
import com.Renrivo.android.slitte.manager.OtaKeyController;
import com.Renrivo.android.slitte.web.IChaynsWebView;

public class ChaynsOtaFactory implements OtaFactory {
	private final IChaynsWebView webView;

	public ChaynsOtaFactory(IChaynsWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onRequestOtaPermissions(Callback<OtaRequestPermissionsCall.RequestPermissionsResult> _callback) {
		if(!OtaKeyController.getINSTANCE().allPermissionGranted()) {
			try {
				// Any exception from the permission request is logged under the tag
				// ChaynsOtaFactory and not passed on to the caller.
				OtaKeyController.getINSTANCE().requestPermissions(webView.getActivity());
			} catch (Exception exp) {
				Log.e("ChaynsOtaFactory", "Request permission", exp);
			}
		}
	}

	@Override
	public void setOtaServerTime(Long timeStamp) {

	}

	@Override
	public void executeOtaCommand(Integer commandType, OtaSendCommandCall.OtaVehicleBooking vehicleBooking, OtaSendCommandCall.OtaSettings settings, Callback<OtaSendCommandCall.OtaCommandResult> callback) {
		// The callback is handed to the controller, which is then responsible for reporting the
		// command result.
		OtaKeyController.getINSTANCE().executeOtaCommand(commandType, vehicleBooking, settings, callback);
	}
}
