package com.Renrivo.android.slitte.data.model;

import java.util.ArrayList;

/**
 * The sites the user gets pushes from, as MyChaynsPushManager stores them (Gson).
 */
public class MyChaynsPushDatas
{
	private ArrayList<MyChaynsPushData> datas = new ArrayList<>();

	public ArrayList<MyChaynsPushData> getDatas()
	{
		return datas;
	}

	public void setDatas(ArrayList<MyChaynsPushData> _datas)
	{
		datas = _datas;
	}
}
