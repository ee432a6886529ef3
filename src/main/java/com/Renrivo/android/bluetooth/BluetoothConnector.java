package com.Renrivo.android.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

import com.Renrivo.android.bluetooth.events.ConnectedDeviceCallback;
import com.Renrivo.android.bluetooth.events.OnBluetoothDeviceFoundEvent;
import com.Renrivo.android.bluetooth.events.OnBluetoothErrorEvent;
import com.Renrivo.android.bluetooth.events.OnBluetoothPairingRequest;
import com.Renrivo.android.bluetooth.events.OnBluetoothScanFinishedEvent;
import com.Renrivo.android.bluetooth.events.PairCallback;
import com.Renrivo.android.bluetooth.models.Device;
import com.Renrivo.android.slitte.utils.events.EventBus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BluetoothConnector
{
	private Context										context;
	private boolean										isListenerRegistered;
	private boolean wasDiscovering;
    BluetoothA2dp mBluetoothA2dp;
	private HashMap<String, BluetoothDevice>	m_devices					= new HashMap<String, BluetoothDevice>();
	private HashMap<String, BluetoothDevice>	m_pairedDevices	= new HashMap<String, BluetoothDevice>();
	private BluetoothAdapter					m_BluetoothAdapter;
	private BluetoothConnectThread				m_connectThread;
	private BluetoothPairThread m_pairThread;
	private PairCallback<Boolean>						connectDeviceCallback;
	private PairCallback<Boolean>						disConnectDeviceCallback;
	private PairCallback<Boolean>						pairDeviceCallback;
	private PairCallback<Boolean>						unPairDeviceCallback;
    private static BluetoothSocket mSocket;
    private Device connectedDevice;
	private ConnectedDeviceCallback<Object> currentDeviceCallback;
    private int currentVolume;

	public BluetoothConnector(final Context _context)
	{
		context = _context;
		this.isListenerRegistered = false;
		m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		updatePairedDevices();

	}

    public void getCurrentDevice(final ConnectedDeviceCallback<Object> _connectedDeviceCallback)
	{
		// Discovery is cancelled before querying because an active scan competes with profile
		// connections; the two-second sleep blocks the calling thread.
		if (m_BluetoothAdapter != null && m_BluetoothAdapter.isDiscovering())
		{
			m_BluetoothAdapter.cancelDiscovery();
			wasDiscovering = true;
			try
			{
				Thread.sleep(2000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			wasDiscovering = false;
		}

		if (!isListenerRegistered)
		{
			// Registering also requests the A2DP proxy, whose onServiceConnected sets
			// connectedDevice asynchronously; the two-second sleep gives it time before the value
			// is read below.
			registerListener(true, context, _connectedDeviceCallback);
            try
            {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
		}
        if (connectedDevice == null)
		{
			// With no connected headset the callback gets an empty Device with null name and
			// address, never null.
			connectedDevice = new Device(null, null, null, 0, false, false);
		}

		if (_connectedDeviceCallback != null)
			_connectedDeviceCallback.callback(connectedDevice);
	}

	private void updatePairedDevices()
	{
		if (m_BluetoothAdapter != null)
		{
			if (m_pairedDevices != null)
			{
				Set<BluetoothDevice> pairedDevices = m_BluetoothAdapter.getBondedDevices();
				if (pairedDevices != null && pairedDevices.size() > 0)
				{
					for (BluetoothDevice pDevice : pairedDevices)
					{
						ArrayList<String> uuids = null;
						if (pDevice.getUuids() != null && pDevice.getUuids().length > 0)
						{
							uuids = new ArrayList<String>();
							// The loop bound is length - 1, so the last UUID is never copied; with
							// one UUID the list stays empty. The list is built but not stored
							// here.
							for (int i = 0; i < pDevice.getUuids().length - 1; i++)
								uuids.add(pDevice.getUuids()[i].getUuid().toString());

						}
						// Entries are only ever added here, keyed by MAC address; removal happens
						// in the bond-none and unpair paths.
						m_pairedDevices.put(pDevice.getAddress(), pDevice);
					}
				}
			}
		}
	}


	@SuppressLint("NewApi")
	public void startScan(Context _context)
	{
		// A new map per scan means devices seen in earlier scans must be found again before
		// connectToDevice or pairDevice can use them.
		m_devices = new HashMap<>();
		updatePairedDevices();

		// Check if bluetooth is enabled
		if (m_BluetoothAdapter == null)
		{
			EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.BLUETOOTH_NOT_AVAILABLE));
		}

		else if (!m_BluetoothAdapter.isEnabled())
		{
			EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.BLUETOOTH_NOT_ENABLED));
		}
		else
		{
			// Restart discovery
			if (m_BluetoothAdapter != null && m_BluetoothAdapter.isDiscovering())
				m_BluetoothAdapter.cancelDiscovery();
			// wasDiscovering marks a scan started here, so ACTION_DISCOVERY_FINISHED only posts
			// the finished event for scans this class began.
			wasDiscovering = true;
			// the receiver hears what discovery finds; stopScan unregisters it
			registerListener(true, _context, currentDeviceCallback);
			m_BluetoothAdapter.startDiscovery();
		}
	}


	public BluetoothDevice getDeviceFromMac(String macAddress)
	{
		BluetoothDevice device = null;
		if (macAddress != null && m_devices != null && m_devices.size()>0)
			device = m_devices.get(macAddress);
		return device;
	}
    private BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
        public void onServiceDisconnected(int profile) {
            mBluetoothA2dp = null;
			connectedDevice = null;
        }

        @SuppressLint("NewApi")
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
            mBluetoothA2dp = (BluetoothA2dp) proxy;

            // Read our connections   - when proxy is connected
            List<BluetoothDevice> mDevices = mBluetoothA2dp.getConnectedDevices();
            for (BluetoothDevice device : mDevices)
            {
                if (proxy.getConnectionState(device) == BluetoothA2dp.STATE_CONNECTED)
					connectedDevice = new Device(device.getName(), device.getAddress(),null,device.getBluetoothClass().getDeviceClass(),true, true);
                Log.i("onServiceConnected", "|" + device.getName() + " | " + device.getAddress() + " | " + mBluetoothA2dp.getConnectionState(device)+"(connected = "+(mBluetoothA2dp.getConnectionState(device) == android.bluetooth.BluetoothProfile.STATE_CONNECTED)+")");
            }
        }
    };

	public void registerListener(boolean enabled, Context _context, ConnectedDeviceCallback<Object> _connectedDeviceCallback)
	{
		if (enabled)
		{
			if (!isListenerRegistered)
			{
				IntentFilter filter = new IntentFilter();
				filter.addAction(BluetoothDevice.ACTION_FOUND);
				filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
				filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
				filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
				filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
				filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
				filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
				// Registered on the stored context, while the unregister paths use the passed one;
				// isListenerRegistered keeps registration single.
				context.registerReceiver(mReceiver, filter);
				m_BluetoothAdapter.getProfileProxy(_context, serviceListener, BluetoothProfile.A2DP);
				isListenerRegistered = true;
			}
			// The callback is replaced on each call even when the receiver is already registered.
			this.currentDeviceCallback = _connectedDeviceCallback;
		}
		else
		{
			_context.unregisterReceiver(mReceiver);
			isListenerRegistered = false;
		}
	}

	public void unregisterListener(Context _context)
	{
		// Does not reset isListenerRegistered, so a later registerListener(true) will skip
		// re-registering.
		_context.unregisterReceiver(mReceiver);
	}

	public void stopScan(Context _context)
	{
		if (m_BluetoothAdapter != null && m_BluetoothAdapter.isDiscovering())
		{
			m_BluetoothAdapter.cancelDiscovery();
			try
			{
				// Unregistering a receiver that is not registered throws IllegalArgumentException,
				// which is caught here.
				_context.unregisterReceiver(mReceiver);
				isListenerRegistered = false;
			}
			catch (IllegalArgumentException ex)
			{
				ex.printStackTrace();
			}
		}
	}

	// Receives discovery, bond and connection events
	private final BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
        @SuppressLint({"StringFormatMatches", "MissingPermission"})
		public void onReceive(Context _context, Intent intent)
		{
			// Overwrites the stored context with the receiver's context on every broadcast.
			context = _context;
			String action = intent.getAction();
			switch (action)
			{
				// When discovery finds a device
				case BluetoothDevice.ACTION_FOUND:

					// Get the device extra from the intent
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// Each address is reported only once per scan; repeated ACTION_FOUND
					// broadcasts for the same device are dropped.
					BluetoothDevice tempDevice = m_devices.get(device.getAddress());
					if (tempDevice == null)
					{
						m_devices.put(device.getAddress(), device);

						ArrayList<String> uuids = null;
						if (device.getUuids() != null && device.getUuids().length > 0)
						{
							uuids = new ArrayList<String>();
							for (int i = 0; i < device.getUuids().length - 1; i++)
								uuids.add(device.getUuids()[i].getUuid().toString());
						}


						Set<BluetoothDevice> pairedDevices = m_BluetoothAdapter.getBondedDevices();
						boolean isPaired = false;
						if (pairedDevices != null && pairedDevices.size() > 0)
						{
							for (BluetoothDevice pDevice : pairedDevices)
							{
								// The returned device is unused; only the address comparison
								// decides isPaired.
								m_BluetoothAdapter.getRemoteDevice(pDevice.getAddress());
								if (pDevice.getAddress().equals(device.getAddress()))
								{
									isPaired = true;
									break;
								}
							}
						}
						if (isPaired)
						{
							boolean isConnected = false;
							if (connectedDevice != null && connectedDevice.getMacAddress() != null)
							{
								isConnected = connectedDevice.getMacAddress().equals(device.getAddress())?true:false;
							}
							System.out.println("Device Name: " + device.getName() + ", type: " + device.getBluetoothClass().getDeviceClass() + ", connected: "+isConnected);
							EventBus.getInstance().post(new OnBluetoothDeviceFoundEvent(new Device(device.getName(),
									device.getAddress(),
									uuids,
									device.getBluetoothClass().getDeviceClass(), true, isConnected)));
						}
						else
						{
							System.out.println("Device Name: " + device.getName() + ", type: " + device.getBluetoothClass().getDeviceClass());
							EventBus.getInstance().post(new OnBluetoothDeviceFoundEvent(new Device(device.getName(),
									device.getAddress(),
									uuids,
									device.getBluetoothClass().getDeviceClass(), false, false)));
						}
					}
					break;

				case BluetoothDevice.ACTION_ACL_CONNECTED:
					break;

				case BluetoothDevice.ACTION_ACL_DISCONNECTED:

					break;

				case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// Check the bond state
					switch (device.getBondState())
					{
						case BluetoothDevice.BOND_BONDED: // pairing finished
							Log.d("BlueToothTestActivity", "finish");
							if (pairDeviceCallback != null)
							{
								pairDeviceCallback.callback(true);
							}
							break;
						case BluetoothDevice.BOND_BONDING: // pairing in progress
							Log.d("BlueToothTestActivity", "it is pairing");
							break;
						case BluetoothDevice.BOND_NONE: // no longer bonded

							Log.d("BlueToothTestActivity", "cancel");
							if (unPairDeviceCallback != null)
								unPairDeviceCallback.callback(false);
								updatePairedDevices();
							m_pairedDevices.remove(device.getAddress());
							break;
					}
					// falls through

				case BluetoothDevice.ACTION_PAIRING_REQUEST:

                    device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

					EventBus.getInstance().post(new OnBluetoothPairingRequest(device));
					// falls through

				case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:

					int connectionState = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, 0);
					device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// The connecting and disconnecting states are ignored.
					if (connectionState == BluetoothProfile.STATE_CONNECTED)
					{
						if (device != null && m_BluetoothAdapter != null)
						{
							connectedDevice = new Device(device.getName(), device.getAddress(), null, device.getBluetoothClass().getDeviceClass(), true, true);
							if (currentDeviceCallback != null)
								currentDeviceCallback.callback(new Device(device.getName(), device.getAddress(), null, device.getBluetoothClass().getDeviceClass(), true, true));

							if (connectDeviceCallback != null)

							{
								// The connect callback is one-shot: it fires and is cleared only
								// when the connected address matches the device just stored.
								if (connectedDevice != null && connectedDevice.getMacAddress().equals(device.getAddress()))
								{
									connectDeviceCallback.callback(true);
									connectDeviceCallback = null;
								}
							}
							updatePairedDevices();

                            // The Handler is bound to the looper of the thread running onReceive,
                            // normally the main thread; the one-second delay gives the A2DP stream
                            // time to come up before the volume is set.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Raise the music volume to its maximum
                                    AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                                    if (manager != null) {
                                        // The previous music volume is kept in currentVolume
                                        // before being raised to the stream maximum with no UI
                                        // flag.
                                        currentVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                        int maxVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                        manager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
                                    }
                                }}, 1000);
						}
					}

					// Connection is gone
					else if (connectionState == BluetoothProfile.STATE_DISCONNECTED)
					{
						// Only clears the stored device when the disconnected address matches it,
						// so a different headset dropping keeps the current one.
						if (connectedDevice != null && connectedDevice.getMacAddress() != null && connectedDevice.getMacAddress().equals(device.getAddress()))
							connectedDevice = null;
						if (currentDeviceCallback != null)
							currentDeviceCallback.callback(new Device(device.getName(), device.getAddress(), null, device.getBluetoothClass().getDeviceClass(), true, false));
						// The disconnect callback fires only once connectedDevice is null and is
						// then cleared, so a disconnect of some other device leaves it waiting.
						if (disConnectDeviceCallback != null && connectedDevice == null)
						{
							disConnectDeviceCallback.callback(true);
							disConnectDeviceCallback = null;
						}
					}
					break;

				case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
					if (wasDiscovering)
					{
						if (connectedDevice != null)
						{
							// A connected device that discovery did not find, for example because
							// it was not discoverable, is added from the paired set and reported
							// as found and connected before the finished event.
							BluetoothDevice cDevice = m_devices.get(connectedDevice.getMacAddress());

							if (cDevice == null)
							{
								if (m_pairedDevices != null)
								{
									cDevice = m_pairedDevices.get(connectedDevice.getMacAddress());
									if (cDevice != null)
									{
										ArrayList<String> uuids = null;
										if (cDevice.getUuids() != null && cDevice.getUuids().length > 0)
										{
											uuids = new ArrayList<String>();
											for (int i = 0; i < cDevice.getUuids().length - 1; i++)
												uuids.add(cDevice.getUuids()[i].getUuid().toString());
										}
										m_devices.put(cDevice.getAddress(), cDevice);
										EventBus.getInstance().post(new OnBluetoothDeviceFoundEvent(new Device(cDevice.getName(), cDevice.getAddress(), uuids, cDevice.getBluetoothClass().getDeviceClass(), true, true)));
									}
								}
							}
						}
						EventBus.getInstance().post(new OnBluetoothScanFinishedEvent(true));

					}
					// Reset after every finish so a later scan started elsewhere does not post a
					// second finished event.
					wasDiscovering = false;
					break;
			}

		}


	};

	public void connectToDevice(final String _macAddress, String _uuid, String _hearbeat, final PairCallback<Boolean> callback)
	{
		connectDeviceCallback = callback;
		// Only devices found by the current scan are connectable; anything else yields
		// DEVICE_NOT_FOUND.
		final BluetoothDevice device = m_devices.get(_macAddress);
		if (device == null)
			EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.DEVICE_NOT_FOUND));
		else
		{
			if (_uuid == null)
				EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.UUID_NULL));
			else
			{
				if (m_connectThread != null && m_connectThread.isAlive())
					EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.CONNECTION_ALREADY_ESTABLISHED));
				else
				{
					if (m_BluetoothAdapter != null && m_BluetoothAdapter.isDiscovering())
					{
						m_BluetoothAdapter.cancelDiscovery();
						wasDiscovering = true;
					}
					else
					{
						wasDiscovering = false;
					}

					// Connect to the device
					m_connectThread = new BluetoothConnectThread(device, UUID.fromString(_uuid), _hearbeat, callback);
					m_connectThread.start();
				}
			}
		}
	}

	public void pairDevice(String _macAddress, PairCallback<Boolean> _iPairDevice)
	{
		updatePairedDevices();
		if (m_pairedDevices != null && m_pairedDevices.size()>0)
		{
			final BluetoothDevice device = m_pairedDevices.get(_macAddress);
			if (device != null)
			{
				connectDeviceCallback = _iPairDevice;
				try
				{
					// Request the A2DP proxy if it is not available yet
					if (mBluetoothA2dp == null)
					{
						m_BluetoothAdapter.getProfileProxy(context, serviceListener, BluetoothProfile.A2DP);
					}
	                // BluetoothA2dp.connect is not public API, so it is called by reflection; if
	                // the proxy is still null right after getProfileProxy, invoke fails and the
	                // exception falls through to the scan-based pairing path below.
	                Method method = BluetoothA2dp.class.getMethod("connect",
                            new Class[]{BluetoothDevice.class});
					method.setAccessible(true);
					method.invoke(mBluetoothA2dp, device);
					if (m_BluetoothAdapter != null && m_BluetoothAdapter.isDiscovering())
					{
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								m_BluetoothAdapter.cancelDiscovery();
								wasDiscovering = true;
							}}, 2000);
					}
					else
					{
						wasDiscovering = false;
					}
					// A successful A2DP connect request returns here; the result arrives later
					// through the connection-state broadcast.
					return;
				}
				catch (Exception ex)
				{
					Log.e("pairDevice", "NoSuchMethodException! " + ex.toString());
				}
			}

		}
		if (m_devices != null && m_devices.size()>0)
		{
			BluetoothDevice device = m_devices.get(_macAddress);
			// The pair callback is stored before the lookup, so it is replaced even when the
			// device is not found.
			pairDeviceCallback = _iPairDevice;
			if (device == null)
				EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.DEVICE_NOT_FOUND));
			else
			{
				if (m_pairThread != null && m_pairThread.isAlive())
				{
					EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.CONNECTION_ALREADY_ESTABLISHED));
					m_pairThread.pair(device);
				}
				else
				{
					if (m_BluetoothAdapter != null && m_BluetoothAdapter.isDiscovering())
					{
						m_BluetoothAdapter.cancelDiscovery();
						wasDiscovering = true;
					}
					else
					{
						wasDiscovering = false;
					}

					m_pairThread= new BluetoothPairThread(device, pairDeviceCallback);
					m_pairThread.start();
				}
			}
		}

	}

	public void unpairDevice(String _macAddress, PairCallback<Boolean> _iPairDevice)
	{
		unPairDeviceCallback = _iPairDevice;
		updatePairedDevices();
 		if (m_pairedDevices != null && m_pairedDevices.size()>0)
		{
			BluetoothDevice device = m_pairedDevices.get(_macAddress);
			if (device != null)
			{
				// Removed from the local map before unpairing starts; the bond-none broadcast
				// removes it again.
				m_pairedDevices.remove(device.getAddress());
				if (m_pairThread != null && m_pairThread.isAlive())
					m_pairThread.unpair(device);
				else
				{
					m_pairThread= new BluetoothPairThread(device, unPairDeviceCallback);
					m_pairThread.unpair(device);
				}
			}
		}
		if (m_BluetoothAdapter != null && m_BluetoothAdapter.isDiscovering())
		{
			m_BluetoothAdapter.cancelDiscovery();
			wasDiscovering = true;
		}
		else
		{
			wasDiscovering = false;
		}
	}

	public void writeToDevice(String _value)
	{
		if (m_connectThread != null)
			m_connectThread.write(_value);
	}

	public void disconnectFromDevice(PairCallback<Boolean> disconnectCallback)
	{
		disConnectDeviceCallback = disconnectCallback;
		if (m_connectThread != null)
		{
			m_connectThread.cancel();
			m_connectThread = null;
		}
		updatePairedDevices();

		if (connectedDevice != null)
		{
			BluetoothDevice device = null;
			if (m_pairedDevices != null && m_pairedDevices.size()>0)
				device = m_pairedDevices.get(connectedDevice.getMacAddress());
			if (device != null)
			{
				try
				{
					if (mBluetoothA2dp == null)
					{
						m_BluetoothAdapter.getProfileProxy(context, serviceListener, BluetoothProfile.A2DP);
					}
					// Disconnect uses the hidden A2DP method by reflection, like pairDevice;
					// completion is reported through the disconnected broadcast.
					Method method = BluetoothA2dp.class.getMethod("disconnect",
							new Class[]{BluetoothDevice.class});
					method.setAccessible(true);
					method.invoke(mBluetoothA2dp, device);
					if (m_BluetoothAdapter != null && m_BluetoothAdapter.isDiscovering()) {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								m_BluetoothAdapter.cancelDiscovery();
								wasDiscovering = true;
							}
						}, 2000);
					}
					else
					{
						wasDiscovering = false;
					}
				}
				catch (Exception ex)
				{
					Log.e("pairDevice", "NoSuchMethodException! " + ex.toString());
				}
			}
		}
	}

	private void enableBluetooth(Context context, final Runnable onBtEnabledAction) {

		// 1. Initialize the action that is taken when BT state is changed

		final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {

			@Override

			public void onReceive(Context context, Intent intent) {

				onBtEnabledAction.run();


				// Unregisters after the first state change of any kind, so the action may run
				// before the adapter is fully on.
				context.unregisterReceiver(this);

			}

		};



		// 2. Register the BT state change receiver
		context.registerReceiver(bluetoothStateReceiver,

				new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));



		// 3. Enable bluetooth

		if (!BluetoothAdapter.getDefaultAdapter().enable()) {

			// Enabling could not be started

			onBtEnabledAction.run();

			context.unregisterReceiver(bluetoothStateReceiver);

		}

	}
}
