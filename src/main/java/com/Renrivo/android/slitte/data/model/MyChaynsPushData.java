/*
 * Extends MyChaynsPushContents while also holding a source instance; the copying constructor keeps
 * that source and copies its enabled flag and location into this object's inherited fields.
 */
package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.chayns.api.models.MyChaynsPushContents;

public class MyChaynsPushData extends MyChaynsPushContents
{
	private MyChaynsPushContents data;

	public MyChaynsPushData()
	{
	}

	public MyChaynsPushData(MyChaynsPushContents myChaynsPushContents)
	{
		data = myChaynsPushContents;
		// The source passed in must be non-null, as its getters are called directly.
		setEnabled(data.getEnabled());
		setLocation(data.getLocation());
	}

	public MyChaynsPushContents getData()
	{
		return data;
	}

	public void setData(MyChaynsPushContents data)
	{
		this.data = data;
	}

}
