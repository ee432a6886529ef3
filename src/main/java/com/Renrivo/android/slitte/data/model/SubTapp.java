package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.chayns.calls.data.Tapp;

import java.util.ArrayList;

/**
 * A tapp that a page created (CreateOrUpdateSubTapp). It belongs to the tapps it was created from
 * (its parents); with replaceParent it takes its parent's place in the drawer, and an independent
 * one (created outside the main screen) opens on its own.
 */
public class SubTapp extends Tab {

	private boolean replaceParent;
	private boolean independent;
	private ArrayList<Integer> parentTappIDs = new ArrayList<>();
	private boolean boldText;
	private String colorText;
	private String color;

	public SubTapp(Tapp _tapp) {
		super(_tapp.getTappID(), _tapp.getName(), _tapp.getUrl(), _tapp.getIcon());
		replaceParent = _tapp.isReplaceParent();
	}

	public boolean isReplaceParent() {
		return replaceParent;
	}

	public boolean isIndependent() {
		return independent;
	}

	public void setIndependent(boolean _independent) {
		independent = _independent;
	}

	public ArrayList<Integer> getParentTappID() {
		return parentTappIDs;
	}

	public void setParentTappID(int _parentTappID) {
		if (!parentTappIDs.contains(_parentTappID)) {
			parentTappIDs.add(_parentTappID);
		}
	}

	public boolean isMySubTapp(int _tappID) {
		return parentTappIDs.contains(_tappID);
	}

	public boolean isBoldText() {
		return boldText;
	}

	public String getColorText() {
		return colorText;
	}

	public String getColor() {
		return color;
	}
}
