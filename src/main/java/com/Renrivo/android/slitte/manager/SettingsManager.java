package com.Renrivo.android.slitte.manager;

import android.content.Intent;

import com.Renrivo.android.chayns.api.models.DeviceSettings;
import com.Renrivo.android.chayns.api.models.Imprint;
import com.Renrivo.android.chayns.api.models.LocationSettings;
import com.Renrivo.android.chayns.api.models.Logging;
import com.Renrivo.android.chayns.api.models.PushCategory;
import com.Renrivo.android.chayns.api.models.PushCategoryButton;
import com.Renrivo.android.chayns.api.models.PushSetting;
import com.Renrivo.android.chayns.api.models.PushType;
import com.Renrivo.android.chayns.api.models.VersionInfo;
import com.Renrivo.android.chayns.api.models.response.DeviceSettingsResponse;
import com.Renrivo.android.chayns.api.models.response.LocationSettingsResponse;
import com.Renrivo.android.chayns.calls.data.push.JsonPushCategory;
import com.Renrivo.android.chayns.calls.data.push.JsonPushCategoryButton;
import com.Renrivo.android.chayns.calls.data.push.JsonPushCategoryIcon;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Managerklasse für alle Einstellungen.
 * <p/>
 * Diese Klasse kümmert sich um das speichern von Einstellungen (Lokal, auf dem Server und Offline) und das laden dieser daten.
 */
public class SettingsManager
{
	/**
	 * Die Locationspezifischen Einstellungen
	 */
	private LocationSettings locationSettings;
	/**
	 * Die Devicespezifischen Einstellungen
	 */
	private DeviceSettings deviceSettings;
	/**
	 * Die Einstellungen für normale Push Nachrichten
	 */
	private List<PushSetting> pushSettings;

	/**
	 * Ob die Push Einstellungen auf dem Server gepeichert sind
	 */
	private boolean pushSaved;
	/**
	 * Ob die ChaynsID Einstellungen sichtbar sind in den Einstellungen
	 */
	private boolean chaynsIDVisible;

	/**
	 * Instanz dieser Singleton Klasse
	 */
	private static SettingsManager INSTANCE;

	private Gson gson = new Gson();

	/**
	 * privater Konstruktor für Singleton Klasse
	 */
	private SettingsManager()
	{
		// String mit gespeicherten Einstellungen einlesen
		String settings = Preferences.getPreference(SlitteApp.getAppContext(false), "PREF_SETTINGS_LOCATION", null);

		// prüfen ob daten gespeichert sind
		if(settings != null)
		{
			// Serailisieren in Einstellungsobjekt
			LocationSettingsResponse result = gson.fromJson(settings, LocationSettingsResponse.class);
			// A payload that parses but is not marked successful is ignored, leaving
			// locationSettings null so every getter falls back to its default.
			if(result != null && result.isSuccess())
			{
				this.locationSettings = result.getData();
			}
		}
		else
		{
			// With nothing stored yet, the settings bundled as a string resource are parsed and
			// persisted, so the first start already has location settings and later starts read
			// them from preferences.
			saveLocationSetttingsResponse(getLocalSettings());
		}

		// String mit gespeicherten Einstellungen einlesen
		settings = Preferences.getPreference(SlitteApp.getAppContext(false), "PREF_SETTINGS_DEVICE", null);

		// prüfen ob daten gespeichert sind
		if(settings != null)
		{
			// Serailisieren in Einstellungsobjekt
			DeviceSettingsResponse result = gson.fromJson(settings, DeviceSettingsResponse.class);
			// Same rule as for location settings: a stored response that is not successful leaves
			// deviceSettings null, and getLogging then returns a fresh Logging.
			if(result != null && result.isSuccess())
			{
				this.deviceSettings = result.getData();
			}
		}

		// This value is read and then overwritten by the next statement without being used.
		settings = Preferences.getPreference(SlitteApp.getAppContext(false), "PREF_SETTINGS_MYCHAYNS_PUSH", null);

		// String mit gespeicherten Einstellungen einlesen
		settings = Preferences.getPreference(SlitteApp.getAppContext(false), "PREF_SETTINGS_PUSH", null);

		// prüfen ob daten gespeichert sind
		if(settings != null)
		{
			// Serailisieren in Einstellungsobjekt
			this.pushSettings = gson.fromJson(settings, new TypeToken<ArrayList<PushSetting>>(){}.getType());
		}
		else
		{
			// An empty list rather than null lets getPushSetting and savePushSetting iterate
			// without a null check when nothing was stored.
			this.pushSettings = new ArrayList<>();
		}

		// Defaults to false, so a fresh install counts as not yet synced with the server.
		this.pushSaved = Preferences.getPreference(SlitteApp.getAppContext(false), "PREF_SETTINGS_PUSH_SAVED", false);
	}

