/*
 * Hosts the BLE client inside an Android Service and exposes static commands that each bind to the
 * service first and then act on its BleClient. Every command wraps its work in a
 * BindServiceCallback passed to bind(). When no bound instance is cached, the callback is queued
 * and bindService is requested, and the shared ServiceConnection drains the queue once the binder
 * arrives; later calls find the cached instance and run at once. Starting a scan sends
 * startStopIntent with the settings extra, so onStartCommand applies them, starts the scan on a
 * new thread and marks the service running. destroyBleService unbinds, stops the service and
 * clears the state flags, and setContext must run before any command because startStopIntent is
 * only built there.
 */
package com.Renrivo.labs.blescanner;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.util.Log;

import com.Renrivo.labs.blescanner.enums.BleErrorInfo;
import com.Renrivo.labs.blescanner.enums.BleErrorType;
import com.Renrivo.labs.blescanner.enums.BleIntentType;
import com.Renrivo.labs.blescanner.enums.BleSendResultType;
import com.Renrivo.labs.blescanner.enums.ServiceState;
import com.Renrivo.labs.blescanner.interfaces.BindServiceCallback;
import com.Renrivo.labs.blescanner.interfaces.BleConnectionCallback;
import com.Renrivo.labs.blescanner.interfaces.BleWriteDataCallback;
import com.Renrivo.labs.blescanner.interfaces.GetServiceStateCallback;
import com.Renrivo.labs.blescanner.log.LogService;
import com.Renrivo.labs.blescanner.log.LogServiceConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Decouple main BLE functionality to this Service<br>
 * <br>
 * Common Commands used by {@link BleServiceInterface}:<br>
 * <ul>
 * <li>startScan / stopScan</li>
 * <li>connect / disconnect</li>
 * <li>sendData</li>
 * </ul>
 */
public class BleService extends Service {
    private static final String TAG = "BleService";
    /**
     * One ID shared by the posted notification and startForeground in startServiceInForeground.
     */
    private static final int NOTIFICATION_ID = 3215;

    /**
     * Obtained in onCreate from BleClient.getInstance with this service passed in; every command
     * reaches the BLE work through it after binding.
     */
    private BleClient bleClient;
    /**
     * Returned from each onBind; its getService hands this instance to the ServiceConnection.
     */
    private Binder binder;

    /**
     * Static cache of the bound instance, set in onServiceConnected and reset to null in
     * destroyBleService. bind() checks it to choose between queuing the callback and calling it
     * right away.
     */
    private static BleService bleService;
    /**
     * Built in setContext and reused both for starting (with the scanSettings extra) and for
     * stopService, so extras put on it stay until setContext builds a new one.
     */
    private static Intent startStopIntent;

    /**
     * Set on the first onStartCommand so later start commands only log; cleared by
     * destroyBleService or setRunning. While true, getServiceState reports STARTED.
     */
    private boolean isRunning;
    private boolean isCreated;
    /**
     * Set by enableLogService; while true, each onStartCommand also starts LogService if it is not
     * already running.
     */
    private static boolean logServiceEnabled = false;
    /**
     * Holds the callback of the most recent bind() call only; the already-bound path, the bind
     * failure path and onServiceDisconnected report to it, not to the queued list.
     */
    private static BindServiceCallback initCallback;
    /**
     * Callbacks waiting for the first connection; each access synchronizes on this list itself.
     */
    private static final List<BindServiceCallback> pendingCallbacks = new ArrayList<>();

    /**
     * Copies and empties the queue in one synchronized step, so the callbacks then run outside the
     * lock and later additions never touch the list being iterated.
     */
    private static List<BindServiceCallback> takePendingCallbacks() {
        synchronized (pendingCallbacks) {
            List<BindServiceCallback> callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
            return callbacks;
        }
    }

