/*
 * Answers a request for whether Google Pay is available. call asks the call interface from the
 * request handler and, when the answer arrives, hands it to injectJavascript under the stored
 * callback name.
 */
package com.Renrivo.android.chayns.calls.action.payment;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class GooglePayAvailableCall extends BaseChaynsCall {

	public static class GooglePayAvailableResponse {
		private boolean available;

		public GooglePayAvailableResponse(final boolean _available) {
			available = _available;
		}
	}

	@JSONRequired
	private String callback;

	@Override
	public void call(final BaseCallsInterface _requestHandler) {

		// If no callback name was set, nothing is requested and no answer is ever sent back.
		if (callback != null) {
			_requestHandler.getCallInterface().isGooglePayAvailable(new Callback<GooglePayAvailableResponse>() {
				@Override
				public void callback(final GooglePayAvailableResponse _value) {
					// This runs whenever the call interface delivers its answer, which may be
					// after call has returned.
					injectJavascript(_requestHandler, callback, _value);
				}
			});
		}
	}
}
