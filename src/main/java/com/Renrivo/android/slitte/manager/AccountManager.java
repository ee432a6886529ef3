package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.account.api.models.Account;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.events.OnAccountDataLoaded;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The accounts the logged-in user can see at the account service (the cards of the site's
 * people), loaded after login and on request and cleared at logout; a card (RFID) or person id is
 * looked up among them. The service's address: the system property account.url, its given address
 * the default.
 */
public class AccountManager
{
	static final String BASE_URL = System.getProperty("account.url", "https://account.sample-api.example/v1/");

	private static AccountManager INSTANCE;

	private volatile List<Account> m_accounts = new ArrayList<>();

	public static AccountManager getInstance()
	{
		if (INSTANCE == null)
		{
			INSTANCE = new AccountManager();
		}
		return INSTANCE;
	}

	/**
	 * Loads the accounts in the background (none without a login or on an error) and then posts
	 * OnAccountDataLoaded.
	 */
	public void loadAccountData()
	{
		TaskExecutor.executeAsynchronous(new Runnable()
		{
			@Override
			public void run()
			{
				List<Account> accounts = new ArrayList<>();
				String webToken = LoginManager.getInstance().getWebToken();
				if (webToken != null)
				{
					try
					{
						HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + "accounts").openConnection();
						connection.setRequestProperty("Authorization", "Bearer " + webToken);
						if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
						{
							accounts.addAll(Arrays.asList(new Gson().fromJson(new InputStreamReader(connection.getInputStream(), "UTF-8"), Account[].class)));
						}
						connection.disconnect();
					}
					catch (Exception e)
					{
						Logger.e(e);
					}
				}
				m_accounts = accounts;
				EventBus.getInstance().post(new OnAccountDataLoaded());
			}
		});
	}

	public void clearAccounts()
	{
		m_accounts = new ArrayList<>();
	}

	/**
	 * The loaded account of the person, or null.
	 */
	public Account loadAccountForPersonId(String _personId)
	{
		for (Account account : m_accounts)
		{
			if (account.getPersonId() != null && account.getPersonId().equalsIgnoreCase(_personId))
			{
				return account;
			}
		}
		return null;
	}

	/**
	 * The loaded account whose card has this RFID, or null.
	 */
	public Account loadAccountForRFID(String _rfid)
	{
		for (Account account : m_accounts)
		{
			if (account.getRfid() != null && account.getRfid().equalsIgnoreCase(_rfid))
			{
				return account;
			}
		}
		return null;
	}
}
