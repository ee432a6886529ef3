package com.Renrivo.android.slitte.manager;

import android.app.Activity;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Shows short texts to the user as croutons at the top of an activity.
 */
public class NotificationManager
{
	/**
	 * The id of the welcome notification, cancelled when the main screen closes.
	 */
	public static final int NOTI_WELCOME = 6514;

	private static NotificationManager INSTANCE;

	public static NotificationManager getInstace()
	{
		if (INSTANCE == null)
		{
			INSTANCE = new NotificationManager();
		}
		return INSTANCE;
	}

	public void showCrouton(Activity _activity, String _message)
	{
		showCrouton(_activity, _message, Style.INFO);
	}

	public void showCrouton(Activity _activity, String _message, Style _style)
	{
		if (_activity != null && _message != null)
		{
			Crouton.makeText(_activity, _message, _style).show();
		}
	}
}
