/*
 * Starts Bluetooth bonding with one device on a background thread and reports failures as error
 * events on the shared EventBus instead of throwing. Its run method calls pair, which asks the
 * platform to create the bond. unpair removes an existing bond through reflection and can be
 * called directly.
 */
package com.Renrivo.android.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.Renrivo.android.bluetooth.events.OnBluetoothErrorEvent;
import com.Renrivo.android.bluetooth.events.PairCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;

import java.lang.reflect.Method;

public class BluetoothPairThread extends Thread
{

	private final BluetoothDevice mmDevice;
	private BluetoothSocket mBluetoothSocket = null;
	private PairCallback<Boolean> iPairDevice;
	
	public BluetoothPairThread(BluetoothDevice device, PairCallback<Boolean> _iPairDevice)
	{
		mmDevice = device;
		iPairDevice = _iPairDevice;
	}
	
	public void run()
	{
		try
		{
			pair(mmDevice);
		}
		catch(Exception connectException)
		{
			//connect failed
			connectException.printStackTrace();
			EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.CONNECT_ERROR));
			cancel();
		}
	}
	
	public void cancel()
	{
		this.interrupt();
	}
	
	/** Removes the bond with the device via reflection */
	public void unpair(BluetoothDevice device) {
		try {
			// removeBond is looked up by name at runtime and invoked with no arguments, and any
			// lookup or invocation failure is posted as DEVICE_NOT_FOUND.
			Method m = device.getClass().getMethod("removeBond", (Class[]) null);
			m.invoke(device, (Object[]) null);
		} catch (Exception e) {
			EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.DEVICE_NOT_FOUND));
		}
	}
	
	/** Starts bonding with the device */
	public void pair(BluetoothDevice device)
	{
		try
		{
			// createBond only starts bonding, and the result arrives later through the platform
			// rather than here.
			device.createBond();
		}
		catch (Exception e)
		{
			EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.DEVICE_NOT_FOUND));
		}
	}
	
	private boolean isDeviceBonded(BluetoothDevice device)
	{
		  return (device.getBondState() == BluetoothDevice.BOND_BONDED);
	}
}
