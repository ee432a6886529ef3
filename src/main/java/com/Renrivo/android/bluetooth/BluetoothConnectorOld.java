package com.Renrivo.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.Renrivo.android.bluetooth.events.OnBluetoothDeviceFoundEvent;
import com.Renrivo.android.bluetooth.events.OnBluetoothErrorEvent;
import com.Renrivo.android.bluetooth.models.Device;
import com.Renrivo.android.slitte.utils.events.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Provides bluetooth device discovery and connection.
 */
public class BluetoothConnectorOld {
	
	private BluetoothAdapter m_BluetoothAdapter;
	private BluetoothConnectThread m_connectThread;
	/**
	 * Keyed by MAC address, so a device found twice keeps only its latest instance;
	 * connectToDevice only accepts addresses seen by discovery.
	 */
	private HashMap<String, BluetoothDevice> m_devices;
		
	//create a BroadcastReceiver for Discovery
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        // When discovery finds a device
	        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
	            // Get the BluetoothDevice object from the Intent;
	        	BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	        	m_devices.put(device.getAddress(), device);
	        	ArrayList<String> arrUuids = null;
	        	// UUIDs are often not cached during discovery, so the found event carries null
	        	// rather than an empty list when none are known.
	        	if(device.getUuids() != null && device.getUuids().length > 0)
	        	{
	        		arrUuids = new ArrayList<String>();
	        		for(int i = 0; i < device.getUuids().length; i ++)
	        			arrUuids.add(device.getUuids()[i].getUuid().toString());        	
	        	}
	        	EventBus.getInstance().post(new OnBluetoothDeviceFoundEvent(new Device(device.getName(), device.getAddress(), arrUuids, 
	        			device.getBluetoothClass().getDeviceClass(), false, false)));
	        }
	    }
	};
		
	//constructor
	public BluetoothConnectorOld()
	{
		m_devices = new HashMap<String, BluetoothDevice>();
	}
	
	/**
	 * start bluetooth device scan with Discovery
	 */
	public void startScan(Context _context)
	{
		//Register the BroadcastReceiver for BluetoothDevice.ACTION_FOUND
		m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Only one of the three outcomes happens: an error event, or registration followed by
		// discovery.
		if (m_BluetoothAdapter == null)
		{
		    // Device does not support Bluetooth
			EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.BLUETOOTH_NOT_AVAILABLE));
		}
		else if(!m_BluetoothAdapter.isEnabled())
		{
			EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.BLUETOOTH_NOT_ENABLED));
		}
		else
		{
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			// The receiver is registered on every successful start; stopScan is the only place
			// that unregisters it.
			_context.registerReceiver(mReceiver, filter);
			m_BluetoothAdapter.startDiscovery();
		}
				
	}
	
	/**
	 * stop the running device discovery
	 */
	public void stopScan(Context _context)
	{
		// The receiver is unregistered here even if discovery has already finished on its own.
		if (m_BluetoothAdapter != null)
		{
			if (m_BluetoothAdapter.isDiscovering())
				m_BluetoothAdapter.cancelDiscovery();
			try
			{
				_context.unregisterReceiver(mReceiver);
			}
			catch(IllegalArgumentException ex)
			{
				// Unregistering a receiver that is not registered throws IllegalArgumentException;
				// this is logged and ignored.
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * creates an BluetoothConnectThread and connects to the device.
	 * @param _macAddress	macAddress of the device
	 * @param _uuid			uuid for the connection with the device
	 * @param _hearbeat		value to sent to stay connected.
	 */
	public void connectToDevice(String _macAddress, String _uuid, String _hearbeat)
	{
		BluetoothDevice device = m_devices.get(_macAddress);
		if(device == null)
		{
			EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.DEVICE_NOT_FOUND));
		}
		else if(_uuid == null)
		{
			EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.UUID_NULL));
		}
		else if(m_connectThread != null && m_connectThread.isAlive())
		{
			EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.CONNECTION_ALREADY_ESTABLISHED));
		}
		else
		{
			// Discovery is cancelled before connecting because a running scan slows down socket
			// connections. m_BluetoothAdapter is set only by startScan, which has to run before a
			// device can be in the map.
			m_BluetoothAdapter.cancelDiscovery();
			
			// UUID.fromString throws IllegalArgumentException for a malformed string; that is not
			// caught here.
			m_connectThread = new BluetoothConnectThread(device, UUID.fromString(_uuid), _hearbeat, null);
			m_connectThread.start();
		}
	}
	
	/**
	 * writes a string to the device
	 * @param _value	string to write
	 */
	public void writeToDevice(String _value)
	{
		// Writes are dropped silently when there is no connection.
		if(m_connectThread != null)
		{
			m_connectThread.write(_value);
		}
	}
	
	/**
	 * disconnect and close BluetoothConnectThread
	 */
	public void disconnectFromDevice()
	{
		if(m_connectThread != null)
		{
			m_connectThread.cancel();
			// Cleared so that a later connect is not blocked.
			m_connectThread = null;
		}
	}

}
