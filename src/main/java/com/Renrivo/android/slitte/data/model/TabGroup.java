package com.Renrivo.android.slitte.data.model;

import java.util.ArrayList;

/**
 * One block of the drawer: a group tapp of the site (ADMIN: a plain group block, OTHER: a group
 * block with flags) or a DUMMY tab that bundles consecutive tapps of one section. Its children are
 * the group's tab; the tapps in the block are that tab's childs.
 */
public class TabGroup {

	public enum TYPE {
		ADMIN, DUMMY, OTHER
	}

	private final TYPE m_type;
	private final ArrayList<Tab> m_children = new ArrayList<>();

	public TabGroup(TYPE _type, Tab _group) {
		m_type = _type;
		m_children.add(_group);
	}

	public TYPE getType() {
		return m_type;
	}

	public ArrayList<Tab> getChildren() {
		return m_children;
	}
}
