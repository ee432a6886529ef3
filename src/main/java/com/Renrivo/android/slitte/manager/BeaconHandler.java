package com.Renrivo.android.slitte.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.Renrivo.android.chayns.calls.data.Beacon;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Watches for the site's iBeacons (only when the site has beacons: its settings name a beacon
 * timestamp): scans with Bluetooth LE, asks once to switch Bluetooth on, and keeps when each beacon
 * was last seen.
 */
public class BeaconHandler {

	/** A beacon counts as present this long after it was last seen. */
	private static final long PRESENT_MILLIS = 30000;

	private static BeaconHandler INSTANCE;

	private final Map<String, Beacon> m_seen = new LinkedHashMap<>();
	private final Map<String, Long> m_lastSeen = new LinkedHashMap<>();
	private BluetoothLeScanner m_scanner;
	private boolean m_askedForBluetooth;

	private final ScanCallback m_scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int _callbackType, ScanResult _result) {
			onFound(_result.getScanRecord());
		}
	};

	public static synchronized BeaconHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new BeaconHandler();
		}
		return INSTANCE;
	}

	public void start(SlitteActivity _activity) {
		if (m_scanner != null || SettingsManager.getINSTANCE().getBeaconTimestamp() <= 0
				|| !_activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			return;
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			return;
		}
		if (!adapter.isEnabled()) {
			// the result (SlitteActivity.onActivityResult) starts the handler again
			if (!m_askedForBluetooth) {
				m_askedForBluetooth = true;
				_activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), SlitteActivity.INTENT_BLUETOOTH_ACTIVATED);
			}
			return;
		}
		try {
			m_scanner = adapter.getBluetoothLeScanner();
			if (m_scanner != null) {
				m_scanner.startScan(m_scanCallback);
			}
		} catch (SecurityException e) {
			Logger.e(e);
			m_scanner = null;
		}
	}

	public void stop() {
		if (m_scanner != null) {
			try {
				m_scanner.stopScan(m_scanCallback);
			} catch (SecurityException | IllegalStateException e) {
				Logger.e(e);
			}
			m_scanner = null;
		}
	}

	/** Reads an iBeacon advertisement (Apple's company id 0x004C, type 0x02 0x15). */
	void onFound(ScanRecord _record) {
		byte[] data = _record != null ? _record.getManufacturerSpecificData(0x004C) : null;
		if (data == null || data.length < 22 || data[0] != 0x02 || data[1] != 0x15) {
			return;
		}
		StringBuilder hex = new StringBuilder();
		for (int i = 2; i < 18; i++) {
			hex.append(String.format(Locale.US, "%02x", data[i]));
		}
		String uuid = hex.insert(20, '-').insert(16, '-').insert(12, '-').insert(8, '-').toString();
		int major = ((data[18] & 0xff) << 8) | (data[19] & 0xff);
		int minor = ((data[20] & 0xff) << 8) | (data[21] & 0xff);
		long now = System.currentTimeMillis();
		String key = uuid + "/" + major + "/" + minor;
		synchronized (m_seen) {
			m_seen.put(key, new Beacon(uuid, major, minor, now));
			m_lastSeen.put(key, now);
		}
	}

	/** The beacons seen in the last 30 seconds. */
	public ArrayList<Beacon> getBeacons() {
		return seenSince(System.currentTimeMillis() - PRESENT_MILLIS);
	}

	/** The beacons seen in the last _hours hours. */
	public ArrayList<Beacon> getBeaconHistory(int _hours) {
		return seenSince(System.currentTimeMillis() - _hours * 3600000L);
	}

	private ArrayList<Beacon> seenSince(long _since) {
		ArrayList<Beacon> retval = new ArrayList<>();
		synchronized (m_seen) {
			for (Map.Entry<String, Long> entry : m_lastSeen.entrySet()) {
				if (entry.getValue() >= _since) {
					retval.add(m_seen.get(entry.getKey()));
				}
			}
		}
		return retval;
	}
}
