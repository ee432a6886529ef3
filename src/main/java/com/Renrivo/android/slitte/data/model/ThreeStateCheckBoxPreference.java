/*
 * Describes one push preference row backed by a PushSetting, reading and writing its display,
 * sound, vibration and optional voice flags directly. getDrawable turns those flags into a
 * checked, unchecked or indeterminate box image tinted for the current colour mode. setEnabled
 * switches every flag on or off together. Key 0 marks a row judged only by its display flag.
 */
package com.Renrivo.android.slitte.data.model;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.Renrivo.android.chayns.api.models.PushSetting;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;

/**
 *         Beinhaltet die Eigenschaften für eine Preference
 */
public class ThreeStateCheckBoxPreference
{
	public enum States
	{
		UNCHECKED, CHECKED, TRISTATE
	}

	private String		m_title			= null;
	private String		m_summary		= null;
	/**
	 * Zero selects the display-only rule in getDrawable; any other value uses the combined rule.
	 */
	private int			key				= 0;
	private boolean		enabled			= true;
	private PushSetting settings;
	private String		m_sActiveSound	= "Sound";
	/**
	 * Labels are read from app resources when each instance is created, so the app context must
	 * already be set.
	 */
	private String		m_sActiveVibrate	= SlitteApp.getAppContext().getString(R.string.title_push_vibration);
	private String		m_sText2Speech		= SlitteApp.getAppContext().getString(R.string.title_push_language);
	/**
	 * Each instance loads its own three box drawables at construction.
	 */
	private Drawable	m_dUnChecked	= SlitteApp.getAppContext().getResources().getDrawable(R.drawable.baseline_check_box_outline_blank_black_48);
	private Drawable	m_dChecked		= SlitteApp.getAppContext().getResources().getDrawable(R.drawable.baseline_check_box_black_48);
	private Drawable	m_dTristate		= SlitteApp.getAppContext().getResources().getDrawable(R.drawable.baseline_indeterminate_check_box_black_48);

	public ThreeStateCheckBoxPreference(String _title, String _summary, int _key, PushSetting settings)
	{
		m_title = _title;
		m_summary = _summary;
		key = _key;
		this.settings = settings;
	}

	public String getTitle()
	{
		return m_title;
	}

	public String getSummary()
	{
		return m_summary;
	}

	public void setSummary(String _summary)
	{
		m_summary = _summary;
	}

	public int getKey()
	{
		return key;
	}

	public Drawable getDrawable()
	{
		Drawable retval = m_dUnChecked;
		// For key 0 only the display flag counts: on gives the checked box, off the empty one.
		if (key == 0)
		{
			if (getActivePush())
			{
				retval = m_dChecked;
			}
			else
			{
				retval = m_dUnChecked;
			}
		}
		else
		{
			// Checked needs sound, vibration and display on, with voice either on or absent
			// (null). For example, all three on with voice null gives checked, while voice false
			// drops through to the tristate checks below.
			if (getActiveSound() && getActiveVibrate() && getActivePush() && (getActiveSpeech() == null || getActiveSpeech()))
			{
				retval = m_dChecked;
			}
			else if (getActiveSound())
			{
				// Any single flag still on gives the indeterminate box, and with every flag off
				// the empty box set first remains. For example, sound off and vibration on gives
				// tristate.
				retval = m_dTristate;
			}
			else if (getActiveVibrate())
			{
				retval = m_dTristate;
			}
			else if (getActivePush())
			{
				retval = m_dTristate;
			}
			else if (getActiveSpeech() != null && getActiveSpeech() == true)
			{
				retval = m_dTristate;
			}
		}
		// The tint is the menu icon colour, or white in dark mode, applied with SRC_ATOP so only
		// the image's drawn pixels are coloured.
		int checkBoxTint = ColorManager.getINSTANCE().getMenuActiveIcon();

		if (ColorManager.getINSTANCE().getMode() == ColorManager.MODE.DARK)
		{
			checkBoxTint = Color.WHITE;
		}
		// The filter is set on the instance's own drawable field, so the returned image keeps this
		// tint until the next call.
		retval.setColorFilter(checkBoxTint, PorterDuff.Mode.SRC_ATOP);
		return retval;
	}

	public boolean getActivePush()
	{
		return settings.isDisplay();
	}

	public void setActivePush(boolean _value)
	{
		settings.setDisplay(_value);
	}

	public boolean getActiveSound()
	{
		return settings.isSound();
	}

	public void setActiveSound(boolean _value)
	{
		settings.setSound(_value);
	}

	public boolean getActiveVibrate()
	{
		return settings.isVibration();
	}

	public Boolean getActiveSpeech()
	{
		// Returns a Boolean that may be null, meaning the setting has no voice option; callers
		// check for null before unboxing.
		return settings.getVoice();
	}

	public void setActiveVibrate(boolean _value)
	{
		settings.setVibration(_value);
	}

	public void setActiveSpeech(boolean _value)
	{
		settings.setVoice(_value);
	}

	public String getActiveSoundString()
	{
		return m_sActiveSound;
	}

	public String getActiveVibrateString()
	{
		return m_sActiveVibrate;
	}

	public String getActiveSpeachString()
	{
		return m_sText2Speech;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean _value)
	{
		// Voice is written only when the setting already has a value, so a null voice option stays
		// null.
		if (_value)
		{
			setActivePush(true);
			setActiveSound(true);
			setActiveVibrate(true);
			if (getActiveSpeech() != null)
			{
				setActiveSpeech(true);
			}

		}
		else
		{
			setActivePush(false);
			setActiveSound(false);
			setActiveVibrate(false);
			if (getActiveSpeech() != null)
			{
				setActiveSpeech(false);
			}
		}
	}

	public PushSetting getSettings()
	{
		return settings;
	}
}
