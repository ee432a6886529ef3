package com.Renrivo.android.slitte.json.push;

import com.Renrivo.android.chayns.calls.data.push.JsonPushAModel;

import java.util.List;

/**
 * A push as it arrives (read by Gson from the push's fields): its id, the part that tells how it is
 * shown (aps: alert and category) and the site's part (tp1: location, tapp, URL and the buttons'
 * actions).
 */
public class JsonPushKeyModel
{
	private int		pushId;
	private Aps		aps;
	private Tp1		tp1;

	public int getPushId()
	{
		return pushId;
	}

	public Aps getAps()
	{
		return aps;
	}

	public Tp1 getTp1()
	{
		return tp1;
	}

	public static class Aps
	{
		private Alert	alert;
		private String	category;

		public Alert getAlert()
		{
			return alert;
		}

		public String getCategory()
		{
			return category;
		}
	}

	public static class Alert
	{
		private String	title;
		private String	body;

		public String getTitle()
		{
			return title;
		}

		public String getBody()
		{
			return body;
		}
	}

	public static class Tp1
	{
		private String					locationId;
		private String					tappId;
		private String					url;
		private List<JsonPushAModel>	actions;

		public String getLocationId()
		{
			return locationId;
		}

		public String getTappId()
		{
			return tappId;
		}

		public String getUrl()
		{
			return url;
		}

		public List<JsonPushAModel> getActions()
		{
			return actions;
		}
	}
}
