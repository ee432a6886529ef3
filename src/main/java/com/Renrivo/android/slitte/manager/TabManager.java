/*
 * Keeps the app's tapp list, turns it into the side menu and bottom bar, and records how often
 * each tapp is picked. The list comes from a JSON response saved in preferences, or from a bundled
 * JSON string when nothing usable was saved. getTabGroups filters tapps by login state and the
 * session's group ids, swaps in fallback tapps and sub-tapps, and folds loose tapps into dummy
 * groups. checkTappSuffix, findFirstTappInGroup, getBottomNavigationTabs and getTabParent each
 * rebuild the shared _alAllTabs from that result. tabsToListView flattens the groups into
 * NLevelItem rows with view factories, wires clicks that select leaves or expand and collapse
 * groups, and fills the uacIDs field that several later lookups read. Selection counts per tapp id
 * are stored as JSON and feed getFavoriteTapps.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.HeaderViewListAdapter;
import android.widget.IconTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.chayns.api.models.Suffix;
import com.Renrivo.android.chayns.api.models.Tapp;
import com.Renrivo.android.chayns.api.models.response.TappsResponse;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.sdk.login.tobit.models.UACGroup;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.nlevellist.NLevelItem;
import com.Renrivo.android.slitte.nlevellist.NLevelListItem;
import com.Renrivo.android.slitte.nlevellist.NLevelView;
import com.Renrivo.android.slitte.nlevellist.TabWrap;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.widgets.SwitchPlus;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Reached only through getINSTANCE; the private constructor reads preferences through SlitteApp's
 * app context, so that context must exist before the first call.
 */
public class TabManager {

	/**
	 * Set lazily by getINSTANCE and nulled by clearInstance; after a clear, the next call builds a
	 * new instance that reloads tapps and counts from preferences.
	 */
	private static TabManager INSTANCE;

	/**
	 * The menu colors are static but reloaded from ColorManager on every tabsToListView call; the
	 * row view factories read them each time a row is drawn.
	 */
	private static int nonSelectedBackgroundColor;
	private static int nonSelectedIconColor;
	private static int selectedBackgroundColor;
	private static int selectedIconColor;
	private static int nonSelectedTextColor;
	private static int onlyAdminTappTextColor;
	private static int nonSelectedExpandendChildBackgroundColor;
	private static int arrowColor;
	private static int selectedTextColor;

	private LayoutInflater inflater;

	private boolean isMenuOpended;
	public boolean withTitleImage;

	/**
	 * The caller's row list passed into tabsToListView; rows are appended to it, and getTapp(int),
	 * unselectAll and the click handler scan it.
	 */
	private List<NLevelItem> tabItems;
	private ListView tabListView;
	/**
	 * Last group list built by getTabGroups or handed to tabsToListView; checkTappSuffix,
	 * findFirstTappInGroup, getBottomNavigationTabs and getTabParent each replace it.
	 */
	private ArrayList<TabGroup> _alAllTabs;
	/**
	 * Session group ids rebuilt in tabsToListView; getTabGroups and getTapps use their own local
	 * lists instead. While this is null, isTappUAC accepts only tapps that list no UAC ids.
	 */
	private ArrayList<Integer> uacIDs;

	private ArrayList<Suffix> suffixes;

	/**
	 * Top-level tapps from the last applied response, with one entry per tapp id; fillData
	 * replaces the whole list.
	 */
	private ArrayList<Tab> tapps;
	private int timestamp;

	/**
	 * Set from outside; row views compare it to choose the selected background, and
	 * getParentPosition opens the group that holds it.
	 */
	private int currentTappId;
	private long currentTappSelected;
	/**
	 * Result slot that getFirstTapp writes during findFirstTappInGroup's breadth-first search.
	 */
	private Tab retFirstTap;

	/**
	 * Selection count per tapp id, stored as JSON under PREF_TAPP_SELECTION_COUNT and never null
	 * after construction.
	 */
	private SparseIntArray tappCount;

	private NLevelAdapter nListViewAdapter;
	/**
	 * Row most recently clicked in the menu; group and child views compare their parent against it
	 * to decide whether to run the expand animation.
	 */
	private NLevelItem selectedView;
	private Typeface typeFaceBold;
	private Typeface typeFaceNormal;
	private int tabMenuExpandDuration;

	/**
	 * Lets only the first collapse animation that finishes toggle the group; the click handler
	 * resets it before starting the collapses.
	 */
	private boolean listRefreshed;
	/**
	 * Stays 0 in this class; spacer rows take it as their level and add spacer height only while
	 * it is 0.
	 */
	private int currentLevel;

	/**
	 * fillData always leaves tapps non-null, so when the saved JSON holds no data the list is
	 * empty and the bundled list in the taborder5 string is used instead.
	 */
	private TabManager() {
		typeFaceNormal = FontManager.NORMAL;
		typeFaceBold = FontManager.BOLD;

		listRefreshed = false;
		currentLevel = 0;
		uacIDs = null;
		retFirstTap = null;

		endOfExpandAnim = false;

		String strTapps = Preferences.getPreference(SlitteApp.getAppContext(),
				"PREF_SAVED_TAPPS", null);

		if (strTapps != null) {
			TappsResponse retval = new Gson().fromJson(strTapps,
					TappsResponse.class);
			fillData(retval, true);
		}

		if (tapps == null || tapps.isEmpty()) {
			// Fallback to the bundled tapps
			fillData(getLocalTapps(), true);
		}

		String strTappSelectionCount = Preferences.getPreference(
				SlitteApp.getAppContext(), "PREF_TAPP_SELECTION_COUNT",
				null);

		if (strTappSelectionCount != null) {
			// If parsing yields null, the check below replaces it with an empty array.
			tappCount = new Gson().fromJson(strTappSelectionCount,
					SparseIntArray.class);
		}

		// Ensures tappCount is non-null, so selectTapp and getFavoriteTapps can use it without
		// checks.
		if (tappCount == null) {
			tappCount = new SparseIntArray();
		}

		// Starts as the construction time in milliseconds until a caller sets it.
		currentTappSelected = System.currentTimeMillis();
	}

	public void setMenuOpened(boolean opened) {
		isMenuOpended = opened;
	}

	public boolean getMenuOpened() {
		return isMenuOpended;
	}

	/**
	 * Stores the suffix list that checkSubTappSuffixes reads, asks the activity to reload its tabs
	 * once a menu adapter exists, then refreshes the icon badge. Suffixes are attached to tabs
	 * only the next time checkTappSuffix runs.
	 */
	public void setSuffixes(ArrayList<Suffix> _suffixes) {
		suffixes = _suffixes;
		refeshTabs();

		UserManager.getINSTANCE().setIconBadge();

		// The activity may not exist yet, so the bottom-bar badges are refreshed only when it
		// does.
		if (SlitteActivity.getInstance() != null) {
			SlitteActivity.getInstance().setBottomTabBadges();
		}
	}

	public static TabManager getINSTANCE() {
		if (INSTANCE == null) {
			INSTANCE = new TabManager();
		}
		return INSTANCE;
	}

	/**
	 * Only the static reference is cleared; callers that still hold this object keep its old
	 * state, and the next getINSTANCE builds a new one.
	 */
	public void clearInstance() {
		INSTANCE = null;
	}

	/**
	 * Rebuilds tapps from the response: each entry is wrapped in a Tab, tabs with tapp id 2 and
	 * their direct children get a default headline and hint text from string resources when
	 * missing, and a repeated tapp id keeps only its first entry. For example, ids [5, 2, 5] give
	 * tabs for 5 and 2. A null or empty response leaves tapps empty and the timestamp unchanged.
	 */
	private void fillData(TappsResponse tappsResponse, boolean saveTimestamp) {

		tapps = null;
		tapps = new ArrayList<>();

		if (tappsResponse != null && tappsResponse.getData() != null
				&& tappsResponse.getData().size() > 0) {
			for (int i = 0; i < tappsResponse.getData().size(); i++) {
				if (tapps == null) {
					tapps = new ArrayList<>();
				}

				Tab tab = new Tab(tappsResponse.getData().get(i));
				// Überschriften Fallback
				if (tab.getTappID() == 2) {
					if (tab.getHeadline() == null) {
						tab.setHeadline(SlitteApp
								.getAppContext()
								.getString(
										R.string.STR_DEFAULT_TITLE_ALBUMS,
										SlitteApp
												.getAppContext()
												.getString(
														R.string.location_name)));
					}
					if (tab.getHintText() == null) {
						tab.setHintText(SlitteApp
								.getAppContext()
								.getString(R.string.STR_DEFAULT_SUBTITLE_ALBUMS));
					}
				}

				// The same defaults are applied one level down only; grandchildren are not
				// visited.
				if (tab.getChilds() != null && tab.getChilds().size() > 0) {
					ArrayList<Tab> removedChilds = new ArrayList<>();

					for (int y = 0; y < tab.getChilds().size(); y++) {
						Tab child = tab.getChilds().get(y);
						if (child.getSuffixContentUrl() != null) {
						}

						// Überschriften Fallback
						if (child.getTappID() == 2) {
							if (child.getHeadline() == null) {
								child.setHeadline(SlitteApp
										.getAppContext()
										.getString(
												R.string.STR_DEFAULT_TITLE_ALBUMS,
												SlitteApp
														.getAppContext()
														.getString(
																R.string.location_name)));
							}
							if (child.getHintText() == null) {
								child.setHintText(SlitteApp
										.getAppContext()
										.getString(
												R.string.STR_DEFAULT_SUBTITLE_ALBUMS));
							}
						}
					}

					for (Tab remove : removedChilds) {
						tab.getChilds().remove(remove);
					}
				}

				// Linear search over the tabs kept so far, so a later duplicate id is dropped.
				boolean found = false;

				if (tapps.size() > 0) {
					for (Tab tempTab : tapps) {
						if (tempTab.getTappID() == tab.getTappID()) {
							found = true;
							break;
						}
					}
				}

				if (!found) {
					tapps.add(tab);
				}
			}

			// The timestamp is copied only when the response had data and the caller asked for it.
			if (saveTimestamp) {
				timestamp = tappsResponse.getTimestamp();
			}
		}
	}

	/**
	 * Applies the response, then saves its full JSON under PREF_SAVED_TAPPS for the constructor to
	 * read on the next start. A null response changes nothing, but a response with empty data
	 * still empties tapps and overwrites the saved copy.
	 */
	public void saveResponse(TappsResponse tappsResponse, boolean saveTimestamp) {
		if (tappsResponse != null) {
			fillData(tappsResponse, saveTimestamp);

			Preferences.setPreference(SlitteApp.getAppContext(),
					"PREF_SAVED_TAPPS", new Gson().toJson(tappsResponse));
		}
	}

