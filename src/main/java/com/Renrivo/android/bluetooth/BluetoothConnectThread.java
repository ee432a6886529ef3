package com.Renrivo.android.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.Renrivo.android.bluetooth.events.OnBluetoothDeviceReadDataEvent;
import com.Renrivo.android.bluetooth.events.OnBluetoothErrorEvent;
import com.Renrivo.android.bluetooth.events.PairCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Holds one RFCOMM connection on its own thread: it connects, tells the callback, sends the
 * heartbeat at once and then every HEARTBEAT_INTERVAL_MS, and posts what the device sends as an
 * OnBluetoothDeviceReadDataEvent until the connection ends. A failed connect or write, or a
 * connection lost without cancel(), is posted as OnBluetoothErrorEvent(CONNECT_ERROR).
 */
public class BluetoothConnectThread extends Thread
{
	private static final String TAG = "BluetoothConnectThread";
	private static final long HEARTBEAT_INTERVAL_MS = 5000;

	private final BluetoothDevice m_device;
	private final UUID m_uuid;
	private final String m_heartbeat;
	private final PairCallback<Boolean> m_callback;
	private volatile BluetoothSocket m_socket;
	private volatile OutputStream m_outStream;
	private volatile boolean m_canceled;
	private volatile Timer m_heartbeatTimer;

	public BluetoothConnectThread(BluetoothDevice _device, UUID _uuid, String _heartbeat, PairCallback<Boolean> _callback)
	{
		m_device = _device;
		m_uuid = _uuid;
		m_heartbeat = _heartbeat;
		m_callback = _callback;
	}

	public void run()
	{
		InputStream inStream;
		try
		{
			m_socket = m_device.createRfcommSocketToServiceRecord(m_uuid);
			m_socket.connect();
			inStream = m_socket.getInputStream();
			m_outStream = m_socket.getOutputStream();
		}
		catch (IOException e)
		{
			Log.e(TAG, "connect failed", e);
			closeSocket();
			EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.CONNECT_ERROR));
			return;
		}
		if (m_callback != null)
			m_callback.callback(true);

		if (m_heartbeat != null && m_heartbeat.length() > 0)
		{
			m_heartbeatTimer = new Timer(true);
			m_heartbeatTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					write(m_heartbeat);
				}
			}, 0, HEARTBEAT_INTERVAL_MS);
		}

		byte[] buffer = new byte[1024];
		try
		{
			int length;
			while ((length = inStream.read(buffer)) != -1)
				EventBus.getInstance().post(new OnBluetoothDeviceReadDataEvent(new String(buffer, 0, length, StandardCharsets.UTF_8)));
		}
		catch (IOException e)
		{
			Log.i(TAG, "connection ended: " + e);
		}
		if (!m_canceled)
		{
			cancel();
			EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.CONNECT_ERROR));
		}
	}

	public synchronized void write(String _value)
	{
		if (m_canceled)
			return;
		OutputStream outStream = m_outStream;
		if (outStream != null)
		{
			try
			{
				outStream.write(_value.getBytes(StandardCharsets.UTF_8));
				outStream.flush();
				return;
			}
			catch (IOException e)
			{
				Log.e(TAG, "write failed", e);
			}
		}
		EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.CONNECT_ERROR));
	}

	public void cancel()
	{
		m_canceled = true;
		if (m_heartbeatTimer != null)
			m_heartbeatTimer.cancel();
		closeSocket();
		// a read that a closed socket doesn't end, ends on the interrupt
		interrupt();
	}

	private void closeSocket()
	{
		try
		{
			if (m_socket != null)
				m_socket.close();
		}
		catch (IOException e)
		{
			Log.e(TAG, "close failed", e);
		}
	}
}
