package com.Renrivo.android.slitte.events;

import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.TabManager;

import java.util.ArrayList;

/**
 * Asks the main screen to show a tapp, given by its id, its internal name (NAME), its caption
 * (TEXT), its position among the tapps (POSITION), as the start tapp (FIRSTTAPP) or by a text that
 * may be any of these (UNKNOWN). params are added to the tapp's URL.
 */
public class OnSelectTapEvent {

	public enum TapEventType {
		TAPPID, NAME, TEXT, POSITION, FIRSTTAPP, UNKNOWN
	}

	private TapEventType m_type;
	private int m_tappID = -1;
	private String m_name;
	private String m_text;
	private int m_position = -1;
	private String m_params;
	private boolean m_uiChoosen;
	private boolean m_menuForceClose;
	private boolean m_noDefaultSelect;
	private boolean m_selectFromHistory;

	/**
	 * @param _uiChoosen the user picked the tapp in the drawer
	 */
	public OnSelectTapEvent(boolean _uiChoosen, int _tappID, String _params, TapEventType _type, boolean _menuForceClose) {
		this(_tappID, _params, _type, _menuForceClose);
		m_uiChoosen = _uiChoosen;
	}

	/**
	 * @param _tappID the tapp's id, or its position for POSITION
	 */
	public OnSelectTapEvent(int _tappID, String _params, TapEventType _type, boolean _menuForceClose) {
		m_type = _type;
		m_params = _params;
		m_menuForceClose = _menuForceClose;
		if (_type == TapEventType.POSITION) {
			m_position = _tappID;
		} else {
			m_tappID = _tappID;
		}
	}

	/**
	 * @param _noDefaultSelect show nothing (not the start tapp) when the tapp is not found
	 */
	public OnSelectTapEvent(int _tappID, String _params, TapEventType _type, boolean _menuForceClose, boolean _noDefaultSelect) {
		this(_tappID, _params, _type, _menuForceClose);
		m_noDefaultSelect = _noDefaultSelect;
	}

	/**
	 * @param _selectFromHistory the tapp is shown again (back button, resume): it is not added to
	 *                           the history
	 */
	public OnSelectTapEvent(int _tappID, String _params, TapEventType _type, boolean _menuForceClose, boolean _noDefaultSelect, boolean _selectFromHistory) {
		this(_tappID, _params, _type, _menuForceClose, _noDefaultSelect);
		m_selectFromHistory = _selectFromHistory;
	}

	/**
	 * @param _value the internal name (NAME), caption (TEXT), position (POSITION) or any of them
	 *               (UNKNOWN)
	 */
	public OnSelectTapEvent(String _value, String _params, TapEventType _type) {
		m_type = _type;
		m_params = _params;
		switch (_type) {
			case NAME:
				m_name = _value;
				break;
			case TEXT:
				m_text = _value;
				break;
			case POSITION:
				m_position = parse(_value);
				break;
			default:
				m_name = _value;
				m_text = _value;
				m_tappID = parse(_value);
				m_position = parse(_value);
				break;
		}
	}

	/** A tapp given by a text that may be its name, caption or id. */
	public OnSelectTapEvent(String _value, String _params) {
		this(_value, _params, TapEventType.UNKNOWN);
	}

	public OnSelectTapEvent(String _value, String _params, boolean _menuForceClose) {
		this(_value, _params, TapEventType.UNKNOWN);
		m_menuForceClose = _menuForceClose;
	}

	private static int parse(String _value) {
		try {
			return _value != null ? Integer.parseInt(_value.trim()) : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public TapEventType getType() {
		return m_type;
	}

	/**
	 * The tapp's id; for an event given by name, caption or position the id of the tapp that
	 * TabManager finds for it, or -1.
	 */
	public int getTappID() {
		if (m_tappID > 0 || m_type == TapEventType.TAPPID || m_type == TapEventType.FIRSTTAPP) {
			return m_tappID;
		}
		ArrayList<Tab> tapps = TabManager.getINSTANCE().getTapps();
		if (tapps != null) {
			if (m_position >= 0 && m_type == TapEventType.POSITION && m_position < tapps.size()) {
				return tapps.get(m_position).getTappID();
			}
			for (Tab tab : tapps) {
				if ((m_name != null && m_name.equalsIgnoreCase(tab.getName())) || (m_text != null && m_text.equalsIgnoreCase(tab.getText()))) {
					return tab.getTappID();
				}
			}
		}
		return m_tappID;
	}

	public String getName() {
		return m_name;
	}

	public String getText() {
		return m_text;
	}

	public int getPosition() {
		return m_position;
	}

	/** A position counts only the tapps shown in the drawer. */
	public boolean isOnlyNormalTapp() {
		return m_type == TapEventType.UNKNOWN;
	}

	public String getParams() {
		return m_params;
	}

	public boolean isUiChoosen() {
		return m_uiChoosen;
	}

	public boolean isMenuForceClose() {
		return m_menuForceClose;
	}

	public boolean isNoDefaultSelect() {
		return m_noDefaultSelect;
	}

	public boolean isSelectFromHistory() {
		return m_selectFromHistory;
	}
}
