package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.chayns.api.models.Tapp;
import com.Renrivo.android.helpers.BadgeUtils;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;

import java.util.ArrayList;

/**
 * Managerklasse für den Benutzer der App.
 *
 * Diese Klasse ermittelt die Badge Anzahl der Tapps und setzt das Badge am App Icon
 */
public class UserManager
{
	/**
	 * Instanz dieser singleton klasse
	 */
	private static UserManager INSTANCE;

	/**
	 * privater Konstruktor der Singleton Klasse um direktes initialisieren zu verhindern
	 */
	private UserManager()
	{

	}

	/**
	 * getInstanz der Instanz dieser Singleton Klasse
	 *
	 * @return instanz von UserManager
	 */
	public static UserManager getINSTANCE()
	{
		if(INSTANCE == null)
		{
			INSTANCE = new UserManager();
		}
		return INSTANCE;
	}

	/**
	 * set the iconbadge of the app with the current count of all badges
	 */
	public void setIconBadge()
	{
		int value = getBadgeCount();

		if(value > 0)
		{
			BadgeUtils.setBadge(SlitteApp.getAppContext(), value);
		}
		else
		{
			BadgeUtils.clearBadge(SlitteApp.getAppContext());
		}
	}

	/**
	 * Alle Badge counts der App abrufen. wenn username in der Leiste sichtbar ist dieser zählt nur der..
	 *
	 * @return die Summe aller Badges
	 */
	public int getBadgeCount()
	{
		int retval = 0;

		// The tab with id -10 decides the mode: if its type carries the REPLACEWITHUSERNAME bit,
		// only that tab and tab 58585 are counted, otherwise all tabs are summed.
		Tab tapp = TabManager.getINSTANCE().getTapp(-10);
		if(tapp != null && (tapp.getType() & Tapp.TAPP_TYPE.REPLACEWITHUSERNAME.getValue()) > 0)
		{
			if(tapp.getSuffix() != null)
			{
				if(tapp.getSuffix().getIcon() != null && tapp.getSuffix().getIcon().getValue() != null)
				{
					// An icon suffix counts as exactly one badge, and it takes precedence over any
					// text suffix.
					retval++;
				}
				else if(tapp.getSuffix().getText() != null && tapp.getSuffix().getText().getValue() != null)
				{
					String value = tapp.getSuffix().getText().getValue();
					int tempValue = 0;

					if(value != null)
					{
						try
						{
							// Non-numeric text such as "new" counts as 0 instead of failing; for
							// example suffix texts "3" and "2" add up to 5.
							tempValue = Integer.parseInt(value);
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}

					retval += tempValue;
				}
			}

			Tab chat = TabManager.getINSTANCE().getTapp(58585);
			if(chat != null && chat.getSuffix() != null)
			{
				if(chat.getSuffix().getIcon() != null && chat.getSuffix().getIcon().getValue() != null)
				{
					retval++;
				}
				else if(chat.getSuffix().getText() != null && chat.getSuffix().getText().getValue() != null)
				{
					String value = chat.getSuffix().getText().getValue();
					int tempValue = 0;

					if(value != null)
					{
						try
						{
							tempValue = Integer.parseInt(value);
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}

					retval += tempValue;
				}
			}
		}
		else
		{
			// Sums badges over every tab in the flat list; tabs without a suffix add nothing.
			ArrayList<Tab> tapps = TabManager.getINSTANCE().getTappsFlat();
			for(Tab tab : tapps)
			{
				if(tab != null && tab.getSuffix() != null)
				{
					if(tab.getSuffix().getIcon() != null && tab.getSuffix().getIcon().getValue() != null)
					{
						retval++;
					}
					else if(tab.getSuffix().getText() != null && tab.getSuffix().getText().getValue() != null)
					{
						String value = tab.getSuffix().getText().getValue();
						int tempValue = 0;

						if(value != null)
						{
							try
							{
								tempValue = Integer.parseInt(value);
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
							}
						}

						retval += tempValue;
					}
				}
			}
		}

		return retval;
	}
}