	/**
	 * Replaces in place each top-level tapp whose id matches an entry of the response; unmatched
	 * entries are ignored, nothing is saved, and no headline defaults are applied. Child tapps are
	 * not compared, so an id that exists only as a child is not updated.
	 */
	public void saveSingleResponse(TappsResponse tappsResponse) {
		if (tappsResponse != null && tappsResponse.getData() != null
				&& tappsResponse.getData().size() > 0 && tapps != null) {
			for (int i = 0; i < tappsResponse.getData().size(); i++) {
				for (int y = 0; y < tapps.size(); y++) {
					if (tapps.get(y).getTappID() == tappsResponse.getData()
							.get(i).getId()) {
						tapps.set(
								y,
								new Tab(tappsResponse.getData().get(i))

								);
					}
				}
			}
		}
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int _timestamp) {
		timestamp = _timestamp;
	}

	/**
	 * Copies tapps, clears earlier sub-tapp links and appends replace-parent sub-tapps that are
	 * not independent, then walks the list in order. Unknown-type tapps are skipped, and tapps
	 * that fail isTappUAC are swapped for their fallback or skipped. Tapps with the group bit
	 * become ADMIN or OTHER groups of their permitted children. All other tapps gather into a
	 * pending dummy group that is flushed when a group arrives, when the section type changes, or
	 * at the end. Returns null when nothing qualifies.
	 */
	public synchronized ArrayList<TabGroup> getTabGroups() {

		ArrayList<TabGroup> retval = null;
		// Built from the session on every call, so this method does not depend on tabsToListView
		// having filled the field of the same name.
		ArrayList<Integer> uacIDs = null;

		ArrayList<UACGroup> uacGroups = LoginManager.getInstance()
				.getTobitSession().getUACGroups();

		Comparator<Tab> tabSortComparator = new Comparator<Tab>() {
			@Override
			public int compare(Tab obj1, Tab obj2) {
				return Integer.compare(obj1.getSortId(), obj2.getSortId());
			}
		};

		if (uacGroups != null) {
			for (int i = 0; i < uacGroups.size(); i++) {
				if (uacIDs == null) {
					uacIDs = new ArrayList<Integer>();
				}

				uacIDs.add(uacGroups.get(i).getGroupID());
			}
		}

		// Each flushed dummy group takes the next id, counting up from Integer.MIN_VALUE.
		int dummyTappID = Integer.MIN_VALUE;

		if (tapps != null && tapps.size() > 0) {

			// The list is new but holds the same Tab objects as tapps, so the resets and
			// setSubTapp calls below change the stored tapps.
			ArrayList<Tab> tempTabs = new ArrayList<>(tapps);

			// Reset previously assigned SubTapps
			for (int i = 0; i < tempTabs.size(); i++) {
				if (tempTabs.get(i).getSubTapp() != null) {
					tempTabs.get(i).setSubTapp(null);
				}

				if (tempTabs.get(i).getChilds() != null) {
					for (int y = 0; y < tempTabs.get(i).getChilds().size(); y++) {
						if (tempTabs.get(i).getChilds().get(y).getSubTapp() != null) {
							tempTabs.get(i).getChilds().get(y).setSubTapp(null);
						}
					}
				}
			}

			ArrayList<SubTapp> subTapps = SubTappManager.getINSTANCE()
					.getSubTapps(false);
			if (subTapps.size() > 0) {
				for (SubTapp subTapp : subTapps) {
					if (subTapp != null) {
						// These sub-tapps join the walk as standalone entries and go through the
						// same type and UAC checks as tapps.
						if (subTapp.isReplaceParent() && !subTapp.isIndependent()) {
							tempTabs.add(subTapp);
						}
					}
				}
			}

			// Example: in order A (section 0), B (section 0), group G, C (section 1) give DUMMY[A,
			// B] with id MIN_VALUE, then group G, then DUMMY[C] with id MIN_VALUE + 1.
			ArrayList<Tab> dummyGroupTabs = new ArrayList<>();

			for (int i = 0; i < tempTabs.size(); i++) {

				Tab tab = tempTabs.get(i);
				boolean otherSectionType = false;

				if (tab.getType() == Tapp.TAPP_TYPE.UNKNOWN.ordinal()) {
					continue;
				}

				// The fallback replaces the tab only inside this loop and is not checked against
				// UAC itself.
				if (!isTappUAC(tab, uacIDs)) {
					if (tab.getFallbackTapp() != null) {
						tab = tab.getFallbackTapp();
					}
					else {
						continue;
					}
				}

				// The type is treated as a bit set; any overlap with the GROUPBLOCK ordinal marks
				// a group. A type exactly equal to it gives an ADMIN group, and any other
				// combination gives OTHER.
				if ((tab.getType() & Tapp.TAPP_TYPE.GROUPBLOCK.ordinal()) > 0) {
					if (retval == null) {
						retval = new ArrayList<TabGroup>();
					}

					// Pending loose tapps are flushed before the group is added, so the menu order
					// follows the list order.
					if (dummyGroupTabs.size() > 0) {
						Tab dummyTab = new Tab();
						dummyTab.setTappID(dummyTappID);
						dummyTab.setSectionType(dummyGroupTabs.get(0)
								.getSectionType());
						dummyTab.setChilds(new ArrayList<Tab>(dummyGroupTabs));

						Collections.sort(dummyTab.getChilds());

						retval.add(new TabGroup(TabGroup.TYPE.DUMMY, dummyTab));

						dummyTappID++;

						dummyGroupTabs.clear();
					}

					// Children are checked one level deep: each must pass UAC or be swapped for
					// its fallback, and receives the first replace-parent sub-tapp that claims its
					// id.
					ArrayList<Tab> childs = new ArrayList<>();

					if (tab.getChilds() != null) {
						for (int y = 0; y < tab.getChilds().size(); y++) {
							Tab child = tab.getChilds().get(y);

							if (!isTappUAC( child , uacIDs)) {
								if (child.getFallbackTapp() != null) {
									child = child.getFallbackTapp();
								}
								else {
									continue;
								}
							}

							if (subTapps.size() > 0) {
								for (SubTapp subTapp : subTapps) {
									if (subTapp != null
											&& subTapp.isReplaceParent()) {

										if (subTapp.isMySubTapp(child
												.getTappID())) {
											child.setSubTapp(subTapp);
											break;
										}
									}
								}
							}

							childs.add(child);
						}

						// A group with no permitted children adds nothing to the result.
						if (childs != null && childs.size() > 0) {

							Tab group = new Tab(tab);
							group.setChilds(childs);

							Collections.sort(group.getChilds());

							retval.add(new TabGroup(
									group.getType() == Tapp.TAPP_TYPE.GROUPBLOCK
											.ordinal() ? TabGroup.TYPE.ADMIN
											: TabGroup.TYPE.OTHER, group));
						}
					}

				} else {

					// The sub-tapp is attached to tempTabs.get(i), the entry from the list, even
					// when tab was swapped for its fallback above.
					if (subTapps.size() > 0) {
						for (SubTapp subTapp : subTapps) {
							if (subTapp != null
									&& subTapp.isReplaceParent()) {
								if (subTapp.isMySubTapp(tab.getTappID())) {

									tempTabs.get(i).setSubTapp(subTapp);
									break;
								}
							}
						}
					}

					// A pending tapp of a different section type forces a flush, so each dummy
					// group holds a single section type.
					for (int y = 0; y < dummyGroupTabs.size(); y++) {
						if (dummyGroupTabs.get(y).getSectionType() != tempTabs
								.get(i).getSectionType()) {
							otherSectionType = true;
							break;
						}
					}

					if (otherSectionType && dummyGroupTabs.size() > 0) {

						if (retval == null) {
							retval = new ArrayList<TabGroup>();
						}

						Tab dummyTab = new Tab();
						dummyTab.setSectionType(dummyGroupTabs.get(0)
								.getSectionType());
						dummyTab.setTappID(dummyTappID);
						dummyTab.setChilds(new ArrayList<Tab>(dummyGroupTabs));

						Collections.sort(dummyTab.getChilds());

						retval.add(new TabGroup(TabGroup.TYPE.DUMMY, dummyTab));

						dummyTappID++;

						dummyGroupTabs.clear();
					}

					dummyGroupTabs.add(tab);
				}
			}

			// Tapps still pending after the walk form the last dummy group.
			if (dummyGroupTabs.size() > 0) {
				Tab dummyTab = new Tab();
				dummyTab.setSectionType(dummyGroupTabs.get(0).getSectionType());
				dummyTab.setTappID(dummyTappID);
				dummyTab.setChilds(new ArrayList<Tab>(dummyGroupTabs));

				if (retval == null) {
					retval = new ArrayList<TabGroup>();
				}

				Collections.sort(dummyTab.getChilds());

				retval.add(new TabGroup(TabGroup.TYPE.DUMMY, dummyTab));

				dummyGroupTabs.clear();
			}
		}

		// Account
		if (!LoginManager.getInstance().isLoggedIn()) {
			// When logged out, a login entry with id -500 is put first in its own GENERAL dummy
			// group; it is added only when other groups exist, so a null result stays null.
			Tab loginTapp = new Tab();
			loginTapp.setTappID(-500);
			loginTapp.setIcon(Iconify.IconValue.ts_chayns.name());
			loginTapp.setText(SlitteApp.getAppContext().getString(
					R.string.fb_login));

			Tab dummyTab = new Tab();
			dummyTab.setSectionType(Tapp.SECTION_TYPE.GENERAL.ordinal());
			dummyTab.setTappID(-500);

			ArrayList<Tab> dummyTabs = new ArrayList<Tab>();
			dummyTabs.add(loginTapp);

			dummyTab.setChilds(dummyTabs);

			if (retval != null) {
				retval.add(0, new TabGroup(TabGroup.TYPE.DUMMY, dummyTab));
			}
		}

		// Last, for each group, the child lists of the items its getChildren returns are sorted by
		// sortId, at every depth.
		if (retval != null) {
			for (int i = 0; i < retval.size(); i++) {
				sortAllTabs(retval.get(i).getChildren());
			}
		}

		return retval;
	}

	/**
	 * Pre-order flattening of getTapps, where each tab comes before its descendants; it returns an
	 * empty list rather than null when getTapps has nothing.
	 */
	public ArrayList<Tab> getTappsFlat() {
		ArrayList<Tab> retval = new ArrayList<>();
		ArrayList<Tab> tmpArray = getTapps();

		if (tmpArray != null) {
			for (Tab subTabGroup : tmpArray) {
				addChildTapp(retval, subTabGroup);
			}
		}

		return retval;
	}

