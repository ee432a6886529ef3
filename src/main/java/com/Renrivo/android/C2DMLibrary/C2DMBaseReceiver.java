package com.Renrivo.android.C2DMLibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.c2dm.C2DMMessageManager;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;

/**
 * The receiver through which the push service (C2DM) reaches the app: its answer to a
 * registration (the registration id, which is then sent to the site) and each push, a broadcast
 * whose extras are the push's fields (objects as JSON text).
 */
public class C2DMBaseReceiver extends BroadcastReceiver
{
	public static final String	REGISTRATION_CALLBACK_INTENT	= "com.google.android.c2dm.intent.REGISTRATION";
	public static final String	C2DM_INTENT						= "com.google.android.c2dm.intent.RECEIVE";

	/**
	 * Where the push registration stands, kept in the preferences (StaticMethods).
	 */
	public enum eC2DMRegStati
	{
		FIRST_START, C2DM_REG_TRY_AGAIN, DONE, NO_PUSH
	}

	@Override
	public void onReceive(Context _context, Intent _intent)
	{
		if (REGISTRATION_CALLBACK_INTENT.equals(_intent.getAction()))
		{
			String registrationId = _intent.getStringExtra("registration_id");
			String error = _intent.getStringExtra("error");

			if (registrationId != null)
			{
				Preferences.setPreference(_context, C2DMessaging.PREF_REGISTRATION_ID, registrationId);
				// the site gets the new id; its answer sets the status (SlitteActivity)
				_context.startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.PushRegistration));
			}
			else if (error != null)
			{
				// an unavailable service is asked again on the next start, any other error means no push
				StaticMethods.setC2DMStatusInPrefs(_context, "SERVICE_NOT_AVAILABLE".equals(error) ? eC2DMRegStati.C2DM_REG_TRY_AGAIN : eC2DMRegStati.NO_PUSH);
			}
		}
		else if (C2DM_INTENT.equals(_intent.getAction()) && _intent.getExtras() != null)
		{
			C2DMMessageManager.getInstance().onMessage(_context, _intent.getExtras());
		}
	}
}
