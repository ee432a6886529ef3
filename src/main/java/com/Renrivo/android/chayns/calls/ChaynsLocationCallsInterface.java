/*
 * Takes JSON-encoded action requests from script in a webview and turns each one into a typed call
 * for the call handling inherited from BaseCallsInterface. The constructor hands this object to
 * the webview under the name in JS_INTERFACE_NEW, so page script can then invoke jsonCall with a
 * JSON string. jsonCall drops null or empty input and passes the rest to call. call first lets
 * getBaseCall read the action, then picks the Gson Type of the RootChaynsCall wrapper whose
 * payload class belongs to that action. executeCall runs only for actions that have a case in the
 * switch; any other action stops after the log line.
 */
package com.Renrivo.android.chayns.calls;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.Renrivo.android.chayns.calls.action.base.ActionBaseCall;
import com.Renrivo.android.chayns.calls.action.base.RegisterErrorListenerCall;
import com.Renrivo.android.chayns.calls.action.base.RootChaynsCall;
import com.Renrivo.android.chayns.calls.action.general.AccessTokenChangeCall;
import com.Renrivo.android.chayns.calls.action.general.AddErrorListenerCall;
import com.Renrivo.android.chayns.calls.action.general.AdvancedExternalLinkCall;
import com.Renrivo.android.chayns.calls.action.general.BackButtonCall;
import com.Renrivo.android.chayns.calls.action.general.BatteryStatusCall;
import com.Renrivo.android.chayns.calls.action.general.BeaconMonitoringStatusCall;
import com.Renrivo.android.chayns.calls.action.general.BleClientScanCall;
import com.Renrivo.android.chayns.calls.action.general.BleWifiConnectCall;
import com.Renrivo.android.chayns.calls.action.general.BleWifiScanCall;
import com.Renrivo.android.chayns.calls.action.general.BluetoothConnectCall;
import com.Renrivo.android.chayns.calls.action.general.BluetoothConnectionListenerCall;
import com.Renrivo.android.chayns.calls.action.general.BluetoothEnabledCall;
import com.Renrivo.android.chayns.calls.action.general.BluetoothGetConnectedDeviceCall;
import com.Renrivo.android.chayns.calls.action.general.BluetoothPairCall;
import com.Renrivo.android.chayns.calls.action.general.BluetoothSearchCall;
import com.Renrivo.android.chayns.calls.action.general.BluetoothWriteCall;
import com.Renrivo.android.chayns.calls.action.general.CameraRecorderSnapCall;
import com.Renrivo.android.chayns.calls.action.general.CameraRecorderStartCall;
import com.Renrivo.android.chayns.calls.action.general.CaptionButtonCall;
import com.Renrivo.android.chayns.calls.action.general.CheckGeoLocationPermissionCall;
import com.Renrivo.android.chayns.calls.action.general.CloseDialogCall;
import com.Renrivo.android.chayns.calls.action.general.CloseInternalURLCall;
import com.Renrivo.android.chayns.calls.action.general.CloseOrRemoveSubTapp;
import com.Renrivo.android.chayns.calls.action.general.CreateOrUpdateSubTapp;
import com.Renrivo.android.chayns.calls.action.general.CreateShortCutCall;
import com.Renrivo.android.chayns.calls.action.general.DateTimePickerCall;
import com.Renrivo.android.chayns.calls.action.general.DeviceStateCall;
import com.Renrivo.android.chayns.calls.action.general.DisplayOnCall;
import com.Renrivo.android.chayns.calls.action.general.EnableBluetoothCall;
import com.Renrivo.android.chayns.calls.action.general.EnablePullToRefreshCall;
import com.Renrivo.android.chayns.calls.action.general.ExternalLinkCall;
import com.Renrivo.android.chayns.calls.action.general.FTLPlaySoundCall;
import com.Renrivo.android.chayns.calls.action.general.FTLSetVolumeCall;
import com.Renrivo.android.chayns.calls.action.general.FTLStartCall;
import com.Renrivo.android.chayns.calls.action.general.FileUploadCall;
import com.Renrivo.android.chayns.calls.action.general.ForceRerenderWebviewCall;
import com.Renrivo.android.chayns.calls.action.general.GetBeaconHistoryCall;
import com.Renrivo.android.chayns.calls.action.general.GetLastPushNotificationsCall;
import com.Renrivo.android.chayns.calls.action.general.GetLocationTrackingStateCall;
import com.Renrivo.android.chayns.calls.action.general.GetObjectAppCacheCall;
import com.Renrivo.android.chayns.calls.action.general.GetSharingApps;
import com.Renrivo.android.chayns.calls.action.general.GetSlitteDataCall;
import com.Renrivo.android.chayns.calls.action.general.GetWebViewOptionsCall;
import com.Renrivo.android.chayns.calls.action.general.GlobalDataCall;
import com.Renrivo.android.chayns.calls.action.general.HiddenQRScanCall;
import com.Renrivo.android.chayns.calls.action.general.InteractionIndicator;
import com.Renrivo.android.chayns.calls.action.general.IsNFCEnabledCall;
import com.Renrivo.android.chayns.calls.action.general.ListBeaconsCall;
import com.Renrivo.android.chayns.calls.action.general.LocationTrackingCall;
import com.Renrivo.android.chayns.calls.action.general.LogoutCall;
import com.Renrivo.android.chayns.calls.action.general.NFCScanCardRecognitionCall;
import com.Renrivo.android.chayns.calls.action.general.NavigateBackCall;
import com.Renrivo.android.chayns.calls.action.general.OnTappVisibilityChanged;
import com.Renrivo.android.chayns.calls.action.general.OpenPBAQRCodeCall;
import com.Renrivo.android.chayns.calls.action.general.OpenUserPageCall;
import com.Renrivo.android.chayns.calls.action.general.OtaRequestPermissionsCall;
import com.Renrivo.android.chayns.calls.action.general.OtaSendCommandCall;
import com.Renrivo.android.chayns.calls.action.general.OtaSetServerTimeStampCall;
import com.Renrivo.android.chayns.calls.action.general.PlaySoundCall;
import com.Renrivo.android.chayns.calls.action.general.PlaybackControlCall;
import com.Renrivo.android.chayns.calls.action.general.PlaybackURLCall;
import com.Renrivo.android.chayns.calls.action.general.QRGenerateCall;
import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.chayns.calls.action.general.RefreshAccountDataCall;
import com.Renrivo.android.chayns.calls.action.general.RefreshDataCall;
import com.Renrivo.android.chayns.calls.action.general.RefreshRequestedCall;
import com.Renrivo.android.chayns.calls.action.general.RefreshViewCall;
import com.Renrivo.android.chayns.calls.action.general.RegisterNetworkListenerCall;
import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall;
import com.Renrivo.android.chayns.calls.action.general.SaveEventCall;
import com.Renrivo.android.chayns.calls.action.general.SelectAlbumCall;
import com.Renrivo.android.chayns.calls.action.general.SelectTappCall;
import com.Renrivo.android.chayns.calls.action.general.SetAppIconBadgeCall;
import com.Renrivo.android.chayns.calls.action.general.SetAppSettingsCall;
import com.Renrivo.android.chayns.calls.action.general.SetKioskTappCall;
import com.Renrivo.android.chayns.calls.action.general.SetObjectAppCacheCall;
import com.Renrivo.android.chayns.calls.action.general.SetPersonDataCallbackCall;
import com.Renrivo.android.chayns.calls.action.general.SetRFIDNFCCallbackCall;
import com.Renrivo.android.chayns.calls.action.general.SetScreenOrientationCall;
import com.Renrivo.android.chayns.calls.action.general.SetWebViewOptionsCall;
import com.Renrivo.android.chayns.calls.action.general.ShareContentCall;
import com.Renrivo.android.chayns.calls.action.general.ShowAppInfoCall;
import com.Renrivo.android.chayns.calls.action.general.ShowDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowFBFriendsSelectDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowInputDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowInternalURL;
import com.Renrivo.android.chayns.calls.action.general.ShowMyChaynsNotificationsDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowPictureCall;
import com.Renrivo.android.chayns.calls.action.general.ShowSelectDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowSnackbarCall;
import com.Renrivo.android.chayns.calls.action.general.ShowVideoCall;
import com.Renrivo.android.chayns.calls.action.general.ShowWaitcursorCall;
import com.Renrivo.android.chayns.calls.action.general.SpeechToTextCall;
import com.Renrivo.android.chayns.calls.action.general.TakeHiddenPictureCall;
import com.Renrivo.android.chayns.calls.action.general.TakeUploadImageCall;
import com.Renrivo.android.chayns.calls.action.general.TextToSpeechCall;
import com.Renrivo.android.chayns.calls.action.general.TobitAccessTokenRenewCall;
import com.Renrivo.android.chayns.calls.action.general.TobitFacebookLoginCall;
import com.Renrivo.android.chayns.calls.action.general.TobitLoginCall;
import com.Renrivo.android.chayns.calls.action.general.TobitWebtokenLoginCall;
import com.Renrivo.android.chayns.calls.action.general.ToggleTitleImageCall;
import com.Renrivo.android.chayns.calls.action.general.UpdateChaynsIDCall;
import com.Renrivo.android.chayns.calls.action.general.UpdateFloatingActionButtonCall;
import com.Renrivo.android.chayns.calls.action.general.UpdateTappCall;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.chayns.calls.action.general.VibrateCall;
import com.Renrivo.android.chayns.calls.action.general.WatchdogCall;
import com.Renrivo.android.chayns.calls.data.All;
import com.Renrivo.android.chayns.calls.data.ICallsWebview;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * This subclass adds two things to BaseCallsInterface: the script-facing name it registers under
 * and the list of actions its switch accepts. An action without a case here is logged but never
 * executed through this object.
 */
