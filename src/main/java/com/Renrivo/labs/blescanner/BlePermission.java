package com.Renrivo.labs.blescanner;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import com.Renrivo.labs.blescanner.log.LogService;

class BlePermission
{
  private static final String TAG = "BlePermission";
  /**
   * Arbitrary request code; isBleClientPermissionResult matches results against it.
   */
  private static final int requestPermissionCode = 12942;
  /**
   * Location permissions are included because BLE scan results require location permission on
   * Android 6.0 and later.
   */
  private static final String[] REQUIRED_PERMISSIONS = {
      Manifest.permission.BLUETOOTH,
      Manifest.permission.BLUETOOTH_ADMIN ,
      Manifest.permission.ACCESS_COARSE_LOCATION ,
      Manifest.permission.ACCESS_FINE_LOCATION };

  /**
   * @param activity Activity object, from which the permission request was called and on which the permission request
   *                 callback is handled
   *
   * @return TRUE , if permission request was executed
   * FALSE, if an error was occurred during permission request
   */
  static boolean requestPermissions( Activity activity )
  {
    boolean requested = true;
    try
    {
      ActivityCompat.requestPermissions(activity,
          BlePermission.getRequiredPermissions(),
          requestPermissionCode);
    }
    catch (Exception e)
    {
      LogService.addErrorToLogs(
          TAG,
          "requestPermissions - Exception, sdk version: " + android.os.Build.VERSION.SDK_INT,
          e.getMessage());
      requested = false;
    }
    return requested;
  }

  /**
   * @return String Array with all permission, that need to be granted to scan for ble devices and detect their
   * registered services
   */
  static String[] getRequiredPermissions()
  {
    // Returns the shared array itself, so callers modifying it change the list for everyone.
    return REQUIRED_PERMISSIONS;
  }

  /**
   * @param requestCode request code  in event, where callback should be processed
   *
   * @return TRUE, if provided requestCode is the requestPermissionCode used for BleClient Permissions
   * FALSE, if provided requestCode is NOT used for BleClient
   */
  static boolean isBleClientPermissionResult( int requestCode )
  {
    return (requestPermissionCode == requestCode);
  }

  /**
   * @return TRUE, if all required permissions are granted or the check failed with an error
   * FALSE, if at least one permission is not granted
   * However --> if the sdk version is 22 or less --> there is no check, because the permission were granted at install*
   *
   * (*Note Android: Versions below Marshmallow automatically granted the permissions listed in the app manifest)
   */
  static boolean allPermissionGranted()
  {
    boolean result = false;
    try
    {
      // Runtime permissions exist only above API 22; earlier versions grant manifest permissions
      // at install.
      if(android.os.Build.VERSION.SDK_INT > 22)
      {
        for (String permission : BleClient.getRequiredPermissions())
        {
          if (PermissionChecker.checkSelfPermission(BleClient.getContext(), permission) != PermissionChecker.PERMISSION_GRANTED)
          {
            LogService.addWarningToLogs(TAG,"check allPermissionGranted, permission denied, permission = " + permission);
            // Stops at the first denied permission and returns false.
            return result;
          }
        }
        result = true;
      }
      else
      { // because of other sdk version, no individual check --> assume, that permissions are given
        LogService.addInfoToLogs(TAG,"check allPermissionGranted, no check because sdk version " + android.os.Build.VERSION.SDK_INT + " <= 22");
        result = true;
      }
    }
    catch ( Exception e)
    {
      LogService.addErrorToLogs(TAG,"check allPermissionGranted error: ", e.getMessage() );
      // check failed --> assume, that permissions are given
      result = true;
    }
    return result;
  }
}
