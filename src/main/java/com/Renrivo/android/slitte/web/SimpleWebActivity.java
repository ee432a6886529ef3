/*
 * Shows one web page in a WebView under a themed toolbar, set up from intent extras, and can offer
 * to enable push notifications for a site on its second visit. onCreate builds the toolbar, reads
 * the extras (title, color mode, main color, URL, site id, opt-out flag), starts loading the URL
 * with an optional bearer token and installs MyWebViewClient. The client counts finished page
 * loads per site id in preferences and, when the count reaches two, posts an event on the
 * EventBus. This activity receives that event in OnShowMyChaynsPushNotification while it is
 * registered between onResume and onPause, and stores the dialog's choice through
 * MyChaynsPushManager. Closing plays the slide-out animation, whose end listener calls finish().
 */
package com.Renrivo.android.slitte.web;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.chayns.api.models.Image;
import com.Renrivo.android.chayns.api.models.MyChaynsPushContents;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.BaseFragmentActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.NewImageLoader;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.events.OnShowMyChaynsPushNotification;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

public class SimpleWebActivity extends BaseFragmentActivity {

    public final static String INTENT_EXTRA_TITLE = "INTENT_EXTRA_TITLE";
    public final static String INTENT_EXTRA_URL_EXTERN = "INTENT_EXTRA_URL_EXTERN";
    public final static String INTENT_COLOR_MODE = "INTENT_COLOR_MODE";
    public final static String INTENT_MAIN_COLOR = "INTENT_MAIN_COLOR";
    public final static String INTENT_SITEID = "INTENT_SITEID";
    public final static String INTENT_NOPUSHNOTIFICATION = "INTENT_NOPUSHNOTIFICATION";
    public final static String INTENT_LOGIN = "INTENT_LOGIN";
    /**
     * Starts as LIGHT in onCreate and is changed only by the INTENT_COLOR_MODE extra; getBodyText
     * reads it to pick the text color.
     */
    ColorManager.MODE colorMode;
    /**
     * Raw color string from the INTENT_MAIN_COLOR extra, stored as received; it stays null if the
     * extra is absent.
     */
    String mainColor;
    /**
     * Used as the preference key for the per-site visit counter and as the site id carried by the
     * notification event.
     */
    String siteId;
    /**
     * When true, the second visit does not trigger the notification offer.
     */
    boolean noPushNotification;
    /**
     * Holds the dialog's answer until the dismiss listener stores it; reset to false each time the
     * dialog is built.
     */
    boolean enableNotifications;
    WebView myWebView;
    private ActionBarManager m_actionBarManager;
    String siteTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.simple_webview);
        // Registers for the notification event here as well as in onResume.
        EventBus.getInstance().register(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(ColorManager.getINSTANCE().getTappBackground());
            // LIGHT and PURE use a light status bar background, so the light-status-bar flag makes
            // the system draw dark icons on it.
            if (ColorManager.getINSTANCE().getMode() == ColorManager.MODE.LIGHT || ColorManager.getINSTANCE().getMode() == ColorManager.MODE.PURE)
                findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        myWebView = (WebView) findViewById(R.id.myWebView);
        RelativeLayout rlMain = (RelativeLayout) findViewById(R.id.mainLayout);
        ImageView ivHeader = (ImageView) findViewById(R.id.backgroundImage);

        // Shared slide-out animation used by the close button and by back navigation; its end
        // listener finishes the activity, so closing waits for the slide to complete.
        animHide = AnimationUtils.loadAnimation(this,
                R.anim.slide_out_to_right);
        animHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Toolbar tbMain = (Toolbar) findViewById(R.id.tbMain);
        setSupportActionBar(tbMain);
        getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setCustomView(R.layout.toolbar_custom_layout);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tbMain.setBackgroundColor(ColorManager.getINSTANCE().getToolbar());

        ImageView ivAppIcon = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.tbAppIcon);

        // Width and height both read the same dimension, so the app icon is square with its
        // margins and padding cleared.
        int heightIcon = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal);
        int widthIcon = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ivAppIcon.getLayoutParams();
        layoutParams.height = heightIcon;
        layoutParams.width = widthIcon;
        layoutParams.bottomMargin = 0;
        layoutParams.topMargin = 0;
        ivAppIcon.setPadding(0, 0, 0, 0);
        ivAppIcon.requestLayout();

        final TextView tvToolbarTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tvToolbarTitle);
        String title = SettingsManager.getINSTANCE().getLocationName();
        // The location name replaces the layout's default title only when it is non-empty and the
        // view exists.
        if (!TextUtils.isEmpty(title) && tvToolbarTitle != null) {
            tvToolbarTitle.setText(title);
        }
        final ImageView ivToolbarLogo = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.ivToolbarLogo);

        Image image = null;
        // The toolbar logo comes from an Image stored as JSON in preferences; with no stored
        // value, image stays null and the title is shown instead.
        String jsonImageData = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ACTIONBAR_LOGO_IMAGE_DATA", null);
        if (jsonImageData != null) {
            image = new Gson().fromJson(jsonImageData, Image.class);
        }
        if (image != null && image.getUrl() != null && image.getUrl().length() > 0) {
            // Appending the timestamp as a query string gives a new URL whenever the timestamp
            // changes, so the loader does not reuse an image cached under the old URL.
            final String url = image.getUrl() + "?" + image.getTimestamp();
            // The logo only replaces the title once the loader's callback fires; until then the
            // layout's default visibility stays in effect.
            ivToolbarLogo.post(new Runnable() {
                @Override
                public void run() {
                    NewImageLoader.getINSTANCE().loadImage(url, ivToolbarLogo, new ICallback() {
                        @Override
                        public void callback() {
                            ivToolbarLogo.setVisibility(View.VISIBLE);
                            tvToolbarTitle.setVisibility(View.GONE);
                        }
                    });
                }
            });
        } else {
            ivToolbarLogo.post(new Runnable() {
                @Override
                public void run() {
                    ivToolbarLogo.setVisibility(View.GONE);
                    tvToolbarTitle.setVisibility(View.VISIBLE);
                }
            });
        }

        final ImageView ivImageOpen = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.tbBurgerOpen);
        final ImageView ivImageClosed = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.tbBurgerClosed);

        // Only the closed burger icon is shown, and here it works as a close button that slides
        // the page out.
        ivImageOpen.setVisibility(View.GONE);
        ivImageClosed.setVisibility(View.VISIBLE);
        ivImageClosed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (myWebView != null) {
                    myWebView.startAnimation(animHide);
                    myWebView.setVisibility(View.GONE);
                }
            }
        });

        Drawable arrowDrawable = getResources().getDrawable(R.drawable.ic_arrow_back);

        colorMode = ColorManager.MODE.LIGHT;

        // Each recognised extra is handled as its key comes up, so an extra whose handler reads a
        // field set by another extra sees that field only if the other key came first.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                if (key.equals(INTENT_EXTRA_TITLE))
                    siteTitle =  getIntent().getExtras().getString(key);
                if (key.equals(INTENT_COLOR_MODE)) {
                    String intentColor = getIntent().getExtras().getString(key);
                    if (intentColor != null) {
                        // "1" maps to DARK, "2" to PURE and any other string to LIGHT; a missing
                        // or null value keeps the LIGHT default set above.
                        switch (intentColor) {
                            case "1":
                                colorMode = ColorManager.MODE.DARK;
                                break;
                            case "2":
                                colorMode = ColorManager.MODE.PURE;
                                break;
                            default:
                                colorMode = ColorManager.MODE.LIGHT;
                                break;
                        }
                    }
                }
                if (key.equals(INTENT_MAIN_COLOR)) {
                    mainColor = getIntent().getExtras().getString(key);
                    // getBodyText uses colorMode as set so far: DARK gives the dark text color and
                    // every other mode the light one.
                    arrowDrawable.setColorFilter(getBodyText(), PorterDuff.Mode.SRC_ATOP);
                }
                if (key.equals(INTENT_EXTRA_URL_EXTERN)) {
                    Map<String, String> extraHeaders = new HashMap<>();
                    // The Authorization header is added only when a web token exists; otherwise
                    // the URL loads with an empty header map.
                    if (LoginManager.getInstance().getWebToken() != null)
                        extraHeaders.put("Authorization", "Bearer " + LoginManager.getInstance().getWebToken());

                    Animation animShow = AnimationUtils.loadAnimation(this,
                            R.anim.slide_in_from_right);
                    // The 300 ms duration overrides whatever duration the slide-in resource
                    // defines.
                    animShow.setDuration(300);
                    myWebView.loadUrl(getIntent().getExtras().getString(key), extraHeaders);
                    myWebView.startAnimation(animShow);
                }
                if (key.equals(INTENT_SITEID)) {
                    siteId = getIntent().getExtras().getString(key);
                }
                if (key.equals(INTENT_NOPUSHNOTIFICATION)) {
                    noPushNotification =  getIntent().getExtras().getBoolean(key);
                }
            }
        }

        WebSettings settings = myWebView.getSettings();
        settings.setJavaScriptEnabled(true);

        // Mixed-content modes exist only from API 21; compatibility mode lets a secure page load
        // some insecure sub-resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(this.getFilesDir().getPath() + "/data/" + this.getPackageName() + "/databases/");
        settings.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes of application cache, stored in the app's cache
        // directory.
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        String appCachePath = SlitteApp.getAppContext().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(appCachePath);

        MyWebViewClient client = new MyWebViewClient();
        myWebView.setWebViewClient(client);
    }

    /**
     * Tracks whether the current load was redirected, so that each navigation adds at most one
     * visit to the counter.
     */
    private class MyWebViewClient extends WebViewClient {
        boolean isRedirected;
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the new URL itself; the flag marks the load in
            // progress as a redirect.
            isRedirected = true;
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each new page start clears the flag, so the next finish is counted unless a redirect
            // happens in between.
            isRedirected = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!isRedirected) {
                // Setting the flag right away means a second onPageFinished for the same load,
                // with no new onPageStarted, is not counted again.
                isRedirected = true;
                // Count visits per site and offer push notifications on the second visit
                int noOfVisits = Preferences.getPreference(SlitteApp.getAppContext(), siteId, 0);
                noOfVisits++;
                System.out.println("noOfVisits: " + noOfVisits + ", siteId:" + siteId);
                // The offer appears only on exactly the second visit, when the intent did not opt
                // out and the push manager has no entry for this site yet.
                if (noOfVisits == 2 && !noPushNotification && !MyChaynsPushManager.getINSTANCE().isMyChaynsPushExist(siteId)) {
                    // WebViewClient callbacks run on the UI thread, so this Handler posts to the
                    // main looper. The event is posted two seconds later, and the subscriber adds
                    // one more second before showing the dialog.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getInstance().post(new OnShowMyChaynsPushNotification(siteId));
                        }
                    }, 2000);
                }
                // The incremented count is saved whether or not the offer was shown, so a later
                // visit cannot hit 2 again.
                Preferences.setPreference(SlitteApp.getAppContext(), siteId, noOfVisits);
            }
        }
    }

    private Animation animHide;

    @Override
    public void onResume() {
        super.onResume();
        // Registered on both buses only while resumed, so events posted while paused are not
        // delivered here.
        EventBus.getInstance().register(this);
        EventBus.getNotificationInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Otto's unregister throws if this object is not registered. Each call is wrapped on its
        // own so that a failure on the first bus still lets the second one unregister.
        try {
            EventBus.getInstance().unregister(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            EventBus.getNotificationInstance().unregister(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history; only with no earlier page does it play the
        // slide-out, which then finishes the activity.
        if (myWebView != null && myWebView.canGoBack())
            myWebView.goBack();
        else if (myWebView != null) {
            myWebView.startAnimation(animHide);
        }
    }

    private int getTappBackground() {
        float strength = 0;
        int color = 0;

        switch (colorMode) {
            case LIGHT:
                strength = 0.07f;
                color = ColorManager.COLORS.WHITE.getColor();
                break;

            case DARK:
                strength = 0.1f;
                color = ColorManager.COLORS.BACKGROUND10.getColor();
                break;

            case PURE:
                color = ColorManager.COLORS.WHITE.getColor();
                break;
        }

        return ColorManager.getINSTANCE().calculateColor(strength, Color.parseColor(mainColor), color);
    }

    /**
     * Only DARK selects the dark text color; LIGHT, PURE and any other mode fall to the light text
     * color.
     */
    private int getBodyText() {
        int color = 0;

        switch (colorMode) {
            case DARK:
                color = ColorManager.TEXT.DARK_NORMAL.getColor();
                break;

            default:
                color = ColorManager.TEXT.LIGHT_NORMAL.getColor();
                break;
        }

        return color;
    }

    @Subscribe
    public void OnShowMyChaynsPushNotification(final OnShowMyChaynsPushNotification _event) {
        if (_event.getSiteId() != null) {
            // The extra one-second delay means the dialog appears about three seconds after the
            // second visit's page finishes.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Starts at false so that closing the dialog by back or an outside tap, which
                    // setCancelable(true) allows, is recorded as declining.
                    enableNotifications = false;
                    LayoutInflater inflater = LayoutInflater.from(SimpleWebActivity.this);
                    View view = inflater.inflate(R.layout.bottom_notifications_dialog, null);
                    final AlertDialog dialog = new AlertDialog.Builder(SimpleWebActivity.this)
                            .setView(view)
                            .setCancelable(true)
                            .create();

                    TextView tvNotificationsText = (TextView) view.findViewById(R.id.notificationsText);
                    Button btnAllow = (Button) view.findViewById(R.id.notificationsAllow);
                    Button btnDeny = (Button) view.findViewById(R.id.notificationsDeny);

                    // The site title from the intent extra is put in front of the localized
                    // question text.
                    String title = siteTitle + " " + getResources().getString(R.string.STR_GET_NOTIFICATIONS);
                    tvNotificationsText.setText(title);
                    tvNotificationsText.setAlpha(0.54f);

                    btnAllow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            enableNotifications = true;
                            dialog.dismiss();
                        }
                    });

                    btnDeny.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            enableNotifications = false;
                            dialog.dismiss();
                        }
                    });

                    // A finishing activity cannot safely show a dialog; in that case the dialog is
                    // never dismissed, so no choice is stored and the counter has already moved
                    // past 2.
                    if (!SimpleWebActivity.this.isFinishing())
                        dialog.show();

                    // The listener is attached after show(), which still works because dismissal
                    // only happens later on the UI thread through a button, back or an outside
                    // tap.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // Whatever the user chose, one entry with the enabled flag and the
                            // event's site id is handed to the push manager, so later second
                            // visits find it and skip the offer.
                            MyChaynsPushContents data = new MyChaynsPushContents();
                            data.setEnabled(enableNotifications);
                            data.setSiteId(_event.getSiteId());
                            MyChaynsPushData pushData = new MyChaynsPushData(data);
                            MyChaynsPushManager.getINSTANCE().addMyChaynsPushContents(pushData, null);
                        }
                    });
                }
            }, 1000);
        }
    }


}
