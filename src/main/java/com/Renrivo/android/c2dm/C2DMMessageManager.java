package com.Renrivo.android.c2dm;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;

import com.Renrivo.android.chayns.api.models.PushCategory;
import com.Renrivo.android.chayns.api.models.PushCategoryButton;
import com.Renrivo.android.chayns.calls.data.push.JsonPushEventModel;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.events.OnPushArrivedEvent;
import com.Renrivo.android.slitte.json.push.JsonPushKeyModel;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.service.PushProcessorService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the pushes that arrive as notifications, grouped under one summary (id 6515) while more
 * than one is shown; the counter is the number of shown pushes, whose texts are kept in the
 * preferences for the summary. Also holds the tapped pushes of each tapp until its page reads them.
 */
public class C2DMMessageManager
{
	public static final int		SUMMARY_ID		= 6515;
	private static final String	PREF_MESSAGES	= "PREFERENCES_NOTIFICATION_MESSAGES";
	private static final String	CHANNEL_ID		= "push";
	private static final String	GROUP			= "push";

	private static C2DMMessageManager INSTANCE;

	private final HashMap<String, ArrayList<JsonPushEventModel>> m_groupedMessages = new HashMap<>();

	public static synchronized C2DMMessageManager getInstance()
	{
		if (INSTANCE == null)
		{
			INSTANCE = new C2DMMessageManager();
		}
		return INSTANCE;
	}

	public synchronized void addGroupedPushMessage(JsonPushEventModel _pushEventModel, String _tappId)
	{
		ArrayList<JsonPushEventModel> messages = m_groupedMessages.get(_tappId);
		if (messages == null)
		{
			messages = new ArrayList<>();
			m_groupedMessages.put(_tappId, messages);
		}
		messages.add(_pushEventModel);
	}

	/**
	 * The pushes held for the tapp, or null when there are none; they are held no longer.
	 */
	public synchronized ArrayList<JsonPushEventModel> getAndRemoveGroupedNotifications(String _tappId)
	{
		return m_groupedMessages.remove(_tappId);
	}

	public int getNotificationCounter()
	{
		return getMessages().length();
	}

	public void clearNotificationCounter()
	{
		Preferences.removePreference(SlitteApp.getAppContext(), PREF_MESSAGES);
	}

	/**
	 * One shown push less (the oldest).
	 */
	public void removeNotificationCounter()
	{
		JSONArray messages = getMessages();
		if (messages.length() > 0)
		{
			messages.remove(0);
			Preferences.setPreference(SlitteApp.getAppContext(), PREF_MESSAGES, messages.toString());
		}
	}

	private JSONArray getMessages()
	{
		try
		{
			return new JSONArray(Preferences.getPreference(SlitteApp.getAppContext(), PREF_MESSAGES, "[]"));
		}
		catch (JSONException e)
		{
			return new JSONArray();
		}
	}

	/**
	 * A push has arrived (the receiver's extras): open tapp pages get it as their event, and it is
	 * shown unless it comes from a site the user has switched off.
	 */
	public void onMessage(Context _context, Bundle _extras)
	{
		JSONObject payload = new JSONObject();
		for (String key : _extras.keySet())
		{
			Object value = _extras.get(key);
			try
			{
				String text = String.valueOf(value).trim();
				payload.put(key, text.startsWith("{") ? new JSONObject(text) : text.startsWith("[") ? new JSONArray(text) : value);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		String json = payload.toString();
		JsonPushKeyModel push = new Gson().fromJson(json, JsonPushKeyModel.class);

		if (push.getTp1() != null && push.getTp1().getLocationId() != null)
		{
			MyChaynsPushData site = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(Integer.parseInt(push.getTp1().getLocationId()));
			if (site != null && !site.getEnabled())
			{
				return;
			}
		}

		String category = push.getAps() != null ? push.getAps().getCategory() : null;
		JsonPushEventModel pushEvent = new JsonPushEventModel();
		pushEvent.setPush(push);
		pushEvent.setActionId(-1);
		if (category != null)
		{
			pushEvent.setCategory(SettingsManager.getINSTANCE().getJsonPushCategory(category));
		}
		EventBus.getInstance().post(new OnPushArrivedEvent(new Gson().toJson(pushEvent)));

		showNotification(_context, push, json, _extras, category != null ? SettingsManager.getINSTANCE().getPushCategory(category) : null);
	}

	private void showNotification(Context _context, JsonPushKeyModel _push, String _json, Bundle _extras, PushCategory _category)
	{
		JsonPushKeyModel.Alert alert = _push.getAps() != null ? _push.getAps().getAlert() : null;
		String appName = _context.getApplicationInfo().loadLabel(_context.getPackageManager()).toString();
		String title = alert != null && alert.getTitle() != null ? alert.getTitle() : appName;
		String text = alert != null ? alert.getBody() : null;
		int icon = SlitteApp.getAppContext().getResources().getInteger(R.integer.icontransparence) == 1 ? R.drawable.push : R.drawable.push_chayns;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			android.app.NotificationManager manager = (android.app.NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, android.app.NotificationManager.IMPORTANCE_HIGH));
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(_context, CHANNEL_ID)
				.setSmallIcon(icon)
				.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(true)
				.setGroup(GROUP)
				.setContentIntent(pushIntent(_context, _push, _json, _extras, -1, -1));

		// each button of the push's category: a button in active mode opens the app (3), the
		// others only call their URL (2); with text input the button asks for the reply first
		if (_category != null && _category.getButtons() != null)
		{
			for (PushCategoryButton button : _category.getButtons())
			{
				NotificationCompat.Action.Builder action = new NotificationCompat.Action.Builder(0, button.getTitle(),
						pushIntent(_context, _push, _json, _extras, button.getId(), button.isActiveMode() ? 3 : 2));
				if (_category.getTextInput())
				{
					action.addRemoteInput(new RemoteInput.Builder("DIRECT_REPLY_KEY").setLabel(button.getTitle()).build());
				}
				builder.addAction(action.build());
			}
		}

		NotificationManagerCompat manager = NotificationManagerCompat.from(_context);
		manager.notify(_push.getPushId(), builder.build());

		JSONArray messages = getMessages();
		messages.put(text != null ? text : title);
		Preferences.setPreference(_context, PREF_MESSAGES, messages.toString());

		if (messages.length() > 1)
		{
			NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
			for (int i = 0; i < messages.length(); i++)
			{
				inbox.addLine(messages.optString(i));
			}
			manager.notify(SUMMARY_ID, new NotificationCompat.Builder(_context, CHANNEL_ID)
					.setSmallIcon(icon)
					.setContentTitle(appName)
					.setNumber(messages.length())
					.setStyle(inbox)
					.setGroup(GROUP)
					.setGroupSummary(true)
					.setAutoCancel(true)
					.setContentIntent(pushIntent(_context, _push, _json, _extras, -1, -1))
					.build());
		}
	}

	/**
	 * What tapping the push (actionType -1) or one of its buttons hands to PushProcessorService.
	 */
	private PendingIntent pushIntent(Context _context, JsonPushKeyModel _push, String _json, Bundle _extras, int _buttonId, int _actionType)
	{
		Intent intent = new Intent(_context, PushProcessorService.class);
		intent.putExtras(_extras);
		intent.putExtra("jsonPush", _json);
		if (_actionType > -1)
		{
			intent.putExtra("buttonId", _buttonId);
			intent.putExtra("actionType", _actionType);
		}
		return PendingIntent.getService(_context, _push.getPushId() * 100 + _buttonId + 1, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
	}
}
