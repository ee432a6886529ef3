/*
 * Pairs, lists and unpairs Flic buttons on this device, registers each button with a backend over
 * HTTP, and turns later button clicks into action requests to that backend. Pairing either looks
 * up a known button by identifier or runs the library's scan wizard under a 30-second timeout.
 * Both paths end in addButtonToServer, which posts the button along with the pending action id,
 * click type and override value stored by pairButton. Every request identifies the button by an
 * MD5 hash of the device's ANDROID_ID joined with the button UUID. The one shared instance holds
 * the scan flag, the timeout timer and the pending values, so each pairButton call first cancels
 * any running scan. Below API level 19 the library is never initialised: pairing, listing,
 * unpairing and connecting do nothing, and buttonsRegistered returns false.
 */
package com.Renrivo.android.slitte.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import com.Renrivo.android.chayns.calls.action.general.ListFlicCall;
import com.Renrivo.android.chayns.calls.action.general.PairFlicCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.SlitteApp;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANConstants;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import io.flic.poiclib.FlicButton;
import io.flic.poiclib.FlicButtonAdapter;
import io.flic.poiclib.FlicButtonListener;
import io.flic.poiclib.FlicManager;
import io.flic.poiclib.FlicScanWizard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChanysFlicManager {

    /**
     * Created lazily by getInstance; building it initialises the Flic library, so the first
     * getInstance call must come after the app context is available.
     */
    private static ChanysFlicManager m_instance = null;

    /**
     * Stays null below API level 19, which is why every use sits behind the same SDK check.
     */
    private FlicManager flicManager = null;
    /**
     * Non-null only while a scan's 30-second timeout is pending; cancelSearchAndTimer, onCompleted
     * and onFailed clear it.
     */
    private Timer cancelTimer = null;
    /**
     * True from the start of a wizard scan until it is cancelled, times out or completes. While it
     * is true, button clicks pair the clicked button instead of executing actions.
     */
    private Boolean scanningActive = false;

    /**
     * Pending pairing values, written by pairButton and read when addButtonToServer builds its
     * request body. A later pairButton call overwrites them.
     */
    private Integer actionIdToAdd;
    private Integer clickTypeToAdd;
    private Integer overrideBehaviourToAdd;

    private final String TAG = ActionBarManager.class.getName();

    /**
     * The backend's button API; the system property flic.url points it at another server.
     */
    static final String BASE_URL = System.getProperty("flic.url", "https://webapi.backend.example/repeatedActions/v1/");

    /**
     * Sent as the error code of a failed PairResult when no matching button is known or the scan
     * times out.
     */
    Integer NoFlicDeviceFound = -408;
    Integer PrivateFlicDeviceFound = -409;

    /**
     * Click-type codes sent to the server. The listener chooses among them, and pairing forwards
     * the caller's value unchanged.
     */
    Integer ClickTypeSingle = 0;
    Integer ClickTypeDouble = 1;
    Integer ClickTypePress = 2;

    /**
     * Keeps the listener attached by setupEventListenerForButtonInActivity: one per button, however
     * often connectAndActivateButtons runs.
     */
    HashMap<FlicButton, FlicButtonListener> listeners = new HashMap<>();
    /**
     * Callback of the most recent pairButton call. addButtonToServer reads it, including when a
     * click during a scan triggers the pairing.
     */
    private Callback<PairFlicCall.PairResult> callbackPair;

    /**
     * Constructor
     */
    public ChanysFlicManager() {
        // The library exists only from API level 19. Below it nothing is initialised and
        // flicManager stays null.
        if (Build.VERSION.SDK_INT >= 19) {
            FlicManager.init(SlitteApp.getAppContext(), "YOUR_FLIC_APP_ID", "YOUR_FLIC_APP_SECRET");
            flicManager = FlicManager.getManager();
        }
    }

    /**
     * Singleton instance
     *
     * @return instance
     */
    public static ChanysFlicManager getInstance() {
        // The instance is created on first use and shared by every later caller.
        if (m_instance == null) {
            m_instance = new ChanysFlicManager();
        }
        return m_instance;
    }

    /**
     * scan a button, pair it and add to flic24Lib
     *
     * @param actionId
     * @param identifier
     * @param callback
     */
    public void pairButton(final Integer actionId, final String identifier, final Integer overrideBehaviour, final Integer clickType, final Callback<PairFlicCall.PairResult> callback) {
        if (Build.VERSION.SDK_INT >= 19) {
            // Stops any earlier scan and its timer, so the earlier pairing's timeout cannot fire
            // into its callback after this call replaces the pending values.
            cancelSearchAndTimer();
            //if identifier is submitted: Search directly for the specific device.
            if (identifier != null && identifier.length() > 0) {
                // Known-identifier path: no scan runs and scanningActive stays false. The
                // identifier is matched against the same hash the server was given, ignoring case.
                callbackPair = callback;
                // A known button is registered again with the new action values. No listener is
                // attached on this path.
                for (final FlicButton button : flicManager.getKnownButtons()) {
                    String buttonIdentifier = getIdentifierForFlicButton(button.getButtonUuid());
                    if (buttonIdentifier.equalsIgnoreCase(identifier)) {
                        actionIdToAdd = actionId;
                        overrideBehaviourToAdd = overrideBehaviour;
                        clickTypeToAdd = clickType;
                        addButtonToServer(button);
                        return;
                    }
                }
                //nothing found
                PairFlicCall.PairResult result = new PairFlicCall.PairResult(false, actionId, null, null, NoFlicDeviceFound, "Can't find button with identifier on device");
                callback.callback(result);
            } else {
                // Set before the wizard starts, so a click on an already listened-to button during
                // the scan goes to pairing rather than to execute.
                scanningActive = true;
                callbackPair = callback;
                actionIdToAdd = actionId;
                overrideBehaviourToAdd = overrideBehaviour;
                clickTypeToAdd = clickType;
                // The wizard reports back through these callbacks. Only onCompleted, onFailed and
                // the timer below end the pairing with a callback.
                FlicManager.getManager().getScanWizard().start(new FlicScanWizard.Callback() {
                    @Override
                    public void onDiscovered(FlicScanWizard wizard, String bdAddr, int rssi, boolean isPrivate, int revision) {
                        // Only logs what was found. Example: a public button at rssi -60 logs
                        // "Found Flic, now connecting... (rssi = -60)".
                        String text = (isPrivate ? "Found private button. Hold down for 7 seconds." : "Found Flic, now connecting...") + " (rssi = " + rssi + ")";
                        if (isPrivate) {
                            PairFlicCall.PairResult result = new PairFlicCall.PairResult(false, actionId, null, null, PrivateFlicDeviceFound, "Found private button. Hold down for 7 seconds.");
                        }
                        Log.d("FlicManager", text);
                    }

                    @Override
                    public void onCompleted(FlicScanWizard wizard, FlicButton button) {
                        // Clears scanningActive and the timeout first, so the timer cannot report
                        // a timeout after the button has been found.
                        cancelSearchAndTimer();

                        setupEventListenerForButtonInActivity(button);
                        addButtonToServer(button);

                    }

                    @Override
                    public void onFailed(FlicScanWizard wizard, int flicScanWizardErrorCode) {
                        // A failed scan needs no timeout any more. The wizard itself is not
                        // cancelled here.
                        if (cancelTimer != null) {
                            cancelTimer.cancel();
                            cancelTimer = null;
                        }
                        // 9 = scan was cancelled
                        if (flicScanWizardErrorCode != 9) {
                            // Code 9 maps to CANCELLED in getScanWizardFailedText. Skipping it
                            // means that, if a cancel is reported here, cancels from
                            // cancelSearchAndTimer or from the timeout (which sends its own
                            // result) do not produce a second answer. Any other code, such as 1
                            // for BLUETOOTH_OFF, reaches the caller with its name as the message.
                            PairFlicCall.PairResult result = new PairFlicCall.PairResult(false, actionId, null, null, flicScanWizardErrorCode, getScanWizardFailedText(flicScanWizardErrorCode));
                            callback.callback(result);
                        }
                    }

                    @Override
                    public void onBLEConnected(FlicScanWizard scanWizard, String s) {

                    }
                });

                // One-shot timeout. If neither onCompleted nor onFailed clears the timer within
                // 30000 ms, the scan is cancelled and reported as failed.
                cancelTimer = new Timer();
                cancelTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's own background thread, so the callback below is
                        // invoked off the main thread.
                        scanningActive = false;
                        FlicManager.getManager().getScanWizard().cancel();
                        // The timeout reuses NoFlicDeviceFound; only the message tells it apart
                        // from the unknown-identifier case.
                        PairFlicCall.PairResult result = new PairFlicCall.PairResult(false, actionId, null, null, NoFlicDeviceFound, "No evice found - Timeout");
                        callback.callback(result);
                    }
                }, 30000);
            }
        }
    }

    /**
   * Check if button are already registered
   */
    public Boolean buttonsRegistered() {
        if (Build.VERSION.SDK_INT >= 19) {
            // Counts every button the library knows on this device, whether or not it is
            // registered with the server.
            return FlicManager.getManager().getKnownButtons().size() > 0;
        }
        return false;
    }

    /**
     * Connect to button
     */
    public void connectAndActivateButtons() {
        if (Build.VERSION.SDK_INT >= 19) {
            // A button gets its listener once; see the listeners field.
            for (final FlicButton button : flicManager.getKnownButtons()) {
                // Connects every known button on each call, but
                // setupEventListenerForButtonInActivity skips buttons that already have a
                // listener, so repeated calls do not double-send clicks.
                button.connect();
                setupEventListenerForButtonInActivity(button);
            }
        }
    }

    void cancelSearchAndTimer() {
        if (Build.VERSION.SDK_INT >= 19) {
            // Resets every part of a running pairing: the scan flag, the pending timeout and the
            // wizard. It is safe to call when nothing is running.
            scanningActive = false;
            if (cancelTimer != null) {
                cancelTimer.cancel();
                cancelTimer = null;
            }
            // Cancels the wizard unconditionally, even when no scan was started.
            FlicManager.getManager().getScanWizard().cancel();
        }
    }

    /**
     * unpair a known button and delete it from server
     *
     * @param actionId
     * @param identifier
     * @param callback
     */
    public void unpairButton(final Integer actionId, final String identifier, final Integer clickType, final Callback<PairFlicCall.UnpairResult> callback) {
        if (Build.VERSION.SDK_INT >= 19) {
            // A null identifier and an identifier with no matching known button both end in the
            // failure callback below. An empty string also finds no match.
            if (identifier != null) {
                //if identifier is submitted: Search for the specific device.
                for (final FlicButton button : flicManager.getKnownButtons()) {
                    // Identifiers are compared case-insensitively against the device-specific
                    // hash.
                    String buttonIdentifier = getIdentifierForFlicButton(button.getButtonUuid());
                    if (buttonIdentifier.equalsIgnoreCase(identifier)) {
                        // Only the server record is deleted. The button stays among the library's
                        // known buttons, so listButtons still reports it.
                        delteButtonFromServer(button, actionId, identifier, clickType, callback);
                        return;
                    }
                }
            }
            //nothing found
            if (callback != null) {
                // Failure carries the identifier exactly as the caller passed it, which may be
                // null.
                PairFlicCall.UnpairResult result = new PairFlicCall.UnpairResult(false, identifier);
                callback.callback(result);
            }
        }
    }

    /**
     * list buttons found from flic24Lib
     *
     * @param callback
     */
    public void listButtons(final Callback<ListFlicCall.ListFlicResult> callback) {
        if (Build.VERSION.SDK_INT >= 19) {
            // Lists every known button by its hashed identifier, not its UUID. With no known
            // buttons the callback receives an empty list.
            ArrayList<ListFlicCall.ListFlicItem> items = new ArrayList<>();
            for (final FlicButton button : flicManager.getKnownButtons()) {
                String buttonIdentifier = getIdentifierForFlicButton(button.getButtonUuid());
                ListFlicCall.ListFlicItem item = new ListFlicCall.ListFlicItem(buttonIdentifier);
                items.add(item);
            }
            // The result is always built, but it is delivered only when a callback is given.
            ListFlicCall.ListFlicResult result = new ListFlicCall.ListFlicResult(items);
            if (callback != null) {
                callback.callback(result);
            }
        }
    }

    /**
     * Delete button from server
     */
    void delteButtonFromServer(final FlicButton button, final Integer actionId, final String identifier, final Integer clickType, final Callback<PairFlicCall.UnpairResult> callback) {
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                // The URL path and the body both use the hash recomputed from the button, which
                // equals the caller's identifier apart from letter case.
                String buttonIdentifier = getIdentifierForFlicButton(button.getButtonUuid());

                JSONObject postJson = new JSONObject();
                try {
                    postJson.put("identifier", buttonIdentifier);
                    postJson.put("clickType", clickType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // DELETE with a JSON body: the identifier goes into the path and also into the
                // body together with the click type.
                ANRequest.PostRequestBuilder request = AndroidNetworking.delete(BASE_URL + "Button/" + buttonIdentifier)
                        .addJSONObjectBody(postJson)
                        .setPriority(Priority.MEDIUM);

                // Set Authorization header if user is logged in
                if (LoginManager.getInstance().getWebToken() != null) {
                    request.addHeaders("Authorization", "Bearer " + LoginManager.getInstance().getWebToken());
                }

                // Falls back to version 0 if the package lookup fails. The user agent is then
                // still sent, carrying version 0.
                int AppVersion = 0;
                try {
                    PackageInfo pInfo = SlitteApp.getAppContext().getPackageManager().getPackageInfo(SlitteApp.getAppContext().getPackageName(), 0);
                    AppVersion = pInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The user agent joins the app version, the Android release and the ANDROID_ID,
                // the same value that seeds the button hash.
                String Udid = Settings.Secure.getString(SlitteApp.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                request.setUserAgent("chayns/" + AppVersion + " (Android " + Build.VERSION.RELEASE + ") " + Udid);


                // The reply is awaited as a JSON object. Any JSON object counts as success, and
                // its content is not read.
                request.build().getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (callback != null) {
                            String identifier = getIdentifierForFlicButton(button.getButtonUuid());
                            PairFlicCall.UnpairResult result = new PairFlicCall.UnpairResult(true, identifier);
                            callback.callback(result);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        if (callback != null) {
                            // handle error; an answer that isn't JSON still tells that the server took it
                            if (error.getErrorCode() == 0 && ANConstants.PARSE_ERROR.equals(error.getErrorDetail())) {
                                // An error code of 0 with a parse error means the request went
                                // through but the body was not a JSON object, so it counts as a
                                // successful delete.
                                String identifier = getIdentifierForFlicButton(button.getButtonUuid());
                                PairFlicCall.UnpairResult result = new PairFlicCall.UnpairResult(true, identifier);
                                callback.callback(result);
                            } else {
                                // Every other error, including network failures that also carry
                                // code 0, reports failure with the recomputed identifier.
                                String responseBody = null;
                                try {
                                    responseBody = error.getErrorBody();
                                } catch (Exception e) {
                                }

                                String identifier = getIdentifierForFlicButton(button.getButtonUuid());
                                PairFlicCall.UnpairResult result = new PairFlicCall.UnpairResult(false, identifier);
                                callback.callback(result);
                            }
                        }
                    }
                });
            } catch (Exception excpt) {
                excpt.printStackTrace();
            }
        }
    }

    /**
     * Add button to server
     */
    void addButtonToServer(final FlicButton button) {
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                // The hash is computed once for the body; the callbacks recompute it from the same
                // button.
                String buttonIdentifier = getIdentifierForFlicButton(button.getButtonUuid());
                // the answer goes to this pairing's caller, even if another pairing starts meanwhile
                final Integer actionId = actionIdToAdd;
                final Callback<PairFlicCall.PairResult> callback = callbackPair;

                JSONObject postJson = new JSONObject();
                try {
                    postJson.put("identifier", buttonIdentifier);
                    // The org.json put removes the key when the value is null, so a null action
                    // id, click type or override is left out of the body rather than sent as null.
                    postJson.put("actionId", actionId);
                    postJson.put("clickType", clickTypeToAdd);
                    postJson.put("overrideBehaviour", overrideBehaviourToAdd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // POST to Button/ registers the hashed identifier with the action id, click type
                // and override value in the body.
                ANRequest.PostRequestBuilder request = AndroidNetworking.post(BASE_URL + "Button/")
                        .addJSONObjectBody(postJson)
                        .setPriority(Priority.MEDIUM);

                // Set Authorization header if user is logged in
                if (LoginManager.getInstance().getWebToken() != null) {
                    request.addHeaders("Authorization", "Bearer " + LoginManager.getInstance().getWebToken());
                }

                // Same user-agent construction as the other requests: version 0 if the package
                // lookup fails.
                int AppVersion = 0;
                try {
                    PackageInfo pInfo = SlitteApp.getAppContext().getPackageManager().getPackageInfo(SlitteApp.getAppContext().getPackageName(), 0);
                    AppVersion = pInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String Udid = Settings.Secure.getString(SlitteApp.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                request.setUserAgent("chayns/" + AppVersion + " (Android " + Build.VERSION.RELEASE + ") " + Udid);


                // The reply is expected as a JSON array and is passed to the caller inside the
                // success result.
                request.build().getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (callback != null) {
                            String identifier = getIdentifierForFlicButton(button.getButtonUuid());
                            // Success is reported with error code 0, the same code a network
                            // failure can carry, so callers must check the success flag rather
                            // than the code.
                            PairFlicCall.PairResult result = new PairFlicCall.PairResult(true, actionId, identifier, response, 0, null);
                            callback.callback(result);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        if (callback != null) {
                            // handle error; an answer that isn't JSON still tells that the server took it
                            if (error.getErrorCode() == 0 && ANConstants.PARSE_ERROR.equals(error.getErrorDetail())) {
                                // The request succeeded but the body was not a JSON array: still
                                // success, with a null response array.
                                String identifier = getIdentifierForFlicButton(button.getButtonUuid());
                                PairFlicCall.PairResult result = new PairFlicCall.PairResult(true, actionId, identifier, null, 0, null);
                                callback.callback(result);
                            } else {
                                String responseBody = null;
                                try {
                                    responseBody = error.getErrorBody();
                                } catch (Exception e) {
                                }

                                String identifier = getIdentifierForFlicButton(button.getButtonUuid());
                                // The failure passes on the networking library's error code and
                                // the raw error body as the message. Both stay null or 0 when the
                                // library has neither.
                                PairFlicCall.PairResult result = new PairFlicCall.PairResult(false, actionId, identifier, null, error.getErrorCode(), responseBody);
                                callback.callback(result);
                            }
                        }
                    }
                });
            } catch (Exception excpt) {
                excpt.printStackTrace();
            }
        }
    }

    String getIdentifierForFlicButton(String buttonIdentifier) {
        // The identifier is device-bound: the same button paired on another device hashes to a
        // different value, so the server sees it as a different button.
        String Udid = Settings.Secure.getString(SlitteApp.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        // combineMobileDeviceUid and Flic24UID and generate hash
        String hash;
        // Example: an ANDROID_ID of "a1" and a UUID of "u9" hash the string "a1u9". A null UUID
        // hashes "a1" alone.
        if (buttonIdentifier != null) {
            String combStr = Udid + buttonIdentifier;
            hash = StaticMethods.getMD5Hash(combStr);
        } else {
            // only mobile device uid
            hash = StaticMethods.getMD5Hash(Udid);
        }
        return hash;
    }

    private String getButtonInfoText(FlicButton button) {
        // Builds a multi-line description from the button's properties, with battery level as a
        // percentage and connection state as a name.
        String s = "--------------Button-------------" + "\n" +
                "name: " + button.getName() + "\n" +
                "uuid: " + button.getButtonUuid() + "\n" +
                "serialNumber: " + button.getSerialNumber() + "\n" +
                "btAddress: " + button.getBdAddr() + "\n" +
                "battery: " + button.getBatteryLevel() + "%" + "\n" +
                "pressCount: " + button.getPressCount() + "\n" +
                "revision: " + button.getRevision() + "\n" +
                "connectionState: " + getConnectionStateText(button.getConnectionState()) + "\n" +
                "isVerified: " + button.isVerified();
        return s;
    }

    private String getConnectionStateText(int connectionState) {
        // Three states have names; any other value yields, for example, "UNKNOWN (state = 7)".
        return (
                connectionState == FlicButton.STATE_CONNECTED ? "STATE_CONNECTED" :
                        connectionState == FlicButton.STATE_CONNECTING ? "STATE_CONNECTING" :
                                connectionState == FlicButton.STATE_DISCONNECTED ? "STATE_DISCONNECTED" :
                                        "UNKNOWN (state = " + connectionState + ")"
        );
    }

    private String getScanWizardFailedText(int errorCode) {
        // Names for scan wizard error codes 0 to 9. Example: 2 gives
        // "NO_BUTTONS_FOUND_DURING_SCAN" and 11 gives "UNKNOWN (code = 11)".
        return (
                errorCode == 0 ? "ALREADY_SCANNING" :
                        errorCode == 8 ? "BLUETOOTH_ERROR" :
                                errorCode == 1 ? "BLUETOOTH_OFF" :
                                        errorCode == 4 ? "BUTTON_CONNECTION_TIMEOUT" :
                                                errorCode == 5 ? "BUTTON_VERIFY_TIMEOUT" :
                                                        errorCode == 9 ? "CANCELLED" :
                                                                errorCode == 6 ? "INTERNET_FAILURE" :
                                                                        errorCode == 7 ? "INVALID_BUTTON_RESPONSE" :
                                                                                errorCode == 2 ? "NO_BUTTONS_FOUND_DURING_SCAN" :
                                                                                        errorCode == 3 ? "ONLY_PRIVATE_BUTTONS_FOUND" :
                                                                                                "UNKNOWN (code = " + errorCode + ")"
        );
    }

    private String getDisconnectErrorText(int disconnectError) {
        // Disconnect codes 3, 5 and 9 are not listed and fall through to "UNKNOWN (code = n)",
        // while code 12 maps to the plain "UNKNOWN".
        return (
                disconnectError == 4 ? "BACKEND_UNREACHABLE" :
                        disconnectError == 7 ? "BUTTON_IS_PRIVATE" :
                                disconnectError == 1 ? "CONNECTION_FAILED" :
                                        disconnectError == 8 ? "CRYPTOGRAPHIC_FAILURE" :
                                                disconnectError == 11 ? "INVALID_BUTTON" :
                                                        disconnectError == 6 ? "INVALID_CREDENTIALS" :
                                                                disconnectError == 0 ? "NO_ERROR" :
                                                                        disconnectError == 10 ? "REBONDING" :
                                                                                disconnectError == 12 ? "UNKNOWN" :
                                                                                        disconnectError == 2 ? "UNKNOWN_DATA_RECEIVED" :
                                                                                                "UNKNOWN (code = " + disconnectError + ")"
        );
    }

    /**
     * One listener per button. Clicks are only forwarded as actions while no scan is running.
     */
    private void setupEventListenerForButtonInActivity(final FlicButton setupButton) {
        // Guard that keeps one listener per button, since connectAndActivateButtons and
        // onCompleted may both reach here for the same button.
        if (listeners.containsKey(setupButton)) return;
        // Add an listener for the button
        FlicButtonListener listener = new FlicButtonAdapter() {
            @Override
            public void onConnect(FlicButton button) {
            }

            @Override
            public void onReady(FlicButton button) {
            }

            @Override
            public void onConnectionFailed(FlicButton button, int error) {
            }

            @Override
            public void onDisconnect(FlicButton button, int error, boolean willReconnect) {
            }

            @Override
            public void onGotRevision(FlicButton button, int revision) {
            }

            @Override
            public void onButtonUpOrDown(FlicButton button, boolean wasQueued, int timeDiff, boolean isUp, boolean isDown) {
            }

            @Override
            public void onButtonClickOrHold(FlicButton button, boolean wasQueued, int timeDiff, boolean isClick, boolean isHold) {
            }

            @Override
            public void onButtonSingleOrDoubleClick(FlicButton button, boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isDoubleClick) {
            }

            @Override
            public void onButtonSingleOrDoubleClickOrHold(FlicButton button, boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isDoubleClick, boolean isHold) {
                // Outside a scan, a click becomes an execute request. Hold wins over double, and
                // double over single. Example: isHold true gives ClickTypePress (2), and
                // isDoubleClick alone gives 1.
                if (scanningActive == false) {
                    if (isHold) {
                        sendActionButtonToServer(button, ClickTypePress);
                    } else {
                        if (isDoubleClick) {
                            sendActionButtonToServer(button, ClickTypeDouble);
                        } else {
                            if (isSingleClick) {
                                sendActionButtonToServer(button, ClickTypeSingle);
                            }
                        }
                    }
                } else {
                    // During a scan, any click on a listened-to button ends the scan and registers
                    // that button with the pending values from pairButton.
                    cancelSearchAndTimer();
                    addButtonToServer(button);
                }
            }

            @Override
            public void onReadRemoteRssi(FlicButton button, int rssi, int status) {
            }

            @Override
            public void onBootCounterUpdated(FlicButton button, int oldValue, int newValue) {
            }
        };
        setupButton.addEventListener(listener);
        listeners.put(setupButton, listener);
    }

    private void sendActionButtonToServer(final FlicButton button, final Integer clickType) {
        if (Build.VERSION.SDK_INT >= 19) {
            // Sends the clicked button's hashed identifier and click type to execute/, with the
            // same auth header and user agent as the other requests.
            String buttonIdentifier = getIdentifierForFlicButton(button.getButtonUuid());

            JSONObject postJson = new JSONObject();
            try {
                postJson.put("identifier", buttonIdentifier);
                postJson.put("clickType", clickType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ANRequest.PostRequestBuilder request = AndroidNetworking.post(BASE_URL + "execute/")
                    .addJSONObjectBody(postJson)
                    .setPriority(Priority.MEDIUM);

            // Set Authorization header if user is logged in
            if (LoginManager.getInstance().getWebToken() != null) {
                request.addHeaders("Authorization", "Bearer " + LoginManager.getInstance().getWebToken());
            }

            int AppVersion = 0;
            try {
                PackageInfo pInfo = SlitteApp.getAppContext().getPackageManager().getPackageInfo(SlitteApp.getAppContext().getPackageName(), 0);
                AppVersion = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String Udid = Settings.Secure.getString(SlitteApp.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            request.setUserAgent("chayns/" + AppVersion + " (Android " + Build.VERSION.RELEASE + ") " + Udid);


            request.build().getAsJSONArray(new JSONArrayRequestListener() {
                @Override
                public void onResponse(JSONArray response) {
                    // Confirms success on the phone: the Android pattern starts at once, vibrates
                    // for 400 ms, and -1 means it does not repeat.
                    Vibrator v = (Vibrator) SlitteApp.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
                    long[] pattern = {0, 400};
                    v.vibrate(pattern, -1);
                }

                @Override
                public void onError(ANError error) {
                    // On failure the only feedback is on the button itself, through its LED.
                    // Nothing is reported to the app.
                    button.setLED(2, 1, 0, 1);
                }
            });
        }
    }
}