public class ChaynsLocationCallsInterface extends BaseCallsInterface {
    /**
     * The tag comes from the class's simple name, so it follows a class rename without edits. It
     * is used only by the info log in call.
     */
    private static final String TAG = ChaynsLocationCallsInterface.class.getSimpleName();
    /**
     * Page script must use exactly this string to reach the object, so changing it cuts off every
     * script that calls the old name.
     */
    private static final String JS_INTERFACE_NEW = "chaynsAppLocation";

    /**
     * Both arguments go straight to the superclass constructor. The webview is then read back
     * through getWebView() for the script registration.
     */
    public ChaynsLocationCallsInterface(All callInterface, ICallsWebview webView) {
        super(callInterface, webView);

        // Registration happens inside the constructor, so from this statement on, page script can
        // invoke jsonCall through the registered name.
        getWebView().addJavascriptInterface(this, JS_INTERFACE_NEW);
    }

    /**
     * This is the entry point for page script. A null or zero-length string is dropped silently,
     * with no log line. Any other string, including text that is not valid JSON, goes on to call,
     * and how malformed text is handled is then up to getBaseCall.
     */
    @JavascriptInterface
    public void jsonCall(String _jsonCall) {
        // The null test must come first: && short-circuits, so length() is never called on a null
        // reference.
        if (_jsonCall != null && _jsonCall.length() > 0) {
            // call runs synchronously on whichever thread invoked jsonCall, because no thread
            // hand-off happens here.
            this.call(_jsonCall);
        }
    }

