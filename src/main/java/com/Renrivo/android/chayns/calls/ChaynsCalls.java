/*
 * Routes each call of the All interface to whichever separately supplied factory object handles
 * that feature, so callers talk to one object while the work lives in the factories. The
 * constructor walks a list of arbitrary objects once and stores each one in every typed field
 * whose interface it implements; after that the fields are only read. Most methods then test their
 * factory field for null and either forward all arguments unchanged or fall back to a fixed
 * default. Defaults vary by method: some answer the callback at once with null, false, -1 or a
 * cancel value, some return null, false, -1 or 0, and others do nothing, so the callback is never
 * called.
 */
package com.Renrivo.android.chayns.calls;

import android.content.Intent;

import com.Renrivo.android.chayns.calls.action.general.AddErrorListenerCall;
import com.Renrivo.android.chayns.calls.action.general.BarforcePrintCall;
import com.Renrivo.android.chayns.calls.action.general.BatteryStatusCall;
import com.Renrivo.android.chayns.calls.action.general.CameraRecorderStartCall;
import com.Renrivo.android.chayns.calls.action.general.CloseInternalURLCall;
import com.Renrivo.android.chayns.calls.action.general.DeviceStateCall;
import com.Renrivo.android.chayns.calls.action.general.FTLPlaySoundCall;
import com.Renrivo.android.chayns.calls.action.general.FTLStartCall;
import com.Renrivo.android.chayns.calls.action.general.FileUploadCall;
import com.Renrivo.android.chayns.calls.action.general.GetLocationTrackingStateCall;
import com.Renrivo.android.chayns.calls.action.general.ListFlicCall;
import com.Renrivo.android.chayns.calls.action.general.LocationTrackingCall;
import com.Renrivo.android.chayns.calls.action.general.NFCScanCardRecognitionCall;
import com.Renrivo.android.chayns.calls.action.general.OnTappVisibilityChanged;
import com.Renrivo.android.chayns.calls.action.general.OtaRequestPermissionsCall;
import com.Renrivo.android.chayns.calls.action.general.OtaSendCommandCall;
import com.Renrivo.android.chayns.calls.action.general.PairFlicCall;
import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.chayns.calls.action.general.RefreshDataCall;
import com.Renrivo.android.chayns.calls.action.general.RegisterNetworkListenerCall;
import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall;
import com.Renrivo.android.chayns.calls.action.general.ShowDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowFBFriendsSelectDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowInputDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowInternalURL;
import com.Renrivo.android.chayns.calls.action.general.ShowPictureCall;
import com.Renrivo.android.chayns.calls.action.general.ShowSelectDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowSnackbarCall;
import com.Renrivo.android.chayns.calls.action.general.TakeHiddenPictureCall;
import com.Renrivo.android.chayns.calls.action.general.UpdateFloatingActionButtonCall;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.chayns.calls.action.general.WatchdogCall;
import com.Renrivo.android.chayns.calls.action.payment.GooglePayAvailableCall;
import com.Renrivo.android.chayns.calls.action.payment.GooglePayPaymentCall;
import com.Renrivo.android.chayns.calls.action.payment.PaylevenPaymentCall;
import com.Renrivo.android.chayns.calls.action.payment.SumupPaymentCall;
import com.Renrivo.android.chayns.calls.data.All;
import com.Renrivo.android.chayns.calls.data.Beacon;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.GlobalInformation;
import com.Renrivo.android.chayns.calls.data.SelectDialogListItem;
import com.Renrivo.android.chayns.calls.data.Tapp;
import com.Renrivo.android.chayns.calls.data.push.JsonPushEventModel;
import com.Renrivo.android.chayns.calls.factories.AudioFactory;
import com.Renrivo.android.chayns.calls.factories.BarforceFactory;
import com.Renrivo.android.chayns.calls.factories.BatteryFactory;
import com.Renrivo.android.chayns.calls.factories.BeaconFactory;
import com.Renrivo.android.chayns.calls.factories.BluetoothFactory;
import com.Renrivo.android.chayns.calls.factories.CameraRecorderFactory;
import com.Renrivo.android.chayns.calls.factories.DataFactory;
import com.Renrivo.android.chayns.calls.factories.DeviceFactory;
import com.Renrivo.android.chayns.calls.factories.DialogFactory;
import com.Renrivo.android.chayns.calls.factories.FTLFactory;
import com.Renrivo.android.chayns.calls.factories.FlicFactory;
import com.Renrivo.android.chayns.calls.factories.GeoLocationFactory;
import com.Renrivo.android.chayns.calls.factories.LoginFactory;
import com.Renrivo.android.chayns.calls.factories.NFCFactory;
import com.Renrivo.android.chayns.calls.factories.NetworkFactory;
import com.Renrivo.android.chayns.calls.factories.OtaFactory;
import com.Renrivo.android.chayns.calls.factories.PaymentFactory;
import com.Renrivo.android.chayns.calls.factories.QRCodeFactory;
import com.Renrivo.android.chayns.calls.factories.SumupPaymentFactory;
import com.Renrivo.android.chayns.calls.factories.TappFactory;
import com.Renrivo.android.chayns.calls.factories.UIFactory;
import com.Renrivo.android.chayns.calls.factories.UiActionFactory;

import java.util.ArrayList;
import java.util.Currency;

/**
 * Holds no state besides the factory references, and implements the interface itself, so an
 * instance can be passed anywhere an All is expected, whatever set of factories it was built with.
 */
public class ChaynsCalls implements All {

    /**
     * Each factory field stays null unless the constructor list held an object of that type; a
     * null field is how the methods below decide a feature is unavailable. Fields are written only
     * in the constructor, so availability is fixed for the life of the instance.
     */
    private AudioFactory mAudioFactory;
    private BarforceFactory mBarforceFactory;
    private BatteryFactory mBatteryFactory;
    private BeaconFactory mBeaconFactory;
    private BluetoothFactory mBluetoothFactory;
    private CameraRecorderFactory mCameraRecorderFactory;
    private DataFactory mDataFactory;
    private DeviceFactory mDeviceFactory;
    private DialogFactory mDialogFactory;
    private FlicFactory mFlicFactory;
    private FTLFactory mFTLFactory;
    private GeoLocationFactory mGeoLocationFactory;
    private LoginFactory mLoginFactory;
    private NetworkFactory mNetworkFactory;
    private NFCFactory mNFCFactory;
    private OtaFactory mOtaFactory;
    private PaymentFactory mPaymentFactory;
    private QRCodeFactory mQrCodeFactory;
    private SumupPaymentFactory mSumupPaymentFactory;
    private TappFactory mTappFactory;
    private UIFactory mUIFactory;
    private UiActionFactory mUiActionFactory;