	/**
	 * Depth-first recursion that adds the tab before walking its children.
	 */
	private void addChildTapp(ArrayList<Tab> retTapps, Tab tapp) {
		if (tapp != null) {
			retTapps.add(tapp);

			if (tapp.getChilds() != null) {
				for (Tab subTabGroup : tapp.getChilds()) {
					addChildTapp(retTapps, subTabGroup);
				}
			}
		}
	}

	/**
	 * Collects permitted leaf tapps at any depth, using group ids from the current session, and
	 * sorts them by Tab's natural order. Tabs that have children are never added and are not
	 * UAC-checked, so a permitted leaf under a group that would not pass still appears. Returns
	 * null when tapps is empty.
	 */
	public ArrayList<Tab> getTapps() {
		ArrayList<Tab> retval = null;
		ArrayList<Integer> uacIDs = null;

		ArrayList<UACGroup> uacGroups = LoginManager.getInstance()
				.getTobitSession().getUACGroups();

		if (uacGroups != null) {
			for (int i = 0; i < uacGroups.size(); i++) {
				if (uacIDs == null) {
					uacIDs = new ArrayList<>();
				}

				uacIDs.add(uacGroups.get(i).getGroupID());
			}
		}

		if (tapps != null && tapps.size() > 0) {
			for (int i = 0; i < tapps.size(); i++) {

				Tab tab = tapps.get(i);

				if (retval == null) {
					retval = new ArrayList<Tab>();
				}

				addChildTappsToArray(retval, tab, uacIDs);
			}

			if (retval != null) {
				// If sorting throws, the trace is printed and the unsorted list is returned.
				try {
					Collections.sort(retval);
				}
				catch (Exception exp) {
					exp.printStackTrace();
				}
			}
		}

		return retval;
	}

	/**
	 * Descends through non-empty child lists and adds only tabs with no children that pass
	 * isTappUAC.
	 */
	private void addChildTappsToArray(ArrayList<Tab> array, Tab tab,
			ArrayList<Integer> uacIDs) {
		if (tab.getChilds() != null && tab.getChilds().size() > 0) {
			for (int y = 0; y < tab.getChilds().size(); y++) {
				Tab child = tab.getChilds().get(y);

				addChildTappsToArray(array, child, uacIDs);
			}
		} else {
			if (isTappUAC(tab, uacIDs)) {
				array.add(tab);
			}
		}
	}

	/**
	 * Returns the live list itself, so changes made by a caller change this manager's state.
	 */
	public ArrayList<Tab> getCurrentTapps() {
		return tapps;
	}

	/**
	 * A tapp passes when it needs no login or the user is logged in, and it either lists no UAC
	 * ids or shares at least one with uacIDs. For example, tab ids [1, 5] with uacIDs [3, 5] pass
	 * on 5. The same tab fails when uacIDs is null or empty, while a tab with no UAC ids passes
	 * even then.
	 */
	public boolean isTappUAC(Tab tab, ArrayList<Integer> uacIDs) {
		boolean retval = false;

		if (!tab.requiresLogin() || LoginManager.getInstance().isLoggedIn()) {
			if (tab.getUACIDs() == null || tab.getUACIDs().size() == 0) {
				retval = true;
			} else if (uacIDs != null && uacIDs.size() > 0) {
				for (int i = 0; i < uacIDs.size(); i++) {
					if (tab.getUACIDs().contains(uacIDs.get(i))) {
						retval = true;
						break;
					}
				}
			}
		}

		return retval;
	}

	/**
	 * Searches only the menu rows built by tabsToListView, not tapps, so it returns null before
	 * the menu exists. Spacer and sub-tapp rows are searched too. It iterates over a copy of
	 * tabItems.
	 */
	public Tab getTapp(int id) {
		if (tabItems != null) {
			ArrayList<NLevelItem> tabItemsTmp = new ArrayList<>(tabItems);

			for (NLevelItem nLevelItem : tabItemsTmp) {
				Tab tab = ((TabWrap) nLevelItem.getWrappedObject()).getTab();

				if (tab.getTappID() == id) {
					return tab;
				}
			}
		}
		return null;
	}

	/**
	 * Case-insensitive name search over top-level tapps and their direct children. A top-level
	 * tapp with children is not matched itself, only its children, and grandchildren are not
	 * searched.
	 */
	public Tab getTapp(String internalName) {

		if (internalName != null && tapps != null && tapps.size() > 0) {
			for (int i = 0; i < tapps.size(); i++) {
				if (tapps.get(i).getChilds() != null
						&& tapps.get(i).getChilds().size() > 0) {
					for (int y = 0; y < tapps.get(i).getChilds().size(); y++) {
						if (tapps.get(i).getChilds().get(y).getName() != null
								&& tapps.get(i).getChilds().get(y).getName()
										.equalsIgnoreCase(internalName)) {
							return tapps.get(i).getChilds().get(y);
						}
					}
				} else {
					if (tapps.get(i).getName() != null
							&& tapps.get(i).getName()
									.equalsIgnoreCase(internalName)) {
						return tapps.get(i);
					}
				}
			}
		}

		return null;
	}

	/**
	 * Ids of childless top-level tapps plus the direct children of the others, in list order,
	 * without going deeper. Returns null when tapps is empty.
	 */
	public ArrayList<Integer> getTappIds() {
		ArrayList<Integer> retval = null;

		if (tapps != null && tapps.size() > 0) {
			retval = new ArrayList<>();
			for (int i = 0; i < tapps.size(); i++) {
				if (tapps.get(i).getChilds() != null
						&& tapps.get(i).getChilds().size() > 0) {
					for (int y = 0; y < tapps.get(i).getChilds().size(); y++) {
						retval.add(tapps.get(i).getChilds().get(y).getTappID());
					}
				} else {
					retval.add(tapps.get(i).getTappID());
				}
			}
		}

		return retval;
	}

	/**
	 * Same ids as getTappIds, stored as keys with value 0 so getFavoriteTapps can test membership
	 * quickly; duplicate ids collapse into one key.
	 */
	public SparseIntArray getTappIdsAsSparse() {
		SparseIntArray retval = null;

		if (tapps != null && tapps.size() > 0) {
			retval = new SparseIntArray();
			for (int i = 0; i < tapps.size(); i++) {
				if (tapps.get(i).getChilds() != null
						&& tapps.get(i).getChilds().size() > 0) {
					for (int y = 0; y < tapps.get(i).getChilds().size(); y++) {
						retval.put(tapps.get(i).getChilds().get(y).getTappID(),
								0);
					}
				} else {
					retval.put(tapps.get(i).getTappID(), 0);
				}
			}
		}

		return retval;
	}

	/**
	 * Walks the same one-level set but keeps only entries whose type equals the GROUPBLOCK ordinal
	 * exactly; returns null when none match.
	 */
	public ArrayList<Tab> getRssTapps() {
		ArrayList<Tab> retval = null;
		if (tapps != null && tapps.size() > 0) {
			for (int i = 0; i < tapps.size(); i++) {
				if (tapps.get(i).getChilds() != null
						&& tapps.get(i).getChilds().size() > 0) {
					for (int y = 0; y < tapps.get(i).getChilds().size(); y++) {
						if (tapps.get(i).getChilds().get(y).getType() == Tapp.TAPP_TYPE.GROUPBLOCK
								.ordinal()) {
							if (retval == null) {
								retval = new ArrayList<>();
							}

							retval.add(tapps.get(i).getChilds().get(y));
						}
					}
				} else {
					if (tapps.get(i).getType() == Tapp.TAPP_TYPE.GROUPBLOCK
							.ordinal()) {
						if (retval == null) {
							retval = new ArrayList<>();
						}

						retval.add(tapps.get(i));
					}
				}
			}
		}

		return retval;
	}

	/**
	 * Marks the tapp selected. On API 25 and up, for tapps that are not hidden from the menu, not
	 * id tapps and not admin-only, it also adds one to the tapp's count and saves the whole count
	 * map. Example: the first pick of tapp 7 stores 7→1, the next one 7→2.
	 */
	public void selectTapp(Tab tapp) {

		tapp.setSelected(true);

		if (Build.VERSION.SDK_INT >= 25 && tapp != null
				&& !tapp.isHideFromMenu() && !tapp.isChaynsIdTapp()
				&& !tapp.isShowOnlyAdminMode()) {
			// SparseIntArray.get returns 0 for an id never counted, so the first pick stores 1.
			int count = tappCount.get(tapp.getTappID());
			count++;
			tappCount.put(tapp.getTappID(), count);
			Preferences.setPreference(SlitteApp.getAppContext(),
					"PREF_TAPP_SELECTION_COUNT",
					new Gson().toJson(tappCount));
		}
	}

	/**
	 * Picks up to three counted ids that are still present in getTappIdsAsSparse, highest count
	 * first, and resolves each through getTapp(int), which searches the menu rows. A clone is used
	 * so that removing picks leaves tappCount as it was. Example: counts {4:9, 7:3, 8:5, 12:1},
	 * with 12 not present, give 4, 8, 7.
	 */
	public ArrayList<Tab> getFavoriteTapps() {
		ArrayList<Tab> retval = new ArrayList<>();

		if (tappCount.size() > 0) {

			SparseIntArray tappIds = getTappIdsAsSparse();
			SparseIntArray tempTappCount = tappCount.clone();

			if (tappIds != null && tappIds.size() > 0) {
				// At most three rounds, and each round picks one id.
				for (int round = 0; round < 3; round++) {

					int currentMaxCount = Integer.MIN_VALUE;
					int key = -1;

					for (int i = 0; i < tempTappCount.size(); i++) {
						// Only a strictly greater count wins, so on a tie the lower index wins,
						// which in a SparseIntArray is the lower key.
						if (currentMaxCount < tempTappCount.valueAt(i)
								&& tappIds.indexOfKey(tempTappCount.keyAt(i)) >= 0) {
							key = tempTappCount.keyAt(i);
							currentMaxCount = tempTappCount.valueAt(i);
						}
					}

					// key stays -1 when no counted id is still present, and that round adds
					// nothing; negative ids are also never picked.
					if (key >= 0) {
						retval.add(getTapp(key));

						int index = tempTappCount.indexOfKey(key);
						tempTappCount.removeAt(index);
					}
				}
			}
		}

		return retval;
	}

	public int getCurrentTappId() {
		return currentTappId;
	}

	public void setCurrentTappId(int _tappId) {
		currentTappId = _tappId;
	}

	public long getCurrentTappSelected() {
		return currentTappSelected;
	}

	public void setCurrentTappSelected(long _tappSelected) {
		currentTappSelected = _tappSelected;
	}

