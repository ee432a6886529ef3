package com.Renrivo.android.slitte.events;

import com.Renrivo.android.account.api.models.Account;

/**
 * A card was read: either the account it belongs to (null if none was found) or its RFID.
 */
public class OnProCardEvent {

	private Account m_account;
	private String m_rfid;

	public OnProCardEvent(Account _account) {
		m_account = _account;
	}

	public OnProCardEvent(String _rfid) {
		m_rfid = _rfid;
	}

	public Account getAccount() {
		return m_account;
	}

	public String getRFID() {
		return m_rfid;
	}
}
