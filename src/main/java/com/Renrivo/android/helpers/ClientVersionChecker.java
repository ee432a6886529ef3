package com.Renrivo.android.helpers;

import android.content.Context;

import com.Renrivo.android.chayns.api.models.VersionInfo;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.network.events.OnUpdateAvailableEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;

/**
 * Compares the app's version with the newest one the site's settings name for the store the app
 * came from (Play when published there, else Amazon for an Amazon install, else the cloud build).
 * A newer version is announced with OnUpdateAvailableEvent; the listener gets OK either way.
 */
public class ClientVersionChecker {

	public enum eVersionCheckStati {
		OK, WARNING, STOP
	}

	private final IClientVersionChecker m_listener;

	public ClientVersionChecker(IClientVersionChecker _listener) {
		m_listener = _listener;
	}

	public void checkVersion(Context _context) {
		VersionInfo versionInfo = SettingsManager.getINSTANCE().getVersionInfo();
		if (versionInfo != null && versionInfo.getAndroidStores() != null) {
			VersionInfo.AndroidStores stores = versionInfo.getAndroidStores();
			int newest = stores.getPlay() > 0 ? stores.getPlay()
					: SlitteApp.isInstalledFromAmazonStore() ? stores.getAmazon() : stores.getCloud();
			if (newest > StaticMethods.getVersionCode(_context)) {
				EventBus.getInstance().post(new OnUpdateAvailableEvent());
			}
		}
		if (m_listener != null) {
			m_listener.callbackClientVersionCheckResult(eVersionCheckStati.OK, null);
		}
	}
}
