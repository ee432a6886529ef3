package com.Renrivo.android.slitte.data.model;

import android.content.Context;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;

/**
 * The hidden app mode (kiosk) settings: how it is unlocked from the settings screen (tap count,
 * password) and what it does (the tapp shown in kiosk mode, automatic reload and close, login and
 * NFC behaviour). Saved as JSON by AppModePreferenceActivity; the defaults come from resources.
 */
public class AppModeSettings {

	public static final String PREF_APP_MODE_SETTINGS = "PREF_APP_MODE_SETTINGS";

	private boolean enabled;
	private int tappId;
	private int tapCount;
	private String password;
	/** Seconds after which the password dialog closes by itself; 0: never. */
	private int automaticClose;
	/** Seconds after which a kiosk tapp is reloaded; 0: never. */
	private int automaticReload;
	private boolean deactivateLogin;
	private boolean deactivateLogout;
	private boolean nfcAlwaysEnabled;

	/** The saved settings, or the defaults when none are saved. */
	public static AppModeSettings load(Context _context) {
		String json = Preferences.getPreference(_context, PREF_APP_MODE_SETTINGS, (String) null);
		AppModeSettings settings = json != null ? new Gson().fromJson(json, AppModeSettings.class) : null;
		if (settings == null) {
			settings = new AppModeSettings();
			settings.tapCount = _context.getResources().getInteger(R.integer.app_mode_tap_count);
			settings.password = _context.getString(R.string.app_mode_password);
		}
		return settings;
	}

	public void save(Context _context) {
		Preferences.setPreference(_context, PREF_APP_MODE_SETTINGS, new Gson().toJson(this));
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean _enabled) {
		enabled = _enabled;
	}

	public int getTappId() {
		return tappId;
	}

	public void setTappId(int _tappId) {
		tappId = _tappId;
	}

	public int getTapCount() {
		return tapCount;
	}

	public String getPassword() {
		return password;
	}

	public int getAutomaticClose() {
		return automaticClose;
	}

	public int getAutomaticReload() {
		return automaticReload;
	}

	public void setAutomaticReload(int _seconds) {
		automaticReload = _seconds;
	}

	public boolean isDeactivateLogin() {
		return deactivateLogin;
	}

	public void setDeactivateLogin(boolean _deactivateLogin) {
		deactivateLogin = _deactivateLogin;
	}

	public boolean isDeactivateLogout() {
		return deactivateLogout;
	}

	public void setDeactivateLogout(boolean _deactivateLogout) {
		deactivateLogout = _deactivateLogout;
	}

	public boolean isNFCAlwaysEnabled() {
		return nfcAlwaysEnabled;
	}

	public void setNFCAlwaysEnabled(boolean _nfcAlwaysEnabled) {
		nfcAlwaysEnabled = _nfcAlwaysEnabled;
	}
}
