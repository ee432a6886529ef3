package com.Renrivo.android.C2DMLibrary;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.utils.Preferences;

/**
 * Registration with the push service (C2DM): the request goes to the service, whose answer, the
 * registration id, reaches C2DMBaseReceiver and is kept in the app's preferences.
 */
public class C2DMessaging
{
	public static final String	REQUEST_REGISTRATION_INTENT	= "com.google.android.c2dm.intent.REGISTER";
	public static final String	GSF_PACKAGE					= "com.google.android.gsf";
	static final String			PREF_SENDER_ID				= "C2DM_SENDER_ID";
	static final String			PREF_REGISTRATION_ID		= "C2DM_REGISTRATION_ID";

	/**
	 * Asks the push service for a registration id; a device without the service gets no push.
	 */
	public static void registerDeviceForC2DM(Context _context, String _senderId, SharedPreferences _prefs)
	{
		_prefs.edit().putString(PREF_SENDER_ID, _senderId).apply();

		Intent registration = new Intent(REQUEST_REGISTRATION_INTENT);
		registration.setPackage(GSF_PACKAGE);
		registration.putExtra("app", PendingIntent.getBroadcast(_context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		registration.putExtra("sender", _senderId);

		boolean started;
		try
		{
			started = _context.startService(registration) != null;
		}
		catch (RuntimeException e)
		{
			started = false;
		}

		if (!started)
		{
			StaticMethods.setC2DMStatusInPrefs(_context, C2DMBaseReceiver.eC2DMRegStati.NO_PUSH);
		}
	}

	/**
	 * The id under which the push service reaches this device (sent to the site as its device
	 * token), or null before the service has answered.
	 */
	public static String getRegistrationId(Context _context)
	{
		return Preferences.getPreference(_context, PREF_REGISTRATION_ID, null);
	}
}
