package com.Renrivo.android.slitte.nlevellist;

import android.view.View;

/**
 * One row of the drawer list: the wrapped object (a TabWrap), its parent row and the view maker.
 * Two items are equal when their wrapped objects are.
 */
public class NLevelItem implements NLevelListItem {

	private final Object m_wrappedObject;
	private final NLevelItem m_parent;
	private final NLevelView m_nLevelView;
	private boolean m_isExpanded = false;
	private int m_parentId;

	/** Set by the view maker when the row is a group with child rows. */
	public boolean hasChilds;

	public NLevelItem(Object _wrappedObject, NLevelItem _parent, NLevelView _nLevelView) {
		m_wrappedObject = _wrappedObject;
		m_parent = _parent;
		m_nLevelView = _nLevelView;
	}

	public Object getWrappedObject() {
		return m_wrappedObject;
	}

	@Override
	public boolean isExpanded() {
		return m_isExpanded;
	}

	@Override
	public void toggle() {
		m_isExpanded = !m_isExpanded;
	}

	@Override
	public NLevelListItem getParent() {
		return m_parent;
	}

	@Override
	public View getView() {
		return m_nLevelView.getView(this);
	}

	/** The tapp id of the group the item belongs to. */
	public void setParentId(int _parentId) {
		m_parentId = _parentId;
	}

	public int getParentId() {
		return m_parentId;
	}

	@Override
	public boolean equals(Object _other) {
		return _other instanceof NLevelItem && m_wrappedObject.equals(((NLevelItem) _other).m_wrappedObject);
	}

	@Override
	public int hashCode() {
		return m_wrappedObject.hashCode();
	}
}