    @Override
    public void onCreate() {
        binder = new Binder();
        LogService.addInfoToLogs(TAG, "onCreate()");
        // BleClient.getContext() must already hold the context stored by setContext when the
        // system creates the service.
        bleClient = BleClient.getInstance(BleClient.getContext(), this);
        bleClient.getBleCallback().onUpdate(BleIntentType.SERVICE_CREATED, null);

        isCreated = true;
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        BleScanSettings settings = null;

        try {
            // Any failure here, such as an intent without extras, is caught and logged; a null
            // result then falls back to a default BleScanSettings below.
            settings = intent.getExtras().getParcelable("scanSettings");
        } catch (Exception e) {
            LogService.addErrorToLogs(TAG, "onStartCommand, parse BleScanSettings error --> using default settings", e.getMessage());
        }

        if (settings == null) { // make default
            settings = new BleScanSettings();
        }
        // Settings are applied on every start command, even when the service is already running.
        bleClient.setSettings(settings);

        if (logServiceEnabled) {
            Util.startAndCheckService(LogService.class, null);
        }

        LogService.addInfoToLogs(TAG, "Invoke onStartCommand(), isAlreadyRunning: " + isRunning + ", settings:" + settings.toString());

        // Only the first start command after creation or destroy starts the scan; a repeated start
        // command applies the settings and logs, but does not scan again or resend
        // SERVICE_STARTED.
        if (isRunning) {
            LogService.addInfoToLogs(TAG, "Invoke onStartCommand(), already running");
        } else {
            isRunning = true;
            // The scan starts on its own thread so onStartCommand returns without waiting for it;
            // foreground promotion and SERVICE_STARTED below can happen before the scan has begun.
            new Thread(new Runnable() {
                public void run() {
                    bleClient.startScan(null);
                }
            }).start();


            // service type 1 runs the service in the foreground
            if (settings.getServiceType() == BleScanSettings.SERVICE_TYPE_FOREGROUND) {
                // Uses the notification carried in the settings; on O and later startScan chose
                // startForegroundService for this type, and this startForeground call answers it.
                startServiceInForeground(settings.getServiceNotification());
            }

            bleClient.getBleCallback().onUpdate(BleIntentType.SERVICE_STARTED, null);
        }

        // START_REDELIVER_INTENT has the system recreate the service with the last intent if it is
        // killed, so the same scanSettings extra is read again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        LogService.addInfoToLogs(TAG, "Invoke onDestroy()");
        // destroyBleService() clears isRunning and isCreated and unbinds before listeners get
        // SERVICE_STOPPED.
        destroyBleService();
        bleClient.getBleCallback().onUpdate(BleIntentType.SERVICE_STOPPED, null);
        super.onDestroy();
    }

    private ServiceState getServiceState() {
        // isRunning wins over isCreated; for example isRunning false with isCreated true gives
        // CREATED, and both false gives STOPPED.
        return isRunning ? ServiceState.STARTED : isCreated ? ServiceState.CREATED : ServiceState.STOPPED;
    }