    /**
     * Resolves the action in the JSON to its payload type and forwards it. Example: a string that
     * getBaseCall resolves to SHOW_DIALOG yields the Type for RootChaynsCall<ShowDialogCall>.
     * executeCall then receives the base call, that same string and that Type.
     */
    @Override
    public void call(String jsonCall) {
        // getBaseCall is inherited and supplies the action envelope. A null result ends the method
        // without a log line and without execution.
        ActionBaseCall baseChaynsCall = getBaseCall(jsonCall);
        if (baseChaynsCall != null) {
            // The log runs before the switch, so an action that has no case still appears in the
            // log even though nothing is executed for it.
            Log.i(TAG, "chaynsLocationCall: " + baseChaynsCall.getAction());

            // type stays null for any action without a case below. The null test after the switch
            // relies on this to skip execution.
            Type type = null;
            // There is no default branch, so an action that is not listed leaves type null and the
            // call is dropped quietly.
            switch (baseChaynsCall.getAction()) {
                case ENABLE_PTR:
                    // Each case creates an anonymous TypeToken subclass so that Gson keeps the
                    // full generic type, RootChaynsCall with its payload parameter, at runtime. A
                    // plain class literal would lose the payload type through erasure.
                    type = new TypeToken<RootChaynsCall<EnablePullToRefreshCall>>() {
                    }.getType();
                    // Every case ends in break and no label repeats, so the order of cases carries
                    // no meaning. A new case can go anywhere in the switch.
                    break;
                case SHOW_WAITCURSOR:
                    type = new TypeToken<RootChaynsCall<ShowWaitcursorCall>>() {
                    }.getType();
                    break;
                // The action says TAB while the payload class is SelectTappCall. Trace this
                // mapping by the class name, because the two names differ.
                case SELECT_TAB:
                    type = new TypeToken<RootChaynsCall<SelectTappCall>>() {
                    }.getType();
                    break;
                case SELECT_ALBUM:
                    type = new TypeToken<RootChaynsCall<SelectAlbumCall>>() {
                    }.getType();
                    break;
                case SHOW_PICTURE:
                    type = new TypeToken<RootChaynsCall<ShowPictureCall>>() {
                    }.getType();
                    break;
                case SHOW_CAPTIONBUTTON:
                    type = new TypeToken<RootChaynsCall<CaptionButtonCall>>() {
                    }.getType();
                    break;
                // EXTERNAL_LINK keeps its own class, separate from ADVANCED_EXTERNAL_LINK near the
                // end, which is read as AdvancedExternalLinkCall. Each payload is read only as the
                // type chosen in its own case.
                case EXTERNAL_LINK:
                    type = new TypeToken<RootChaynsCall<ExternalLinkCall>>() {
                    }.getType();
                    break;
                // SHOW_BACKBUTTON and NAVIGATEBACK are distinct actions with distinct payload
                // classes, BackButtonCall and NavigateBackCall. Merging them would read one
                // payload as the other's type.
                case SHOW_BACKBUTTON:
                    type = new TypeToken<RootChaynsCall<BackButtonCall>>() {
                    }.getType();
                    break;
                // REQUEST_GEO_LOCATION is separate from CHECK_GEO_PERMISSION further down, which
                // is read as CheckGeoLocationPermissionCall.
                case REQUEST_GEO_LOCATION:
                    type = new TypeToken<RootChaynsCall<RequestGeoLocationCall>>() {
                    }.getType();
                    break;
                case SHOW_VIDEO:
                    type = new TypeToken<RootChaynsCall<ShowVideoCall>>() {
                    }.getType();
                    break;
                // Dialog actions are spread across the switch, each with its own class:
                // SHOW_DIALOG here, SHOW_SELECT_DIALOG, SHOW_FB_FRIENDS_SELECT_DIALOG,
                // SHOW_INPUT_DIALOG and CLOSE_DIALOG below.
                case SHOW_DIALOG:
                    type = new TypeToken<RootChaynsCall<ShowDialogCall>>() {
                    }.getType();
                    break;
                // GET_GLOBAL_INFORMATION is served by GlobalDataCall. The action name and the
                // class name share no prefix, so this case is the only place that links them.
                case GET_GLOBAL_INFORMATION:
                    type = new TypeToken<RootChaynsCall<GlobalDataCall>>() {
                    }.getType();
                    break;
                case VIBRATE:
                    type = new TypeToken<RootChaynsCall<VibrateCall>>() {
                    }.getType();
                    break;
                case NAVIGATEBACK:
                    type = new TypeToken<RootChaynsCall<NavigateBackCall>>() {
                    }.getType();
                    break;
                // The payload class name does not follow the action name here: FILE_CHOOSER is
                // parsed as UploadImageCall, and FILE_UPLOAD further down uses FileUploadCall.
                case FILE_CHOOSER:
                    type = new TypeToken<RootChaynsCall<UploadImageCall>>() {
                    }.getType();
                    break;
                // The two playback actions take different classes: PlaybackURLCall for setting the
                // stream URL and PlaybackControlCall for play/pause. Each payload is read as
                // whichever type its case picks, so the pairing must stay as it is.
                case PLAYBACK_CONTROL_SET_STREAMURL:
                    type = new TypeToken<RootChaynsCall<PlaybackURLCall>>() {
                    }.getType();
                    break;
                case PLAYBACK_CONTROL_PLAYPAUSE:
                    type = new TypeToken<RootChaynsCall<PlaybackControlCall>>() {
                    }.getType();
                    break;
                case SET_APP_SETTINGS:
                    type = new TypeToken<RootChaynsCall<SetAppSettingsCall>>() {
                    }.getType();
                    break;
                case SAVE_EVENT:
                    type = new TypeToken<RootChaynsCall<SaveEventCall>>() {
                    }.getType();
                    break;
                case DATETIME_PICKER:
                    type = new TypeToken<RootChaynsCall<DateTimePickerCall>>() {
                    }.getType();
                    break;
                // SHOW_URL maps to ShowInternalURL, a class without the Call suffix. The switch
                // does not depend on that suffix; any class name works in the TypeToken.
                case SHOW_URL:
                    type = new TypeToken<RootChaynsCall<ShowInternalURL>>() {
                    }.getType();
                    break;
                case GET_SLITTE_DATA:
                    type = new TypeToken<RootChaynsCall<GetSlitteDataCall>>() {
                    }.getType();
                    break;
                // QR code creation and scanning use separate classes, QRGenerateCall and
                // QRScanCall. HIDDEN_QR_SCAN further down has a third class, HiddenQRScanCall.
                case CREATE_QR_CODE:
                    type = new TypeToken<RootChaynsCall<QRGenerateCall>>() {
                    }.getType();
                    break;
                case SCAN_QR_CODE:
                    type = new TypeToken<RootChaynsCall<QRScanCall>>() {
                    }.getType();
                    break;
                // Beacon actions take three classes spread over the switch: GetBeaconHistoryCall
                // here, ListBeaconsCall for GET_BEACONS and BeaconMonitoringStatusCall for
                // BEACON_MONITORING_STATUS.
                case GET_BEACONHISTORY:
                    type = new TypeToken<RootChaynsCall<GetBeaconHistoryCall>>() {
                    }.getType();
                    break;
                // The two NFC callback actions are parsed as SetPersonDataCallbackCall and
                // SetRFIDNFCCallbackCall. NFC_SCAN_CARD_RECOGNITION and IS_NFC_ENABLED further
                // down have classes of their own.
                case NFC_CALLBACK_PERSONID:
                    type = new TypeToken<RootChaynsCall<SetPersonDataCallbackCall>>() {
                    }.getType();
                    break;
                case NFC_CALLBACK_RFID:
                    type = new TypeToken<RootChaynsCall<SetRFIDNFCCallbackCall>>() {
                    }.getType();
                    break;
                case GET_BEACONS:
                    type = new TypeToken<RootChaynsCall<ListBeaconsCall>>() {
                    }.getType();
                    break;
                // Most Bluetooth actions sit in this run. BLUETOOTH_PAIR,
                // BLUETOOTH_CONNECTION_LISTENER and BLUETOOTH_GET_CONNECTED_DEVICE appear much
                // later, so search the whole switch before adding a Bluetooth case.
                case BLUETOOTH_SEARCH:
                    type = new TypeToken<RootChaynsCall<BluetoothSearchCall>>() {
                    }.getType();
                    break;
                case BLUETOOTH_CONNECT:
                    type = new TypeToken<RootChaynsCall<BluetoothConnectCall>>() {
                    }.getType();
                    break;
                case BLUETOOTH_WRITE:
                    type = new TypeToken<RootChaynsCall<BluetoothWriteCall>>() {
                    }.getType();
                    break;
                // BLUETOOTH_ENABLE and BLUETOOTH_ENABLED differ by one letter and map to
                // EnableBluetoothCall and BluetoothEnabledCall respectively. Swapping the two
                // classes would still compile.
                case BLUETOOTH_ENABLE:
                    type = new TypeToken<RootChaynsCall<EnableBluetoothCall>>() {
                    }.getType();
                    break;
                case BLUETOOTH_ENABLED:
                    type = new TypeToken<RootChaynsCall<BluetoothEnabledCall>>() {
                    }.getType();
                    break;
                case BEACON_MONITORING_STATUS:
                    type = new TypeToken<RootChaynsCall<BeaconMonitoringStatusCall>>() {
                    }.getType();
                    break;
                // FTL_START and FTL_PLAY_SOUND are here, while FTL_SET_VOLUME sits much further
                // down with FTLSetVolumeCall. Each of the three needs its own case to be executed
                // through this interface.
                case FTL_START:
                    type = new TypeToken<RootChaynsCall<FTLStartCall>>() {
                    }.getType();
                    break;
                case FTL_PLAY_SOUND:
                    type = new TypeToken<RootChaynsCall<FTLPlaySoundCall>>() {
                    }.getType();
                    break;
                case SHOW_SELECT_DIALOG:
                    type = new TypeToken<RootChaynsCall<ShowSelectDialogCall>>() {
                    }.getType();
                    break;
                case SHOW_FB_FRIENDS_SELECT_DIALOG:
                    type = new TypeToken<RootChaynsCall<ShowFBFriendsSelectDialogCall>>() {
                    }.getType();
                    break;
                // The login and token-renewal actions in this run each map to their own payload
                // class. LOGOUT and REFRESH_ACCOUNTDATA follow with theirs.
                case TOBIT_WEBTOKEN_LOGIN:
                    type = new TypeToken<RootChaynsCall<TobitWebtokenLoginCall>>() {
                    }.getType();
                    break;
                case TOBIT_FACEBOOK_LOGIN:
                    type = new TypeToken<RootChaynsCall<TobitFacebookLoginCall>>() {
                    }.getType();
                    break;
                case TOBIT_LOGIN:
                    type = new TypeToken<RootChaynsCall<TobitLoginCall>>() {
                    }.getType();
                    break;
                case TOBIT_ACCESSTOKEN_RENEW:
                    type = new TypeToken<RootChaynsCall<TobitAccessTokenRenewCall>>() {
                    }.getType();
                    break;
                case LOGOUT:
                    type = new TypeToken<RootChaynsCall<LogoutCall>>() {
                    }.getType();
                    break;
                case REFRESH_ACCOUNTDATA:
                    type = new TypeToken<RootChaynsCall<RefreshAccountDataCall>>() {
                    }.getType();
                    break;
                case OPEN_USER_PAGE:
                    type = new TypeToken<RootChaynsCall<OpenUserPageCall>>() {
                    }.getType();
                    break;
                case CREATE_TAPP_SHORTCUT:
                    type = new TypeToken<RootChaynsCall<CreateShortCutCall>>() {
                    }.getType();
                    break;
                // OnTappVisibilityChanged lacks the Call suffix, as do GetSharingApps,
                // CreateOrUpdateSubTapp, CloseOrRemoveSubTapp and InteractionIndicator. The
                // TypeToken works for them exactly as for the others.
                case ON_TAPP_VISIBILITY_CHANGED:
                    type = new TypeToken<RootChaynsCall<OnTappVisibilityChanged>>() {
                    }.getType();
                    break;
                case OPEN_PBA_QR_CODE:
                    type = new TypeToken<RootChaynsCall<OpenPBAQRCodeCall>>() {
                    }.getType();
                    break;
                case CLOSE_INTERNAL_URL:
                    type = new TypeToken<RootChaynsCall<CloseInternalURLCall>>() {
                    }.getType();
                    break;
                // ACCESSTOKEN_STATUS_CHANGED is parsed as AccessTokenChangeCall, whose name drops
                // the word status.
                case ACCESSTOKEN_STATUS_CHANGED:
                    type = new TypeToken<RootChaynsCall<AccessTokenChangeCall>>() {
                    }.getType();
                    break;
                // ADD_ERROR_LISTENER and REGISTER_ERROR_LISTENER are separate actions with
                // separate classes. The imports show that AddErrorListenerCall comes from the
                // general action package and RegisterErrorListenerCall from the base package.
                case ADD_ERROR_LISTENER:
                    type = new TypeToken<RootChaynsCall<AddErrorListenerCall>>() {
                    }.getType();
                    break;
                // Creating or updating a sub-tapp and closing or removing one are two actions,
                // each combining two operations in a single payload class.
                case CREATE_OR_UPDATE_SUBTAPP:
                    type = new TypeToken<RootChaynsCall<CreateOrUpdateSubTapp>>() {
                    }.getType();
                    break;
                case CLOSE_OR_REMOVE_SUBTAPP:
                    type = new TypeToken<RootChaynsCall<CloseOrRemoveSubTapp>>() {
                    }.getType();
                    break;
                case UPDATE_FLOATING_ACTION_BUTTON:
                    type = new TypeToken<RootChaynsCall<UpdateFloatingActionButtonCall>>() {
                    }.getType();
                    break;
                // The object cache is written and read through a pair of actions,
                // SET_OBJECT_APP_CACHE and GET_OBJECT_APP_CACHE, each with its own class. A cache
                // feature needs both cases present.
                case SET_OBJECT_APP_CACHE:
                    type = new TypeToken<RootChaynsCall<SetObjectAppCacheCall>>() {
                    }.getType();
                    break;
                case GET_OBJECT_APP_CACHE:
                    type = new TypeToken<RootChaynsCall<GetObjectAppCacheCall>>() {
                    }.getType();
                    break;
                case REGISTER_ERROR_LISTENER:
                    type = new TypeToken<RootChaynsCall<RegisterErrorListenerCall>>() {
                    }.getType();
                    break;
                case REGISTER_NETWORK_LISTENER:
                    type = new TypeToken<RootChaynsCall<RegisterNetworkListenerCall>>() {
                    }.getType();
                    break;
                // GET_SHARING_APPS and SHARE_CONTENT are separate steps with separate classes,
                // GetSharingApps and ShareContentCall.
                case GET_SHARING_APPS:
                    type = new TypeToken<RootChaynsCall<GetSharingApps>>() {
                    }.getType();
                    break;
                case SHARE_CONTENT:
                    type = new TypeToken<RootChaynsCall<ShareContentCall>>() {
                    }.getType();
                    break;
                // Speech input and speech output are mirror actions, read as SpeechToTextCall and
                // TextToSpeechCall.
                case SPEECH_TO_TEXT:
                    type = new TypeToken<RootChaynsCall<SpeechToTextCall>>() {
                    }.getType();
                    break;
                case TEXT_TO_SPEECH:
                    type = new TypeToken<RootChaynsCall<TextToSpeechCall>>() {
                    }.getType();
                    break;
                case TOGGLE_TITLE_IMAGE:
                    type = new TypeToken<RootChaynsCall<ToggleTitleImageCall>>() {
                    }.getType();
                    break;
                case NFC_SCAN_CARD_RECOGNITION:
                    type = new TypeToken<RootChaynsCall<NFCScanCardRecognitionCall>>() {
                    }.getType();
                    break;
                case UPDATE_CHAYNS_ID:
                    type = new TypeToken<RootChaynsCall<UpdateChaynsIDCall>>() {
                    }.getType();
                    break;
                case DISPLAY_ON:
                    type = new TypeToken<RootChaynsCall<DisplayOnCall>>() {
                    }.getType();
                    break;
                case SET_KIOSK_TAPP:
                    type = new TypeToken<RootChaynsCall<SetKioskTappCall>>() {
                    }.getType();
                    break;
                case SET_SCREEN_ORIENTATION:
                    type = new TypeToken<RootChaynsCall<SetScreenOrientationCall>>() {
                    }.getType();
                    break;
                case PLAY_SOUND:
                    type = new TypeToken<RootChaynsCall<PlaySoundCall>>() {
                    }.getType();
                    break;
                // Webview options are set and read through SET_WEBVIEW_OPTIONS and
                // GET_WEBVIEW_OPTIONS. FORCE_RERENDER_WEBVIEW at the end is a third, separate
                // webview action.
                case SET_WEBVIEW_OPTIONS:
                    type = new TypeToken<RootChaynsCall<SetWebViewOptionsCall>>() {
                    }.getType();
                    break;
                case GET_WEBVIEW_OPTIONS:
                    type = new TypeToken<RootChaynsCall<GetWebViewOptionsCall>>() {
                    }.getType();
                    break;
                case SHOW_INPUT_DIALOG:
                    type = new TypeToken<RootChaynsCall<ShowInputDialogCall>>() {
                    }.getType();
                    break;
                case SET_APP_ICON_BADGE:
                    type = new TypeToken<RootChaynsCall<SetAppIconBadgeCall>>() {
                    }.getType();
                    break;
                case WATCHDOG:
                    type = new TypeToken<RootChaynsCall<WatchdogCall>>() {
                    }.getType();
                    break;
                case UPDATE_TAPP:
                    type = new TypeToken<RootChaynsCall<UpdateTappCall>>() {
                    }.getType();
                    break;
                case FTL_SET_VOLUME:
                    type = new TypeToken<RootChaynsCall<FTLSetVolumeCall>>() {
                    }.getType();
                    break;
                case SHOW_SNACKBAR:
                    type = new TypeToken<RootChaynsCall<ShowSnackbarCall>>() {
                    }.getType();
                    break;
                // FileUploadCall is used only in this case, so a change to that class affects this
                // action alone.
                case FILE_UPLOAD:
                    type = new TypeToken<RootChaynsCall<FileUploadCall>>() {
                    }.getType();
                    break;
                case CLOSE_DIALOG:
                    type = new TypeToken<RootChaynsCall<CloseDialogCall>>() {
                    }.getType();
                    break;
                case INTERACTION_INDICATOR:
                    type = new TypeToken<RootChaynsCall<InteractionIndicator>>() {
                    }.getType();
                    break;
                case IS_NFC_ENABLED:
                    type = new TypeToken<RootChaynsCall<IsNFCEnabledCall>>() {
                    }.getType();
                    break;
                case GET_LAST_PUSH_NOTIFICATION_ITEMS:
                    type = new TypeToken<RootChaynsCall<GetLastPushNotificationsCall>>() {
                    }.getType();
                    break;
                case TAKE_HIDDEN_PICTURE:
                    type = new TypeToken<RootChaynsCall<TakeHiddenPictureCall>>() {
                    }.getType();
                    break;
                case HIDDEN_QR_SCAN:
                    type = new TypeToken<RootChaynsCall<HiddenQRScanCall>>() {
                    }.getType();
                    break;
                // Location tracking is switched through LOCATION_TRACKING and queried through
                // GET_LOCATION_TRACKING_STATE, a set/get pair like the webview options.
                case LOCATION_TRACKING:
                    type = new TypeToken<RootChaynsCall<LocationTrackingCall>>() {
                    }.getType();
                    break;
                case GET_LOCATION_TRACKING_STATE:
                    type = new TypeToken<RootChaynsCall<GetLocationTrackingStateCall>>() {
                    }.getType();
                    break;
                // REFRESH_DATA, REFRESH_VIEW and REFRESH_REQUESTED further down, plus
                // REFRESH_ACCOUNTDATA above, each take a different refresh class.
                case REFRESH_DATA:
                    type = new TypeToken<RootChaynsCall<RefreshDataCall>>() {
                    }.getType();
                    break;
                case REFRESH_VIEW:
                    type = new TypeToken<RootChaynsCall<RefreshViewCall>>() {
                    }.getType();
                    break;
                // The camera recorder is started by START_CAMERARECORDER. CAPTURE_CAMERARECORDER
                // is read as CameraRecorderSnapCall, so the action says capture where the class
                // says snap.
                case START_CAMERARECORDER:
                    type = new TypeToken<RootChaynsCall<CameraRecorderStartCall>>() {
                    }.getType();
                    break;
                case CAPTURE_CAMERARECORDER:
                    type = new TypeToken<RootChaynsCall<CameraRecorderSnapCall>>() {
                    }.getType();
                    break;
                // The three OTA actions each have their own class: request permissions, set server
                // timestamp and send command.
                case OTA_REQUEST_PERMISSION:
                    type = new TypeToken<RootChaynsCall<OtaRequestPermissionsCall>>() {
                    }.getType();
                    break;
                case OTA_SET_SERVER_TIMESTAMP:
                    type = new TypeToken<RootChaynsCall<OtaSetServerTimeStampCall>>() {
                    }.getType();
                    break;
                case OTA_SEND_COMMAND:
                    type = new TypeToken<RootChaynsCall<OtaSendCommandCall>>() {
                    }.getType();
                    break;
                // GET_BATTERY_STATE is parsed as BatteryStatusCall, whose name uses status rather
                // than state.
                case GET_BATTERY_STATE:
                    type = new TypeToken<RootChaynsCall<BatteryStatusCall>>() {
                    }.getType();
                    break;
                case GET_DEVICE_STATE:
                    type = new TypeToken<RootChaynsCall<DeviceStateCall>>() {
                    }.getType();
                    break;
                case BLUETOOTH_PAIR:
                    type = new TypeToken<RootChaynsCall<BluetoothPairCall>>() {
                    }.getType();
                    break;
                // TAKE_PHOTO is read as TakeUploadImageCall. It is one of three image classes in
                // the switch, along with UploadImageCall for FILE_CHOOSER and
                // TakeHiddenPictureCall for TAKE_HIDDEN_PICTURE.
                case TAKE_PHOTO:
                    type = new TypeToken<RootChaynsCall<TakeUploadImageCall>>() {
                    }.getType();
                    break;
                case ADVANCED_EXTERNAL_LINK:
                    type = new TypeToken<RootChaynsCall<AdvancedExternalLinkCall>>() {
                    }.getType();
                    break;
                case SHOW_MYCHAYNS_NOTIFICATIONS_DIALOG:
                    type = new TypeToken<RootChaynsCall<ShowMyChaynsNotificationsDialogCall>>() {
                    }.getType();
                    break;
                case BLUETOOTH_CONNECTION_LISTENER:
                    type = new TypeToken<RootChaynsCall<BluetoothConnectionListenerCall>>() {
                    }.getType();
                    break;
                case BLUETOOTH_GET_CONNECTED_DEVICE:
                    type = new TypeToken<RootChaynsCall<BluetoothGetConnectedDeviceCall>>() {
                    }.getType();
                    break;
                // BLE_SCAN is read as BleClientScanCall. The two BLE Wi-Fi actions after it use
                // BleWifiScanCall and BleWifiConnectCall.
                case BLE_SCAN:
                    type = new TypeToken<RootChaynsCall<BleClientScanCall>>() {
                    }.getType();
                    break;
                case BLE_WIFI_SCAN:
                    type = new TypeToken<RootChaynsCall<BleWifiScanCall>>() {
                    }.getType();
                    break;
                case BLE_WIFI_CONNECT:
                    type = new TypeToken<RootChaynsCall<BleWifiConnectCall>>() {
                    }.getType();
                    break;
                case SHOW_APP_INFO:
                    type = new TypeToken<RootChaynsCall<ShowAppInfoCall>>() {
                    }.getType();
                    break;
                case CHECK_GEO_PERMISSION:
                    type = new TypeToken<RootChaynsCall<CheckGeoLocationPermissionCall>>() {
                    }.getType();
                    break;
                case REFRESH_REQUESTED:
                    type = new TypeToken<RootChaynsCall<RefreshRequestedCall>>() {
                    }.getType();
                    break;
                // This is the last case. A new action needs its own case and TypeToken added to
                // this switch; otherwise it reaches the log line and goes no further.
                case FORCE_RERENDER_WEBVIEW:
                    type = new TypeToken<RootChaynsCall<ForceRerenderWebviewCall>>() {
                    }.getType();
                    break;
            }

            // Only a matched action reaches this point with a non-null type. executeCall receives
            // the already parsed base call, the unchanged JSON text and the chosen Type together.
            if (type != null) {
                executeCall(baseChaynsCall, jsonCall, type);
            }
        }
    }
}
