/*
 * Carries one Bluetooth LE device together with the data known about it: signal strength, transmit
 * power, advertised service UUIDs and service data, the GATT handle and a characteristic chosen
 * for writing. Three constructors fill it from a scan result, from values carried in an intent, or
 * from a GATT object, and each fills a different subset of fields. parse() rebuilds a device from
 * the extras that the client's broadcast adds, using the same key constants, so the keys here and
 * the broadcasting code must stay in step.
 */
package com.Renrivo.labs.blescanner;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.support.annotation.RequiresApi;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BleDevice
{
  private static String TAG = "BleDevice";

  /**
   * Extra keys shared by the broadcast in BleClient and by parse() below; changing a value on one
   * side only breaks the round trip.
   */
  static String INTENT_EXTRA_BTDEVICE = "btDevice";
  static String INTENT_EXTRA_NAME = "name";
  static String INTENT_EXTRA_ADDRESS = "address";
  static String INTENT_EXTRA_RSSI = "rssi";
  static String INTENT_EXTRA_TXPOWER = "txPower";
  static String INTENT_EXTRA_SERVICEUUID = "serviceuUuid";

  private BluetoothDevice btDevice;
  private int rssi;
  private long lastFound;
  private BluetoothGatt btGatt;
  private List<ParcelUuid> serviceUuids;
  private int txPowerLevel;
  private Map<ParcelUuid, byte[]> serviceData;
  private BluetoothGattCharacteristic characteristicToWrite;

  /**
   * lastFound is stamped only here; the other constructors leave it at 0.
   */
  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  BleDevice(ScanResult scanResult )
  {
    btDevice = scanResult.getDevice();
    rssi = scanResult.getRssi();
    ScanRecord scanRecord = scanResult.getScanRecord();
    // Without a scan record the UUID list is still non-null and empty, while tx power and service
    // data keep their defaults of 0 and null.
    if( scanRecord != null )
    {
      txPowerLevel = scanRecord.getTxPowerLevel();
      serviceUuids = scanRecord.getServiceUuids();
      serviceData = scanRecord.getServiceData();
    }
    else serviceUuids = new ArrayList<>();
    lastFound = System.currentTimeMillis();
  }

  /**
   * name and address are not stored; getName() and getAddress() read them from the BluetoothDevice
   * instead.
   */
  BleDevice( BluetoothDevice device, String serviceUuid, int rssi, int txPowerLevel, String name, String address )
  {
    btDevice = device;
    serviceUuids = new ArrayList<>();
    try
    {
      // A null or malformed UUID string throws, and the exception is swallowed, leaving the list
      // empty.
      ParcelUuid parcelUuid = ParcelUuid.fromString( serviceUuid );
      serviceUuids.add( parcelUuid );
    }
    catch ( Exception e){}
    this.rssi =rssi;
    this.txPowerLevel = txPowerLevel;
  }

  public static BleDevice parse( Intent intent )
  {
    BleDevice res = null;
    if( intent != null && intent.getExtras() != null )
    {
      try
      {
        BluetoothDevice btDevice = null;
        String serviceUuid = null;
        int rssi = -1;
        int txPowerLevel = -1;
        String name = null;
        String address = null;

        Bundle bundle = intent.getExtras();
        // Requires at least six extras, one per key. The broadcast omits the service UUID for
        // devices without one, so such intents yield null.
        if( bundle == null || bundle.size() < 6 ) return null;
        if( bundle != null )
        {
          btDevice = bundle.getParcelable(INTENT_EXTRA_BTDEVICE);
          serviceUuid = bundle.getString(INTENT_EXTRA_SERVICEUUID);
          // getInt returns 0 for a missing key, replacing the -1 default.
          rssi = bundle.getInt(INTENT_EXTRA_RSSI);
          txPowerLevel = bundle.getInt(INTENT_EXTRA_TXPOWER);
          name = bundle.getString(INTENT_EXTRA_NAME);
          address = bundle.getString(INTENT_EXTRA_ADDRESS);
        }
        res = new BleDevice( btDevice, serviceUuid, rssi, txPowerLevel, name, address );
      }
      catch ( Exception e )
      {
        Log.e(TAG,"parse, error: " + e.getMessage() );
      }
    }
    return res;
  }

  /**
   * With a null gatt every field stays unset, including serviceUuids, which hasServiceUuid treats
   * as having no matches.
   */
  BleDevice(BluetoothGatt btGatt)
  {
    this.btGatt = btGatt;
    if( btGatt != null )
    {
      btDevice = btGatt.getDevice();
      serviceUuids = parseServiceUuids(btGatt);
    }
  }

  /**
   * Lists the services the GATT object currently holds, so the result is empty unless service
   * discovery has finished. Each UUID is round-tripped through its string form.
   */
  private List<ParcelUuid> parseServiceUuids(BluetoothGatt btGatt)
  {
    List<ParcelUuid> res = new ArrayList<>();
    List<BluetoothGattService> gattServices = btGatt.getServices();
    for( BluetoothGattService btService : gattServices )
    {
      try
      {
        ParcelUuid parcelUuid = ParcelUuid.fromString(btService.getUuid().toString());
        res.add( parcelUuid );
      }
      catch (Exception e)
      {
        Log.e(TAG,"parseServiceUuids, error: " + e.getMessage());
      }
    }
    return res;
  }

  public String getAddress()
  {
    return btDevice.getAddress();
  }

  public String getName()
  {
    return btDevice.getName();
  }

  public int getRssi()
  {
    return rssi;
  }

  public BluetoothDevice getBtDevice()
  {
    return btDevice;
  }

  long getLastFound( )
  {
    return lastFound;
  }

  @Override
  public String toString()
  {
    return "BleDevice{" +
        "address='" + btDevice.getAddress() + '\'' +
        ", name='" + btDevice.getName() + '\'' +
        ", rssi=" + rssi +
        '}';
  }


  public List<ParcelUuid> getServiceUuids()
  {
    return serviceUuids;
  }

  public Map<ParcelUuid, byte[]> getServiceData()
  {
    return serviceData;
  }

  public int getTxPowerLevel()
  {
    return txPowerLevel;
  }

  /**
   * Compares lower-cased UUID strings and stops at the first match. It returns false for a null
   * argument or a null list, e.g. for a device built from a null gatt.
   */
  public boolean hasServiceUuid( ParcelUuid uuidToFind )
  {
    boolean res = false;
    if( uuidToFind != null && serviceUuids != null )
    {
      for( ParcelUuid uuid : serviceUuids )
      {
        if( uuid.getUuid().toString().toLowerCase().equals( uuidToFind.toString().toLowerCase() ) )
        {
          res = true;
          break;
        }
      }
    }

    return res;
  }

  BluetoothGatt getBtGatt()
  {
    return btGatt;
  }

  BluetoothDevice getDevice()
  {
    return btDevice;
  }

  void setCharacteristicToWrite( BluetoothGattCharacteristic characteristic )
  {
    characteristicToWrite = characteristic;
  }

  BluetoothGattCharacteristic getCharacteristicToWrite()
  {
    return characteristicToWrite;
  }


}