	private LocationSettingsResponse getLocalSettings()
	{
		LocationSettingsResponse retval = null;

		try
		{
			// Any parse failure is swallowed and null is returned, which
			// saveLocationSetttingsResponse then ignores.
			retval = new Gson().fromJson(SlitteApp.getAppContext(false).getString(R.string.locationsettingsv5), LocationSettingsResponse.class);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return retval;
	}

	/**
	 * getInstanz von SettingsManager
	 *
	 * @return instanz von SettingsManager
	 */
	public static SettingsManager getINSTANCE()
	{
		// Lazy creation without synchronization; two threads calling this at once could each build
		// an instance, so the first call is expected to happen on one thread.
		if(INSTANCE == null)
		{
			INSTANCE = new SettingsManager();
		}
		return INSTANCE;
	}

	/**
	 * methode zum setzen der location Settings und zum speichern
	 *
	 * @param result die Einstellungen aus der API als LocationSettingsResponse
	 */
	public void saveLocationSetttingsResponse(LocationSettingsResponse result)
	{
		// Unsuccessful or null responses leave both the cached settings and the stored copy
		// unchanged, so a failed API call never erases the last good settings.
		if(result != null && result.isSuccess())
		{
			this.locationSettings = result.getData();

			// Serialisieren und speichern
			Preferences.setPreference(SlitteApp.getAppContext(false), "PREF_SETTINGS_LOCATION", gson.toJson(result));
		}
	}

	/**
	 * methode zum setzen der Geräteeinstellungen und zum speichern
	 *
	 * @param result die Einstellungen aus der API als DeviceSettingsResponse
	 */
	public void saveDeviceSettingsResponse(DeviceSettingsResponse result)
	{
		if(result != null && result.isSuccess())
		{
			this.deviceSettings = result.getData();

			// Serialisieren und speichern
			Preferences.setPreference(SlitteApp.getAppContext(false), "PREF_SETTINGS_DEVICE", gson.toJson(result));
		}
	}

	/**
	 * methode zum setzen der Push Einstellungen und zum speichern
	 *
	 * @param settings die gespeicherten Push Settings als backup
	 */
	public void saveUserPushSettings(List<PushSetting> settings)
	{
		// The list is stored by reference, so later changes through savePushSetting also modify
		// the caller's list; a null argument is serialized as is.
		this.pushSettings = settings;

		// Serialisieren und speichern
		Preferences.setPreference(SlitteApp.getAppContext(false), "PREF_SETTINGS_PUSH", gson.toJson(this.pushSettings));
	}

	/**
	 * Ob die App CHAYNSConnect verwendet
	 *
	 * @return 1 für CHAYNSConnect 0 für MyChayns
	 */
	public int getFacebookConnect()
	{
		int retval = 0;

		if(this.locationSettings != null)
		{
			// Mapped to an int: 1 when the location uses Facebook connect, otherwise 0, also 0
			// when no settings are loaded.
			retval = this.locationSettings.isFacebookConnect() ? 1 : 0;
		}

		return retval;
	}

	/**
	 * die Stream Url des Location streams
	 *
	 * @return die Stream Url
	 */
	public String getStreamURL()
	{
		if(this.locationSettings != null)
		{
			return this.locationSettings.getRadioStream();
		}
		else
		{
			return null;
		}
	}

	/**
	 * die PersonID der Location
	 *
	 * @return die PersonID als String
	 */
	public String getLocationPersonID()
	{
		if(this.locationSettings != null)
		{
			return this.locationSettings.getLocationPersonId();
		}
		else
		{
			return null;
		}
	}

	/**
	 * der Name des Locations
	 *
	 * @return der name als string
	 */
	public String getLocationName()
	{
		if(this.locationSettings != null)
		{
			return this.locationSettings.getLocationName();
		}
		else
		{
			return null;
		}
	}

	/**
	 * ob der login Button angezeigt wird, oder nicht
	 *
	 * @return ein boolean für angezeigt oder nicht
	 */
	public boolean showLoginButton()
	{
		if(this.locationSettings != null)
		{
			return this.locationSettings.isShowLoginButton();
		}
		else
		{
			return false;
		}
	}

	/**
	 * der Check In Notice string
	 *
	 * @return der string als string
	 */
	public String getCheckInNotice()
	{
		if(this.locationSettings != null)
		{
			return this.locationSettings.getCheckInNotice();
		}
		else
		{
			return null;
		}
	}

	/**
	 * gibt die ClientID der Facebook App zurück
	 *
	 * @return Die Client ID als String
	 */
	public String getFacebookID()
	{
		if(this.locationSettings != null)
		{
			return this.locationSettings.getFacebookId();
		}
		else
		{
			return null;
		}
	}

	/**
	 * gibt zurück wie groß das Checkin radius ist für Facebook
	 *
	 * @return Den radius für Facebook Checkin als int
	 */
	public int getMaxCheckInDistance()
	{
		if(this.locationSettings != null)
		{
			return this.locationSettings.getMaxCheckInDistance();
		}
		else
		{
			// -1 marks "no settings loaded", distinct from any real distance.
			return -1;
		}
	}

	/**
	 * GPS Koordinaten des Locations
	 *
	 * @return GPS Koordinaten als double
	 */
	public double getLatitude()
	{
		if(this.locationSettings != null && this.locationSettings.getPosition() != null)
		{
			return this.locationSettings.getPosition().getLatitude();
		}
		else
		{
			// 0 is returned both when no position exists and for a real latitude of 0, so callers
			// cannot tell the two apart.
			return 0;
		}
	}

	/**
	 * GPS Koordinaten des Locations
	 *
	 * @return GPS Koordinaten als double
	 */
	public double getLongitude()
	{
		if(this.locationSettings != null && this.locationSettings.getPosition() != null)
		{
			return this.locationSettings.getPosition().getLongitude();
		}
		else
		{
			return 0;
		}
	}

	/**
	 * gibt zurück ob diese App über eine Pro Licence verfügt
	 *
	 * @return boolean für pro oder nicht pro
	 */
	public boolean isChaynsProLicence()
	{
		if(this.locationSettings != null)
		{
			return this.locationSettings.isChaynsProLicence();
		}
		else
		{
			return false;
		}
	}

	/**
	 * gibt an ob der location Owner das nutzen von google Analytics zugestimmt hat
	 *
	 * @return boolean für erlaubt oder nicht
	 */
	public boolean isAllowGoogleAnalytics()
	{
		if(this.locationSettings != null)
		{
			return this.locationSettings.isAllowGoogleAnalytics();
		}
		else
		{
			return false;
		}
	}

	/**
	 * getlayoutMode für dieses Location
	 *
	 * @return int für den Layoutmode
	 */
	public int getLayoutMode()
	{
		if(this.locationSettings != null && this.locationSettings.getDesign() != null)
		{
			return this.locationSettings.getDesign().getLayoutMode();
		}
		else
		{
			return 0;
		}
	}

	/**
	 * gibt zurück ob der Cacher für diese App verwendet wird
	 *
	 * @return boolean für cache an oder aus
	 */
	public boolean isResourceCaching()
	{
		if(this.locationSettings != null)
		{
			return this.locationSettings.isResourceCaching();
		}
		else
		{
			// Unlike the other flags, caching defaults to on when no location settings are loaded.
			return true;
		}
	}

	/**
	 * gibt das Version Info Objekt zurück
	 *
	 * @return das Version Info Object enthält Informationen über neue Updates
	 */
	public VersionInfo getVersionInfo()
	{
		if(this.locationSettings != null)
		{
			return this.locationSettings.getVersionInfo();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Hole die Domain aus den Location Einstellungen
	 *
	 * @return die Domain als String
	 */
	public String getDomain()
	{
		if(this.locationSettings != null)
		{
			return this.locationSettings.getDomain();
		}
		else
		{
			return null;
		}
	}

	/**
	 * getThemecolor für das Location
	 * MIT VORGESTELLTEM #!!
	 *
	 * @return themecolor als String
	 */
	public String getThemeColor()
	{
		if(this.locationSettings != null && this.locationSettings.getDesign() != null && this.locationSettings.getDesign().getColor() != null)
		{
			// The stored colour has no leading hash; for example a stored "ff0000" is returned as
			// "#ff0000".
			return "#"+ this.locationSettings.getDesign().getColor();
		}
		else
		{
			return null;
		}
	}

	/**
	 * getThemeMode für das Location
	 *
	 * @return themeMode als ColorManager.MODE
	 */
	public ColorManager.MODE getThemeMode()
	{
		ColorManager.MODE retval = ColorManager.MODE.LIGHT;
		if(this.locationSettings != null && this.locationSettings.getDesign() != null)
		{
			// Colour modes outside 0 to 2 keep the LIGHT default.
			switch(this.locationSettings.getDesign().getColorMode())
			{
				case 0:
					retval = ColorManager.MODE.LIGHT;
					break;
				case 1:
					retval = ColorManager.MODE.DARK;
					break;
				case 2:
					retval = ColorManager.MODE.PURE;
					break;
			}
		}

		return retval;
	}

	/**
	 * getImprint der App
	 *
	 * @return Imprint model
	 */
	public Imprint getImprint()
	{
		if(this.locationSettings != null && this.locationSettings.getImprint() != null)
		{
			return this.locationSettings.getImprint();
		}
		else
		{
			return null;
		}
	}

	/**
	 * gibt das logging Object für die App zurück
	 *
	 * @return logging object
	 */
	public Logging getLogging()
	{
		if(this.deviceSettings != null && this.deviceSettings.getLogging() != null)
		{
			return this.deviceSettings.getLogging();
		}
		else
		{
			// Never returns null; a fresh Logging object is created on each call when none is
			// configured.
			return new Logging();
		}
	}

	/**
	 * gibt alle Push Einstellungen des benutzers zurück
	 *
	 * @return push Einstellungen als Liste
	 */
	public List<PushSetting> getPushSettings()
	{
		// When no user settings exist, one default entry is created per available push type, and
		// these are added to the cached list but not persisted until a save method runs.
		if((this.pushSettings == null || this.pushSettings.size() == 0) && getPushTypes() != null)
		{
			if(this.pushSettings == null)
			{
				this.pushSettings = new ArrayList<>();
			}

			for(int i = 0; i < getPushTypes().size(); i++)
			{
				PushSetting newPushsettings = new PushSetting();
				newPushsettings.setId(getPushTypes().get(i).getId());
				this.pushSettings.add(newPushsettings);
			}
		}

		return this.pushSettings;
	}

	/**
	 * gibt die Push Einstellungen für einen PushType zurück
	 *
	 * @param id die ID des Push Types
	 * @return das gespeicherte push Setting oder ein neues mit der ID
	 */
	public PushSetting getPushSetting(int id)
	{
		PushSetting newPushsettings;
		// Assumes pushSettings is not null; the constructor and savers keep it non-null unless
		// null was stored or passed in.
		for(int i = 0; i < this.pushSettings.size(); i++)
		{
			if(id == this.pushSettings.get(i).getId())
			{
				newPushsettings = this.pushSettings.get(i);
				return newPushsettings;
			}
		}

		// The new setting for an unknown id is not added to the list; callers must pass it to
		// savePushSetting to keep it.
		newPushsettings = new PushSetting();
		newPushsettings.setId(id);

		return newPushsettings;
	}

	/**
	 * sende die Push Einstellungen
	 */
	public void sendPushSettings() {
		// The flag is cleared and persisted before the service starts, so if sending never
		// completes the unsaved state survives a restart; the service is expected to call
		// setPushSaved(true) on success.
		pushSaved = false;
		Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SETTINGS_PUSH_SAVED", pushSaved);

		Intent saveIntent = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);
		// Extra value 1 selects the push-settings save action in SlitteDataService.
		saveIntent.putExtra("SLITTE_SETTING", 1);
		SlitteApp.getAppContext().startService(saveIntent);
	}

	/**
	 * speichere ein einzelnes push Setting lokal
	 *
	 * @param newPushsettings die einzelnen push Settings
	 */
	public void savePushSetting(PushSetting newPushsettings)
	{
		if(newPushsettings != null)
		{
			boolean found = false;
			// Ids are treated as unique: the first matching entry is replaced, otherwise the
			// setting is appended.
			for(int i = 0; i < this.pushSettings.size(); i++)
			{
				if(newPushsettings.getId() == this.pushSettings.get(i).getId())
				{
					found = true;
					this.pushSettings.set(i, newPushsettings);
					break;
				}
			}

			if(!found)
			{
				this.pushSettings.add(newPushsettings);
			}

			//save all pushsettings
			Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SETTINGS_PUSH", gson.toJson(this.pushSettings));
		}
	}

	/**
	 * setze ob die Push Einstellungen gespeichert sind
	 *
	 * @param saved ob die Push Einstellungen gespeichert sind
	 */
	public void setPushSaved(boolean saved)
	{
		this.pushSaved = saved;
		Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SETTINGS_PUSH_SAVED", this.pushSaved);
	}

	/**
	 * Ob die Push Einstellungen gespeichert sind
	 *
	 * @return ob die push einstellungen gespeichert sind
	 */
	public boolean isPushSaved()
	{
		return this.pushSaved;
	}

	/**
	 * gibt alle verfügbaren Push Types zurück
	 *
	 * @return die liste der push types
	 */
	public List<PushType> getPushTypes()
	{
		if(this.locationSettings != null)
		{
			return this.locationSettings.getPushTypes();
		}
		else
		{
			return null;
		}
	}

	/**
	 * gibt die verfügbaren Push Kategorien zurück
	 *
	 * @return liste der push Kategorien
	 */
	public List<PushCategory> getPushCategories()
	{
		if(this.locationSettings != null)
		{
			return this.locationSettings.getPushCategories();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Ermittle eine spezielle Push Kategorie anhand des keys
	 *
	 * @param key Der Key der Kategorie
	 * @return die Kategorie oder null wenn sie nicht existiert
	 */
	public PushCategory getPushCategory(String key)
	{
		PushCategory retval = null;

		if(getPushCategories() != null)
		{
			for(PushCategory pushCategory : getPushCategories())
			{
				// Keys are compared ignoring case, and the first match wins; a category with a
				// null key would throw here.
				if(pushCategory.getKey().equalsIgnoreCase(key))
				{
					retval = pushCategory;
					break;
				}
			}
		}

		return retval;
	}

	/**
	 * Ermittle eine spezielle Push Kategorie anhand des keys und generiere ein json Model
	 *
	 * @param key Der Key der Kategorie
	 * @return die Kategorie oder null wenn sie nicht existiert
	 */
	public JsonPushCategory getJsonPushCategory(String key)
	{
		PushCategory category = null;
		JsonPushCategory retval = null;

		if(getPushCategories() != null)
		{
			for(PushCategory pushCategory : getPushCategories())
			{
				if(pushCategory.getKey().equalsIgnoreCase(key))
				{
					category = pushCategory;
					break;
				}
			}
		}

		if(category != null)
		{
			List<JsonPushCategoryButton> buttons = new ArrayList<>();

			// Assumes the category has a button list; each button is copied into the JSON model
			// with its icon only when present.
			for(PushCategoryButton button : category.getButtons())
			{
				JsonPushCategoryIcon icon = null;
				if(button.getIcon() != null)
				{
					icon = new JsonPushCategoryIcon(button.getIcon().getValue(), button.getIcon().getColor());
				}
				buttons.add(new JsonPushCategoryButton(button.getId(), button.getTitle(), button.isActiveMode(), icon));
			}

			retval = new JsonPushCategory(category.getKey(), category.getTextInput(), buttons);
		}

		return retval;
	}

	/**
	 * gibt den Beacon Timestamp aus dem Location Objekt zurück
	 *
	 * @return den Beacon Timestamp.
	 */
	public long getBeaconTimestamp()
	{
		if(this.locationSettings != null)
		{
			return this.locationSettings.getBeaconTimestamp();
		}
		else
		{
			return 0;
		}
	}

	/**
	 * gibt die LoginDialog Url aus dem Location Obkect zurück
	 *
	 * @return url
	 */
	public String getLoginDialogUrl()
	{
		if(this.locationSettings != null)
		{
			return this.locationSettings.getLoginDialogUrl();
		}
		else
		{
			return null;
		}
	}

	/**
	 * gibt die google Analytics IDs als Liste zurück
	 *
	 * @return GA Ids
	 */
	public List<String> getGaIds()
	{
		if(this.locationSettings != null)
		{
			return this.locationSettings.getGaIds();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Ob die neue ChaynsID verwendet wird
	 *
	 * @return immer false
	 */
	public boolean isChaynsIDEnabled()
	{
		// Hard-wired to false regardless of location settings.
		return false;
	}

	/**
	 * Ob Ads auf der Location erlaubt sind
	 *
	 * @return boolean für ads aktiviert oder nicht
	 */
	public boolean isEnabledAds()
	{
		if(this.locationSettings != null)
		{
			return this.locationSettings.isEnableAds();
		}
		else
		{
			return false;
		}
	}

	/**
	 * Der Font der die Library verwendet
	 *
	 * @return Id des Fonts
	 */
	public int getFont()
	{
		int retval = 1;

		// A font chosen inside the app takes precedence over the location design; with neither
		// present the id 1 is used.
		if(Preferences.exists(SlitteApp.getAppContext(), "PREF_INTERNAL_FONT_SELECTION"))
		{
			retval = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_INTERNAL_FONT_SELECTION", 1);
		}
		else
		{
			if(locationSettings != null && locationSettings.getDesign() != null &&
					locationSettings.getDesign().getFont() != null)
			{
				retval = locationSettings.getDesign().getFont().getId();
			}
		}

		return retval;
	}

	/**
	 * Gibt die zUg. Sprache zurück
	 *
	 * @return Sprache als string
	 */
	public String getLocationLanguage() {
		return locationSettings != null ? locationSettings.getLanguage() : null;
	}

	public boolean isForceLogin()
	{
		// False when no location settings are loaded.
		return locationSettings != null && locationSettings.isForceLogin();
	}
}
