package com.Renrivo.android.slitte.events;

import android.content.Intent;

/**
 * The system handed the app an NFC intent (a tag was discovered).
 */
public class OnNFCReceivedFromSystemIntentEvent {

	private Intent m_intent;

	public OnNFCReceivedFromSystemIntentEvent(Intent _intent) {
		m_intent = _intent;
	}

	public Intent getIntent() {
		return m_intent;
	}
}
