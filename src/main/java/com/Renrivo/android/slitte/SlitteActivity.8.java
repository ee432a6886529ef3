/*
 * Routes NFC tags, a selfie-triggered screenshot sequence, audio-stream button state, file-chooser
 * callbacks and post-login refreshes for the main screen, with events arriving through Otto
 * @Subscribe handlers on the app's EventBus. An NFC event is checked against the visible location
 * web view first and the current NewURLFragment's web view second, then goes to a recognition
 * service, an RFID callback or a person-ID account lookup that posts notifications and
 * OnProCardEvent. The shared m_handler runs all timed steps: the screenshot chain, the check-in
 * dialog and the login refresh.
 */
package com.Renrivo.android.slitte;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Vibrator;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import com.Renrivo.android.account.api.models.Account;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.nfc.NFCReader;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnAudioStreamStatusChangedEvent;
import com.Renrivo.android.slitte.events.OnFileChooserEvent;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.events.OnNFCReceivedFromSystemIntentEvent;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.events.OnTakeASelfie;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.NFCManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.network.events.OnUserImageChanged;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.service.NFCRecognitionCheckService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Besides handling its own events, it implements several callback interfaces so navigation, tapp
 * scrolling, activity results, the n-level list and web-view ad containers can call back into this
 * screen.
 */