    /**
     * Tests each list element against every factory type with independent if checks rather than
     * else-if, so one object implementing several factory interfaces fills every matching field:
     * an object that is both a UIFactory and a DialogFactory sets mUIFactory and mDialogFactory.
     * If two elements match the same type, the later one overwrites the earlier. Elements of no
     * listed type, and null entries (instanceof is false for null), are ignored. A null list
     * throws NullPointerException from the for-each loop.
     */
    public ChaynsCalls(ArrayList<Object> factories) {
        // List order matters only for duplicates. The order of the checks inside the loop has no
        // effect because no check depends on another.
        for (Object factory : factories) {
            if (factory instanceof BluetoothFactory) {
                mBluetoothFactory = (BluetoothFactory) factory;
            }

            if (factory instanceof BeaconFactory) {
                mBeaconFactory = (BeaconFactory) factory;
            }

            if (factory instanceof UIFactory) {
                mUIFactory = (UIFactory) factory;
            }

            if (factory instanceof DialogFactory) {
                mDialogFactory = (DialogFactory) factory;
            }

            if (factory instanceof UiActionFactory) {
                mUiActionFactory = (UiActionFactory) factory;
            }

            if (factory instanceof AudioFactory) {
                mAudioFactory = (AudioFactory) factory;
            }

            if (factory instanceof DataFactory) {
                mDataFactory = (DataFactory) factory;
            }

            if (factory instanceof LoginFactory) {
                mLoginFactory = (LoginFactory) factory;
            }

            if (factory instanceof NFCFactory) {
                mNFCFactory = (NFCFactory) factory;
            }

            if (factory instanceof TappFactory) {
                mTappFactory = (TappFactory) factory;
            }

            if (factory instanceof QRCodeFactory) {
                mQrCodeFactory = (QRCodeFactory) factory;
            }

            if (factory instanceof NetworkFactory) {
                mNetworkFactory = (NetworkFactory) factory;
            }

            if (factory instanceof GeoLocationFactory) {
                mGeoLocationFactory = (GeoLocationFactory) factory;
            }

            if (factory instanceof FTLFactory) {
                mFTLFactory = (FTLFactory) factory;
            }

            if (factory instanceof SumupPaymentFactory) {
                mSumupPaymentFactory = (SumupPaymentFactory) factory;
            }

            if (factory instanceof CameraRecorderFactory) {
                mCameraRecorderFactory = (CameraRecorderFactory) factory;
            }

            if (factory instanceof OtaFactory) {
                mOtaFactory = (OtaFactory) factory;
            }

            if (factory instanceof FlicFactory) {
                mFlicFactory = (FlicFactory) factory;
            }

            if (factory instanceof BatteryFactory) {
                mBatteryFactory = (BatteryFactory) factory;
            }

            if (factory instanceof DeviceFactory) {
                mDeviceFactory = (DeviceFactory) factory;
            }

            if (factory instanceof BarforceFactory) {
                mBarforceFactory = (BarforceFactory) factory;
            }

            if (factory instanceof PaymentFactory) {
                mPaymentFactory = (PaymentFactory) factory;
            }
        }
    }

    /**
     * Without a login factory the registration is dropped and the callback never fires; the caller
     * gets no error signal.
     */
    @Override
    public void registerAccessTokenChange(Callback<GlobalInformation> callback) {
        if (mLoginFactory != null) {
            mLoginFactory.registerAccessTokenChange(callback);
        }
    }

    /**
     * Takes no argument saying which registration to remove, so what gets cleared is decided
     * entirely by the login factory. Nothing happens when that factory is absent.
     */
    @Override
    public void unregisterAccessTokenChange() {
        if (mLoginFactory != null) {
            mLoginFactory.unregisterAccessTokenChange();
        }
    }

