/*
 * Runs BLE discovery as repeated scan periods driven by Handler posts on the thread that created
 * the scanner. startScan first calls stopScan, then captures the current execution id and posts a
 * runnable that starts a platform scan, waits for the scanning period, stops the scan and reposts
 * itself after the pause. stopScan increments the id, so any pending run returns early. Results
 * are de-duplicated by address within each period and reported to the client as DEVICE_FOUND. Scan
 * failures start a disable-and-re-enable cycle of the adapter through the core, guarded by a flag
 * and a 10 second timeout.
 */
package com.Renrivo.labs.blescanner;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.Renrivo.labs.blescanner.enums.BleIntentType;
import com.Renrivo.labs.blescanner.interfaces.BleReEnableAdapterCallback;
import com.Renrivo.labs.blescanner.log.LogService;

import java.util.ArrayList;
import java.util.List;

/**
 * handles discovering btle devices.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
class BleScanner {
    private String TAG = "BleScanner";

    /**
     * Static lock, so result handling is serialized across every BleScanner instance, not only
     * this one.
     */
    private static final Object syncScanResult = new Object();

    // last received data
    private long lastLogReceivedData = 0;

    /**
     * Devices reported in the current scan period; cleared at the start of each period, so a
     * device can be reported again in the next one.
     */
    private final List<BleDevice> lastFoundDevices;
    /**
     * Each task type has its own handler, so removeCallbacksAndMessages(null) on one of them does
     * not cancel the others.
     */
    private final Handler repeatingBLEScanHandler = new Handler();
    private final Handler totalScanDurationHandler = new Handler();
    private final Handler reenablingBluetoothHandler = new Handler();
    private final BleClient bleClient;

    private BleScanSettings mBleScanSettings;
    private BluetoothLeScanner btScanner;

    /**
     * True from the first SCAN_STARTED of a run until stopScan; it lets later periods report
     * SCAN_PERIOD instead of SCAN_STARTED.
     */
    private boolean isScanning = false;
    /**
     * Generation counter: each stopScan increments it, and a scan runnable compares it with the id
     * captured in startScan to find out whether its run was cancelled.
     */
    private int executionIdCount;

    /**
     * Set while an adapter re-enable cycle is pending; the scan loop waits and new re-enable
     * requests are ignored until it clears.
     */
    private boolean isReEnablingBluetooth;

    // ---------- System Callbacks (includes BLE Interface) ----------
    private ScanCallback bleScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            handleOnScanResult(callbackType, result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            LogService.addInfoToLogs(TAG, "onBatchScanResults: " + results.size());
            for (ScanResult result : results) {
                // Batch results go through the same path as single results, with callback type 0.
                handleOnScanResult(0, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            LogService.addInfoToLogs(TAG, "onScanFailed. errorCode: " + errorCode);
            // Cycles the adapter before reporting the error to the client; the scan loop keeps
            // waiting while the re-enable flag is set.
            reEnableBluetoothAdapter();
            bleClient.getBleCallback().onUpdate(BleIntentType.SCAN_ERROR, null);
        }

    };

    /**
     * Constructor
     *
     * @param bleClient client to access
     */
    BleScanner(final BleClient bleClient) {
        this.bleClient = bleClient;
        this.lastFoundDevices = new ArrayList<>();
        this.mBleScanSettings = new BleScanSettings.Builder().build();
    }

    /**
     * returns the current settings
     *
     * @return current settings
     */
    BleScanSettings getSettings() {
        return this.mBleScanSettings;
    }

    /**
     * starts scanning for devices.
     *
     * @param bleScanSettings settings for this scan
     */
    void startScan(BleScanSettings bleScanSettings) {

        if (bleScanSettings != null) {
            this.mBleScanSettings = bleScanSettings;
        }

        // error occurred.
        if (this.bleClient.getBleCore().getBtAdapter() == null) {
            // The settings were already stored above, so a later call can still use them.
            this.bleClient.getBleCallback().onUpdate(BleIntentType.SCAN_ERROR, null);
            return;
        }

        // stop previous scanning.
        stopScan();
        // stopScan() marked the service as not running, but this scan keeps it running
        this.bleClient.getService().setRunning(true);

        // Captured after stopScan incremented the counter, so this id stays current until the next
        // stopScan.
        final int executionId = this.executionIdCount;

        final Runnable repeatingBLEScan = new Runnable() {
            @Override
            public void run() {
                // A run from before a stopScan ends here without reposting, which stops the loop.
                if (executionId != executionIdCount) {
                    LogService.addWarningToLogs(TAG, "canceled execution (0) executionId: " + executionId);
                    return;
                }

                // bluetooth disabled or being re-enabled; wait 2 seconds...
                if (!bleClient.getBleCore().getBtAdapter().isEnabled() || isReEnablingBluetooth) {
                    repeatingBLEScanHandler.postDelayed(this, 2000);
                    return;
                }

                // wait one second if connection attempts are running...
                if (bleClient.getBleConnection().isConnectingOrConnectedToGattServer() || bleClient.getBleConnection().getCurrentGatt() != null) {
                    repeatingBLEScanHandler.postDelayed(this, 1000);
                    return;
                }

                // The platform scanner is looked up on first use and cached; deleteBleScanInstance
                // clears it on stop, so the next run fetches it again.
                if (btScanner == null) {
                    btScanner = bleClient.getBleCore().getBtAdapter().getBluetoothLeScanner();
                }

                // Without a scanner the client gets SCAN_ERROR on every retry, once per second,
                // until a scanner is available.
                if (btScanner == null) {
                    bleClient.getBleCallback().onUpdate(BleIntentType.SCAN_ERROR, null);
                    repeatingBLEScanHandler.postDelayed(this, 1000);
                } else {
                    try {
                        if (isScanning) {
                            bleClient.getBleCallback().onUpdate(BleIntentType.SCAN_PERIOD, null);
                        } else {
                            isScanning = true;
                            bleClient.getBleCallback().onUpdate(BleIntentType.SCAN_STARTED, null);
                        }
                        // Clearing here makes the duplicate check work per period: a device seen
                        // in the previous period is reported again.
                        lastFoundDevices.clear();
                        // An exception from the platform call is only logged; the loop still waits
                        // and continues.
                        btScanner.startScan(mBleScanSettings.getScanFilterList(), mBleScanSettings.getScanSettings(), bleScanCallback);
                    } catch (Exception e) {
                        LogService.addErrorToLogs(TAG, "error in start scan.", e.getMessage());
                    }

                    // The id is checked again after this wait, so a run cancelled in the meantime
                    // neither stops the scan nor reposts.
                    Util.sleep(mBleScanSettings.getScanningPeriodMs());

                    if (executionId != executionIdCount) {
                        LogService.addWarningToLogs(TAG, "canceled execution (2) process id: " + executionId);
                        return;
                    }

                    // don't stop scanning while a connection attempt is running
                    if (!bleClient.getBleConnection().isConnectingOrConnectedToGattServer()) {
                        innerStopScan(2);
                    }
                    // The next period starts after the pause; with the defaults that is 8000 ms of
                    // scanning, then 250 ms idle.
                    repeatingBLEScanHandler.postDelayed(this, mBleScanSettings.getScanningPauseMs());
                }
            }
        };
        // A delay of 0 runs the first period on the handler's thread after this call returns, not
        // inside it.
        this.repeatingBLEScanHandler.postDelayed(repeatingBLEScan, 0);
        // Armed after the loop is posted; when the timer fires it calls stopScan, which ends the
        // loop through the execution id.
        activateTotalScanDuration();
        LogService.addInfoToLogs(TAG, "start scanning");
    }

    void activateTotalScanDuration() {
        if (this.mBleScanSettings.getTotalScanDurationMs() > 0) {
            // Removing any earlier timer leaves at most one total-duration stop pending.
            this.totalScanDurationHandler.removeCallbacksAndMessages(null);
            this.totalScanDurationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogService.addInfoToLogs(TAG, "stop scan because scan duration reached after " + mBleScanSettings.getTotalScanDurationMs() + " ms");
                    stopScan();
                }
            }, this.mBleScanSettings.getTotalScanDurationMs());
        }
    }

    /**
     * sets the scan settings.
     *
     * @param bleScanSettings bleScanSettings
     */
    void setSettings(BleScanSettings bleScanSettings) {
        // A null argument keeps the current settings; a running loop picks up new settings in its
        // next period because it reads mBleScanSettings each time, but the total-duration timer is
        // not re-armed here.
        if (bleScanSettings != null) {
            this.mBleScanSettings = bleScanSettings;
        }
    }

    /**
     * stops scanning.
     */
    void stopScan() {
        // Incrementing first makes any queued scan runnable see a stale id and stop.
        this.executionIdCount++;
        this.bleClient.getService().setRunning(false);
        this.totalScanDurationHandler.removeCallbacksAndMessages(null);
        this.repeatingBLEScanHandler.removeCallbacksAndMessages(null);

        // Stop events and the scanner reset happen only if a period has started, so repeated calls
        // send SCAN_STOPPED at most once per run.
        if (this.isScanning) {
            this.isScanning = false;
            innerStopScan(5);
            this.bleClient.getBleCallback().onUpdate(BleIntentType.SCAN_STOPPED, null);
            deleteBleScanInstance();
            LogService.addInfoToLogs(TAG, "scanning stopped (1).");
        }
    }

    /**
     * stops the system scan; the initiator is not used.
     */
    void innerStopScan(int initiator) {
        // With no cached scanner the call only logs a warning.
        if (this.btScanner == null) {
            LogService.addWarningToLogs(TAG, "stopScan failed, btScanner is null");
        } else {
            try {
                this.btScanner.stopScan(this.bleScanCallback);
            } catch (Exception e) {
                LogService.addErrorToLogs(TAG, "stopScan failed", e.getMessage());
            }
        }
    }

    public void reEnableBluetoothAdapter() {
        // Requests made while a cycle is pending are dropped.
        if (isReEnablingBluetooth) {
            return;
        }
        // An adapter that is already off is left alone; the scan loop waits until it is turned on.
        if (!this.bleClient.getBleCore().getBtAdapter().isEnabled()) {
            LogService.addWarningToLogs(TAG, "reEnabling bluetooth not executed because bt is already disabled...");
            return;
        }
        this.isReEnablingBluetooth = true;

        // If the core does not report re-enabling within this time, the timer clears the flag and
        // the callback so scanning can resume.
        final int timeoutMs = 10000;
        this.reenablingBluetoothHandler.removeCallbacksAndMessages(null);
        this.reenablingBluetoothHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogService.addInfoToLogs(TAG, "reEnableBluetoothAdapter, not reenabled after " + timeoutMs + "ms...");
                bleClient.getBleCore().setReEnableBluetoothCallback(null);
                isReEnablingBluetooth = false;
            }
        }, timeoutMs);

        // Registered before disableBluetooth is called, so it is in place when the core reports
        // the adapter re-enabled; it then cancels the timeout and clears the flag.
        this.bleClient.getBleCore().setReEnableBluetoothCallback(new BleReEnableAdapterCallback() {
            @Override
            public void onReEnabled() {
                reenablingBluetoothHandler.removeCallbacksAndMessages(null);
                isReEnablingBluetooth = false;
                bleClient.getBleCore().setReEnableBluetoothCallback(null);
            }
        });
        this.bleClient.getBleCore().disableBluetooth();
    }

    private void handleOnScanResult(int callbackType, final ScanResult result) {
        // Results from onScanResult and from batches change lastFoundDevices under the shared
        // lock.
        synchronized (syncScanResult) {
            BleDevice foundDevice = new BleDevice(result);
            // Only devices not yet seen in this period are reported.
            if (!existsInFoundedDevices(foundDevice)) {
                this.lastFoundDevices.add(foundDevice);

                // output rssi and calculate the approximate distance...
                String msg;
                double dis;
                // Four reported tx power levels are replaced by fixed values before the distance
                // estimate; any other level is used unchanged.
                int pow = foundDevice.getTxPowerLevel();

                // map tx power levels to calibrated values
                if (pow == -21) {
                    pow = -86;
                } else if (pow == -15) {
                    pow = -80;
                } else if (pow == -7) {
                    pow = -71;
                } else if (pow == 1) {
                    pow = -64;
                }

                dis = getDistance(result.getRssi(), pow);
                // Rounds to two decimals: 1.90653 becomes 190.653, rounds to 191, and gives 1.91.
                dis = (double) Math.round(dis * 100) / 100.0;

                msg = "BLE  name: " + result.getDevice().getName() + " rssi: " + result.getRssi() + " dis: " + dis + " pow: " + pow + "\n";

                Log.d(TAG, msg);
                this.bleClient.getBleCallback().onUpdate(BleIntentType.DEVICE_FOUND, foundDevice);
                LogService.addInfoToLogs(TAG, "DEVICE_FOUND: " + foundDevice.toString());


                if (System.currentTimeMillis() - lastLogReceivedData > 1000) {
                    lastLogReceivedData = System.currentTimeMillis();
                }
            }
        }
    }

    private boolean existsInFoundedDevices(BleDevice device) {
        // A null device or address counts as not found, so such results are reported every time
        // they arrive.
        if (device == null || device.getAddress() == null) {
            return false;
        }

        for (BleDevice foundDevice : this.lastFoundDevices) {
            if (foundDevice != null && foundDevice.getDevice() != null && foundDevice.getDevice().getAddress() != null) {
                // Addresses are compared without regard to case by lowercasing both sides.
                if (foundDevice.getDevice().getAddress().toLowerCase().equals(device.getAddress().toLowerCase())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Estimates distance from the ratio of rssi to tx power. Example: rssi -70 with tx -64 gives a
     * ratio of 1.094, which takes the second branch: 0.89976 * 1.094^7.7095 + 0.111 is about 1.91.
     */
    double getDistance(int rssi, int txPower) {
        double distance;

        // An rssi of 0 returns -1 instead of an estimate.
        if (rssi == 0) {
            return -1.0;
        }

        double ratio = rssi * 1.0 / txPower;
        if (ratio < 1.0) {
            // Example for this branch: rssi -50 with tx -64 gives a ratio of 0.781, and 0.781^10
            // is about 0.085.
            distance = Math.pow(ratio, 10);
        } else {
            distance = (0.89976) * Math.pow(ratio, 7.7095) + 0.111;

        }
        return distance;
    }

    /**
     * Dropping the cached scanner makes the next scan period fetch a new one from the adapter.
     */
    void deleteBleScanInstance() {
        this.btScanner = null;
    }
}