public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager
    .OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {

    // Managers
    public ActionBarManager m_actionBarManager = null;
    /**
     * Opened at Gravity.END during the screenshot chain and closed at Gravity.RIGHT after login,
     * so it must be set before those delayed runnables fire.
     */
    public DrawerLayout m_DrawerLayout = null;
    // Menu icons
    private ImageView m_miPlayStream;
    // Others
    private Handler m_handler = null;
    /**
     * Paired with webviewChaynsSite: the location web view takes NFC events only while this view
     * is shown.
     */
    private View vChaynsSite;
    /**
     * Callback from the last file-chooser event, held so a later result can be delivered to the
     * web page that asked for a file.
     */
    private ValueCallback<Uri> m_uploadMessage = null;
    private Uri m_uploadImageUri = null;
    /**
     * Selfie event counter, capped at 2 by onTakeASelfie and set to 3 once screenshots start, so
     * the screenshot chain can run only once per activity instance.
     */
    private int m_takeASelfieEventFired = 0;
    private ChaynsLocationWebView webviewChaynsSite;
    private int firstTappId;
    /**
     * Set to null whenever the bottom menu is cleared after login, so setBottomNavigationItems
     * sees no tabs built for the old session.
     */
    private ArrayList<Tab> currentBottomTabs;
    private BottomNavigationView bottomNavigationView;
    /**
     * Read once when the instance is built; both NFC paths and takeScreenshot take the current
     * fragment and root view from this singleton.
     */
    private BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();

    /**
     * Person-ID variant: it acts only when the current fragment is a NewURLFragment whose web view
     * has NFC enabled, then returns true. The account lookup runs on the calling thread; only the
     * notification and event posting move to the UI thread. With a null ID or any other fragment
     * it returns false and posts nothing.
     */
    private boolean checkIntentAndInitNewCard(String _personID, int _tan) {
        if ( _personID != null) {
           Fragment lastFragment = BaseNavigationManager.getINSTANCE().getCurrentFragment();
            if ( lastFragment instanceof NewURLFragment && ((NewURLFragment)lastFragment).getWebView() != null && ((NewURLFragment)lastFragment).getWebView().isNFCEnabled()  ) {
                Logger.e("PersonID ID:" +_personID);
                final Account account = AccountManager.getInstance().loadAccountForPersonId(_personID);
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        // A null account still reaches OnProCardEvent below, so subscribers must
                        // handle a card that matched no account.
                        if( account == null ) {
                            EventBus.getNotificationInstance().post(new OnShowNotificationEvent(SlitteApp.getAppContext().getString( R.string.no_account_with_this_card_found)));
                        }
                        else {
                            EventBus.getNotificationInstance().post(new OnShowNotificationEvent(String.format( SlitteApp.getAppContext().getString( R.string.this_card_with_is_reconized), "" + account.getPersonId() ) ));
                        }
                        EventBus.getInstance().post(new OnProCardEvent(account));
                    }
                });

                return true;
            }
        }
        return false;
    }

    /**
     * Intent variant, given the fragment to test rather than reading it from the navigation
     * manager. When _onlyNotification is true it neither vibrates nor posts OnProCardEvent and
     * only shows the recognized or not-found notification. It returns true only for an NFC
     * discovery action on an NFC-enabled NewURLFragment web view.
     */
    private boolean checkIntentAndInitNewCard(Intent _intent, final boolean _onlyNotification, Fragment fragment) {
        Logger.enter();

        if (_intent != null) {

            if ( fragment instanceof NewURLFragment && ((NewURLFragment)fragment).getWebView() != null && ((NewURLFragment)fragment).getWebView().isNFCEnabled() ) {
                // Check if our intent is for NFC
                String strIntentAction = _intent.getAction();
                // Any other action, such as a plain launch intent, falls through to false, so
                // callers can pass whatever intent they hold.
                if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(strIntentAction)
                    || NfcAdapter.ACTION_TAG_DISCOVERED.equals(strIntentAction)
                    || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(strIntentAction)) {

                    if (!_onlyNotification) {
                        // Get a Vibrator object to..
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

                        // ..vibrate twice
                        long[] pattern = {0, 150, 100, 150, 100};
                        // Pattern {0, 150, 100, 150, 100} means no initial delay, buzz 150 ms,
                        // pause 100 ms, buzz 150 ms, pause 100 ms, giving two short pulses; -1
                        // plays it once without repeating.
                        vibrator.vibrate(pattern, -1);
                    }

                    NFCReader nfcReader = new NFCReader();
                    // The tag ID read here keys the account lookup below; the lookup, like the
                    // person-ID variant, runs before switching to the UI thread.
                    final String strRfId = nfcReader.getDataFromIntent(_intent);
                    Logger.e("NFC ID:" + strRfId);

                    final Account account = AccountManager.getInstance().loadAccountForRFID(strRfId);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (account == null) {
                                EventBus.getNotificationInstance().post(new OnShowNotificationEvent(SlitteApp.getAppContext().getString(R.string.no_account_with_this_card_found)));
                            }
                            else {
                                EventBus.getNotificationInstance().post(new OnShowNotificationEvent(String.format(SlitteApp.getAppContext().getString(R.string.this_card_with_is_reconized), "" + account.getPersonId())));
                            }

                            // The notification is always shown, but only a full scan hands the
                            // account to OnProCardEvent subscribers.
                            if (!_onlyNotification) {
                                EventBus.getInstance().post(new OnProCardEvent(account));
                            }
                        }
                    });

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The current fragment is captured on the posting thread before the work moves to a background
     * task, so a page change during processing does not alter which fragment is checked. Within
     * one web view, recognition mode wins and returns at once; otherwise the RFID callback and the
     * person-ID callback can both fire for the same tag.
     */
    @Subscribe
    public void onNFCReceivedFromService(final OnNFCReceivedFromSystemIntentEvent _event) {
        final Fragment f = m_navigationManager.getCurrentFragment();
        TaskExecutor.executeAsynchronous(new Runnable() {
            @Override
            public void run() {
                // The location-site web view has priority only while its container is on screen;
                // otherwise the current NewURLFragment's web view is checked.
                if (webviewChaynsSite != null && vChaynsSite != null && vChaynsSite.isShown()) {
                    // Recognition mode hands the raw intent, the page's interval and its vibrate
                    // flag to NFCRecognitionCheckService and stops here, so no callback fires for
                    // this tag.
                    if(webviewChaynsSite.isNFCRecognitionOn()) {
                        Intent intent = new Intent(SlitteApp.getAppContext(), NFCRecognitionCheckService.class);
                        intent.putExtra("INTENT_EXTRA_NFC_DATA", _event.getIntent());
                        intent.putExtra("INTENT_EXTRA_INTERVAL", webviewChaynsSite.getChaynsCalls().getNFCRecognitionInterval());
                        intent.putExtra("INTENT_EXTRA_VIBRATE",webviewChaynsSite.getChaynsCalls().getNFCRecognitionVibrate());
                        SlitteApp.getAppContext().startService(intent);
                        setIntent(null);
                        return;
                    }
                    // There is no return after this branch, so a page with both callbacks enabled
                    // gets the RFID event and then the person-ID lookup.
                    if (webviewChaynsSite.isNFCRfidCallbackOn()) {
                        String rfid = NFCManager.getInstance().getRFID(_event.getIntent(),true);
                        EventBus.getInstance().post(new OnProCardEvent(rfid));
                    }


                    if ( webviewChaynsSite.isNFCPersonIDCallbackOn() ) {
                        // Full mode, so the device vibrates and OnProCardEvent is posted with the
                        // looked-up account.
                        checkIntentAndInitNewCard(_event.getIntent(),false, f);
                        setIntent( null );
                        return;
                    }
                    setIntent(null);
                }
                else {
                    // Fallback path: same priority order as above, applied to the current
                    // fragment's web view.
                    if ( f instanceof  NewURLFragment) {
                        NewURLFragment urlFragment = (NewURLFragment)f;
                        if(urlFragment.getWebView()!=null) {
                            if (urlFragment.getWebView().isNFCRecognitionOn()) {
                                Intent intent = new Intent(SlitteApp.getAppContext(), NFCRecognitionCheckService.class);
                                intent.putExtra("INTENT_EXTRA_NFC_DATA", _event.getIntent());
                                intent.putExtra("INTENT_EXTRA_INTERVAL", urlFragment.getWebView().getChaynsCalls().getNFCRecognitionInterval());
                                intent.putExtra("INTENT_EXTRA_VIBRATE", urlFragment.getWebView().getChaynsCalls().getNFCRecognitionVibrate());
                                SlitteApp.getAppContext().startService(intent);
                                setIntent(null);
                                return;
                            }
                            if (urlFragment.getWebView().isNFCRfidCallbackOn()) {
                                String rfid = NFCManager.getInstance().getRFID(_event.getIntent(), true);
                                EventBus.getInstance().post(new OnProCardEvent(rfid));
                            }
                            if (((NewURLFragment) f).getWebView().isNFCPersonIDCallbackOn()) {
                                checkIntentAndInitNewCard(_event.getIntent(), false, f);
                                setIntent(null);
                                return;
                            }

                        }
                        // Cleared even when the fragment's web view is null, so a stale NFC intent
                        // is not handled again.
                        setIntent(null);
                    }
                }
                // Reached only when no recognition or person-ID branch returned early;
                // setIntent(null) follows in every path.
                if(!checkIntentAndInitNewCard(_event.getIntent(),true, null)){}
                setIntent(null);
            }
        });
    }

    @Override
    public void onNewIntent(Intent _intent) {
        Logger.enter();
        // Stored before super.onNewIntent so getIntent() below and in later handlers returns this
        // intent rather than the launch intent.
        setIntent(_intent);
        super.onNewIntent(_intent);

        // For the splash notification action, a type extra matching this literal (ignoring case)
        // is removed so later reads of getIntent() no longer see it.
        if ( _intent != null  && getIntent() != null && getIntent().getAction() != null  && getIntent().getAction().equals("com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION") && getIntent().hasExtra("type") ) {
            if( getIntent().getStringExtra("type").equalsIgnoreCase("IntercomNoti")) {
                getIntent().removeExtra("type");
            }
        }
    }



    /**
     * Each event raises the counter and schedules a check 5 seconds later. For example, the first
     * event sets 1 and its check does nothing; a second event sets 2 and the next check to run
     * sets 3 and starts screenshots. After that the counter stays at 3 and further events do
     * nothing.
     */
    @Subscribe
    public void onTakeASelfie(OnTakeASelfie _event) {
        Logger.enter();
        if (m_takeASelfieEventFired < 2) {
            m_takeASelfieEventFired++;
        }

        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (m_takeASelfieEventFired == 2) {
                    m_takeASelfieEventFired = 3;
                    takeScreenshots();
                }
            }
        }, 5000);
    }

    /**
     * Take 2 screenshots and show once the settings menu
     */
    private void takeScreenshots() {
        Logger.enter();
        // Timeline from the call: screenshot 1 at 1 s, end drawer opened at 3 s, screenshot 2 and
        // the preferences screen at 8 s; the nested delays are relative to the 1 s runnable.
        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                takeScreenshot(1);
                m_handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Wrapped in runOnUiThread so the drawer is opened on the UI
                                // thread.
                                m_DrawerLayout.openDrawer(Gravity.END);
                            }
                        });
                    }
                }, 2000);
                m_handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        takeScreenshot(2);
                        // Starting the preferences activity right after screenshot 2 means the
                        // second capture shows the open drawer, not the settings screen.
                        startActivity(new Intent(SlitteActivity.this, SlittePreferenceActivity.class));
                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
                    }
                }, 7000);
            }
        }, 1000);
    }

    /**
     * Make a screenshot
     */
    private void takeScreenshot(int _iPictureCounter) {
        // Writes two PNGs for the given counter: the plain root-view capture, and a composite with
        // a button-bar image drawn below the capture and scaled to a fixed size.
        Logger.enter();

        // The emulator writes to a shared screenshot folder; devices write to the external storage
        // root.
        String rootDir = "/sdcard/";
        if (SlitteApp.isEmulator()) {
            rootDir = "/mnt/shared/Screenshots/";
        }

        // First take normal screenshot
        View view = m_navigationManager.getRootView();
        // A black background makes transparent areas render black in the drawing cache instead of
        // showing through.
        view.setBackgroundColor(Color.BLACK);
        view.setDrawingCacheEnabled(true);

        Bitmap bitmap = view.getDrawingCache();

        String strLocationName = SlitteApp.getAppContext().getString(R.string.location_name);
        // The localized location name is cleaned by the shared helper before being used as a file
        // name; with counter 1 the files end in "-1.png" and "-1_amazon.png".
        strLocationName = StaticMethods.removeInvalidCharsForScreenshots(strLocationName);

        File file = new File(rootDir + strLocationName + "-" + _iPictureCounter + ".png");
        try {
            file.createNewFile();
            FileOutputStream ostream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            ostream.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Then create special amazon screenshot
        Bitmap bmWithoutButtonBar = view.getDrawingCache();

        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include the system bars, so the composite canvas is the full physical
        // screen, larger than the captured view.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        // Load the button bar image
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Disabling density scaling keeps the button-bar drawable at its stored pixel size, so it
        // lines up with the raw capture.
        options.inScaled = false;
        Bitmap bmButtonBar = BitmapFactory.decodeResource(getResources(), R.drawable.buttonbar, options);

        // Create background for our final screen. We use the same width and height that
        // we got from the WindowManager
        Bitmap bmOverlay = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmOverlay, new Matrix(), null);

        // Draw the screenshot onto the target background image
        canvas.drawBitmap(bmWithoutButtonBar, 0, 0, null);

        // Draw the Footer buttons onto our background
        Rect srcRect = new Rect(0, 0, bmButtonBar.getWidth(), bmButtonBar.getHeight());
        Rect dstRect = new Rect(srcRect);
        // Offsetting by the capture height places the bar directly below the screenshot, at the
        // same position a system bar takes on the real screen.
        dstRect.offset(0, bmWithoutButtonBar.getHeight());
        canvas.drawBitmap(bmButtonBar, srcRect, dstRect, null);

        // Resize to the size which amazon wants (480x800)
        Bitmap finalResized = Bitmap.createScaledBitmap(bmOverlay, 480, 800, true);

        File amazonfile = new File(rootDir + strLocationName + "-" + _iPictureCounter + "_amazon.png");
        try {
            amazonfile.createNewFile();
            FileOutputStream ostream = new FileOutputStream(amazonfile);
            finalResized.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            ostream.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        finalResized.recycle();
        bmButtonBar.recycle();
        bmOverlay.recycle();
        bmWithoutButtonBar.recycle();
        bitmap.recycle();
        // Turning the drawing cache off after the bitmaps are used lets the view drop its cached
        // bitmap.
        view.setDrawingCacheEnabled(false);

        // Tell the media scanner about the new file so that it is
        // immediately available to the user.
        MediaScannerConnection.scanFile(SlitteApp.getAppContext(), new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Logger.i("ExternalStorage", "Scanned " + path + ":");
                Logger.i("ExternalStorage", "-> uri=" + uri);
            }
        });

    }

    @Subscribe
    public void onAudioStreamStatusChange(final OnAudioStreamStatusChangedEvent _event) {
        // The global playing flag is updated first, on the posting thread, because
        // checkAudioButtonState and handleAudioStream read it.
        SlitteApp.setIsPlayStream(_event.isIsPlaying());

        if (m_miPlayStream != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (_event.isIsPlaying()) {
                        m_miPlayStream.setImageResource(R.drawable.ic_action_stop_stream);
                    } else {
                        m_miPlayStream.setImageResource(R.drawable.ic_action_play_stream);
                    }

                    // Re-evaluated after each status change so a stream that starts while
                    // Wi-Fi-only playback lacks Wi-Fi is stopped again.
                    checkAudioButtonState();
                }
            });
        }
    }

    /**
     * Only stores the page's upload callback and camera image URI; nothing is sent until a later
     * result uses these fields.
     */
    @Subscribe
    public void OnFileChooserEvent(OnFileChooserEvent _event) {
        Logger.enter();
        m_uploadMessage = _event.getUploadMessage();
        m_uploadImageUri = _event.getImageUri();
    }

    /**
     * Decides whether the play button may show and playback is allowed, saving the decision in
     * PREF_PLAYBACK_BUTTON_VISIBLE. It returns true only when a stream URL exists and either
     * Wi-Fi-only playback is off or Wi-Fi is connected. For example, with a URL set, Wi-Fi-only on
     * and mobile data only, the button is hidden, any playing stream is stopped, and the result is
     * false.
     */
    private boolean checkAudioButtonState() {

        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi interface is checked, so a mobile-data connection does not count as
        // connected here.
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // An empty stream URL hides the button whatever the network state, and no stop request is
        // sent.
        if (TextUtils.isEmpty(SettingsManager.getINSTANCE().getStreamURL())) {
            if (m_miPlayStream != null) {
                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", false);
                m_miPlayStream.setVisibility(View.GONE);
            }
        } else if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_ONLY_ON_WIFI", false) && !networkInfo.isConnected()) {
            if (m_miPlayStream != null) {
                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", false);
                m_miPlayStream.setVisibility(View.GONE);
            }

            // Stopping goes through the service with the stop action; the status event it triggers
            // then updates the icon.
            if (SlitteApp.isPlayStream()) {
                Intent intent = new Intent(this, AudioStreamService.class);
                intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
                startService(intent);
            }
        } else {
            if (m_miPlayStream != null) {
                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", true);
                m_miPlayStream.setVisibility(View.VISIBLE);
            }

            return true;
        }

        return false;
    }

    /**
     * Toggles playback: the button is made visible first and checkAudioButtonState may hide it
     * again, then start or stop is chosen from the current global playing flag.
     */
    private void handleAudioStream() {
        Logger.enter();

        if (m_miPlayStream != null) {
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", true);
            m_miPlayStream.setVisibility(View.VISIBLE);
        }

        if (checkAudioButtonState()) {
            final String strUrl = SettingsManager.getINSTANCE().getStreamURL();
            if (!TextUtils.isEmpty(strUrl)) {
                final Intent intent = new Intent(this, AudioStreamService.class);

                if (SlitteApp.isPlayStream()) {
                    intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
                } else {
                    intent.setAction("com.Renrivo.android.slitte.START_STREAM");
                }

                // The URL is sent with both actions, so the service always gets it whichever
                // action is chosen.
                intent.putExtra("INTENT_EXTRA_STREAM_URL", strUrl);
                startService(intent);
            }
        }
    }

    @Subscribe
    public void onNFCEvent(OnNFCEvent _event) {
        if (_event.isActivate()) {

        }
    }

    /**
     * On success it downloads the profile picture when logged in through Facebook, then refreshes
     * the action bar, bottom navigation, drawer and first tapp after 200 ms. The check-in dialog
     * is scheduled whether or not login succeeded.
     */
    @Subscribe
    public void onLoggedInEvent(OnLoggedInEvent _event) {
        Logger.enter();

        if (_event.isSuccess()) {
            // Download the Facebook profile image
            if (LoginManager.getInstance().isFBLoggedIn()) {
                InputStream is = null;
                try {
                    URL url = new URL(LoginManager.getInstance().getFacebookProfilePicture());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.connect();
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        is = urlConnection.getInputStream();
                        // A 5 KB buffer (5 * 1024 bytes) wraps the HTTP stream before it is handed
                        // to the file writer.
                        BufferedInputStream inStream = new BufferedInputStream(is, 5 * 1024);
                        // The image is saved under a temporary name and renamed only if the save
                        // succeeded; with the short-circuit &&, OnUserImageChanged is posted only
                        // when both steps return true, so a failed download leaves the previous
                        // image in place.
                        if (FileManager.saveFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.facebookProfileImage, "userimage_tmp.jpg"), inStream) && FileManager.renameFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.facebookProfileImage, "userimage_tmp.jpg"), FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.facebookProfileImage, "facebookimage.jpg"))) {
                            EventBus.getInstance().post(new OnUserImageChanged(true));
                        }


                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Closing happens in finally so the stream is released even when saving
                    // throws.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The refresh goes through runOnUiThread and then a 200 ms delay, so the views are
            // changed on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            m_actionBarManager.onChaynsIDAreaUpdateEvent(null);
                            if(bottomNavigationView != null && bottomNavigationView.getMenu().size() > 0){
                                // The menu is cleared and the tab list set to null only when items
                                // exist, so setBottomNavigationItems rebuilds the tabs for the new
                                // session.
                                bottomNavigationView.getMenu().clear();
                                currentBottomTabs = null;
                            }
                            m_DrawerLayout.closeDrawer(Gravity.RIGHT);
                            // Selecting the first tapp with the FIRSTTAPP type returns the user to
                            // the start page after login.
                            onSelectTabEvent(new OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
                            setBottomNavigationItems();
                        }
                    }, 200);
                }
            });
        }
        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The dialog is shown only while the app is in the foreground when the 200 ms
                // delay ends.
                if (SlitteApp.isActivityInForground()) {
                    showCheckinDialog();
                }
            }
        }, 200);
    }

}
