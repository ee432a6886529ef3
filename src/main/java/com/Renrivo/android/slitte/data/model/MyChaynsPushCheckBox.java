/*
 * Wraps one MyChaynsPushData for a checkbox list, copying its title, enabled flag and site ID at
 * construction. setEnabled writes the new flag into both the local copy and the data. getDrawable
 * picks the checked or unchecked image from that flag.
 */
package com.Renrivo.android.slitte.data.model;

import android.graphics.drawable.Drawable;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;

public class MyChaynsPushCheckBox
{
	public enum States
	{
		UNCHECKED, CHECKED
	}

	private String		m_title			= null;
	private boolean		enabled			= true;
	/**
	 * Both images are loaded from app resources for each instance, so the app context must already
	 * be available.
	 */
	private Drawable	m_dUnChecked	= SlitteApp.getAppContext().getResources().getDrawable(R.drawable.checkbox_normal);
	private Drawable	m_dChecked		= SlitteApp.getAppContext().getResources().getDrawable(R.drawable.checkbox_checked);

	private Drawable			m_siteIcon		= null;
	MyChaynsPushData			myChaynsPushData;


	private String siteID;

	public MyChaynsPushCheckBox(MyChaynsPushData _myChaynsPushData)
	{
		myChaynsPushData = _myChaynsPushData;
		m_title = myChaynsPushData.getName();
		enabled = myChaynsPushData.getEnabled();
		m_siteIcon = null;
		siteID = myChaynsPushData.getSiteId();
	}



	public String getTitle()
	{
		return m_title;
	}

	public Drawable getDrawable()
	{
		Drawable retval = m_dUnChecked;

		if (enabled)
		{
			retval = m_dChecked;
		}

		return retval;
	}

	public String getSiteID()
	{
		return siteID;
	}

	public MyChaynsPushData getMyChaynsPushContents()
	{
		return myChaynsPushData;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean _value)
	{
		enabled = _value;
		// Keeps the wrapped data in step, so callers reading getMyChaynsPushContents see the same
		// flag.
		myChaynsPushData.setEnabled(_value);

	}

	public Drawable getSiteIcon()
	{
		return m_siteIcon;
	}


}