    private void startServiceInForeground(Notification notification) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification is posted under NOTIFICATION_ID and then handed to startForeground
            // with that same ID, so there is only one notification entry. A failure is logged and
            // reported with SERVICE_STARTED_FAILED, and the service keeps running in the background.
            notificationManager.notify(NOTIFICATION_ID, notification);
            startForeground(NOTIFICATION_ID, notification);
            LogService.addInfoToLogs(TAG, "startedServiceInForeground()");
        } catch (Exception e) {
            LogService.addErrorToLogs(TAG, "startServiceInForeground() error", e.getMessage());
            BleClient.sendSimpleBroadcast(BleIntentType.SERVICE_STARTED_FAILED);
        }
    }

    // start service
    private static ServiceConnection mConnection = new ServiceConnection() {
        // Drains the pending queue first, so every callback queued before this connection gets the
        // instance with alreadyBind false; a callback that throws is sent to its own onError and
        // the rest still run.
        public void onServiceConnected(ComponentName className, IBinder service) {
            List<BindServiceCallback> callbacks = takePendingCallbacks();
            try {
                // If the binder is not a BleService.Binder, the cast fails into the outer catch,
                // which sends every drained callback onError with a null name.
                BleService.Binder binder = (BleService.Binder) service;
                // Caches the instance statically; later bind calls skip bindService until
                // destroyBleService() clears it again.
                bleService = binder.getService();
                BleClient.sendSimpleBroadcast(BleIntentType.SERVICE_BOUNDED);
                for (BindServiceCallback callback : callbacks) {
                    try {
                        callback.onBindFinished(bleService, false);
                    } catch (Exception e) {
                        LogService.addErrorToLogs(TAG, "onServiceConnected - Exception", e.getMessage());
                        BleClient.sendSimpleBroadcast(BleIntentType.SERVICE_BOUNDED_ERROR);
                        callback.onError(null, e);
                    }
                }
            } catch (Exception e) {
                LogService.addErrorToLogs(TAG, "onServiceConnected - Exception", e.getMessage());
                BleClient.sendSimpleBroadcast(BleIntentType.SERVICE_BOUNDED_ERROR);
                for (BindServiceCallback callback : callbacks) {
                    callback.onError(null, e);
                }
            }
        }

        // Only the callback of the latest bind() is told, with the component name and a null
        // exception; the cached bleService stays set.
        public void onServiceDisconnected(ComponentName arg0) {
            LogService.addWarningToLogs(TAG, "onServiceDisconnected, arg0 = " + arg0);
            if (initCallback != null) {
                initCallback.onError(arg0, null);
            }
        }
    };

    /**
     * bound the service to access methods<br>
     * return of the result is executed async by the callback
     * @param bindServiceCallback is callback to run after bind, with resulting service instance
     */
    static void bind(final BindServiceCallback bindServiceCallback) {
        // Callbacks from binds made before the first connects are queued, and all of them run
        // once the service connects.
        initCallback = bindServiceCallback;

        try {
            // Example: two commands issued before the connection both land in pendingCallbacks,
            // and both run in queue order once onServiceConnected fires.
            if (bleService == null) {
                synchronized (pendingCallbacks) {
                    pendingCallbacks.add(bindServiceCallback);
                }
                Intent intent = new Intent(BleClient.getContext(), BleService.class);
                // BIND_AUTO_CREATE creates the service if needed, so onCreate runs before the
                // connection arrives; onStartCommand runs only when startScan sends a start
                // command.
                BleClient.getContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            } else {
                // Already bound: the callback just stored in initCallback runs synchronously on
                // the caller's thread with alreadyBind true.
                BleClient.sendSimpleBroadcast(BleIntentType.SERVICE_ALREADY_BOUNDED);
                if (initCallback != null) {
                    initCallback.onBindFinished(bleService, true);
                }
            }
        } catch (Exception e) {
            // The callback is taken off the queue so a later connection does not run it after it
            // has received onError.
            LogService.addErrorToLogs(TAG, "bindService - Exception", e.getMessage());
            synchronized (pendingCallbacks) {
                pendingCallbacks.remove(bindServiceCallback);
            }
            BleClient.sendSimpleBroadcast(BleIntentType.SERVICE_BOUNDED_ERROR);
            if (initCallback != null) {
                initCallback.onError(null, e);
            }
        }
    }

    static Context getContext() {
        return BleClient.getContext();
    }

    static void setContext(final Context context) {
        BleClient.setContext(context);
        // A new intent replaces any earlier one, dropping extras added by previous startScan
        // calls.
        startStopIntent = new Intent(BleClient.getContext(), BleService.class);
    }

    BleClient getBleClient() {
        return bleClient;
    }

    /**
     * Scan for BLE devices which matches to the criteria in {@link com.Renrivo.labs.blescanner.enums.BleFilterType}<br>
     * Scan results are returned per {@link BleCallback}<br>
     * executed appear asynchronous
     *
     * @param bleScanSettings to configure the scan
     */
    static void startScan(final BleScanSettings bleScanSettings) {
        bind(new BindServiceCallback() {
            @Override
            public void onBindFinished(BleService bleService, boolean alreadyBind) {
                try {
                    // Not running: the settings travel as an intent extra to onStartCommand.
                    // Running: they are set on the live client and the scan duration is
                    // reactivated, with no new start command.
                    if (!bleService.isRunning()) {
                        startStopIntent.putExtra("scanSettings", bleScanSettings);
                        // From O on, the foreground service type uses startForegroundService,
                        // which onStartCommand answers with startForeground; null settings take
                        // the startService path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (bleScanSettings != null && bleScanSettings.getServiceType() == BleScanSettings.SERVICE_TYPE_FOREGROUND) {
                                bleService.startForegroundService(startStopIntent);
                            } else {
                                bleService.startService(startStopIntent);
                            }
                        } else {
                            bleService.startService(startStopIntent);
                        }
                    } else {
                        // something is already running --> update with new filter / settings
                        LogService.addInfoToLogs(TAG, "ble service already started..., replace scan settings");
                        bleService.getBleClient().setSettings(bleScanSettings);
                        bleService.getBleClient().getBleScanner().activateTotalScanDuration(); // activate scan duration
                        BleClient.sendSimpleBroadcast(BleIntentType.SERVICE_ALREADY_STARTED);

                    }
                } catch (Exception e) {
                    LogService.addErrorToLogs(TAG, "startScan error", e.getMessage());
                    BleClient.sendSimpleBroadcast(BleIntentType.SERVICE_STARTED_FAILED);
                }
            }

            @Override
            public void onError(ComponentName name, Exception exception) {
                LogService.addErrorToLogs(TAG, "executeCommand, onError, exception: ", exception.getMessage());
                BleClient.sendSimpleBroadcast(BleIntentType.SERVICE_STARTED_FAILED);
            }
        });
    }

    /**
     * stops a running scan
     */
    static void stopScan() {
        bind(new BindServiceCallback() {
            @Override
            public void onBindFinished(BleService bleService, boolean alreadyBind) {
                // Stops only the scanner; the service stays bound and isRunning keeps its value,
                // so a later startScan takes the already-running branch and replaces settings
                // instead of sending a start command.
                bleService.getBleClient().getBleScanner().stopScan();
            }

            @Override
            public void onError(ComponentName name, Exception exception) {
                LogService.addErrorToLogs(TAG, "executeCommand, onError, exception: ", exception.getMessage());
                BleClient.sendSimpleBroadcast(BleIntentType.SERVICE_STOPPED_FAILED);
            }
        });
    }

    /**
     * Connect to a remote BLE device with GATT services
     *
     * @param bleDevice to connect
     * @param connectionCallback is called async and connection state is changed
     */
    static void connect(final BleDevice bleDevice, final BleConnectionCallback connectionCallback) {
        bind(new BindServiceCallback() {
            @Override
            public void onBindFinished(BleService bleService, boolean alreadyBind) {
                // The callback is stored on the client before connecting so the events of this
                // connect reach it; it replaces any callback stored earlier, including one set by
                // disconnect.
                bleService.getBleClient().setConnectionCallback(connectionCallback);
                bleService.getBleClient().connect(bleDevice);
            }

            @Override
            public void onError(ComponentName name, Exception exception) {
                LogService.addErrorToLogs(TAG, "executeCommand, onError, exception: ", exception.getMessage());
                if (connectionCallback != null) {
                    connectionCallback.onBleError(BleErrorType.BLE_CONNECT_ERROR, BleErrorInfo.BIND_SERVICE_FAILED, exception);
                }
            }
        });
    }

    static void sendData(final BleDevice bleDevice, final ParcelUuid characteristicUUID, final String data, final BleWriteDataCallback writeDataCallback) {
        // String.getBytes() encodes with the platform default charset.
        sendData(bleDevice, characteristicUUID, data.getBytes(), writeDataCallback);
    }

    static void sendData(final BleDevice bleDevice, final ParcelUuid characteristicUUID, final byte[] data, final BleWriteDataCallback writeDataCallback) {
        bind(new BindServiceCallback() {
            @Override
            public void onBindFinished(BleService bleService, boolean alreadyBind) {
                // The ParcelUuid is unwrapped to a plain UUID before it is handed to the client.
                bleService.getBleClient().sendData(bleDevice, characteristicUUID.getUuid(), data, writeDataCallback);
            }

            @Override
            public void onError(ComponentName name, Exception exception) {
                LogService.addErrorToLogs(TAG, "sendData, bind-service onError, exception: ", exception.getMessage());
                if (writeDataCallback != null) {
                    writeDataCallback.onSendResult(BleSendResultType.BIND_SERVICE_ERROR);
                }
            }
        });
    }

    static void disconnect(final BleConnectionCallback connectionCallback) {
        bind(new BindServiceCallback() {
            @Override
            public void onBindFinished(BleService bleService, boolean alreadyBind) {
                // The new callback replaces the stored one before disconnecting, so the disconnect
                // events reach this caller.
                bleService.getBleClient().setConnectionCallback(connectionCallback);
                bleService.getBleClient().disconnect();
            }

            @Override
            public void onError(ComponentName name, Exception exception) {
                LogService.addErrorToLogs(TAG, "executeCommand, onError, exception: ", exception.getMessage());
                if (connectionCallback != null) {
                    connectionCallback.onBleError(BleErrorType.BLE_DISCONNECT_ERROR, BleErrorInfo.BIND_SERVICE_FAILED, exception);
                }
            }
        });
    }

    /**
     * Register additional Broadcast Receivers to the BleService
     *
     * @param receiver to get all Ble Client relevant states (see example {@link com.Renrivo.labs.blescanner_example.MainActivity})
     * @param intentFilter to fitler between intents - get instance via {@link com.Renrivo.labs.blescanner.interfaces.BleCallback####getIntentFilter()}
     */
    static void registerBleReceiver(final BroadcastReceiver receiver, final IntentFilter intentFilter) {
        try {
            // The receiver is registered right away on the stored context, without waiting for
            // binding; a failure is only logged and binding still goes ahead.
            BleService.getContext().registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
            LogService.addErrorToLogs(TAG, "registerBleReceiver error", e.getMessage());
        }

        // This bind only makes sure the service is created and bound; its success callback does
        // nothing.
        bind(new BindServiceCallback() {
            @Override
            public void onBindFinished(BleService bleService, boolean alreadyBind) {

            }

            @Override
            public void onError(ComponentName name, Exception exception) {
                LogService.addErrorToLogs(TAG, "executeCommand, onError, exception: ", exception.getMessage());
            }
        });
    }

    /**
     * Enable the usage of LogService, to measure Ble activity<br>
     * invokes also the start<br>
     * If not set by user --> default log service config used, in this case you can disable it via destroyService()
     *
     * @param LogServiceConfig for the LogService
     */
    static void enableLogService(final LogServiceConfig logServiceConfig) {
        LogService.setLogConfig(logServiceConfig);
        Util.startAndCheckService(LogService.class, null);
        // The flag is set after the first start, so each later onStartCommand restarts LogService
        // if it has stopped.
        logServiceEnabled = true;
    }

    /**
     * Destroy all opened connections and close service
     */
    static void destroyService() {
        // Binds first so destroyBleService runs on the live instance; if nothing is bound yet,
        // BIND_AUTO_CREATE creates the service just to tear it down.
        bind(new BindServiceCallback() {
            @Override
            public void onBindFinished(BleService bleService, boolean alreadyBind) {
                bleService.destroyBleService();
            }

            @Override
            public void onError(ComponentName name, Exception exception) {
                LogService.addErrorToLogs(TAG, "executeCommand, onError, exception: ", exception.getMessage());
            }
        });
    }

    /**
     * Disconnect from the BLE device and unregister the Receiver<br>
     * Don't use from outside of this object --> use {@link BleServiceInterface####destroyService()} instead
     */
    void destroyBleService() {
        // The client is torn down before the service is unbound and stopped.
        bleClient.destroy();

        try {
            // Unbinding and unregistering run only while an instance is cached, so a second call
            // skips them; stopService and the flag resets run on every call.
            if (bleService != null) {
                BleClient.getContext().unbindService(mConnection);
                bleClient.getBleCore().unregisterReceiver();
                bleService = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "destroy, error", e);
        }

        try {
            // Uses startStopIntent from setContext; with the unbind above this lets the system
            // destroy the service, and its onDestroy calls this method again, where
            // bleClient.destroy runs a second time but the unbind is skipped.
            stopService(startStopIntent);
        } catch (Exception e) {
            Log.e(TAG, "destroy, stopScan", e);
        }

        isCreated = false;
        isRunning = false;
    }

    /**
     * Get the applications ble scan status along with scan settings<br>
     * executed async
     *
     * @param getServiceStateCallback executed on connection with a ServiceState
     */
    static void getServiceState(final GetServiceStateCallback getServiceStateCallback) {
        bind(new BindServiceCallback() {
            @Override
            public void onBindFinished(BleService bleService, boolean alreadyBind) {
                if (getServiceStateCallback != null) {
                    // Reports the state together with the settings the scanner currently holds.
                    getServiceStateCallback.onGetServiceState(bleService.getServiceState(), bleService.getBleClient().getBleScanner().getSettings());
                }
            }

            @Override
            public void onError(ComponentName name, Exception exception) {
                LogService.addErrorToLogs(TAG, "executeCommand, onError, exception: ", exception.getMessage());
                if (getServiceStateCallback != null) {
                    getServiceStateCallback.onBindError(exception);
                }
            }
        });
    }

    boolean isRunning() {
        return isRunning;
    }

    /**
     * Clearing this lets the next startScan send a new start command instead of only replacing
     * settings.
     */
    void setRunning(boolean running) {
        isRunning = running;
    }

    /**
     * getService hands out this instance directly, so the cast in onServiceConnected works only
     * for a binder from the same process.
     */
    class Binder extends android.os.Binder {
        public BleService getService() {
            return BleService.this;
        }
    }
}
