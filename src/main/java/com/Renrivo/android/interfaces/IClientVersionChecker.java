package com.Renrivo.android.interfaces;

import com.Renrivo.android.helpers.ClientVersionChecker;

/**
 * Told the result of the client version check.
 */
public interface IClientVersionChecker {
	void callbackClientVersionCheckResult(ClientVersionChecker.eVersionCheckStati _eVersionCheckStatus, String _strMessage);
}
