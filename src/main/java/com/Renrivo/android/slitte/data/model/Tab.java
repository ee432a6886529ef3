package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.chayns.api.models.Suffix;
import com.Renrivo.android.chayns.api.models.Tapp;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * A tapp as the app shows it: the site API's Tapp (with its children made Tabs too) plus what the
 * app keeps about it (its badge suffix, a sub-tapp that stands in for it, whether its page is
 * loaded and selected). Sorted by sortId; sent in bundles and intents as a Parcelable.
 */
public class Tab implements Comparable<Tab>, Parcelable {

	private int tappID;
	private int type;
	private int sectionType;
	private int sortId;
	private String name;
	private String text;
	private String url;
	private String icon;
	private String headline;
	private String hintText;
	private String browser;
	private String suffixContentUrl;
	private boolean hideFromMenu;
	private boolean showOnlyAdminMode;
	private boolean requiresLogin;
	private boolean chaynsIdTapp;
	private boolean injectHeader;
	private boolean sendAuthenticationHeader;
	private boolean loadPostURL;
	private boolean hideTitleImage;
	private ArrayList<Integer> uacIDs;
	private LayoutOptions layoutOptions;
	private Tab fallbackTapp;
	private ArrayList<Tab> childs;

	// kept by the app
	private Suffix suffix;
	private SubTapp subTapp;
	private boolean urlLoaded;
	private boolean selected;

	public Tab() {
	}

	/** A tapp of which only its id, caption, page and icon are known (a sub-tapp, a page opened from a tapp). */
	public Tab(int _tappID, String _text, String _url, String _icon) {
		tappID = _tappID;
		text = _text;
		url = _url;
		icon = _icon;
	}

	public Tab(Tapp _tapp) {
		tappID = _tapp.getId();
		type = _tapp.getType();
		sectionType = _tapp.getSectionType();
		name = _tapp.getName();
		text = _tapp.getText();
		url = _tapp.getUrl();
		icon = _tapp.getIcon();
		headline = _tapp.getHeadline();
		hintText = _tapp.getHintText();
		browser = _tapp.getBrowser();
		suffixContentUrl = _tapp.getSuffixContentUrl();
		hideFromMenu = _tapp.isHideFromMenu();
		showOnlyAdminMode = _tapp.isShowOnlyAdminMode();
		requiresLogin = _tapp.requiresLogin();
		chaynsIdTapp = _tapp.isChaynsIdTapp();
		injectHeader = _tapp.isInjectHeader();
		sendAuthenticationHeader = _tapp.isSendAuthenticationHeader();
		loadPostURL = _tapp.isLoadPostURL();
		hideTitleImage = _tapp.isHideTitleImage();
		uacIDs = _tapp.getUacIds() != null ? new ArrayList<>(_tapp.getUacIds()) : null;
		layoutOptions = _tapp.getLayoutOptions();
		fallbackTapp = _tapp.getFallbackTapp() != null ? new Tab(_tapp.getFallbackTapp()) : null;
		List<Tapp> children = _tapp.getChildren();
		if (children != null) {
			childs = new ArrayList<>();
			for (Tapp child : children) {
				childs.add(new Tab(child));
			}
		}
	}

	/** A copy of _tab (the child list is a new list of the same children). */
	public Tab(Tab _tab) {
		tappID = _tab.tappID;
		type = _tab.type;
		sectionType = _tab.sectionType;
		sortId = _tab.sortId;
		name = _tab.name;
		text = _tab.text;
		url = _tab.url;
		icon = _tab.icon;
		headline = _tab.headline;
		hintText = _tab.hintText;
		browser = _tab.browser;
		suffixContentUrl = _tab.suffixContentUrl;
		hideFromMenu = _tab.hideFromMenu;
		showOnlyAdminMode = _tab.showOnlyAdminMode;
		requiresLogin = _tab.requiresLogin;
		chaynsIdTapp = _tab.chaynsIdTapp;
		injectHeader = _tab.injectHeader;
		sendAuthenticationHeader = _tab.sendAuthenticationHeader;
		loadPostURL = _tab.loadPostURL;
		hideTitleImage = _tab.hideTitleImage;
		uacIDs = _tab.uacIDs;
		layoutOptions = _tab.layoutOptions;
		fallbackTapp = _tab.fallbackTapp;
		childs = _tab.childs != null ? new ArrayList<>(_tab.childs) : null;
		suffix = _tab.suffix;
		subTapp = _tab.subTapp;
		urlLoaded = _tab.urlLoaded;
		selected = _tab.selected;
	}

	public int getTappID() {
		return tappID;
	}

	public void setTappID(int _tappID) {
		tappID = _tappID;
	}

	/** The Tapp.TAPP_TYPE value with its flag bits. */
	public int getType() {
		return type;
	}

	public void setType(int _type) {
		type = _type;
	}

