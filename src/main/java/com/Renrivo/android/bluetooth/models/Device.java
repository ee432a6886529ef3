/*
 * Holds a fixed snapshot of one device: name, MAC address, UUID list, a numeric type and
 * paired/connected flags, all set once in the constructor and only read afterwards. toJSON turns
 * that snapshot into a JSONObject.
 */
package com.Renrivo.android.bluetooth.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Device {

	private String m_name;
	private String m_macaddress;
	private ArrayList<String> m_uuids;
	private int m_type;
	private boolean paired;
	private boolean connected;

	public Device( String _name, String _macaddress, ArrayList<String> _uuids, int _mtype, boolean _paired, boolean _connected ) {
		this.m_name = _name;
		this.m_macaddress = _macaddress;
		// The caller's list is stored by reference, not copied, so later changes to it show up in
		// getUUIDS and toJSON.
		this.m_uuids = _uuids;
		this.m_type = _mtype;
		this.paired = _paired;
		this.connected = _connected;
	}

	public boolean isPaired() {
		return this.paired;
	}

	public boolean isConnected() {
		return this.connected;
	}

	public String getName() {
		return this.m_name;
	}

	public String getMacAddress() {
		return this.m_macaddress;
	}

	public int getType() {
		return this.m_type;
	}

	public ArrayList<String> getUUIDS() {
		return this.m_uuids;
	}

	public JSONObject toJSON() {
		JSONObject retval = new JSONObject();
		// Each put has its own try, so a failure on one key is only printed and the later keys are
		// still written.
		try {
			retval.put( "Name", this.m_name );

		} catch ( JSONException e ) {

			e.printStackTrace();
		}
		try {
			retval.put( "MacAddress", this.m_macaddress );

		} catch ( JSONException e ) {

			e.printStackTrace();
		}
		try {
			retval.put( "Type", this.m_type );

		} catch ( JSONException e ) {

			e.printStackTrace();
		}

		JSONArray uuids = new JSONArray();

		// A null UUID list still produces "UUIDS" as an empty array; ["a","b"] becomes
		// [{"UUID":"a"},{"UUID":"b"}].
		if ( this.m_uuids != null ) {
			for ( String string : this.m_uuids ) {
				JSONObject uuid = new JSONObject();
				try {
					uuid.put( "UUID", string );
				} catch ( JSONException e ) {

					e.printStackTrace();
				}
				uuids.put( uuid );
			}
		}

		try {
			retval.put( "UUIDS", uuids );
		} catch ( JSONException e ) {

			e.printStackTrace();
		}

		return retval;
	}

}
