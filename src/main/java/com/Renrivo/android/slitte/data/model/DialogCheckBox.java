package com.Renrivo.android.slitte.data.model;

/**
 * One checkbox row of a dialog: its title and whether it is checked.
 */
public class DialogCheckBox
{
	private String	m_title;
	private boolean	m_active;

	public DialogCheckBox(String _title, boolean _active)
	{
		m_title = _title;
		m_active = _active;
	}

	public String getTitle()
	{
		return m_title;
	}

	public boolean getActive()
	{
		return m_active;
	}

	public void setActive(boolean _active)
	{
		m_active = _active;
	}
}