	/**
	 * Parses the bundled tapp JSON from the taborder5 string resource. On failure it prints the
	 * trace and returns null, which fillData turns into an empty tapps list.
	 */
	private TappsResponse getLocalTapps() {
		TappsResponse retval = null;

		try {
			retval = new Gson()
					.fromJson(SlitteApp.getAppContext().getString(
							R.string.taborder5), TappsResponse.class);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return retval;
	}

	/**
	 * Flags tapps of unknown, AR or out-of-range type, and tapps whose name matches one of a fixed
	 * set of names, ignoring case.
	 */
	@SuppressWarnings("unused")
	private boolean isTappOutdated(Tab tab) {
		boolean retval = false;

		if (tab != null) {
			if (tab.getType() == Tapp.TAPP_TYPE.UNKNOWN.ordinal()
					|| tab.getType() >= Tapp.TAPP_TYPE.values().length
					|| tab.getType() == Tapp.TAPP_TYPE.AR.ordinal()) {
				retval = true;
			} else if (tab.getName() != null) {
				if (tab.getName().equalsIgnoreCase("Config")) {
					retval = true;
				} else if (tab.getName().equalsIgnoreCase("Account")) {
					retval = true;
				} else if (tab.getName().equalsIgnoreCase("Account")) {
					retval = true;
				} else if (tab.getName().equalsIgnoreCase("Scheduler")) {
					retval = true;
				} else if (tab.getName().equalsIgnoreCase("eTickets")) {
					retval = true;
				} else if (tab.getName().equalsIgnoreCase("ActiveCards")) {
					retval = true;
				} else if (tab.getName().equalsIgnoreCase("OpenBookings")) {
					retval = true;
				} else if (tab.getName().equalsIgnoreCase("KioskMode")) {
					retval = true;
				} else if (tab.getName().equalsIgnoreCase("Ticker")) {
					retval = true;
				} else if (tab.getName().equalsIgnoreCase("Articles")) {
					retval = true;
				}
			}
		}

		return retval;
	}

	/**
	 * Every tab is shown in a NewURLFragment that receives the tab as a Parcelable under
	 * TAB_ARGS_PARCEL.
	 */
	public static Fragment createViewFragment(Tab _tab) {
		return Fragment.instantiate(SlitteApp.getAppContext(), NewURLFragment.class.getName(), buildBundle(_tab));
	}

	private static Bundle buildBundle(Tab _tab) {
		Bundle bundleFragmentArgs = new Bundle();
		bundleFragmentArgs.putParcelable("TAB_ARGS_PARCEL", _tab);

		return bundleFragmentArgs;
	}

	/**
	 * Ascending sortId; Integer.compare avoids the overflow that subtracting extreme sort ids
	 * could cause.
	 */
	Comparator<Tab> tabSortComparator = new Comparator<Tab>() {
		@Override
		public int compare(Tab obj1, Tab obj2) {
			return Integer.compare(obj1.getSortId(), obj2.getSortId());
		}
	};

	/**
	 * Post-order: nested lists are sorted before the lists that contain them. The list passed in
	 * is not sorted itself, only its members' child lists.
	 */
	private void sortAllTabs(ArrayList<Tab> tabGroup) {
		if (tabGroup.size() > 0) {
			for (Tab subTab : tabGroup) {
				if (subTab.getChilds() != null && subTab.getChilds().size() > 0) {
					sortAllTabs(subTab.getChilds());

					Collections.sort(subTab.getChilds(), tabSortComparator);
				}
			}
		}
	}

	/**
	 * Does nothing until tabsToListView has created an adapter; after that it posts loadTabs to
	 * the UI thread, so it can be called from background work.
	 */
	public void refeshTabs() {
		if (nListViewAdapter != null) {
			SlitteActivity.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SlitteActivity.getInstance().loadTabs();
				}
			});
		}
	}

	/**
	 * Attaches each replace-parent sub-tapp to the first matching tab in the nested child lists of
	 * every group in _alAllTabs. It does nothing while _alAllTabs is null.
	 */
	public void checkSubTapps() {
		ArrayList<SubTapp> subTapps = SubTappManager.getINSTANCE()
				.getSubTapps(false);
		if (subTapps.size() > 0) {
			for (SubTapp subTapp : subTapps) {
				if (subTapp != null) {
					if (subTapp.isReplaceParent() && _alAllTabs != null) {
						for (TabGroup tabGroup : _alAllTabs) {
							if (tabGroup.getChildren() != null) {
								for (Tab subTabGroup : tabGroup.getChildren()) {
									setSubTappParent(subTapp,
											subTabGroup.getChilds());
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Depth-first. A match returns from the current list, but a match inside a sublist only ends
	 * the walk of that sublist, so later siblings in the outer list are still checked.
	 */
	private void setSubTappParent(SubTapp subTapp, ArrayList<Tab> tabGroup) {
		if (tabGroup != null) {
			for (Tab subTabGroup : tabGroup) {
				if (subTapp.isMySubTapp(subTabGroup.getTappID())) {
					subTabGroup.setSubTapp(subTapp);
					return;
				} else if (subTabGroup.getChilds() != null
						&& subTabGroup.getChilds().size() > 0) {
					setSubTappParent(subTapp, subTabGroup.getChilds());
				}
			}
		}
	}

	/**
	 * Rebuilds _alAllTabs from getTabGroups and attaches suffixes to it; when called from
	 * tabsToListView, the field then no longer refers to the groups that were passed in.
	 */
	public void checkTappSuffix() {
		_alAllTabs = getTabGroups();

		if (_alAllTabs != null) {
			for (TabGroup tabGroup : _alAllTabs) {
				if (tabGroup.getChildren() != null) {
					checkSubTappSuffixes(tabGroup.getChildren());
				}
			}
		}
	}

	/**
	 * Clears every tab's suffix, then assigns the last suffix whose tapp id matches, and recurses
	 * into children. Example: two suffixes for id 3 leave tab 3 with the second. With no suffixes,
	 * all suffixes are simply cleared.
	 */
	private void checkSubTappSuffixes(ArrayList<Tab> tabGroup) {
		if (tabGroup != null) {
			for (Tab subTabGroup : tabGroup) {
				subTabGroup.setSuffix(null);

				if (suffixes != null && suffixes.size() > 0) {
					for (int j = 0; j < suffixes.size(); j++) {
						Suffix tempSuffix = suffixes.get(j);
						if (tempSuffix.getTappId() == subTabGroup.getTappID()) {
							subTabGroup.setSuffix(tempSuffix);
						}
					}
				}

				if (subTabGroup.getChilds() != null
						&& subTabGroup.getChilds().size() > 0) {
					checkSubTappSuffixes(subTabGroup.getChilds());
				}
			}
		}
	}

	/**
	 * Rebuilds the groups, finds an entry with id groupId among each group's children and runs a
	 * breadth-first search for a suitable leaf. Returns null when no entry matches. If no leaf
	 * qualifies, the result is the last leaf examined. The break ends only the inner loop, so a
	 * later group with the same entry id searches again and overwrites the result.
	 */
	public Tab findFirstTappInGroup(int groupId) {
		retFirstTap = null;
		Queue tabsQueue = new LinkedList<Tab>();
		_alAllTabs = getINSTANCE().getTabGroups();

		if (_alAllTabs != null) {
			for (TabGroup tabGroup : _alAllTabs) {
				if (tabGroup.getChildren() != null) {
					for (Tab subTabGroup : tabGroup.getChildren()) {

						if (subTabGroup.getTappID() == groupId) {
							tabsQueue.offer(subTabGroup);
							getFirstTapp(tabsQueue);
							break;
						}

					}
				}

			}
		}
		return retFirstTap;
	}

	/**
	 * Polls one tab, queues children that have their own child list, and checks leaves in order. A
	 * leaf qualifies when it is not the imprint tapp, not hidden, passes isTappUAC with the uacIDs
	 * field, is not in EXCLUSIVE view mode and is not a sub-tapp. Example: for G[A(with children),
	 * B], B is checked before A's children.
	 */
	private void getFirstTapp(Queue queue) {
		if (!queue.isEmpty()) {
			Tab tabGroup = (Tab) queue.poll();
			if (tabGroup.getChilds() != null) {
				for (int i = 0; i < tabGroup.getChilds().size(); i++) {

					// Only a null child list marks a leaf; a tab with an empty list is queued and
					// produces nothing.
					if (tabGroup.getChilds().get(i).getChilds() != null) {
						queue.offer(tabGroup.getChilds().get(i));

					} else {
						retFirstTap = tabGroup.getChilds().get(i);
						if (SettingsManager.getINSTANCE().getImprint()
								.getImprintTappId() != retFirstTap.getTappID()
								&& !retFirstTap.isHideFromMenu()
								&& isTappUAC(retFirstTap, uacIDs)
								&& retFirstTap.getLayoutOptions().getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE
								&& !retFirstTap.isSubTapp()) {
							return;
						}
					}

				}
				// no suitable tapp in this group, continue with the queued groups
				getFirstTapp(queue);

			}
		}

	}

	public ArrayList<TabGroup> tabArrayList() {
		return _alAllTabs;
	}

	/**
	 * Collects up to five leaf tapps for the bottom bar from freshly built groups, using the
	 * uacIDs field filled by tabsToListView. For a location id other than 378, only the leaves
	 * directly under the entry whose id equals general_group_tappid count. For 378, leaves one
	 * level deeper under every entry count, and their parent must not be hidden either.
	 */
	public ArrayList<Tab> getBottomNavigationTabs() {
		int maxItems = 5;

		ArrayList<Tab> retVal = new ArrayList<>();
		_alAllTabs = getINSTANCE().getTabGroups();

		if (_alAllTabs != null) {
			if(_alAllTabs.size()>0){
				for (TabGroup tabGroup : _alAllTabs) {
					if (tabGroup.getChildren() != null) {
						for (Tab subTabGroup : tabGroup.getChildren()) {
							//excluding group tabs from navigation menu
							if (SlitteApp.getAppContext().getResources()
									.getInteger(R.integer.locationid) != 378) {

								if (subTabGroup.getChilds() != null) {
									if (subTabGroup.getTappID() == SlitteApp
											.getAppContext().getResources()
											.getInteger(R.integer.general_group_tappid)) {
										for (Tab subTab : subTabGroup.getChilds()) {
											// Only tabs with a null child list qualify, so nested
											// groups are passed over.
											if (subTab.getChilds() == null) {
												if (!subTab.isChaynsIdTapp()
														&& isTappUAC(subTab, uacIDs)
														&& subTab.getLayoutOptions()
														.getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE) {
													if (!subTab.isHideFromMenu()) {
														// The break leaves only the innermost loop, but this
														// check keeps the total at five.
														if (maxItems > 0) {
															retVal.add(subTab);
															maxItems--;
														} else {
															break;
														}
													}
												}
											}
										}
									}
								}
							}
							else {
								if (subTabGroup.getChilds() != null) {
									for (Tab subTab : subTabGroup.getChilds()) {
										if (subTab.getChilds() != null) {
											for (Tab leafTab : subTab.getChilds()) {
												if (leafTab.getChilds() == null) {
													if (leafTab.getLayoutOptions()
															.getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE) {
														// The hidden check here tests both the parent subTab
														// and the leaf itself.
														if (!subTab.isHideFromMenu()
																&& !leafTab.isHideFromMenu()
																&& isTappUAC(leafTab, uacIDs)) {
															if (maxItems > 0) {
																retVal.add(leafTab);
																maxItems--;
															} else {
																break;
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return retVal;
	}

	/**
	 * Returns false when no menu row has the id, because getTapp(int) searches tabItems; otherwise
	 * the check uses the uacIDs field set in tabsToListView.
	 */
	public boolean isTabAccessable(int tabId) {
		boolean haveAccess = false;

		// Checks the tapp with the given tabId.
		Tab currentTapp = getTapp(tabId);

		if (currentTapp != null) {
			haveAccess = isTappUAC(getTapp(tabId), uacIDs);

		}
		return haveAccess;
	}

	/**
	 * Builds the side menu. It stores the inflater, row list and ListView, reloads colors, links
	 * sub-tapps and suffixes, and collects the session's group ids. It then appends rows: a login
	 * row when logged out, and for each entry of every group its descendant rows followed by a
	 * spacer row. Finally it creates the adapter, sets the click handler and opens the group that
	 * holds the current tapp. If alAllTabs is null, it returns the previous adapter, which may be
	 * null.
	 */
	public NLevelAdapter tabsToListView(final Activity activity,
			ArrayList<TabGroup> alAllTabs, ListView _tabListView,
			List<NLevelItem> _tabItems, LayoutInflater _inflater) {
		inflater = _inflater;
		tabItems = _tabItems;
		tabListView = _tabListView;
		_alAllTabs = alAllTabs;
		// The ids are rebuilt below; clearing them first stops ids from an earlier session from
		// remaining.
		uacIDs = null;
		typeFaceNormal = FontManager.NORMAL;
		typeFaceBold = FontManager.BOLD;
		// Reset here, then increased by the pixel height of each visible level-0 row and spacer
		// added below.
		totalListHeight = 0;
		selectedBackgroundColor = ColorManager.getINSTANCE()
				.getMenuActiveBackground();
		nonSelectedIconColor = ColorManager.getINSTANCE().getMenuInActiveIcon();
		selectedIconColor = ColorManager.getINSTANCE().getMenuActiveIcon();
		arrowColor = ColorManager.getINSTANCE().getMenuInActiveIcon();
		nonSelectedBackgroundColor = ColorManager.getINSTANCE()
				.getMenuInActiveBackground();
		nonSelectedExpandendChildBackgroundColor = ColorManager.getINSTANCE()
				.getMenuGroupExpandBackground();
		selectedTextColor = ColorManager.getINSTANCE().getMenuActiveText();
		nonSelectedTextColor = ColorManager.getINSTANCE().getBodyText();
		onlyAdminTappTextColor = ColorManager.getINSTANCE()
				.getMenuAdminOnlyText();
		tabMenuExpandDuration = SlitteApp
				.getAppContext()
				.getResources()
				.getInteger(R.integer.tab_menu_expand_duration);

		// Runs on the groups passed in, before checkTappSuffix replaces _alAllTabs with a freshly
		// built list.
		checkSubTapps();

		checkTappSuffix();

		ArrayList<UACGroup> uacGroups = LoginManager.getInstance()
				.getTobitSession().getUACGroups();

		if (uacGroups != null) {
			for (int i = 0; i < uacGroups.size(); i++) {
				if (uacIDs == null) {
					uacIDs = new ArrayList<>();
				}
				uacIDs.add(uacGroups.get(i).getGroupID());
			}
		}

		// Account
		if (!LoginManager.getInstance().isLoggedIn()) {
			// Clicking the login row opens the v2 login page in a Custom Tab when the
			// PREF_DEBUG_LOGIN_V2 preference is set and the location id is not 378; otherwise it
			// calls LoginManager.login.
			final Tab loginTab = new Tab();
			loginTab.setTappID(-500);
			loginTab.setIcon(Iconify.IconValue.ts_chayns.name());
			loginTab.setText(SlitteApp.getAppContext().getString(
					R.string.fb_login));

			final NLevelItem nodeItem = new NLevelItem(new TabWrap(loginTab, 0),
					null, new NLevelView() {
				private RelativeLayout rlLeftMenuItemContainer;
				private TextView tvTitle;
				private IconTextView itvTappIcon;

				@Override
				public View getView(NLevelItem item) {
					View view = null;

					if (inflater != null) {
						view = inflater.inflate(R.layout.left_menu_child,
								null);
						tvTitle = (TextView) view
								.findViewById(R.id.tvTappName);
						itvTappIcon = (IconTextView) view
								.findViewById(R.id.itvTappIcon);

						tvTitle.setTextColor(nonSelectedTextColor);

						rlLeftMenuItemContainer = (RelativeLayout) view
								.findViewById(R.id.rlLeftMenuItemContainer);

						// The login row gets the selected background only when it is the most
						// recently clicked row.
						if (selectedView != null
								&& item.equals(selectedView)) {
							rlLeftMenuItemContainer
									.setBackgroundColor(selectedBackgroundColor);
						} else {
							rlLeftMenuItemContainer
									.setBackgroundColor(nonSelectedBackgroundColor);
						}

						String name = ((TabWrap) item.getWrappedObject())
								.getTab().getText();

						if (!loginTab.isShowOnlyAdminMode()) {
							tvTitle.setTextColor(nonSelectedTextColor);
						} else {
							tvTitle.setTextColor(onlyAdminTappTextColor);
						}

						// The login row has no indent.
						int leftPadding = 0;

						rlLeftMenuItemContainer.setPadding(leftPadding, 0, 0,
								0);

						tvTitle.setText(name);
						tvTitle.setTypeface(typeFaceNormal);

						String tappIcon = IconManager.getINSTANCE()
								.getFontAwesomeIcon(loginTab.getIcon());

						itvTappIcon.setTextColor(nonSelectedIconColor);

						if (tappIcon != null) {
							itvTappIcon.setText(tappIcon);
						}

						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								int locationID = SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid);

								if (locationID!=378) {
									boolean loginV2 = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_LOGIN_V2", false);
									String loginUrlV2 = "https://login.example/chaynsnet-runtime/v2/?tappid=407516&colorMode=0&inAppLogin=1&locationId=" + locationID;

									if (loginV2) {

										// The Custom Tab uses the toolbar color, a back-arrow
										// close icon, the page title, a share item and a URL bar
										// that hides on scroll.
										CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(null);

										builder.setToolbarColor(ColorManager.getINSTANCE().getToolbar());
										builder.setCloseButtonIcon(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_arrow_back));
										builder.setShowTitle(true);
										builder.addDefaultShareMenuItem();
										builder.enableUrlBarHiding();

										CustomTabsIntent customTabsIntent = builder.build();
										customTabsIntent.launchUrl(activity, Uri.parse(loginUrlV2));

									} else {
										LoginManager.getInstance().login(
												activity, false);
									}
								} else {
									LoginManager.getInstance().login(
											activity, false);
								}
							}
						});
					}

					return view;
				}
			});

			// Relies on NLevelItem equality; the row and its height are added only when an equal
			// row is not already present.
			if (!tabItems.contains(nodeItem)) {
				tabItems.add(nodeItem);

				totalListHeight += SlitteApp.getAppContext().getResources()
						.getDimensionPixelSize(R.dimen.menu_child_height);
			}
		}

		// Hide all Tapps that are not UAC compilant from the MenuList
		if (alAllTabs != null) {
			for (TabGroup tabGroup : alAllTabs) {
				if (tabGroup.getChildren() != null) {
					for (Tab subTabGroup : tabGroup.getChildren()) {
						// The entry's own children become level-0 rows with no parent. The entry's
						// type is passed down, so under a HIGHLIGHT entry admin-only tapps show at
						// full strength, and the entry's id becomes each row's parent id.
						getTabChildren(subTabGroup.getChilds(), null, 0,
								subTabGroup.getType(), subTabGroup.getTappID());

						// A spacer row wrapping the entry follows its rows; its view is a divider
						// sized to menu_group_spacer on the tapp background, with an empty click
						// listener.
						final NLevelItem nodeItem = new NLevelItem(
								new TabWrap(subTabGroup, currentLevel), null,
								new NLevelView() {
									@Override
									public View getView(NLevelItem item) {
										View view = null;
										if (inflater != null) {
											view = inflater.inflate(
													R.layout.left_menu_group_dummy,
													null);

											View tempView = view
													.findViewById(R.id.vSectionDivider);
											LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) tempView
													.getLayoutParams();

											llp.height = SlitteApp
													.getAppContext()
													.getResources()
													.getDimensionPixelSize(
															R.dimen.menu_group_spacer);

											tempView.setLayoutParams(llp);

											view.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {

												}
											});

											view.setBackgroundColor(ColorManager
													.getINSTANCE()
													.getTappBackground());
										}

										return view;
									}
								});

						// Spacer rows are added without the contains check used for other rows.
						tabItems.add(nodeItem);

						if (currentLevel == 0) {
							totalListHeight += SlitteApp
									.getAppContext()
									.getResources()
									.getDimensionPixelSize(
											R.dimen.menu_group_spacer);
						}
					}
				}
			}

			// Looks at the row just before the final spacer and removes it when its tab text is
			// "Default"; at least two rows must exist here.
			NLevelItem tempItem = tabItems.get(tabItems.size() - 2);

			if (((TabWrap) tempItem.getWrappedObject()).getTab().getText() != null
					&& ((TabWrap) tempItem.getWrappedObject()).getTab().getText().equals("Default")) {
				tabItems.remove(tabItems.size() - 2);
			}

			nListViewAdapter = new NLevelAdapter(activity, tabItems);

			if (tabListView != null && nListViewAdapter != null) {

				tabListView.setAdapter(nListViewAdapter);
				// Leaf row: clears all selection flags, selects the tab, posts an OnSelectTapEvent
				// with its tapp id and redraws the list. Collapsed group: toggles it open at this
				// position and refilters. Expanded group: turns the arrow back and animates each
				// direct child row closed. hasChilds is set when a group row's view is built.
				tabListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,
													int arg2, long arg3) {

								if (arg0.getItemAtPosition(arg2) instanceof NLevelItem) {
									NLevelItem currentItem = (NLevelItem) arg0.getItemAtPosition(arg2);

									selectedView = currentItem;

									if (!currentItem.hasChilds) {

										unselectAll();

										Tab tab = ((TabWrap) currentItem.getWrappedObject()).getTab();
										tab.setSelected(true);

										EventBus.getInstance().post(new OnSelectTapEvent(tab.isSelected(), tab.getTappID(),  
												null, OnSelectTapEvent.TapEventType.TAPPID, false));				

										// The ListView's adapter is a HeaderViewListAdapter
										// wrapper, so the NLevelAdapter is unwrapped before
										// notifying it.
										NLevelAdapter tempAdapter = (NLevelAdapter) ((HeaderViewListAdapter) tabListView.getAdapter()).getWrappedAdapter();
										tempAdapter.notifyDataSetChanged();
									} else if (!currentItem.isExpanded()) {

										NLevelAdapter tempAdapter = (NLevelAdapter) ((HeaderViewListAdapter) tabListView.getAdapter()).getWrappedAdapter();
										// The list has no header view (only a footer), so
										// the row's position is the adapter position.
										tempAdapter.toggle(arg2);
										tempAdapter.getFilter().filter();
										// Cleared so that the child rows drawn after the toggle
										// play the expand animation again.
										endOfExpandAnim = false;

									} else {

										if (currentItem.hasChilds && arg1 != null) {

											ImageView ivLeftMenuGroupArrow = (ImageView) arg1.findViewById(R.id.ivLeftMenuGroupArrow);

											if (ivLeftMenuGroupArrow != null) {

												// The arrow is set to 0 first; the 90→0 animation
												// with fillAfter then shows the turn back.
												ivLeftMenuGroupArrow.setRotation(0);

												RotateAnimation rotateAnimation = new RotateAnimation(
														90, 0,
														Animation.RELATIVE_TO_SELF,
														0.5f,
														Animation.RELATIVE_TO_SELF,
														0.5f);

												rotateAnimation
														.setInterpolator(new LinearInterpolator());
												rotateAnimation
														.setDuration(tabMenuExpandDuration);
												rotateAnimation.setFillAfter(true);
												ivLeftMenuGroupArrow
														.startAnimation(rotateAnimation);
											}
										}

										// Cleared before the collapses start, so the first
										// collapse animation to end toggles the group exactly
										// once.
										listRefreshed = false;

										// collapseGroup runs for every direct child; each call
										// animates the visible list row with the same text.
										for (NLevelItem nLevelItem : tabItems) {
											NLevelItem parent = (NLevelItem) nLevelItem
													.getParent();

											if (parent != null
													&& currentItem.equals(parent)) {
												collapseGroup(nLevelItem, arg2);
											}
										}
									}
								}
							}
						});
			}
		}

		// Must be null before getParentPosition, because getTabParent stops searching as soon as
		// the field is set.
		slectedTabParent = null;

		getParentPosition();

		return nListViewAdapter;
	}
	/**
	 * Clears the selected flag on the tab of every row, including the entries wrapped by spacer
	 * rows.
	 */
	private void  unselectAll() {
		for (NLevelItem nLevelItem : tabItems) {
			((TabWrap) nLevelItem.getWrappedObject()).getTab().setSelected(false);
		}
	}


	/**
	 * Rebuilds _alAllTabs and searches each group's entries until slectedTabParent is set; a value
	 * already present ends the search at once.
	 */
	private void getTabParent(int tabId) {

		_alAllTabs = getINSTANCE().getTabGroups();

		if (_alAllTabs != null) {
			for (TabGroup tabGroup : _alAllTabs) {
				if (tabGroup.getChildren() != null) {
					for (Tab subTabGroup : tabGroup.getChildren()) {

						if (slectedTabParent == null) {
							loopTabParents(subTabGroup, tabId);
						} else {
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Sets slectedTabParent to the tab with a direct child of id tabId. The return only ends the
	 * current level, so a later sibling subtree that also matches overwrites the result.
	 */
	private void loopTabParents(Tab subTabGroup, int tabId) {
		if (subTabGroup != null && subTabGroup.getChilds() != null) {
			for (Tab subTab : subTabGroup.getChilds()) {
				if (subTab.getTappID() == tabId) {

					slectedTabParent = subTabGroup;
					return;
				} else if (subTab.getChilds() != null) {

					loopTabParents(subTab, tabId);
				}
			}
		}
	}

	private void expandSelectedTapp() {
	}

	Tab slectedTabParent = null;
	/**
	 * Sum of pixel heights of visible level-0 rows, spacers and the login row, rebuilt on each
	 * tabsToListView call.
	 */
	public int totalListHeight = 0;

	/**
	 * Finds the parent of currentTappId and toggles open the first adapter row whose title text
	 * equals that parent's text, then refilters. Matching is by displayed text, so two groups with
	 * the same title resolve to the first. Each getView call here builds a new row view.
	 */
	private int getParentPosition() {
		int position = 0;

		if (nListViewAdapter != null && nListViewAdapter.getCount() > 0) {

			getTabParent(currentTappId);

			for (int i = 0; i < nListViewAdapter.getCount(); i++) {
				NLevelListItem listItem = nListViewAdapter.getItem(i);
				View v = listItem.getView();

				if (v != null && slectedTabParent != null) {
					TextView et;

					// Group rows have the group_layout id with their title in tvTitle, while child
					// rows use tvTappName.
					if (v.getId() == R.id.group_layout) {
						et = (TextView) v.findViewById(R.id.tvTitle);
					} else {
						et = (TextView) v.findViewById(R.id.tvTappName);
					}

					if (et != null && et.getText().equals(slectedTabParent.getText())) {
						nListViewAdapter.toggle(i);
						nListViewAdapter.getFilter().filter();

						return position;
					}
				}
			}
		}

		return position;
	}

	/**
	 * Turns a child list into rows in pre-order and skips tabs that fail isTappUAC, with no
	 * fallback at this level. A tab with children becomes a group row followed by its descendants
	 * at level + 1. A leaf becomes an optional sub-tapp row followed by its own row. Each row
	 * records its parent id, and the method iterates over a copy of the list.
	 */
	private void getTabChildren(ArrayList<Tab> subTabs, final NLevelItem parent,
			final int level, final int parentType, final int parentId) {
		if (subTabs != null && subTabs.size() > 0) {

			ArrayList<Tab> tabGroups = new ArrayList<>(subTabs);

			for (final Tab tabGroup : tabGroups) {
				if (isTappUAC(tabGroup, uacIDs)) {
					if (tabGroup.getChilds() != null
							&& tabGroup.getChilds().size() > 0) {
						final NLevelItem grandParent1 = new NLevelItem(
								new TabWrap(tabGroup, level),
								parent, new NLevelView() {
							private RelativeLayout rlLeftMenuGroupContainer;
							private ImageView ivLeftMenuGroupArrow;
							private TextView tvTitle;

							@Override
							public View getView(
									final NLevelItem item) {
								View view = null;
								if (inflater != null) {
									view = inflater.inflate(
											R.layout.left_menu_group,
											null);

									SwitchPlus slider = (SwitchPlus) view
											.findViewById(R.id.switchAdmin);
									tvTitle = (TextView) view
											.findViewById(R.id.tvTitle);
									rlLeftMenuGroupContainer = (RelativeLayout) view
											.findViewById(R.id.rlLeftMenuGroupContainer);
									ivLeftMenuGroupArrow = (ImageView) view
											.findViewById(R.id.ivLeftMenuGroupArrow);

									// Admin-only groups are shown grey unless the type passed down
									// from the top entry has the HIGHLIGHT bit.
									if (tabGroup
											.isOnlyInAdminUAC()
											&& (parentType & Tapp.TAPP_TYPE.HIGHLIGHT
													.getValue()) <= 0) {
										tvTitle.setTextColor(Color.GRAY);
										ivLeftMenuGroupArrow.setColorFilter(
												Color.GRAY,
												PorterDuff.Mode.SRC_ATOP);
									} else {
										tvTitle.setTextColor(nonSelectedTextColor);
										ivLeftMenuGroupArrow
												.setColorFilter(arrowColor,
														PorterDuff.Mode.SRC_ATOP);
									}

									rlLeftMenuGroupContainer
											.setBackgroundColor(nonSelectedBackgroundColor);
									// The click handler reads this flag to tell groups from
									// leaves, so it is valid only after the view has been built.
									item.hasChilds = true;

									// 50 px per level plus menu_group_left_padding; for example,
									// level 2 with 16 px of padding gives 116 px.
									int leftPadding = (int) (level
											* 50 + SlitteApp
											.getAppContext()
											.getResources()
											.getDimension(
													R.dimen.menu_group_left_padding));

									rlLeftMenuGroupContainer.setPadding(
											leftPadding, 0, 0, 0);

									TextView tvTappSuffixText = (TextView) view
											.findViewById(R.id.tvTappSuffixText);

									if (tabGroup != null
											&& tabGroup.getSuffix() != null
											&& tabGroup.getSuffix().getText() != null
											&& !TextUtils.isEmpty(tabGroup.getSuffix().getText().getValue())) {
										tvTappSuffixText
												.setText(tabGroup
														.getSuffix()
														.getText()
														.getValue());
										
										tvTappSuffixText.setVisibility(View.VISIBLE);
									} else {
										tvTappSuffixText.setVisibility(View.GONE);
									}

									String name = ((TabWrap) item
											.getWrappedObject()).getTab()
											.getText();

									// With the REPLACEWITHUSERNAME bit, the title shows the
									// logged-in name, or the tab text when the name is null.
									if ((((TabWrap) item.getWrappedObject())
											.getTab().getType() & Tapp.TAPP_TYPE.REPLACEWITHUSERNAME
											.getValue()) > 0) {
										String strName = LoginManager
												.getInstance().getName();

										if (strName == null) {
											tvTitle.setText(name);
										} else {
											tvTitle.setText(strName);
										}
									} else {
										tvTitle.setText(name);
									}

									if ((((TabWrap) item.getWrappedObject())
											.getTab().getType() & Tapp.TAPP_TYPE.SHOWADMINMODESWITCH
											.getValue()) > 0) {
										slider.setVisibility(View.VISIBLE);
									} else {
										slider.setVisibility(View.GONE);
									}

									// The checked state is set before the listener is attached, so
									// showing the current mode does not call toggleMode.
									slider.setChecked(SlitteActivity
											.getInstance().getUserMode() == Globals.eUserModes.Admin);
									slider.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
										@Override
										public void onCheckedChanged(
												CompoundButton buttonView,
												boolean isChecked) {
											if (isChecked) {
												SlitteActivity.getInstance()
														.toggleMode(
																Globals.eUserModes.Admin);
												SlitteActivity.getInstance()
														.checkReloadAdminModeTapp();
											} else {
												SlitteActivity.getInstance()
														.toggleMode(
																Globals.eUserModes.User);
												SlitteActivity.getInstance()
														.checkReloadAdminModeTapp();
											}

										}
									});

									tvTitle.setTypeface(typeFaceNormal);

									// An expanded row that is the selected one animates its arrow
									// from 0 to 90; other expanded rows are set straight to 90,
									// and collapsed rows to 0.
									if (item.isExpanded()) {
										if (item.equals(selectedView)) {
											RotateAnimation rotateAnimation = new RotateAnimation(
													0, 90,
													Animation.RELATIVE_TO_SELF,
													0.5f,
													Animation.RELATIVE_TO_SELF,
													0.5f);

											rotateAnimation
													.setInterpolator(new LinearInterpolator());
											rotateAnimation
													.setDuration(tabMenuExpandDuration);
											rotateAnimation.setFillAfter(true);
											ivLeftMenuGroupArrow
													.startAnimation(rotateAnimation);
										} else {
											ivLeftMenuGroupArrow
													.setRotation(90);
										}
									} else {
										ivLeftMenuGroupArrow.setRotation(0);
									}

									// A child of the clicked group animates open while that group
									// is expanded and no expand animation has finished; the first
									// animation to end sets endOfExpandAnim, and rows drawn after
									// that skip the animation.
									if (selectedView != null
											&& item.getParent() != null) {
										String selectedName = ((TabWrap) selectedView
												.getWrappedObject()).getTab()
												.getText();
										String parentName = ((TabWrap) parent
												.getWrappedObject()).getTab()
												.getText();

										if (parentName.equals(selectedName)
												&& item.getParent()
														.isExpanded()
												&& !endOfExpandAnim) {
											expand(rlLeftMenuGroupContainer);
										}
									}

									if (selectedView != null) {
										int currentSelectedTappId = ((TabWrap) selectedView
												.getWrappedObject()).getTab()
												.getTappID();

										int currentTappId = ((TabWrap) item
												.getWrappedObject()).getTab()
												.getTappID();

									}

									// A group that isTabGroupNotVisible reports as hidden is drawn
									// as an empty Space view but keeps its place in the list.
									if (tabGroup
											.isTabGroupNotVisible(uacIDs)) {
										view = new Space(SlitteActivity
												.getInstance().getApplication());
									}
								}

								return view;
							}
						});

						grandParent1.setParentId(parentId);

						// Descendants are added only when this group row was new, so an equal row
						// already present does not add its children twice.
						if (!tabItems.contains(grandParent1)) {
							tabItems.add(grandParent1);

							if (level == 0
									&& !tabGroup.isTabGroupNotVisible(uacIDs)) {
								totalListHeight += SlitteApp
										.getAppContext()
										.getResources()
										.getDimensionPixelSize(
												R.dimen.menu_child_height);
							}

							getTabChildren(tabGroup.getChilds(), grandParent1,
									level + 1, parentType,
									tabGroup.getTappID());
						}
					} else {

						// A leaf with an attached sub-tapp first gets a row that wraps the
						// sub-tapp, at the same level and under the same parent.
						if (tabGroup.getSubTapp() != null) {
							final NLevelItem nodeItem = new NLevelItem(
									new TabWrap(tabGroup.getSubTapp(), level),
									parent, new NLevelView() {
								private RelativeLayout rlLeftMenuItemContainer;
								private TextView tvTitle;
								private IconTextView itvTappIcon;

								@Override
								public View getView(
										NLevelItem item) {
									View view = null;

									if (inflater != null) {
										view = inflater
												.inflate(
														R.layout.left_menu_child,
														null);
										tvTitle = (TextView) view
												.findViewById(R.id.tvTappName);
										itvTappIcon = (IconTextView) view
												.findViewById(R.id.itvTappIcon);

										tvTitle.setTextColor(nonSelectedTextColor);

										rlLeftMenuItemContainer = (RelativeLayout) view
												.findViewById(R.id.rlLeftMenuItemContainer);

										// For a replacing sub-tapp, the row is highlighted when
										// the current tapp id matches either the tab or the
										// sub-tapp.
										if (tabGroup.getSubTapp() != null
												&& tabGroup.getSubTapp()
														.isReplaceParent()) {
											if (TabManager.getINSTANCE().getCurrentTappId() != tabGroup
													.getTappID()
													&& TabManager
															.getINSTANCE()
															.getCurrentTappId() != tabGroup
															.getSubTapp()
															.getTappID()) {
												rlLeftMenuItemContainer
														.setBackgroundColor(nonSelectedBackgroundColor);
											} else {
												rlLeftMenuItemContainer
														.setBackgroundColor(selectedBackgroundColor);
											}
										} else {
											rlLeftMenuItemContainer
													.setBackgroundColor(nonSelectedBackgroundColor);
										}

										String name = ((TabWrap) item
												.getWrappedObject()).getTab()
												.getText();

										int leftPadding = (int) (level * 50);

										rlLeftMenuItemContainer.setPadding(
												leftPadding, 0, 0, 0);

										tvTitle.setText(name);

										itvTappIcon
												.setTextColor(nonSelectedIconColor);

										// Full strength when the sub-tapp is not admin-only or the
										// top entry has the HIGHLIGHT bit; otherwise the row uses
										// the admin-only color with alpha 0.3 on the icon and 0.5
										// on the title.
										if ((tabGroup.getSubTapp() != null && !tabGroup.getSubTapp().isOnlyInAdminUAC())
												|| (parentType & Tapp.TAPP_TYPE.HIGHLIGHT.getValue()) > 0) {
											itvTappIcon.setAlpha(1.0f);
											tvTitle.setAlpha(1.0f);
										} else {
											tvTitle.setTextColor(onlyAdminTappTextColor);
											itvTappIcon
													.setTextColor(onlyAdminTappTextColor);
											itvTappIcon.setAlpha(0.3f);
											tvTitle.setAlpha(0.5f);
										}

										tvTitle.setTypeface(
												tabGroup.getSubTapp() != null
														&& tabGroup
																.getSubTapp()
																.isBoldText() ? typeFaceBold
														: typeFaceNormal);

										// Color.parseColor throws on an unreadable value; the
										// catch then uses the selected colors, so the row is still
										// drawn.
										if (tabGroup.getSubTapp() != null
												&& tabGroup.getSubTapp()
														.getColorText() != null) {
											try {
												itvTappIcon
														.setTextColor(Color.parseColor(tabGroup
																.getSubTapp()
																.getColorText()));
												tvTitle.setTextColor(Color
														.parseColor(tabGroup
																.getSubTapp()
																.getColorText()));
											} catch (Exception ex) {
												ex.printStackTrace();
												itvTappIcon
														.setTextColor(selectedIconColor);
												tvTitle.setTextColor(selectedTextColor);
											}
										}

										if (tabGroup.getSubTapp() != null
												&& tabGroup.getSubTapp()
														.getColor() != null) {
											try {
												rlLeftMenuItemContainer
														.setBackgroundColor(Color
																.parseColor(tabGroup
																		.getSubTapp()
																		.getColor()));
											} catch (Exception ex) {
												ex.printStackTrace();
												rlLeftMenuItemContainer
														.setBackgroundColor(selectedBackgroundColor);
											}
										}

										if (tabGroup.getSubTapp() != null) {
											String tappIcon = IconManager
													.getINSTANCE()
													.getFontAwesomeIcon(
															tabGroup
																	.getSubTapp()
																	.getIcon());

											if (tappIcon != null) {
												itvTappIcon.setText(tappIcon);
											}
										}

										if (selectedView != null
												&& item.getParent() != null) {
											String selectedName = ((TabWrap) selectedView
													.getWrappedObject())
													.getTab().getText();
											String parentName = ((TabWrap) parent
													.getWrappedObject())
													.getTab().getText();

											if (parentName
													.equals(selectedName)
													&& item.getParent()
															.isExpanded()
													&& !endOfExpandAnim) {
												expand(rlLeftMenuItemContainer);
											}
										}

										// Sub-tapps that are id tapps or hidden from the menu are
										// drawn as empty Space views.
										if (tabGroup.getSubTapp() != null) {
											if (tabGroup.getSubTapp()
													.isChaynsIdTapp()
													|| tabGroup
															.getSubTapp()
															.isHideFromMenu()) {
												view = new Space(
														SlitteActivity
																.getInstance()
																.getApplication());
											}
										}
									}

									return view;
								}
							});

							nodeItem.setParentId(parentId);

							if (!tabItems.contains(nodeItem)) {
								tabItems.add(nodeItem);

								// Height is added only for level-0 sub-tapp rows that will be
								// visible.
								if (level == 0
										&& tabGroup.getSubTapp() != null
										&& !tabGroup.getSubTapp()
												.isChaynsIdTapp()
										&& !tabGroup.getSubTapp()
												.isHideFromMenu()) {
									totalListHeight += SlitteApp
											.getAppContext()
											.getResources()
											.getDimensionPixelSize(
													R.dimen.menu_child_height);
								}
							}
						}

						// The leaf's own row, added after its sub-tapp row when it has one.
						final NLevelItem nodeItem = new NLevelItem(new TabWrap(
								tabGroup, level), parent, new NLevelView() {
							private RelativeLayout rlLeftMenuItemContainer;
							private TextView tvTitle;
							private IconTextView itvTappIcon;

							@Override
							public View getView(NLevelItem item) {
								View view = null;

								if (inflater != null) {
									view = inflater.inflate(
											R.layout.left_menu_child, null);
									tvTitle = (TextView) view
											.findViewById(R.id.tvTappName);
									itvTappIcon = (IconTextView) view
											.findViewById(R.id.itvTappIcon);

									tvTitle.setTextColor(nonSelectedTextColor);
									rlLeftMenuItemContainer = (RelativeLayout) view
											.findViewById(R.id.rlLeftMenuItemContainer);

									TextView tvTappSuffixText = (TextView) view
											.findViewById(R.id.tvTappSuffixText);
									// A leaf shows its suffix only when its parent row's tab also
									// has a non-empty suffix, so rows with no parent never show
									// one.
									String parentSuffix = null;

									if (item.getParent() != null) {
										Tab tempTab = ((TabWrap) parent.getWrappedObject()).getTab();

										if (tempTab.getSuffix() != null
												&& tempTab.getSuffix().getText() != null
												&& !TextUtils.isEmpty(tempTab
														.getSuffix().getText()
														.getValue())) {
											parentSuffix = ((TabWrap) parent
													.getWrappedObject())
													.getTab().getSuffix()
													.getText().getValue();
										}
									}

									if (tabGroup.getSuffix() != null
											&& tabGroup.getSuffix().getText() != null
											&& !TextUtils.isEmpty(tabGroup
													.getSuffix().getText()
													.getValue())
											&& parentSuffix != null) {
										tvTappSuffixText.setText(tabGroup
												.getSuffix().getText()
												.getValue());
										tvTappSuffixText
												.setVisibility(View.VISIBLE);
									} else {
										tvTappSuffixText
												.setVisibility(View.GONE);
									}

									Tab tempTab = ((TabWrap) item.getWrappedObject())
											.getTab();

									// With no sub-tapp, the row is selected when the current id
									// equals the tab's. With a sub-tapp that does not replace it,
									// the row is selected when the id equals the tab's or the
									// sub-tapp's. With a replacing sub-tapp it stays unselected,
									// because the row is drawn as a Space below.
									if (tempTab.getSubTapp() == null) {
										if (TabManager.getINSTANCE()
												.getCurrentTappId() == tempTab
												.getTappID()) {
											rlLeftMenuItemContainer
													.setBackgroundColor(selectedBackgroundColor);
										} else {
											rlLeftMenuItemContainer
													.setBackgroundColor(nonSelectedBackgroundColor);
										}
									} else {
										if (!tempTab.getSubTapp()
												.isReplaceParent()) {
											if (TabManager
													.getINSTANCE()
													.getCurrentTappId() != tempTab
													.getTappID()
													&& TabManager
															.getINSTANCE()
															.getCurrentTappId() != tempTab
															.getSubTapp()
															.getTappID()) {
												rlLeftMenuItemContainer
														.setBackgroundColor(nonSelectedBackgroundColor);
											} else {
												rlLeftMenuItemContainer
														.setBackgroundColor(selectedBackgroundColor);
											}
										} else {
											rlLeftMenuItemContainer
													.setBackgroundColor(nonSelectedBackgroundColor);
										}
									}

									String name = ((TabWrap) item.getWrappedObject())
											.getTab().getText();

									// Child rows indent 50 px per level with no base padding,
									// unlike group rows.
									int leftPadding = (int) (level * 50);

									rlLeftMenuItemContainer.setPadding(
											leftPadding, 0, 0, 0);

									tvTitle.setText(name);
									tvTitle.setTypeface(typeFaceNormal);

									itvTappIcon
											.setTextColor(nonSelectedIconColor);

									// Admin-only leaves are dimmed unless the top entry has the
									// HIGHLIGHT bit.
									if (tabGroup.isOnlyInAdminUAC()
											&& (parentType & Tapp.TAPP_TYPE.HIGHLIGHT
													.getValue()) <= 0) {
										tvTitle.setTextColor(onlyAdminTappTextColor);
										itvTappIcon
												.setTextColor(onlyAdminTappTextColor);
										itvTappIcon.setAlpha(0.3f);
										tvTitle.setAlpha(0.5f);
									} else {
										itvTappIcon.setAlpha(1.0f);
										tvTitle.setAlpha(1.0f);
									}

									String tappIcon = IconManager
											.getINSTANCE()
											.getFontAwesomeIcon(
													tabGroup.getIcon());

									if (tappIcon != null) {
										itvTappIcon.setText(tappIcon);
									}

									if (selectedView != null && item.getParent() != null) {
										String selectedName = ((TabWrap) selectedView
												.getWrappedObject())
												.getTab().getText();
										String parentName = ((TabWrap) parent
												.getWrappedObject())
												.getTab().getText();

										if (parentName.equals(selectedName)
												&& item.getParent().isExpanded()
												&& !endOfExpandAnim) {
											expand(rlLeftMenuItemContainer);
										}
									}

									// Hidden tabs, id tapps and tabs with a replacing sub-tapp are
									// drawn as empty Space views, so a replacing sub-tapp row
									// appears in its parent's place.
									if (tabGroup.isChaynsIdTapp() || 
											tabGroup.isHideFromMenu() || 
											(tabGroup.getSubTapp() != null && tabGroup.getSubTapp().isReplaceParent()))
									{
										view = new Space(SlitteActivity.getInstance().getApplication());
									}
								}

								return view;
							}
						});

						nodeItem.setParentId(parentId);

						if (!tabItems.contains(nodeItem)) {
							tabItems.add(nodeItem);

							// Height is added only for level-0 leaves that will be visible.
							if (level == 0 && !tabGroup.isChaynsIdTapp() && !tabGroup.isHideFromMenu()) {
								totalListHeight += SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_child_height);
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Collapses the list child on screen whose title text equals this row's text; rows with empty
	 * text are skipped. Only views that getChildAt returns, the ones currently attached, are
	 * searched.
	 */
	private void collapseGroup(NLevelItem nLevelItem, int arg2) {
		View view = nLevelItem.getView();

		if (view != null) {

			TextView textView;

			if (view.getId() == R.id.group_layout) {
				textView = (TextView) view.findViewById(R.id.tvTitle);
			} else {
				textView = (TextView) view.findViewById(R.id.tvTappName);
			}

			// matches("") is true only for empty text, so untitled rows are never looked up.
			if (textView != null
					&& !textView.getText().toString().matches("")) {
				for (int i = 0; i < tabListView.getCount(); i++) {
					View v = tabListView.getChildAt(i);

					if (v != null) {

						TextView et;

						if (v.getId() == R.id.group_layout) {
							et = (TextView) v.findViewById(R.id.tvTitle);
						} else {
							et = (TextView) v.findViewById(R.id.tvTappName);
						}

						if (et != null
								&& et.getText().equals(textView.getText())) {
							collapse(v, arg2);
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Same search as collapseGroup, but it animates the matching visible row open with expand.
	 */
	@SuppressWarnings("unused")
	private void expandGroup(NLevelItem nLevelItem, int arg2) {
		if (nLevelItem != null) {
			View view = nLevelItem.getView();

			if (view != null) {

				TextView textView;

				if (view.getId() == R.id.group_layout) {
					textView = (TextView) view.findViewById(R.id.tvTitle);
				} else {
					textView = (TextView) view.findViewById(R.id.tvTappName);
				}

				if (textView != null
						&& !textView.getText().toString().matches("")) {
					for (int i = 0; i < tabListView.getCount(); i++) {
						View v = tabListView.getChildAt(i);

						if (v != null) {

							TextView et;

							if (v.getId() == R.id.group_layout) {
								et = (TextView) v.findViewById(R.id.tvTitle);
							} else {
								et = (TextView) v.findViewById(R.id.tvTappName);
							}

							if (et != null
									&& et.getText().equals(textView.getText())) {
								expand(v);
								return;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Set true by expand when its animation ends and false when a group is toggled open; while it
	 * is true, redrawn child rows skip the expand animation.
	 */
	private boolean endOfExpandAnim = false;

	/**
	 * Shrinks the row to zero height, then hides it. When it ends, the group at position arg2 is
	 * toggled.
	 */
	private void collapse(View view, final int arg2) {
		if (view != null) {
			RelativeLayout itemLinearLayout;
			TextView textView;

			if (view.getId() == R.id.group_layout) {
				itemLinearLayout = (RelativeLayout) view
						.findViewById(R.id.rlLeftMenuGroupContainer);

				textView = (TextView) view.findViewById(R.id.tvTitle);
			} else {
				itemLinearLayout = (RelativeLayout) view
						.findViewById(R.id.rlLeftMenuItemContainer);

				textView = (TextView) view.findViewById(R.id.tvTappName);
			}

			if (textView != null
					&&  !textView.getText().toString().matches("")) {
				// The starting height is the container's measured height, so the row must already
				// have been laid out.
				final int initialHeight = itemLinearLayout.getMeasuredHeight();

				view.setVisibility(View.VISIBLE);

				final RelativeLayout layout1 = itemLinearLayout;

				Animation a = new Animation() {
					@Override
					protected void applyTransformation(
							float interpolatedTime, Transformation t) {

						// At the final frame the container is hidden instead of being left at
						// height 0.
						if (interpolatedTime == 1) {
							layout1.setVisibility(View.GONE);
						} else {
							layout1.setVisibility(View.VISIBLE);
							// Example: an initial height of 120 px at time 0.25 gives 120 − 30 =
							// 90 px.
							int newHeight = initialHeight
									- (int) (initialHeight * interpolatedTime);
							layout1.getLayoutParams().height = newHeight;
							layout1.requestLayout();
						}
					}

					@Override
					public boolean willChangeBounds() {
						return true;
					}
				};

				a.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						// Several child rows collapse at the same time; only the first to finish
						// toggles the group and refilters.
						if (!listRefreshed) {

							((NLevelAdapter) ((HeaderViewListAdapter) tabListView
									.getAdapter()).getWrappedAdapter())
									.toggle(arg2);
							((NLevelAdapter) ((HeaderViewListAdapter) tabListView.getAdapter()).getWrappedAdapter()).getFilter().filter();

							listRefreshed = true;
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});

				a.setDuration(tabMenuExpandDuration);
				itemLinearLayout.startAnimation(a);
			}
		}
	}

	/**
	 * Grows the view from 1 px to the height from this measure call, ending exactly at
	 * menu_item_height_normal, and sets endOfExpandAnim when it finishes.
	 */
	private void expand(final View v) {
		v.measure(
				LinearLayout.LayoutParams.MATCH_PARENT,
				SlitteApp.getAppContext().getResources()
						.getDimensionPixelSize(R.dimen.menu_item_height_normal));

		final int targetHeight = v.getMeasuredHeight();

		// A view with no layout params is not animated.
		if (v.getLayoutParams() != null) {
			v.getLayoutParams().height = 1;
			v.setVisibility(View.VISIBLE);

			Animation a = new Animation() {
				@Override
				protected void applyTransformation(
						float interpolatedTime, Transformation t) {
					// Example: a target of 96 px at time 0.5 gives 48 px; the last frame uses the
					// dimension instead of the target height.
					v.getLayoutParams().height = interpolatedTime == 1 ? SlitteApp
							.getAppContext()
							.getResources()
							.getDimensionPixelSize(R.dimen.menu_item_height_normal)
							: (int) (targetHeight * interpolatedTime);
					v.requestLayout();
				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};

			a.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					endOfExpandAnim = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			a.setDuration(tabMenuExpandDuration);
			v.startAnimation(a);
		}
	}

}
