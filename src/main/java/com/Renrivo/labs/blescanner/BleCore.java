/*
 * Holds the default Bluetooth adapter and manager, switches the adapter on and off, and turns
 * system adapter-state broadcasts into client callbacks. The constructor registers a state
 * receiver at once, so the client's callback and static context must exist before a BleCore is
 * built. When a re-enable callback is set, an adapter turning off is answered by switching it back
 * on, and the following on-state is reported to that callback instead of being broadcast. Without
 * one, an off-state stops the scan, and both states are broadcast through the client callback.
 */
package com.Renrivo.labs.blescanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.Renrivo.labs.blescanner.enums.BleIntentType;
import com.Renrivo.labs.blescanner.interfaces.BleReEnableAdapterCallback;
import com.Renrivo.labs.blescanner.log.LogService;

class BleCore
{
    private String TAG = "BleCore";
    private BluetoothAdapter btAdapter;
    private BluetoothManager btManager;
    private BleReEnableAdapterCallback reEnableBluetoothCallback;

    private BleClient bleClient;

    BleCore( BleClient bleClient)
    {
        this.bleClient = bleClient;
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        try
        {
            btManager = (BluetoothManager) BleService.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        }
        catch ( Exception e)
        {
            LogService.addErrorToLogs(TAG,"get btManager error", e.getMessage() );
        }

        try
        {
            // Receives ACTION_STATE_CHANGED until unregisterReceiver() is called. A failure is
            // reported as REGISTER_RECEIVER_ERROR with no device.
            BleClient.getContext().registerReceiver(btStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED) );
        }
        catch ( Exception e)
        {
            LogService.addErrorToLogs(TAG,"registerReceiver() btStateReceiver error", e.getMessage());
            bleClient.getBleCallback().onUpdate(BleIntentType.REGISTER_RECEIVER_ERROR,null);
        }
    }

    /**
     * Unregistering a receiver that is not registered throws; this is caught and reported as
     * UNREGISTER_RECEIVER_ERROR.
     */
    public void unregisterReceiver()
    {
        try
        {
            BleClient.getContext().unregisterReceiver(btStateReceiver);
        }
        catch ( Exception e)
        {
            LogService.addErrorToLogs(TAG,"unregisterReceiver() btStateReceiver error", e.getMessage());
            bleClient.getBleCallback().onUpdate(BleIntentType.UNREGISTER_RECEIVER_ERROR,null);
        }
    }

    BluetoothAdapter getBtAdapter()
    {
        return btAdapter;
    }

    BluetoothManager getBtManager()
    {
        return btManager;
    }

    /**
     * Returns true without action when the adapter is already on. Otherwise it returns the
     * enable() result, which only tells that switching on started, and drops the scan instance so
     * a later scan builds a new one.
     */
    boolean enableBluetooth()
    {
        boolean result = true;
        if( !btAdapter.isEnabled() )
        {
            result = btAdapter.enable();
            LogService.addInfoToLogs(TAG,"enableBluetooth..., result: " + result);
            bleClient.getBleScanner().deleteBleScanInstance();
            //TODO check if needed -- deleteBleScanInstance) --> if BT status change stops BT scan (hidden)
        }
        return result;
    }

    /**
     * Mirror of enableBluetooth: true when already off, otherwise the result of the disable()
     * request.
     */
    boolean disableBluetooth()
    {
        boolean result = true;
        if( btAdapter.isEnabled() )
        {
            result = btAdapter.disable();
            LogService.addInfoToLogs(TAG, "disableBluetooth..., result: " + result);
        }
        return result;
    }


    /**
     * A non-null callback changes how the receiver handles both off and on states; null restores
     * the broadcasts.
     */
    void setReEnableBluetoothCallback( BleReEnableAdapterCallback callback )
    {
        reEnableBluetoothCallback = callback;
    }

    private BroadcastReceiver btStateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if( BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) )
            {
                // The default -1 matches neither STATE_OFF nor STATE_ON, so a missing extra is
                // ignored, like the turning-on and turning-off states.
                final int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                // in case that bluetooth device was turned off and the send in this moment --> error callback and send
                if( btState == BluetoothAdapter.STATE_OFF )
                {
                    LogService.addInfoToLogs(TAG,"btStateReceiver - onReceive -- BT is off, reEnableBluetoothCallback != null = " + (reEnableBluetoothCallback != null) );
                    // Switching back on later delivers STATE_ON, which this receiver answers with
                    // onReEnabled().
                    if( reEnableBluetoothCallback != null )
                    {
                        // callback needed --> try re-enable device
                        enableBluetooth();
                    }
                    else
                    {
                        // Scanning is stopped before listeners hear that Bluetooth is off.
                        bleClient.getBleScanner().stopScan();
                        bleClient.getBleCallback().onUpdate( BleIntentType.BLUETOOTH_TURNED_OFF,null );
                    }

                }
                else if( btState == BluetoothAdapter.STATE_ON )
                {
                    LogService.addInfoToLogs(TAG,"btStateReceiver - onReceive -- BT is on");
                    if( reEnableBluetoothCallback != null )
                    {
                        LogService.addInfoToLogs(TAG,"reEnableBluetoothAdapter...");
                        reEnableBluetoothCallback.onReEnabled();
                    }
                    else
                    {
                        bleClient.getBleCallback().onUpdate( BleIntentType.BLUETOOTH_TURNED_ON,null );
                    }
                }
            }
        }
    };

  /**
   * The given receiver only gets intents with the DEVICE_FOUND action, which the client's callback
   * sends package-scoped with the device extras read by BleDevice.parse.
   */
  public void registerReceiver( BroadcastReceiver receiver )
  {
    BleClient.getContext().registerReceiver( receiver, new IntentFilter( BleIntentType.DEVICE_FOUND.getIntentName() ) );
  }
}