    /**
     * Without a data factory the callback is invoked synchronously with null before this method
     * returns. The callback must therefore be non-null in that case, or a NullPointerException is
     * thrown here.
     */
    @Override
    public void getAppCache(String key, int accessMode, Callback<Object> callback) {
        if (mDataFactory != null) {
            mDataFactory.getAppCache(key, accessMode, callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * Write path for the cache read by getAppCache. Key, value, access mode and the tapp id list
     * go through untouched, so any check of a null tappIDs list is left to the data factory.
     * Without a data factory the value is discarded, and a later getAppCache also answers null.
     */
    @Override
    public void setAppCache(String key, Object value, int accessMode, ArrayList<Integer> tappIDs) {
        if (mDataFactory != null) {
            mDataFactory.setAppCache(key, value, accessMode, tappIDs);
        }
    }

    @Override
    public void onBackButtonPressed() {
        if (mUIFactory != null) {
            mUIFactory.onBackButtonPressed();
        }
    }

    /**
     * Registration methods like this one store nothing in this class; the callback lives only
     * inside the UI factory and is lost entirely when no UI factory was supplied.
     */
    @Override
    public void registerRefreshRequest(Callback<Void> callback) {
        if (mUIFactory != null) {
            mUIFactory.registerRefreshRequest(callback);
        }
    }

    @Override
    public void forceRerenderWebview() {
        if (mUIFactory != null) {
            mUIFactory.forceRerenderWebview();
        }
    }

    @Override
    public void registerSetAdminSwitch(Callback<Integer> callback) {
        if (mUIFactory != null) {
            mUIFactory.registerSetAdminSwitch(callback);
        }
    }

    /**
     * Paired with unregisterBackButtonClick below. Both are no-ops without a UI factory, so
     * calling unregister with no prior register does nothing here.
     */
    @Override
    public void registerBackButtonClick(Callback<Void> callback) {
        if (mUIFactory != null) {
            mUIFactory.registerBackButtonClick(callback);
        }
    }

    @Override
    public void unregisterBackButtonClick() {
        if (mUIFactory != null) {
            mUIFactory.unregisterBackButtonClick();
        }
    }

    /**
     * The count is forwarded unchecked, so zero and negative values are not normalised here.
     * Clearing goes through the separate clearBadge call, not setBadge(0).
     */
    @Override
    public void setBadge(int count) {
        if (mDataFactory != null) {
            mDataFactory.setBadge(count);
        }
    }

    @Override
    public void clearBadge() {
        if (mDataFactory != null) {
            mDataFactory.clearBadge();
        }
    }

    /**
     * The short-circuit && queries the factory only when it is present, so a missing Bluetooth
     * factory reads as disabled instead of throwing.
     */
    @Override
    public boolean isBluetoothEnabled() {
        return mBluetoothFactory != null && mBluetoothFactory.isBluetoothEnabled();
    }

    /**
     * Availability is asked of the beacon factory, not of the Bluetooth factory that answers
     * isBluetoothEnabled. With only the beacon factory supplied, this can return true while
     * isBluetoothEnabled returns false.
     */
    @Override
    public boolean isBluetoothAvailable() {
        return mBeaconFactory != null && mBeaconFactory.isBluetoothAvailable();
    }

    @Override
    public boolean hasBeacons() {
        return mBeaconFactory != null && mBeaconFactory.hasBeacons();
    }

    /**
     * hours is passed straight through. Without a beacon factory the callback gets null
     * immediately, which callers must tell apart from an empty list delivered by a real factory.
     */
    @Override
    public void getBeaconHistory(int hours, Callback<ArrayList<Beacon>> callback) {
        if (mBeaconFactory != null) {
            mBeaconFactory.getBeaconHistory(hours, callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * Synchronous counterpart of getBeaconHistory. Returns null, not an empty list, when no beacon
     * factory exists, so callers must null-check before iterating.
     */
    @Override
    public ArrayList<Beacon> getBeacons() {
        return mBeaconFactory != null ? mBeaconFactory.getBeacons() : null;
    }

    /**
     * Unlike scanForBluetoothDevices, a missing Bluetooth factory leaves this callback unanswered,
     * so the Boolean connection result is never delivered.
     */
    @Override
    public void connectBluetoothDevice(String macAddress, String uuid, String heartbeat, Callback<Boolean> callback) {
        if (mBluetoothFactory != null) {
            mBluetoothFactory.connectBluetoothDevice(macAddress, uuid, heartbeat, callback);
        }
    }

    @Override
    public void disconnectBluetoothDevice(Callback<Boolean> callback) {
        if (mBluetoothFactory != null) {
            mBluetoothFactory.disconnectBluetoothDevice(callback);
        }
    }

    /**
     * The fallback answers null at once, which ends the scan from the caller's side;
     * stopBluetoothScan is then a no-op as well.
     */
    @Override
    public void scanForBluetoothDevices(Callback<Object> callback) {
        if (mBluetoothFactory != null) {
            mBluetoothFactory.scanForBluetoothDevices(callback);
        } else {
            callback.callback(null);
        }
    }

    @Override
    public void stopBluetoothScan() {
        if (mBluetoothFactory != null) {
            mBluetoothFactory.stopBluetoothScan();
        }
    }

    /**
     * data reaches the factory as a raw String with no encoding or length check here. Without a
     * factory, null is reported back immediately.
     */
    @Override
    public void writeToBluetoothDevice(String data, Callback<Object> callback) {
        if (mBluetoothFactory != null) {
            mBluetoothFactory.writeToBluetoothDevice(data, callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * The callback is handed to the UI factory for later use; hideCaptionButton is the counterpart
     * and takes no reference to the button.
     */
    @Override
    public void showCaptionButton(String text, Callback<Void> callback) {
        if (mUIFactory != null) {
            mUIFactory.showCaptionButton(text, callback);
        }
    }

    @Override
    public void hideCaptionButton() {
        if (mUIFactory != null) {
            mUIFactory.hideCaptionButton();
        }
    }

    @Override
    public void updateChaynsIdArea(int chaynsIDarea) {
        if (mDataFactory != null) {
            mDataFactory.updateChaynsIdArea(chaynsIDarea);
        }
    }

    /**
     * Overloaded with the no-argument closeCurrentView below. Both go to the UI action factory:
     * this one carries the call data object unchanged, the other passes nothing.
     */
    @Override
    public void closeCurrentView(CloseInternalURLCall.CloseInternalURLCallData data) {
        if (mUiActionFactory != null) {
            mUiActionFactory.closeCurrentView(data);
        }
    }

    @Override
    public void removeSubTapp(int tappID) {
        if (mUiActionFactory != null) {
            mUiActionFactory.removeSubTapp(tappID);
        }
    }

    @Override
    public void closeCurrentView() {
        if (mUiActionFactory != null) {
            mUiActionFactory.closeCurrentView();
        }
    }

    /**
     * Whether the Tapp is created or updated is decided inside the UI action factory; this layer
     * passes the object through without inspecting it. removeSubTapp takes only the numeric id.
     */
    @Override
    public void createOrUpdateSubTapp(Tapp tapp) {
        if (mUiActionFactory != null) {
            mUiActionFactory.createOrUpdateSubTapp(tapp);
        }
    }

    @Override
    public void createTappShortcut(String tappName, String tappIcon) {
        if (mUiActionFactory != null) {
            mUiActionFactory.createTappShortcut(tappName, tappIcon);
        }
    }

    /**
     * Without a dialog factory the callback receives -1L immediately, a sentinel distinct from any
     * non-negative timestamp. selectedTime, min and max are forwarded without range checks, so a
     * selectedTime outside [min, max] is left to the factory.
     */
    @Override
    public void showTimeDialog(long selectedTime, long min, long max, boolean dateNeeded, String title, String message, Callback<Long> callback, int minuteInterval) {
        if (mDialogFactory != null) {
            mDialogFactory.showTimeDialog(selectedTime, min, max, dateNeeded, title, message, callback, minuteInterval);
        } else {
            callback.callback(-1L);
        }
    }

    /**
     * Same -1L fallback as showTimeDialog; the only parameter it lacks is the dateNeeded flag.
     */
    @Override
    public void showDateDialog(long selectedTime, long min, long max, String title, String message, Callback<Long> callback, int minuteInterval) {
        if (mDialogFactory != null) {
            mDialogFactory.showDateDialog(selectedTime, min, max, title, message, callback, minuteInterval);
        } else {
            callback.callback(-1L);
        }
    }

    /**
     * The fallback reports ButtonTypes.CANCEL, so a caller sees the same result as a user
     * dismissing the dialog and needs no separate path for a missing factory.
     */
    @Override
    public void showDialog(ShowDialogCall.Dialog dialog, Callback<ShowDialogCall.ButtonTypes> callback) {
        if (mDialogFactory != null) {
            mDialogFactory.showDialog(dialog, callback);
        } else {
            callback.callback(ShowDialogCall.ButtonTypes.CANCEL);
        }
    }

    /**
     * preSelection is forwarded as given, null included. Without a dialog factory the response
     * object is null, unlike showDialog, which supplies a CANCEL value.
     */
    @Override
    public void showFBFriendsDialog(ShowDialogCall.Dialog dialog, ArrayList<String> preSelection, Callback<ShowFBFriendsSelectDialogCall.ShowFBFriendsSelectDialogCallResponse> callback) {
        if (mDialogFactory != null) {
            mDialogFactory.showFBFriendsDialog(dialog, preSelection, callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * Answers null when the dialog factory is missing, so callers must null-check the response
     * before reading any input from it.
     */
    @Override
    public void showInputDialog(ShowDialogCall.Dialog dialog, Callback<ShowInputDialogCall.DialogInputResponse> callback) {
        if (mDialogFactory != null) {
            mDialogFactory.showInputDialog(dialog, callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * items is forwarded as is; an empty list reaches the factory unchanged and is not
     * short-circuited here.
     */
    @Override
    public void showSelectDialog(ShowDialogCall.Dialog dialog, ArrayList<SelectDialogListItem> items, Callback<ShowSelectDialogCall.ShowSelectDialogCallResponse> callback) {
        if (mDialogFactory != null) {
            mDialogFactory.showSelectDialog(dialog, items, callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * Colors are plain int values passed straight through. permanent and duration are both
     * forwarded, so how a duration combines with a permanent snackbar is decided by the dialog
     * factory. A missing factory answers null at once.
     */
    @Override
    public void showSnackbar(String text, int textColor, String icon, int iconColor, String button, int buttonColor, int backgroundColor, boolean permanent, int duration, Callback<ShowSnackbarCall.Response> callback) {
        if (mDialogFactory != null) {
            mDialogFactory.showSnackbar(text, textColor, icon, iconColor, button, buttonColor, backgroundColor, permanent, duration, callback);
        } else {
            callback.callback(null);
        }

    }

    /**
     * Takes no argument, so which dialog is closed is left to the dialog factory.
     */
    @Override
    public void closeDialog() {
        if (mDialogFactory != null) {
            mDialogFactory.closeDialog();
        }
    }

    @Override
    public void setKeepScreenOn(boolean status) {
        if (mUIFactory != null) {
            mUIFactory.setKeepScreenOn(status);
        }
    }

    /**
     * All styling values, including the String color and overlay, go to the UI factory unparsed.
     * The callback is never called when there is no UI factory.
     */
    @Override
    public void showInteractionIndicator(int zIndex, int padding, boolean resetOnClick, String color, String overlay, Callback<Void> callback) {
        if (mUIFactory != null) {
            mUIFactory.showInteractionIndicator(zIndex, padding, resetOnClick, color, overlay, callback);
        }
    }

    @Override
    public void hideInteractionIndicator() {
        if (mUIFactory != null) {
            mUIFactory.hideInteractionIndicator();
        }
    }

    /**
     * Falls back to callback(false), the same answer isBluetoothEnabled gives when the Bluetooth
     * factory is missing.
     */
    @Override
    public void enabledBluetooth(Callback<Boolean> callback) {
        if (mBluetoothFactory != null) {
            mBluetoothFactory.enabledBluetooth(callback);
        } else {
            callback.callback(false);
        }
    }

    /**
     * Pairing and unpairing both drop their callback when the Bluetooth factory is absent, unlike
     * enabledBluetooth, which reports false.
     */
    @Override
    public void pairBluetoothDevice(String mac, Callback<Boolean> callback) {
        if (mBluetoothFactory != null) {
            mBluetoothFactory.pairBluetoothDevice(mac, callback);
        }
    }

    @Override
    public void unpairBluetoothDevice(String mac, Callback<Boolean> callback) {
        if (mBluetoothFactory != null) {
            mBluetoothFactory.unpairBluetoothDevice(mac, callback);
        }
    }

    /**
     * filter is forwarded untouched to the tapp factory, which owns the listener. Without that
     * factory nothing is registered and the callback never fires.
     */
    @Override
    public void registerJSErroListener(String filter, Callback<AddErrorListenerCall.AddErrorListenerCallResponse> callback) {
        if (mTappFactory != null) {
            mTappFactory.registerJSErroListener(filter, callback);
        }
    }

    /**
     * The options object is handed over as the same reference; this layer neither copies nor
     * validates it.
     */
    @Override
    public void setWatchDog(WatchdogCall.WatchDogOptions options) {
        if (mTappFactory != null) {
            mTappFactory.setWatchDog(options);
        }
    }

    /**
     * startTime and endTime are int, so whatever unit the data factory expects must fit in 32
     * bits. Nothing here checks that endTime follows startTime.
     */
    @Override
    public void saveEvent(String name, String location, String description, int startTime, int endTime) {
        if (mDataFactory != null) {
            mDataFactory.saveEvent(name, location, description, startTime, endTime);
        }
    }

    /**
     * Reads false when no FTL factory is present, through the same short-circuit pattern as the
     * other boolean queries.
     */
    @Override
    public boolean isFTLRegistered() {
        return mFTLFactory != null && mFTLFactory.isFTLRegistered();
    }

    /**
     * Overloaded with playSound(String, boolean, Callback) further down, which goes to the audio
     * factory instead; the argument type alone picks which factory plays the sound.
     */
    @Override
    public void playSound(FTLPlaySoundCall.FTLSounds sound) {
        if (mFTLFactory != null) {
            mFTLFactory.playSound(sound);
        }
    }

    /**
     * The start result arrives only through the callback, which is dropped without an FTL factory.
     * stopFTLGame needs no prior start in this layer.
     */
    @Override
    public void startFTLGame(Callback<FTLStartCall.FTLStartCallResponse> callback) {
        if (mFTLFactory != null) {
            mFTLFactory.startFTLGame(callback);
        }
    }

    @Override
    public void stopFTLGame() {
        if (mFTLFactory != null) {
            mFTLFactory.stopFTLGame();
        }
    }

    /**
     * volume is a float forwarded without clamping, so its valid range is set by the FTL factory.
     */
    @Override
    public void setFTLVolume(float volume) {
        if (mFTLFactory != null) {
            mFTLFactory.setFTLVolume(volume);
        }
    }

    /**
     * Every visual option, including progress, position and animationTimeout, is forwarded in the
     * same order. The callback belongs to the UI factory, and hideFABButton is the counterpart.
     */
    @Override
    public void showFABButton(String text, int textSize, String icon, String color, String colorText, UpdateFloatingActionButtonCall.Progress progress, UpdateFloatingActionButtonCall.FAB_POSITION position, int animationTimeout, Callback<Void> callback) {
        if (mUIFactory != null) {
            mUIFactory.showFABButton(text, textSize, icon, color, colorText, progress, position, animationTimeout, callback);
        }
    }

    @Override
    public void hideFABButton() {
        if (mUIFactory != null) {
            mUIFactory.hideFABButton();
        }
    }

    /**
     * Returns null when the geolocation factory is missing, so callers must null-check before
     * reading coordinates.
     */
    @Override
    public RequestGeoLocationCall.GeoLocation getCurrentGeoLocation() {
        return mGeoLocationFactory != null ? mGeoLocationFactory.getCurrentGeoLocation() : null;
    }

    @Override
    public void registerGeoLocationChange(Callback<RequestGeoLocationCall.GeoLocation> callback) {
        if (mGeoLocationFactory != null) {
            mGeoLocationFactory.registerGeoLocationChange(callback);
        }
    }

    @Override
    public void unregisterGeoLocationChange() {
        if (mGeoLocationFactory != null) {
            mGeoLocationFactory.unregisterGeoLocationChange();
        }
    }

    /**
     * Two overloads share these five parameters: this one passes no result callback, the next one
     * adds it. Both forward interval, displacement, url, type and timeout unchanged, and
     * unregisterLocationTracking takes no argument for either.
     */
    @Override
    public void registerLocationTracking(int interval, float displacement, String url, LocationTrackingCall.TrackingType type, int timeout) {
        if (mGeoLocationFactory != null) {
            mGeoLocationFactory.registerLocationTracking(interval, displacement, url, type, timeout);
        }
    }

    @Override
    public void registerLocationTracking(int interval, float displacement, String url, LocationTrackingCall.TrackingType type, int timeout, Callback<LocationTrackingCall.LocationTrackingResult> callback) {
        if (mGeoLocationFactory != null) {
            mGeoLocationFactory.registerLocationTracking(interval, displacement, url, type, timeout, callback);
        }
    }

    @Override
    public void unregisterLocationTracking() {
        if (mGeoLocationFactory != null) {
            mGeoLocationFactory.unregisterLocationTracking();
        }
    }

    /**
     * Without a geolocation factory the result is null, not a state value.
     */
    @Override
    public GetLocationTrackingStateCall.LocationTrackingState getLocationTrackingState() {
        return mGeoLocationFactory != null ? mGeoLocationFactory.getLocationTrackingState() : null;
    }

    @Override
    public void setIsChaynsTapp() {
        if (mDataFactory != null) {
            mDataFactory.setIsChaynsTapp();
        }
    }

    /**
     * Synchronous read from the data factory, null when that factory is absent. It yields the same
     * value type that registerAccessTokenChange delivers asynchronously.
     */
    @Override
    public GlobalInformation getGlobalInformation() {
        return mDataFactory != null ? mDataFactory.getGlobalInformation() : null;
    }

    /**
     * serverUrl and mimeType reach the data factory untouched; without that factory the response
     * callback is dropped.
     */
    @Override
    public void uploadFile(String serverUrl, String mimeType, Callback<FileUploadCall.Response> callback) {
        if (mDataFactory != null) {
            mDataFactory.uploadFile(serverUrl, mimeType, callback);
        }
    }

    /**
     * exclusiveView, type and animation are forwarded as given. The String callback lives in the
     * UI action factory and is never called when that factory is absent.
     */
    @Override
    public void openInternalURL(String url, String title, boolean exclusiveView, ShowInternalURL.TYPE type, ShowInternalURL.ANIMATION animation, Callback<String> callback) {
        if (mUiActionFactory != null) {
            mUiActionFactory.openInternalURL(url, title, exclusiveView, type, animation, callback);
        }
    }

    @Override
    public void silentFacebookConnect() {
        if (mLoginFactory != null) {
            mLoginFactory.silentFacebookConnect();
        }
    }

    /**
     * A missing login factory reads as logged out through the short-circuit, never as an
     * exception.
     */
    @Override
    public boolean isLoggedIn() {
        return mLoginFactory != null && mLoginFactory.isLoggedIn();
    }

    @Override
    public boolean isFBLoggedIn() {
        return mLoginFactory != null && mLoginFactory.isFBLoggedIn();
    }

    @Override
    public void requestPermissions(String url, ArrayList<String> permissions, Callback<Boolean> callback) {
        if (mLoginFactory != null) {
            mLoginFactory.requestPermissions(url, permissions, callback);
        }
    }

    @Override
    public void facebookLogin(String url, ArrayList<String> permissions, Callback<Boolean> callback) {
        if (mLoginFactory != null) {
            mLoginFactory.facebookLogin(url, permissions, callback);
        }
    }

    /**
     * Unlike requestPermissions and the other login entry points, this one answers callback(false)
     * when no login factory exists, so callers get a failure result instead of silence.
     */
    @Override
    public void login(String params, Callback<Boolean> callback) {
        if (mLoginFactory != null) {
            mLoginFactory.login(params, callback);
        } else {
            callback.callback(false);
        }
    }

    @Override
    public void logout() {
        if (mLoginFactory != null) {
            mLoginFactory.logout();
        }
    }

    /**
     * Two overloads: this one passes the token with username and password, the next passes only
     * the token. Which credentials are used is up to the login factory.
     */
    @Override
    public void openTobitSession(String tobitAccessToken, String username, String password) {
        if (mLoginFactory != null) {
            mLoginFactory.openTobitSession(tobitAccessToken, username, password);
        }
    }

    @Override
    public void openTobitSession(String tobitAccessToken) {
        if (mLoginFactory != null) {
            mLoginFactory.openTobitSession(tobitAccessToken);
        }
    }

    /**
     * Separate from logout above. Each calls its own login factory method, so swapping one for the
     * other changes which factory code runs.
     */
    @Override
    public void logoutUser() {
        if (mLoginFactory != null) {
            mLoginFactory.logoutUser();
        }
    }

    /**
     * Availability and enablement are both false without an NFC factory, so a false result alone
     * does not show whether the factory is missing or merely reports false.
     */
    @Override
    public boolean isNFCAvailable() {
        return mNFCFactory != null && mNFCFactory.isNFCAvailable();
    }

    @Override
    public boolean isNFCEnabled() {
        return mNFCFactory != null && mNFCFactory.isNFCEnabled();
    }

    @Override
    public void enableNFC() {
        if (mNFCFactory != null) {
            mNFCFactory.enableNFC();
        }
    }

    @Override
    public void disableNFC() {
        if (mNFCFactory != null) {
            mNFCFactory.disableNFC();
        }
    }

    /**
     * disconnectCallback is a plain String, separate from the typed callback parameter. Both are
     * forwarded, and nothing is registered without an NFC factory.
     */
    @Override
    public void registerNFCRecognition(int timeout, boolean vibration, String disconnectCallback, Callback<NFCScanCardRecognitionCall.NFCRecognitionModel> callback) {
        if (mNFCFactory != null) {
            mNFCFactory.registerNFCRecognition(timeout, vibration, disconnectCallback, callback);
        }
    }

    /**
     * Scans answer null at once without an NFC factory, like scanNFCRfid below.
     */
    @Override
    public void scanNFCPersonId(Callback<String> callback) {
        if (mNFCFactory != null) {
            mNFCFactory.scanNFCPersonId(callback);
        } else {
            callback.callback(null);
        }
    }

    @Override
    public void scanNFCRfid(Callback<String> callback) {
        if (mNFCFactory != null) {
            mNFCFactory.scanNFCRfid(callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * Snapshot read that returns null without a network factory. registerNetworkChange is the
     * push-based counterpart, and this class has no matching unregister.
     */
    @Override
    public RegisterNetworkListenerCall.NetworkInfo getNetworkInfo() {
        return mNetworkFactory != null ? mNetworkFactory.getNetworkInfo() : null;
    }

    @Override
    public void registerNetworkChange(Callback<RegisterNetworkListenerCall.NetworkInfo> callback) {
        if (mNetworkFactory != null) {
            mNetworkFactory.registerNetworkChange(callback);
        }
    }

    /**
     * Goes to the QR code factory, while openOPMTapp below goes to the login factory; the two take
     * separate paths.
     */
    @Override
    public void showOPMQRCode() {
        if (mQrCodeFactory != null) {
            mQrCodeFactory.showOPMQRCode();
        }
    }

    @Override
    public void openOPMTapp(ArrayList<String> data) {
        if (mLoginFactory != null) {
            mLoginFactory.openOPMTapp(data);
        }
    }

    /**
     * Two overloads: a single url, and a form built from site id, color, colorMode, tapp id url
     * and flags. Both pass everything unchanged to the UI action factory.
     */
    @Override
    public void openExternalUrl(String url) {
        if (mUiActionFactory != null) {
            mUiActionFactory.openExternalUrl(url);
        }
    }

    @Override
    public void openExternalUrl(String siteId, String color, int colorMode, String tappIdUrl, String title, boolean noPushCheck, boolean login, String param) {
        if (mUiActionFactory != null) {
            mUiActionFactory.openExternalUrl(siteId, color, colorMode, tappIdUrl, title, noPushCheck, login, param);
        }
    }

    /**
     * Setting and saving are separate calls on the UI factory, and each has its own getter below.
     */
    @Override
    public void setScreenOrientation(int orientation) {
        if (mUIFactory != null) {
            mUIFactory.setScreenOrientation(orientation);
        }
    }

    /**
     * -1 is the fallback here and in getSavedScreenOrientation whenever no UI factory exists.
     */
    @Override
    public int getScreenOrientation() {
        return mUIFactory != null ? mUIFactory.getScreenOrientation() : -1;
    }

    @Override
    public int getSavedScreenOrientation() {
        return mUIFactory != null ? mUIFactory.getSavedScreenOrientation() : -1;
    }

    @Override
    public void saveScreenOrientation(int orientation) {
        if (mUIFactory != null) {
            mUIFactory.saveScreenOrientation(orientation);
        }
    }

    @Override
    public boolean isPaylevenAvailable() {
        return false;
    }

    @Override
    public void doPaylevenPayment(String paylevenToken, String title, int price, Currency currency, String pur, String account, Callback<PaylevenPaymentCall.STATUS> responseCallback) {

    }

    /**
     * stopOtherSounds and the completion callback go to the audio factory. Without that factory
     * the sound is not played and the callback never fires.
     */
    @Override
    public void playSound(String url, boolean stopOtherSounds, Callback<Void> callback) {
        if (mAudioFactory != null) {
            mAudioFactory.playSound(url, stopOtherSounds, callback);
        }
    }

    /**
     * False without an audio factory. startRadioStream and stopRadioStream then do nothing, so
     * calling them in that state has no effect.
     */
    @Override
    public boolean isPlayingRadioStream() {
        return mAudioFactory != null && mAudioFactory.isPlayingRadioStream();
    }

    @Override
    public void startRadioStream() {
        if (mAudioFactory != null) {
            mAudioFactory.startRadioStream();
        }
    }

    @Override
    public void stopRadioStream() {
        if (mAudioFactory != null) {
            mAudioFactory.stopRadioStream();
        }
    }

    /**
     * streamUrl is forwarded without validation; null or an empty string reaches the audio factory
     * as is.
     */
    @Override
    public void setRadioStreamUrl(String streamUrl) {
        if (mAudioFactory != null) {
            mAudioFactory.setRadioStreamUrl(streamUrl);
        }
    }

    @Override
    public void setRadioStreamBackgroundPlaying(boolean backgroundPlaying) {
        if (mAudioFactory != null) {
            mAudioFactory.setRadioStreamBackgroundPlaying(backgroundPlaying);
        }
    }

    @Override
    public void showRadioStreamButton() {
        if (mAudioFactory != null) {
            mAudioFactory.showRadioStreamButton();
        }
    }

    @Override
    public void hideRadioStreamButton() {
        if (mAudioFactory != null) {
            mAudioFactory.hideRadioStreamButton();
        }
    }

    @Override
    public void enablePTR(boolean enable) {
        if (mUIFactory != null) {
            mUIFactory.enablePTR(enable);
        }
    }

    @Override
    public void showQRCode(String text) {
        if (mQrCodeFactory != null) {
            mQrCodeFactory.showQRCode(text);
        }
    }

    /**
     * Counterpart to showQRCode that delivers a String through the callback, and null immediately
     * when the QR code factory is missing.
     */
    @Override
    public void generateQRCode(String text, Callback<String> callback) {
        if (mQrCodeFactory != null) {
            mQrCodeFactory.generateQRCode(text, callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * callback sits second, between cameraType and timeout, and is forwarded in that position. It
     * receives null at once without a QR code factory.
     */
    @Override
    public void scanQRCode(QRScanCall.CameraType cameraType, Callback<String> callback, int timeout, boolean cancel, boolean enableFlashToggle, boolean enableCameraSwitch) {
        if (mQrCodeFactory != null) {
            mQrCodeFactory.scanQRCode(cameraType, callback, timeout, cancel, enableFlashToggle, enableCameraSwitch);
        } else {
            callback.callback(null);
        }
    }

    @Override
    public void selectAlbumById(long albumId) {
        if (mUiActionFactory != null) {
            mUiActionFactory.selectAlbumById(albumId);
        }
    }

    @Override
    public void selectAlbumByName(String name) {
        if (mUiActionFactory != null) {
            mUiActionFactory.selectAlbumByName(name);
        }
    }

    /**
     * The four selectTapp methods differ only in the key used (id, name, show name, position).
     * params is forwarded alongside each without parsing.
     */
    @Override
    public void selectTappById(int tappID, String params) {
        if (mUiActionFactory != null) {
            mUiActionFactory.selectTappById(tappID, params);
        }
    }

    @Override
    public void selectTappByName(String name, String params) {
        if (mUiActionFactory != null) {
            mUiActionFactory.selectTappByName(name, params);
        }
    }

    @Override
    public void selectTappByShowName(String showName, String params) {
        if (mUiActionFactory != null) {
            mUiActionFactory.selectTappByShowName(showName, params);
        }
    }

    @Override
    public void selectTappByPositition(int position, String params) {
        if (mUiActionFactory != null) {
            mUiActionFactory.selectTappByPositition(position, params);
        }
    }

    /**
     * type is an int code interpreted by the data factory; none of the update methods here report
     * completion.
     */
    @Override
    public void updateServerData(int type) {
        if (mDataFactory != null) {
            mDataFactory.updateServerData(type);
        }
    }

    @Override
    public void updateTapp(int tappID) {
        if (mDataFactory != null) {
            mDataFactory.updateTapp(tappID);
        }
    }

    @Override
    public void updateAccountData() {
        if (mDataFactory != null) {
            mDataFactory.updateAccountData();
        }
    }

    @Override
    public void setSetting(String key, String value) {
        if (mDataFactory != null) {
            mDataFactory.setSetting(key, value);
        }
    }

    /**
     * Answers null at once without a data factory, in which case shareContent is also a no-op.
     */
    @Override
    public void getShareImagePath(String currentPath, Callback<String> callback) {
        if (mDataFactory != null) {
            mDataFactory.getShareImagePath(currentPath, callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * The Android Intent is passed exactly as the caller built it, together with showChooser.
     * Nothing is started without a data factory.
     */
    @Override
    public void shareContent(Intent shareIntent, boolean showChooser) {
        if (mDataFactory != null) {
            mDataFactory.shareContent(shareIntent, showChooser);
        }
    }

    /**
     * Returns null, not an empty list, without a data factory.
     */
    @Override
    public ArrayList<String> getSharingApps() {
        return mDataFactory != null ? mDataFactory.getSharingApps() : null;
    }

    /**
     * startIndex is forwarded with no bounds check against images or pictures, and both lists are
     * passed together.
     */
    @Override
    public void showImageViewer(int startIndex, ArrayList<String> images, ArrayList<ShowPictureCall.PictureItem> pictures) {
        if (mUiActionFactory != null) {
            mUiActionFactory.showImageViewer(startIndex, images, pictures);
        }
    }

    /**
     * False without an audio factory. startSpeechRecognition then answers null at once rather than
     * an empty result list.
     */
    @Override
    public boolean isSpeechRecognitionAvailable() {
        return mAudioFactory != null && mAudioFactory.isSpeechRecognitionAvailable();
    }

    @Override
    public void startSpeechRecognition(Intent recognitionIntent, Callback<ArrayList<String>> callback) {
        if (mAudioFactory != null) {
            mAudioFactory.startSpeechRecognition(recognitionIntent, callback);
        } else {
            callback.callback(null);
        }
    }

    @Override
    public void registerTappVisibilityChange(Callback<OnTappVisibilityChanged.TappEvent> callback) {
        if (mTappFactory != null) {
            mTappFactory.registerTappVisibilityChange(callback);
        }
    }

    /**
     * The fallback is 0, so a missing audio factory cannot be told apart from a factory that
     * itself returns 0.
     */
    @Override
    public int getAudioRingerMode() {
        return mAudioFactory != null ? mAudioFactory.getAudioRingerMode() : 0;
    }

    @Override
    public void startTextToSpeech(String languageCode, String text) {
        if (mAudioFactory != null) {
            mAudioFactory.startTextToSpeech(languageCode, text);
        }
    }

    @Override
    public void toggleTitleImage(boolean status) {
        if (mUIFactory != null) {
            mUIFactory.toggleTitleImage(status);
        }
    }

    @Override
    public void renewTobitAccessToken() {
        if (mLoginFactory != null) {
            mLoginFactory.renewTobitAccessToken();
        }
    }

    /**
     * The result comes back as a String, and as null immediately without a data factory.
     * takePictureWithResponse below delivers an Object instead.
     */
    @Override
    public void takePictureAndUpload(UploadImageCall.Options options, Callback<String> callback) {
        if (mDataFactory != null) {
            mDataFactory.takePictureAndUpload(options, callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * The pattern array is passed as the same reference, with no length or null check here.
     */
    @Override
    public void vibrate(long[] pattern) {
        if (mUiActionFactory != null) {
            mUiActionFactory.vibrate(pattern);
        }
    }

    @Override
    public void showVideo(String url) {
        if (mUiActionFactory != null) {
            mUiActionFactory.showVideo(url);
        }
    }

    @Override
    public void showWaitcursor(boolean status) {
        if (mUIFactory != null) {
            mUIFactory.showWaitcursor(status);
        }
    }

    /**
     * Both web view getters return 0 without a tapp factory. The setters below do nothing in that
     * case, so a get after a set still returns 0.
     */
    @Override
    public int getWebViewBackgroundColor() {
        return mTappFactory != null ? mTappFactory.getWebViewBackgroundColor() : 0;
    }

    @Override
    public int getWebViewScrollMode() {
        return mTappFactory != null ? mTappFactory.getWebViewScrollMode() : 0;
    }

    @Override
    public void setWebViewBackgroundColor(int color) {
        if (mTappFactory != null) {
            mTappFactory.setWebViewBackgroundColor(color);
        }
    }

    @Override
    public void setWebViewOverScrollMode(int scrollMode) {
        if (mTappFactory != null) {
            mTappFactory.setWebViewOverScrollMode(scrollMode);
        }
    }

    /**
     * Returns null rather than an empty list when there is no data factory.
     */
    @Override
    public ArrayList<JsonPushEventModel> getLastPushNotifications() {
        return mDataFactory != null ? mDataFactory.getLastPushNotifications() : null;
    }

    /**
     * Unlike takePictureAndUpload, the callback is not called when the data factory is missing.
     */
    @Override
    public void takeHiddenPicture(TakeHiddenPictureCall.FACING_TYPE type, Callback<String> callback) {
        if (mDataFactory != null) {
            mDataFactory.takeHiddenPicture(type, callback);
        }
    }

    /**
     * dataType goes in as an int, while the callback reports a RefreshDataCall.DATA_TYPE value;
     * any mapping between them happens in the data factory. No callback without that factory.
     */
    @Override
    public void refreshData(int dataType, Callback<RefreshDataCall.DATA_TYPE> callback) {
        if (mDataFactory != null) {
            mDataFactory.refreshData(dataType, callback);
        }
    }

    @Override
    public void refreshView(int type, boolean force) {
        if (mUiActionFactory != null) {
            mUiActionFactory.refreshView(type, force);
        }
    }

    /**
     * Payment requests are dropped when this factory is absent. The result callback is not called,
     * so no failure reaches the caller.
     */
    @Override
    public void requestPayment(SumupPaymentCall.SumupPaymentRequest request, Callback<SumupPaymentCall.SumupPaymentResult> callback) {
        if (mSumupPaymentFactory != null) {
            mSumupPaymentFactory.requestPayment(request, callback);
        }
    }

    @Override
    public void clearTerminalSettings() {
        if (mSumupPaymentFactory != null) {
            mSumupPaymentFactory.clearTerminalSettings();
        }
    }

    /**
     * status and cameraType are forwarded. Unlike scanQRCode, no null answer is sent when the QR
     * code factory is missing.
     */
    @Override
    public void hiddenQRScan(boolean status, QRScanCall.CameraType cameraType, Callback<String> callback) {
        if (mQrCodeFactory != null) {
            mQrCodeFactory.hiddenQRScan(status, cameraType, callback);
        }
    }

    /**
     * All seven recording options are forwarded in order. orientation is a String here, not the
     * int used by setScreenOrientation.
     */
    @Override
    public void startCameraRecorder(boolean startWithSnap, CameraRecorderStartCall.CameraType cameraType, CameraRecorderStartCall.VideoQuality videoQuality, int videoBitrate, String snapUrl, String orientation, CameraRecorderStartCall.VideoEncoding videoEncoding) {
        if (mCameraRecorderFactory != null) {
            mCameraRecorderFactory.startCameraRecorder(startWithSnap, cameraType, videoQuality, videoBitrate, snapUrl, orientation, videoEncoding);
        }
    }

    /**
     * Has two outputs, a synchronous String return and the callback. With a camera recorder
     * factory, the factory's return value is passed back. Without one, the callback gets null
     * first and the method then returns null, so both channels report null.
     */
    @Override
    public String snapCameraRecorder(Callback<String> callback, String data) {
        if (mCameraRecorderFactory != null) {
            return mCameraRecorderFactory.snapCameraRecorder(callback, data);
        } else {
            callback.callback(null);
        }
        return null;
    }

    /**
     * Answers null at once without an Ota factory; setOtaServerTime, by contrast, does nothing
     * when that factory is absent.
     */
    @Override
    public void onRequestOtaPermissions(Callback<OtaRequestPermissionsCall.RequestPermissionsResult> callback) {
        if (mOtaFactory != null) {
            mOtaFactory.onRequestOtaPermissions(callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * data is a boxed Long and may be null. It is forwarded without unboxing, so no
     * NullPointerException arises in this layer.
     */
    @Override
    public void setOtaServerTime(Long data) {
        if (mOtaFactory != null) {
            mOtaFactory.setOtaServerTime(data);
        }
    }

    /**
     * action is a boxed Integer forwarded as is, along with the booking and settings objects. The
     * result is null at once without an Ota factory.
     */
    @Override
    public void executeOtaCommand(Integer action, OtaSendCommandCall.OtaVehicleBooking vehicleBooking, OtaSendCommandCall.OtaSettings otaCmdParam, Callback<OtaSendCommandCall.OtaCommandResult> callback) {
        if (mOtaFactory != null) {
            mOtaFactory.executeOtaCommand(action, vehicleBooking, otaCmdParam, callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * The pair, unpair and list button methods all answer null at once when their factory is
     * missing. Boxed Integer parameters are forwarded without unboxing, so nulls pass through.
     */
    @Override
    public void pairFlicButton(Integer actionId, String identifier, Integer overrideBehaviour, Integer clickType, Callback<PairFlicCall.PairResult> callback) {
        if (mFlicFactory != null) {
            mFlicFactory.pairFlicButton(actionId, identifier, overrideBehaviour, clickType, callback);
        } else {
            callback.callback(null);
        }
    }

    @Override
    public void unpairFlicButton(Integer actionId, String identifier, Integer clickType, Callback<PairFlicCall.UnpairResult> callback) {
        if (mFlicFactory != null) {
            mFlicFactory.unpairFlicButton(actionId, identifier, clickType, callback);
        } else {
            callback.callback(null);
        }
    }

    @Override
    public void listFlicButton(Callback<ListFlicCall.ListFlicResult> callback) {
        if (mFlicFactory != null) {
            mFlicFactory.listFlicButton(callback);
        } else {
            callback.callback(null);
        }
    }

    /**
     * Without the print factory the job is dropped and no result is reported.
     */
    @Override
    public void addPrintJob(BarforcePrintCall.BarforcePrintJob job, Callback<BarforcePrintCall.PrintJobResult> callback) {
        if (mBarforceFactory != null) {
            mBarforceFactory.addPrintJob(job, callback);
        }
    }

    /**
     * Registers for pushed battery updates; getBatteryInfo below is the one-off read.
     */
    @Override
    public void registerBatteryStatus(Callback<BatteryStatusCall.BatteryInfo> callback) {
        if (mBatteryFactory != null) {
            mBatteryFactory.registerBatteryStatus(callback);
        }
    }

    /**
     * Starts from null and is overwritten only when a battery factory exists, so the result is
     * null both without a factory and when the factory itself returns null.
     */
    @Override
    public BatteryStatusCall.BatteryInfo getBatteryInfo() {
        BatteryStatusCall.BatteryInfo result = null;
        if (mBatteryFactory != null) {
            result = mBatteryFactory.getBatteryInfo();
        }
        return result;
    }

    @Override
    public void registerDeviceState(Callback<DeviceStateCall.DeviceStateInfo> callback) {
        if (mDeviceFactory != null) {
            mDeviceFactory.registerDeviceState(callback);
        }
    }

    /**
     * Same null-default pattern as getBatteryInfo, applied to the device factory.
     */
    @Override
    public DeviceStateCall.DeviceStateInfo getDeviceStateInfo() {
        DeviceStateCall.DeviceStateInfo result = null;
        if (mDeviceFactory != null) {
            result = mDeviceFactory.getDeviceStateInfo();
        }
        return result;
    }

    /**
     * Takes the same UploadImageCall.Options as takePictureAndUpload but delivers an untyped
     * Object. It answers null at once without a data factory.
     */
    @Override
    public void takePictureWithResponse(UploadImageCall.Options options, Callback<Object> callback) {
        if (mDataFactory != null) {
            mDataFactory.takePictureWithResponse(options, callback);
        } else {
            callback.callback(null);
        }
    }

    @Override
    public void showMyChaynsNotificationsDialog(String siteId, String locationId) {
        if (mUiActionFactory != null) {
            mUiActionFactory.showMyChaynsNotificationsDialog(siteId, locationId);
        }
    }

    /**
     * enable is forwarded to the Bluetooth factory. Without that factory neither starting nor
     * stopping reaches anything, and the callback is never called.
     */
    @Override
    public void startBluetoothConnectionListener(boolean enable, Callback<Object> callback) {
        if (mBluetoothFactory != null) {
            mBluetoothFactory.startBluetoothConnectionListener(enable, callback);
        }
    }

    @Override
    public void getConnectedBluetoothDevice(Callback<Object> callback) {
        if (mBluetoothFactory != null) {
            mBluetoothFactory.getConnectedBluetoothDevice(callback);
        }
    }

    /**
     * These ble setup methods carry setupKey through unchanged. None of them answers its callback
     * when the Bluetooth factory is absent, unlike scanForBluetoothDevices.
     */
    @Override
    public void bleScanDevices(boolean enabled, String setupKey, Callback<Integer> callback) {
        if (mBluetoothFactory != null) {
            mBluetoothFactory.bleScanDevices(enabled, setupKey, callback);
        }
    }

    @Override
    public void bleWifiScan(String setupKey, Callback<Object> callback) {
        if (mBluetoothFactory != null) {
            mBluetoothFactory.bleWifiScan(setupKey, callback);
        }
    }

    @Override
    public void stopBleWifiScan() {
        if (mBluetoothFactory != null) {
            mBluetoothFactory.stopBleWifiScan();
        }
    }

    /**
     * key, username and password are passed as plain Strings straight to the Bluetooth factory;
     * security is an int code chosen by the caller.
     */
    @Override
    public void bleConnectWifi(String setupKey, String ssid, int security, String key, String username, String password, Callback<Object> callback) {
        if (mBluetoothFactory != null) {
            mBluetoothFactory.bleConnectWifi(setupKey, ssid, security, key, username, password, callback);
        }
    }

    @Override
    public void showAppInfo() {
        if (mUIFactory != null) {
            mUIFactory.showAppInfo();
        }
    }

    /**
     * Goes to the UI factory, not the geolocation factory, and the Boolean result is delivered
     * only when a UI factory exists.
     */
    @Override
    public void geoLocationRequest(boolean showAppInfo, Callback<Boolean> callback) {
        if (mUIFactory != null) {
            mUIFactory.geoLocationRequest(showAppInfo, callback);
        }
    }

    /**
     * start picks starting or stopping in a single call. The request is dropped without a
     * Bluetooth factory.
     */
    @Override
    public void bleServer(boolean start, Callback<Object> callback) {
        if (mBluetoothFactory != null) {
            mBluetoothFactory.bleServer(start, callback);
        }
    }

    /**
     * provider is an int code interpreted by the login factory.
     */
    @Override
    public void authProviderLogin(int provider) {
        if (mLoginFactory != null) {
            mLoginFactory.authProviderLogin(provider);
        }
    }

    /**
     * Availability is reported only through the callback, which is never called without the
     * payment factory, so callers get no negative answer in that case.
     */
    @Override
    public void isGooglePayAvailable(Callback<GooglePayAvailableCall.GooglePayAvailableResponse> callback) {
        if (mPaymentFactory != null) {
            mPaymentFactory.isGooglePayAvailable(callback);
        }
    }

    /**
     * Request and response types are nested in the payment call class. The request is dropped
     * without the payment factory, like the availability check above.
     */
    @Override
    public void requestGooglePayPayment(GooglePayPaymentCall.GooglePayPaymentRequest request, Callback<GooglePayPaymentCall.GooglePayPaymentResponse> callback) {
        if (mPaymentFactory != null) {
            mPaymentFactory.requestGooglePayPayment(request, callback);
        }
    }
}