	public int getSectionType() {
		return sectionType;
	}

	public void setSectionType(int _sectionType) {
		sectionType = _sectionType;
	}

	public int getSortId() {
		return sortId;
	}

	public String getName() {
		return name;
	}

	public void setName(String _name) {
		name = _name;
	}

	public String getText() {
		return text;
	}

	public void setText(String _text) {
		text = _text;
	}

	public String getUrl() {
		return url;
	}

	public boolean isURLHTTPS() {
		return url != null && url.toLowerCase().startsWith("https://");
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String _icon) {
		icon = _icon;
	}

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String _headline) {
		headline = _headline;
	}

	public String getHintText() {
		return hintText;
	}

	public void setHintText(String _hintText) {
		hintText = _hintText;
	}

	public String getBrowser() {
		return browser;
	}

	public String getSuffixContentUrl() {
		return suffixContentUrl;
	}

	public boolean isHideFromMenu() {
		return hideFromMenu;
	}

	public boolean isShowOnlyAdminMode() {
		return showOnlyAdminMode;
	}

	public boolean requiresLogin() {
		return requiresLogin;
	}

	public boolean isChaynsIdTapp() {
		return chaynsIdTapp;
	}

	public boolean isInjectHeader() {
		return injectHeader;
	}

	public void setInjectHeader(boolean _injectHeader) {
		injectHeader = _injectHeader;
	}

	public boolean isSendAuthenticationHeader() {
		return sendAuthenticationHeader;
	}

	public boolean isLoadPostURL() {
		return loadPostURL;
	}

	public boolean isHideTitleImage() {
		return hideTitleImage;
	}

	public void setHideTitleImage(boolean _hideTitleImage) {
		hideTitleImage = _hideTitleImage;
	}

	/** The site lets every tapp's resources be cached; the site setting decides. */
	public boolean isResourceCaching() {
		return true;
	}

	public ArrayList<Integer> getUACIDs() {
		return uacIDs;
	}

	/** Only the admin group (1) may see this tapp. */
	public boolean isOnlyInAdminUAC() {
		if (uacIDs == null || uacIDs.isEmpty()) {
			return false;
		}
		for (Integer id : uacIDs) {
			if (id == null || id != 1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when no child of this group is shown to a user with these groups (all hidden, or all
	 * limited to other groups).
	 */
	public boolean isTabGroupNotVisible(ArrayList<Integer> _uacIDs) {
		if (childs != null) {
			for (Tab child : childs) {
				if (child.hideFromMenu || child.chaynsIdTapp) {
					continue;
				}
				if (child.uacIDs == null || child.uacIDs.isEmpty()) {
					return false;
				}
				if (_uacIDs != null) {
					for (Integer id : _uacIDs) {
						if (child.uacIDs.contains(id)) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	public LayoutOptions getLayoutOptions() {
		if (layoutOptions == null) {
			layoutOptions = new Gson().fromJson("{\"viewMode\":\"NORMAL\"}", LayoutOptions.class);
		}
		return layoutOptions;
	}

	public Tab getFallbackTapp() {
		return fallbackTapp;
	}

	public ArrayList<Tab> getChilds() {
		return childs;
	}

	public void setChilds(ArrayList<Tab> _childs) {
		childs = _childs;
	}

	public Suffix getSuffix() {
		return suffix;
	}

	public void setSuffix(Suffix _suffix) {
		suffix = _suffix;
	}

	public SubTapp getSubTapp() {
		return subTapp;
	}

	public void setSubTapp(SubTapp _subTapp) {
		subTapp = _subTapp;
	}

	public boolean isSubTapp() {
		return this instanceof SubTapp;
	}

	public boolean isUrlLoaded() {
		return urlLoaded;
	}

	public void setUrlLoaded(boolean _urlLoaded) {
		urlLoaded = _urlLoaded;
	}

	/** A tapp with a page loads it as soon as it is shown. */
	public boolean loadOnFirstShow() {
		return url != null && url.length() > 0;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean _selected) {
		selected = _selected;
	}

	@Override
	public int compareTo(@NonNull Tab _other) {
		return Integer.compare(sortId, _other.sortId);
	}

	// ----- Parcelable: the class and its fields as JSON

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel _dest, int _flags) {
		_dest.writeString(getClass().getName());
		_dest.writeString(new Gson().toJson(this));
	}

	public static final Creator<Tab> CREATOR = new Creator<Tab>() {
		@Override
		public Tab createFromParcel(Parcel _source) {
			String className = _source.readString();
			String json = _source.readString();
			try {
				return (Tab) new Gson().fromJson(json, Class.forName(className));
			} catch (ClassNotFoundException e) {
				return new Gson().fromJson(json, Tab.class);
			}
		}

		@Override
		public Tab[] newArray(int _size) {
			return new Tab[_size];
		}
	};
}
