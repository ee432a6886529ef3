/*
 * Wires the scanner, connection, core and command queue into one process-wide client and exposes
 * them through thin delegating methods. getInstance(context, service) must run first: it stores
 * the static context that sendSimpleBroadcast, the broadcast callback and the helpers built in the
 * constructor all read. destroy() clears the instance, so the next getInstance builds a fresh one.
 * Scan results and adapter events reach the app as package-scoped broadcasts made by the callback
 * built in the constructor, while data writes are serialized through the command queue.
 */
package com.Renrivo.labs.blescanner;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import com.Renrivo.labs.blescanner.enums.BleIntentType;
import com.Renrivo.labs.blescanner.enums.BleSendResultType;
import com.Renrivo.labs.blescanner.interfaces.BleCallback;
import com.Renrivo.labs.blescanner.interfaces.BleCommandQueueCallback;
import com.Renrivo.labs.blescanner.interfaces.BleConnectionCallback;
import com.Renrivo.labs.blescanner.interfaces.BleWriteDataCallback;
import com.Renrivo.labs.blescanner.log.LogService;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class BleClient
{
  private static String TAG = "BleClient";

  /**
   * Single shared instance; null before the first getInstance(context, service) and again after
   * destroy().
   */
  private static BleClient mBleClient = null;
  private static Context mContext;
  private BleScanner     bleScanner;
  private BleConnection  bleConnection;
  private BleCore        bleCore;
  private BleService     bleService;
  private BleCallback    bleCallback;
  private final BleCommandQueue bleCommandQueue;

  /**
   * Broadcasts an intent with no extras, and setPackage limits delivery to receivers in this app's
   * own package. It needs getContext() to be non-null, so getInstance(context, service) must
   * already have run.
   */
  static void sendSimpleBroadcast( BleIntentType intentType)
  {
    Intent intent = new Intent( intentType.getIntentName() );
    intent.setPackage( getContext().getPackageName() );
    getContext().sendBroadcast(intent);
  }

  BleScanner getBleScanner()
  {
    return bleScanner;
  }
  BleConnection getBleConnection()
  {
    return bleConnection;
  }
  BleCore getBleCore()
  {
    return bleCore;
  }
  BleCallback getBleCallback()
  {
    return bleCallback;
  }



  /**
   * @return String Array with all permission, that need to be granted to scan for ble devices and detect their
   * registered services
   */
  static String[] getRequiredPermissions()
  {
    return BlePermission.getRequiredPermissions();
  }

  /**
   * @param context   Context object
   * @param bleService BleService object
   *
   * @return Singleton instance of BleClient
   */
  public static BleClient getInstance( @NonNull Context context, @NonNull BleService bleService)
  {
    // Context and service are only taken when no instance exists; a later call with another
    // context or service gets the first instance back unchanged.
    if (mBleClient == null)
    {
      LogService.addInfoToLogs(TAG,"new instance");
      mContext = context;
      mBleClient = new BleClient(bleService);
    }else LogService.addInfoToLogs(TAG,"using existing instance");
    return mBleClient;
  }

  public BleService getService()
  {
    return bleService;
  }

  /**
   * Returns null until getInstance(context, service) has run, and again after destroy().
   */
  static BleClient getInstance()
  {

    return mBleClient;
  }

  public static Context getContext()
  {
    return mContext;
  }

  public static void setContext( Context mContext )
  {
    BleClient.mContext = mContext;
  }

  public void setSettings( BleScanSettings bleScanSettings)
  {
    bleScanner.setSettings( bleScanSettings);
  }

  /**
   * Delegates to BleCore, which returns true when the adapter is already on and otherwise the
   * adapter's enable() result; that result only says switching on began.
   */
  public boolean enableBluetooth()
  {
    return bleCore.enableBluetooth();
  }

  public boolean disableBluetooth()
  {
    return bleCore.disableBluetooth();
  }

  public void startScan( BleScanSettings bleScanSettings)
  {
    bleScanner.startScan( bleScanSettings);
  }

  public boolean connect( BleDevice bleDevice )
  {
    return bleConnection.connectToGattServer( bleDevice );
  }

  public void sendData( final BleDevice bleDevice, final UUID characteristicUUID, final byte[] data, final BleWriteDataCallback writeDataCallback)
  {
    // Writes go through the queue so only one command runs at a time; every path of a queued
    // command must call commandExecutionFinished() or later commands wait forever.
    bleCommandQueue.enqueueCommand(bleDevice, new BleCommandQueueCallback()
    {
      // Shared by the write result, the 15 s timeout and the exception path. Whichever reaches
      // compareAndSet first releases the queue and reports, so a write result arriving after a
      // timeout error is dropped and the slot is never released twice.
      private final AtomicBoolean commandFinished = new AtomicBoolean(false);

      @Override
      public void onCommandReady()
      {
        // Runs on the queue's worker thread once no other command holds the slot.
        BleClient.this.bleConnection.sendData(bleDevice,characteristicUUID, data, new BleWriteDataCallback()
        {
          @Override
          public void onSendResult(BleSendResultType resultType)
          {
            if( !commandFinished.compareAndSet(false, true) ) return;
            BleClient.this.bleCommandQueue.commandExecutionFinished();
            if( writeDataCallback != null ) writeDataCallback.onSendResult(resultType);
          }
        });
      }

      @Override
      public void onCommandError(BleSendResultType resultType)
      {
        // Error path (timeout or exception) also releases the slot, and the caller gets the same
        // result type; a command refused by a full queue never held a slot.
        if( !commandFinished.compareAndSet(false, true) ) return;
        if( resultType != BleSendResultType.COMMAND_QUEUE_TOO_BIG ) BleClient.this.bleCommandQueue.commandExecutionFinished();
        if( writeDataCallback != null ) writeDataCallback.onSendResult(resultType);
      }
    } );
  }

  public void disconnect()
  {
    bleConnection.destroyCurrentGattConnection(true, true);
  }

  /**
   * Stops scanning and tears down the GATT connection before clearing the singleton, so the next
   * getInstance(context, service) builds new helpers.
   */
  public void destroy()
  {
    bleScanner.stopScan();
    bleConnection.destroyCurrentGattConnection( true,true);
    mBleClient = null;
  }

  /**
   * A null callback is ignored, and the connection keeps whatever callback it already has.
   */
  public void setConnectionCallback( BleConnectionCallback callback )
  {
    if( callback != null ) bleConnection.setConnectionCallback(callback);
  }

  private BleClient(BleService bleService)
  {
    this.bleService = bleService;
    // Must be assigned before BleCore is built, because BleCore's constructor calls
    // getBleCallback() when registering its state receiver fails.
    bleCallback = new BleCallback()
    {
      @Override
      public void onUpdate( BleIntentType bleIntentType, BleDevice foundDev )
      {
        Log.i( TAG,"onUpdate, type: " + ( ( bleIntentType == null ) ? "" : bleIntentType.name() ) + ", device = " + ( ( foundDev == null ) ? "" : foundDev.toString() ) );
        Intent intent = new Intent( bleIntentType.getIntentName() );
        if( foundDev != null)
        {
          intent.putExtra(BleDevice.INTENT_EXTRA_BTDEVICE, foundDev.getBtDevice());
          // Only the first service UUID is sent, and only when the list is non-empty. A device
          // without UUIDs gets five extras instead of six, which BleDevice.parse rejects.
          if( foundDev.getServiceUuids().size() > 0 ) intent.putExtra(BleDevice.INTENT_EXTRA_SERVICEUUID, foundDev.getServiceUuids().get(0).toString());
          intent.putExtra(BleDevice.INTENT_EXTRA_RSSI, foundDev.getRssi());
          intent.putExtra(BleDevice.INTENT_EXTRA_NAME, foundDev.getName());
          intent.putExtra(BleDevice.INTENT_EXTRA_ADDRESS, foundDev.getAddress());
          intent.putExtra(BleDevice.INTENT_EXTRA_TXPOWER, foundDev.getTxPowerLevel());
        }
        // Package-scoped like sendSimpleBroadcast; receivers added through registerReceiver below
        // listen for the DEVICE_FOUND action.
        intent.setPackage( BleClient.getContext().getPackageName() );
        BleClient.getContext().sendBroadcast( intent );
      }
    };

    // The helpers take this half-built client and read the static context, which getInstance sets
    // before calling this constructor.
    bleCore = new BleCore(this);
    bleScanner = new BleScanner(this);
    bleConnection = new BleConnection(this);
    // Its no-argument Handler binds to the Looper of the thread running this constructor, so the
    // 15 s timeout runs on that thread.
    bleCommandQueue = new BleCommandQueue();
  }

  public void registerReceiver( BroadcastReceiver receiver )
  {
    bleCore.registerReceiver( receiver );
  }

}
