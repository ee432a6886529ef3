/*
 * Holds the native side of one WebView's script bridge: per-tab settings the page sets and reads
 * back, plus native actions such as the floating button, GPS, the watchdog timer, FTL and
 * login-token checks. Page callbacks are kept in one synchronized SparseArray keyed by the
 * ChaynsWebViewCallback ordinal. Timer, location, FTL and visibility events look up the callback
 * registered at the moment they fire. The floating button path builds an icon bitmap on the
 * calling thread, then positions, slides, colours and optionally wobbles its FABProgressCircle
 * parent on the UI thread; hideFabButton reverses it. checkAccessTokenChange compares current
 * login tokens with the ones captured at construction and either notifies the page or reloads the
 * tab.
 */
package com.Renrivo.android.slitte.web;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.text.TextPaint;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.Renrivo.android.FTL.FTL_EVENT;
import com.Renrivo.android.FTL.next.FTLManager;
import com.Renrivo.android.FTL.next.OnFTLEventListener;
import com.Renrivo.android.chayns.calls.action.general.AddErrorListenerCall;
import com.Renrivo.android.chayns.calls.action.general.FTLStartCall;
import com.Renrivo.android.chayns.calls.action.general.UpdateFloatingActionButtonCall;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.chayns.calls.action.general.WatchdogCall;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.icons.iconify.IconDrawable;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.slitte.BaseActivity;
import com.Renrivo.android.slitte.BaseFragmentActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlittePreferenceActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSaveWebButtonMethodEvent;
import com.Renrivo.android.slitte.manager.ActionBarWebButtonManager;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.facebook.CallbackManager;
import com.github.jorgecastilloprz.FABProgressCircle;
import com.google.android.gms.location.LocationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Every WebView operation here goes to the single view passed to the constructor, and every UI
 * operation goes to the single activity passed to it.
 */
public class ChaynsCallsImpl implements IChaynsWebView, IChaynsWebView.AdContainerListener{
    /**
     * Created on the first addErrorListener call, so getErrorListener returns null until then. The
     * filter string is the key, so registering the same filter again replaces the earlier
     * listener.
     */
    private HashMap<String, IValueCallback<AddErrorListenerCall.AddErrorListenerCallResponse>> m_errorListeners;
    /**
     * Indexed by enum ordinal. It is reached only through the synchronized accessors because the
     * watchdog TimerTask reads it from the Timer's own thread.
     */
    private SparseArray<IValueCallback> m_callbacks = new SparseArray<>();
    private UploadImageCall.Options m_fileChooserOptions;
    /**
     * m_isGPSScanning and m_permanentGPSScanning are written by the location methods and cleared
     * again by the first fix when scanning is not permanent.
     */
    private boolean m_isChoosePicture,m_isChaynsWebsite, m_isGPSScanning, m_permanentGPSScanning, m_nfcRecognitionVibrate;
    private String m_nfcSilentDisconnectCallback;
    private int m_nfcRecognitionInterval;
    /**
     * The FAB's parent view, which receives all movement and progress animation. It stays null
     * when no FAB is given.
     */
    private FABProgressCircle fabProgressCircle;
    private String mFileUploadServerURl;
    /**
     * Token values seen at construction or at the last detected change; checkAccessTokenChange
     * compares the current login tokens against them.
     */
    private String m_strFBOldAccessTooken, m_strWebToken;
    private WebView view;
    private int backgroundColor;
    private ArrayList<String> m_fbPermissions;
    private Activity  mActivity;
    private Tab tab;
    private FloatingActionButton m_fabButton;
    private CallBridge callBridge;
    /**
     * Watchdog task and timer are replaced together by setWatchDog; at most one pair is live at a
     * time.
     */
    private TimerTask mWatchDogTimerTask;
    private Timer mWatchDogTimer;
    private WatchdogCall.WatchDogOptions mWatchDogOptions;
    /**
     * Wobble animator and the pending Rx timer that starts it; both are shared between
     * showFabButton and hideFabButton.
     */
    private ObjectAnimator fabWobbleAnimator;
    private Subscription fabWobbleSubscription;

    /**
     * The default bridge reports a margin of 0, so the FAB slides to translationY 0, its layout
     * position.
     */
    public ChaynsCallsImpl(WebView v,
                           Activity activity,
                           Tab tab,
                           FloatingActionButton fab) {
        this(v, activity, tab, fab, new CallBridge() {

            @Override
            public int getFABMargin() {
                return 0;
            }
        });
    }

    /**
     * fab may be null; every FAB method then returns without effect, because each one checks
     * m_fabButton or fabProgressCircle first.
     */
    public ChaynsCallsImpl(WebView v,
                           Activity activity,
                           Tab tab,
                           FloatingActionButton fab,
                           CallBridge cb) {
        view = v;
        mActivity = activity;
        this.tab = tab;
        m_fabButton = fab;
        if(m_fabButton != null) {
            // The FAB must sit directly inside a FABProgressCircle, otherwise this cast throws
            // ClassCastException.
            fabProgressCircle = (FABProgressCircle) m_fabButton.getParent();
        }
        callBridge = cb;
        // Snapshot of both tokens, so a later checkAccessTokenChange only reacts to changes made
        // after this object existed.
        m_strFBOldAccessTooken = LoginManager.getInstance().getFBAccessToken();
        m_strWebToken = LoginManager.getInstance().getWebToken();
    }

    @Override
    public synchronized void setCallback(ChaynsWebViewCallback _which, IValueCallback _callback) {
        // Storing under the same ordinal replaces the previous callback; only one callback per
        // kind is kept.
        m_callbacks.put(_which.ordinal(), _callback);
    }

    @Override
    public synchronized boolean hasCallback(ChaynsWebViewCallback _which) {
        return m_callbacks.get(_which.ordinal()) != null;
    }

    @Override
    public synchronized void removeCallback(ChaynsWebViewCallback _which) {
        m_callbacks.remove(_which.ordinal());
    }

    @Override
    public synchronized IValueCallback getCallback(ChaynsWebViewCallback _which) {
        return m_callbacks.get(_which.ordinal());
    }

    @Override
    public synchronized void removeCallbacks() {
        // Live location updates and the watchdog timer are stopped before clearing. Otherwise GPS
        // updates would keep running and the Timer thread would keep firing with nothing left to
        // receive them.
        if(m_callbacks.get(ChaynsWebViewCallback.GEO_LOCATION.ordinal()) != null){
            stopLiveGeoLocation();
        }
        if(m_callbacks.get(ChaynsWebViewCallback.WATCHDOG.ordinal()) != null){
            // Passing null cancels the timer and task and clears the stored options.
            setWatchDog(null);
        }
        m_callbacks.clear();
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void enableBluetoothScan(boolean _enable) {
        // Goes to the shared BluetoothManager instance, so it starts or stops scanning for the
        // whole app, not only for this view.
        if(_enable){
            BluetoothManager.getInstance().startScan();
        }else {
            BluetoothManager.getInstance().stopScan();
        }
    }

    @Override
    public Tab getTab() {
        return tab;
    }

    @Override
    public void setImageOptions(UploadImageCall.Options _imageOptions) {
        m_fileChooserOptions = _imageOptions;
    }

    @Override
    public UploadImageCall.Options getImageOptions() {
        return m_fileChooserOptions;
    }

    @Override
    public void setIsChoosePicture(boolean _value) {
        m_isChoosePicture = _value;
    }

    @Override
    public boolean isChoosePicture() {
        return m_isChoosePicture;
    }

    @Override
    public void setIsChaynsWebsite(boolean _value) {
        m_isChaynsWebsite = _value;
    }

    @Override
    public boolean isChaynsWebsite() {
        return m_isChaynsWebsite;
    }

    @Override
    public void setFileUploadServerUrl(String serverUrl) {
        mFileUploadServerURl = serverUrl;
    }

    @Override
    public String getFileUploadServerUrl() {
        return mFileUploadServerURl;
    }

    @Override
    public CallbackManager getFacebookCallbackManager() {
        // Returns null when the activity is none of the three supported types. Callers must handle
        // having no Facebook callback manager.
        return  mActivity instanceof SlittePreferenceActivity ? ((SlittePreferenceActivity)mActivity).getCallbackManager() :
                mActivity instanceof BaseActivity ? ((BaseActivity)mActivity).getCallbackManager() :
                        mActivity instanceof BaseFragmentActivity ? ((BaseFragmentActivity)mActivity).getCallbackManager() : null;
    }

    @Override
    public BaseFragmentActivity.IActivityResult getActivityResult() {
        // mActivity must implement IActivityResult; for any other activity this cast throws
        // ClassCastException.
        return (BaseFragmentActivity.IActivityResult) mActivity;
    }

    @Override
    public void setTobitLoginExtraParams(String _extraParams) {
        // the login screen's web view shows no tapp: nothing to add the parameters to
        if (this.tab != null) {
            SlitteApp.addTappURLParam(this.tab.getTappID(), _extraParams);
        }
    }

    @Override
    public void setFBPermissions(ArrayList<String> _permissions) {
        m_fbPermissions = _permissions;
    }

    @Override
    public ArrayList<String> getFBPermissions() {
        return m_fbPermissions;
    }

    @Override
    public void setNFCSilentDisconnectCallback(String callback) {
        m_nfcSilentDisconnectCallback = callback;
    }

    @Override
    public String getNFCSilentDisconnectCallback() {
        return m_nfcSilentDisconnectCallback;
    }

    @Override
    public void setNFCRecognitionInterval(int interval) {
        m_nfcRecognitionInterval = interval;
    }

    @Override
    public int getNFCRecognitionInterval() {
        return m_nfcRecognitionInterval;
    }

    @Override
    public void setNFCRecognitionVibrate(boolean vibrate) {
        m_nfcRecognitionVibrate = vibrate;
    }

    @Override
    public boolean getNFCRecognitionVibrate() {
        return  m_nfcRecognitionVibrate;
    }

    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // For a tab whose isChaynsIdTapp() is true, the argument is ignored and ColorManager's
        // ID-tapp colour is stored and applied instead. getBackgroundColor then returns that
        // colour, not the one passed in.
        this.backgroundColor = getTab() != null && getTab().isChaynsIdTapp() ? ColorManager.getINSTANCE().getChaynsIDTappBackground() : backgroundColor;
        view.setBackgroundColor(this.backgroundColor);
    }

    @Override
    public int getOverScrollMode() {
        return view.getOverScrollMode();
    }

    @Override
    public void setOverScrollMode(int overScrollMode) {
        view.setOverScrollMode(overScrollMode);
    }

    @Override
    public void addErrorListener(String _filter, IValueCallback<AddErrorListenerCall.AddErrorListenerCallResponse> _callback) {
        if (m_errorListeners == null)
            m_errorListeners = new HashMap<>();
        // A null filter is a valid HashMap key and is stored like any other.
        m_errorListeners.put(_filter, _callback);
    }

    @Override
    public HashMap<String, IValueCallback<AddErrorListenerCall.AddErrorListenerCallResponse>> getErrorListener() {
        return m_errorListeners;
    }

    @Override
    public void setWatchDog(WatchdogCall.WatchDogOptions options) {
        // Whatever was scheduled before is always cancelled first, so each call replaces the
        // watchdog rather than adding a second one.
        if (mWatchDogTimerTask != null) {
            mWatchDogTimerTask.cancel();
            mWatchDogTimerTask = null;
        }
        if (mWatchDogTimer != null) {
            mWatchDogTimer.cancel();
            mWatchDogTimer.purge();
            mWatchDogTimer = null;
        }
        // Options are stored even when disabled, so getWatchDogOptions reflects the last call.
        // After setWatchDog(null) it returns null.
        mWatchDogOptions = options;

        if (mWatchDogOptions != null && mWatchDogOptions.isEnabled()) {
            // java.util.Timer runs its tasks on its own background thread, so the callback below
            // is invoked off the UI thread.
            mWatchDogTimer = new Timer();

            mWatchDogTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // The callback is looked up on every tick, so removing it later silences the
                    // watchdog without cancelling the timer.
                    IValueCallback watchdogCallback = getCallback(ChaynsWebViewCallback.WATCHDOG);
                    if(watchdogCallback != null) {
                        watchdogCallback.callback(null);
                    }
                }
            };

            if (mWatchDogOptions.isOngoing()) {
                // Timer works in milliseconds. With interval 5000 the first call comes at 5000 ms
                // and then every 5000 ms at a fixed rate; late runs are caught up, not skipped.
                mWatchDogTimer.scheduleAtFixedRate(mWatchDogTimerTask, mWatchDogOptions.getInterval(), mWatchDogOptions.getInterval());
            } else {
                // Non-ongoing: a single call after one interval, after which the timer stays idle
                // until replaced.
                mWatchDogTimer.schedule(mWatchDogTimerTask, mWatchDogOptions.getInterval());
            }
        }

    }


    @Override
    public WatchdogCall.WatchDogOptions getWatchDogOptions() {
        return mWatchDogOptions;
    }

    @Override
    public void initNewURLTabCaptionButton(String name, com.Renrivo.android.chayns.calls.data.Callback<Void> callback) {
        if(name != null) {
            // WebButtonDataHolder is an inner class, so it is created through the manager
            // instance. The holder carries the caption, this view and the page callback to whoever
            // handles the event.
            ActionBarWebButtonManager.WebButtonDataHolder dataHolder = ActionBarWebButtonManager.getInstance().new WebButtonDataHolder();
            dataHolder.strButtonText = name;
            dataHolder.webView = this.view;
            dataHolder.callback = callback;
            EventBus.getInstance().post(new OnSaveWebButtonMethodEvent(dataHolder, tab, true));
        }
        else {
            // A null name posts the event with no holder and the flag false instead of true.
            EventBus.getInstance().post(new OnSaveWebButtonMethodEvent(null, tab, false));
        }
    }

    /**
     * Draws a circular badge of side fab_prog_radius plus twice fab_prog_border. It holds a filled
     * circle in bgColor at 87.5% of the radius, the icon centred on it, and a translucent white
     * ring at the full radius.
     */
    private Bitmap addWhiteBorder(Bitmap bmp, String bgColor) {
        int w =  (int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.fab_prog_radius);
        int h =  (int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.fab_prog_radius);
        int borderWidth =  (int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.fab_prog_border);
        // Example: w = h = 56 px and border 4 px give a 64×64 bitmap centred at (32, 32), ring
        // radius 28 and fill radius 24.5.
        int radius = Math.min(h / 2, w / 2);
        Bitmap output = Bitmap.createBitmap(w + 2*borderWidth, h + 2*borderWidth,
                Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setAntiAlias(true);
        Canvas c = new Canvas(output);
        Paint myPaint= new Paint();
        // Color.parseColor throws IllegalArgumentException for an unparseable string, and that
        // propagates out of the UI-thread runnable.
        myPaint.setColor(Color.parseColor(bgColor));
        c.drawCircle(w/2 + borderWidth, h/2 + borderWidth, radius * 0.875f, myPaint);
        // The subtraction is integer division before the float conversion. A 64 px canvas with a
        // 41 px icon gives 11, not 11.5.
        float centreX = (c.getWidth() - bmp.getWidth()) / 2;
        float centreY = (c.getHeight() - bmp.getHeight()) / 2;
        c.drawBitmap(bmp, centreX, centreY, p);
        Paint p1 = new Paint();
        p1.setXfermode(null);
        p1.setStyle(Paint.Style.STROKE);
        // The test preference chooses a ring with lower alpha than the default.
        if(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST", false))
            p1.setColor(Color.parseColor("#80ffffff"));
        else
            p1.setColor(Color.parseColor("#ccffffff"));
        p1.setStrokeWidth (borderWidth);
        // The stroke is centred on the radius, so half the border width lies outside the circle,
        // inside the margin added around w and h.
        c.drawCircle(w/2 + borderWidth, h/2 + borderWidth, radius, p1);

        return output;
    }

    @Override
    public void showFabButton(final String _text, int textSize,
                              final String _icon,
                              final String _color,
                              final String colorText,
                              final UpdateFloatingActionButtonCall.Progress progress,
                              final UpdateFloatingActionButtonCall.FAB_POSITION position,
                              final int animationTimeout,
                              final ICallback clickListener) {
        // Without a FAB nothing happens, not even the click listener or the wobble.
        if (m_fabButton != null) {
            Bitmap icon = null;

            // Picks the glyph in priority order: text, then a named icon, then the fa_info icon.
            // The foreground is always colorText or white.
            if (_text != null) {
                // Without a positive textSize the text height defaults to the FAB size in pixels.
                // A given textSize is converted from dp.
                float tSize = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.fab_size);
                if (textSize > 0) {
                    tSize = StaticMethods.dpToPx(textSize, true);
                }
                icon = textAsBitmap(_text, tSize,
                        colorText != null ? Color.parseColor(colorText) : Color.WHITE);
            } else if (_icon != null) {
                icon = iconAsBitmap(_icon, colorText != null ?
                        Color.parseColor(colorText) : Color.WHITE);
            } else {
                icon = iconAsBitmap(Iconify.IconValue.fa_info.name(),
                        colorText != null ? Color.parseColor(colorText) : Color.WHITE);
            }

            // iconAsBitmap returns null only when creating the bitmap itself fails; in that case
            // the button is not shown at all.
            if (icon != null) {
                final Bitmap fIcon = icon;
                // All view changes are posted to the UI thread because this method can be called
                // from the bridge's thread.
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // removeRule needs API 17, so on older devices the position argument
                            // is ignored and the layout rules stay as they are.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fabProgressCircle.getLayoutParams();
                                // All three horizontal rules are cleared first, so a previous
                                // position cannot combine with the new one.
                                layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);

                                // Any position other than LEFT or CENTER aligns the button to the
                                // right.
                                switch (position) {
                                    case LEFT:
                                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                        break;
                                    case CENTER:
                                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                        break;
                                    default:
                                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                        break;
                                }
                                fabProgressCircle.setLayoutParams(layoutParams);
                            }
                            fabProgressCircle.setVisibility(View.VISIBLE);
                            // The new icon is applied only together with a background colour,
                            // wrapped by addWhiteBorder; without _color the button keeps its
                            // current image.
                            if(_color != null) {
                                m_fabButton.setImageBitmap(addWhiteBorder(fIcon, _color));
                                if(Build.VERSION.SDK_INT >= 21) {
                                    ViewOutlineProvider fabButtonOutlineProvider = new ViewOutlineProvider() {

                                        @Override
                                        public void getOutline(final View view, final Outline outline) {
                                            final int size = SlitteApp
                                                    .getAppContext()
                                                    .getResources()
                                                    .getDimensionPixelSize(
                                                            R.dimen.fab_prog_radius);
                                            final int outlineElevation = SlitteApp
                                                    .getAppContext()
                                                    .getResources()
                                                    .getDimensionPixelSize(
                                                            R.dimen.fab_outline_elevation);
                                            // The shadow oval runs from the elevation inset to 1.4
                                            // × fab_prog_radius. For a radius of 56 px that is 78
                                            // px, so the shadow follows the drawn circle rather
                                            // than the FAB's default shape.
                                            outline.setOval(outlineElevation, outlineElevation,
                                                    (int) (size * 1.4f),
                                                    (int) (size * 1.4f));
                                        }
                                    };
                                    m_fabButton.setOutlineProvider(fabButtonOutlineProvider);
                                }
                            }
                            // Slides the button up by the bridge's margin. The listener set here
                            // also replaces any listener left on the shared view animator by an
                            // earlier call.
                            fabProgressCircle.animate()
                                    .translationY(-callBridge.getFABMargin())
                                    .setListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animator) {
                                            // The progress arc is started only after the slide
                                            // ends, so it does not animate while the button moves.
                                            if (progress != null) {
                                                progress.getType().ordinal();
                                                // The default arc colour comes from ColorManager. A
                                                // progress colour overrides it when parseable; an
                                                // invalid string is logged and the default kept.
                                                int color = ColorManager.getINSTANCE().getColor(1.0f);
                                                if(progress.getColor() != null) {
                                                    try {
                                                        color = Color.parseColor(progress.getColor());
                                                    }
                                                    catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                                fabProgressCircle.setArcColor(color);
                                                fabProgressCircle.show();
                                            }
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animator) {

                                        }
                                    })
                                    .setInterpolator(new DecelerateInterpolator(2))
                                    .start();
                            // With no listener given, the one set by an earlier call stays
                            // attached.
                            if (clickListener != null) {
                                m_fabButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        clickListener.callback();
                                    }
                                });
                            }


                            // after the timeout, keep wobbling the button sideways
                            if (animationTimeout > 0) {
                                // Any wobble still pending from an earlier call is cancelled, so
                                // only the latest timeout can start one.
                                if (fabWobbleSubscription != null) {
                                    fabWobbleSubscription.unsubscribe();
                                }
                                // Emits once after animationTimeout seconds and is delivered on
                                // the main thread, where the view animator must run.
                                fabWobbleSubscription = Observable.timer(animationTimeout, TimeUnit.SECONDS)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(tick -> {
                                    float oldXPos = fabProgressCircle.getX();
                                    float xpos1 = oldXPos - StaticMethods.dpToPx(R.dimen.fab_wobble_distance, false);
                                    float xpos2 = oldXPos + StaticMethods.dpToPx(R.dimen.fab_wobble_distance, false);
                                    // Keyframes swing left and right three times around the
                                    // current x and end back at it, all within the 1000 ms
                                    // duration.
                                    fabWobbleAnimator = ObjectAnimator.ofFloat(fabProgressCircle, "x", oldXPos, xpos1, xpos2, xpos1, xpos2, xpos1, xpos2, oldXPos);
                                    fabWobbleAnimator.setDuration(1000);
                                    fabWobbleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                                    // With autoCancel, starting this animator cancels any other
                                    // running ObjectAnimator on the same target and property.
                                    fabWobbleAnimator.setAutoCancel(true);
                                    fabWobbleAnimator.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // Each end restarts the wobble after a 1 s pause, so
                                            // it repeats until hideFabButton stops it.
                                            fabWobbleAnimator.setStartDelay(1000);
                                            fabWobbleAnimator.start();
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    });
                                    fabWobbleAnimator.start();
                                });
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void recalculateFABMargin() {
        if(m_fabButton != null) {
            // A positive translationY is left by hideFabButton, so only a visible button is moved
            // to the new margin. A hidden one stays off-screen.
            if (fabProgressCircle.getTranslationY() <= 0) {
                fabProgressCircle.animate()
                        .translationY(-callBridge.getFABMargin())
                        .setInterpolator(new DecelerateInterpolator(2))
                        .start();
            }
        }
    }

    private Bitmap textAsBitmap(String text, float textSize, int textColor) {
        // The bitmap is sized exactly to the text. Example: ascent -30, descent 8 and width 71.3
        // give baseline 30, width (int) 71.8 = 71 and height (int) 38.5 = 38.
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        float baseline = -paint.ascent(); // ascent() is negative
        int width = (int) (paint.measureText(text) + 0.5f); // round
        int height = (int) (paint.descent() + baseline + 0.5f);
        // Empty text measures 0 wide, and Bitmap.createBitmap throws IllegalArgumentException for
        // a zero width.
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }

    /**
     * Renders one icon-font glyph, centred, into a square bitmap of fab_size pixels. Any failure
     * is logged, and the result is then null or a blank bitmap, depending on how far it got.
     */
    private Bitmap iconAsBitmap(String _iconName, int _color) {
        Bitmap retval = null;
        try {
            Resources res = mActivity.getResources();
            retval = Bitmap.createBitmap(
                    res.getDimensionPixelSize(R.dimen.fab_size),
                    res.getDimensionPixelSize(R.dimen.fab_size),
                    Bitmap.Config.ARGB_8888
            );
            // When the name maps to no IconValue, iconValue.character() in draw throws. The catch
            // below then returns the still-transparent bitmap.
            final Iconify.IconValue iconValue = IconManager.getINSTANCE().getFontAwesomeIconName(_iconName);
            Drawable d = new IconDrawable(SlitteApp.getAppContext(),
                    iconValue
            ) {
                @Override
                public void draw(Canvas canvas) {
                    TextPaint paint = new TextPaint();
                    paint.setTypeface(Iconify.getTypeface(SlitteApp.getAppContext(), iconValue != null ? iconValue.formattedName() : null));
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setUnderlineText(false);
                    paint.setColor(_color);
                    paint.setAntiAlias(true);
                    // Text size equals the bounds height, so the glyph fills the drawable
                    // vertically.
                    paint.setTextSize(getBounds().height());
                    Rect textBounds = new Rect();
                    String textValue = String.valueOf(iconValue.character());
                    paint.getTextBounds(textValue, 0, 1, textBounds);
                    // Vertical centring of the glyph's actual ink. Example: bounds 100 high and
                    // glyph box top -80, bottom 10 (height 90) give 5 + 90 - 10 = 85 as baseline,
                    // so the ink spans 5 to 95.
                    float textBottom = (getBounds().height() - textBounds.height()) / 2f + textBounds.height() - textBounds.bottom;
                    canvas.drawText(textValue, getBounds().width() / 2f, textBottom, paint);
                }
            }.sizeRes(R.dimen.fab_size)
                    .getCurrent();
            Canvas c1 = new Canvas(retval);
            d.draw(c1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return retval;
    }

    @Override
    public void hideFabButton() {
        // Needs both the circle and an activity. Without either, the button is left as it is.
        if(fabProgressCircle != null && mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cancels a wobble that is still waiting for its timeout, so it cannot start
                    // after the hide.
                    if (fabWobbleSubscription != null) {
                        fabWobbleSubscription.unsubscribe();
                    }
                    // Exceptions while stopping the animations are swallowed, so the slide-out
                    // below always runs.
                    try {
                        // fabWobbleAnimator is null while no wobble was ever started, so it is
                        // only ended when present.
                        if (fabWobbleAnimator != null) {
                            fabWobbleAnimator.end();
                            fabWobbleAnimator.removeAllListeners();
                        }
                        fabProgressCircle.clearAnimation();
                        fabProgressCircle.hide();
                    } catch (Exception ex) {

                    }
                    // Clearing the listener keeps showFabButton's end handler from showing the
                    // progress arc after this slide. Moving down by the height plus bottom margin
                    // gives the positive translationY that recalculateFABMargin treats as hidden.
                    fabProgressCircle.animate()
                            .setListener(null)
                            .translationY(fabProgressCircle.getHeight() + mActivity.getResources().getDimensionPixelSize(R.dimen.fab_margin_bottom))
                            .setInterpolator(new AccelerateInterpolator(2))
                            .start();
                }
            });
        }
    }

    @Override
    public void setKeepScreenOn(boolean keepScreenOn) {
        view.setKeepScreenOn(keepScreenOn);
    }

    @Override
    public void startLiveGeoLocation(boolean _permanent) {
        // Both flags are set before the connection check, so they read true even when no updates
        // were requested.
        m_isGPSScanning = true;
        m_permanentGPSScanning = _permanent;
        if(SlitteApp.isGoogleApiClientConnected()) {
            GPSManager.getINSTANCE().startLiveLocationData(new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Each fix is stored as decimal strings in preferences, but the page callback
                    // receives only the speed value.
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LONG", String.valueOf(location.getLongitude()));
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LAT", String.valueOf(location.getLatitude()));
                    if(hasCallback(ChaynsWebViewCallback.GEO_LOCATION)){
                        getCallback(ChaynsWebViewCallback.GEO_LOCATION).callback(location.getSpeed());
                    }
                    // Non-permanent scanning stops the shared GPS updates after the first fix.
                    if(!m_permanentGPSScanning) {
                        m_isGPSScanning = false;
                        GPSManager.getINSTANCE().stopLiveLocationData();
                    }
                }
            });
        }
    }

    @Override
    public void stopLiveGeoLocation() {
        // Stops the GPSManager instance's updates directly, whether or not this object started
        // them.
        m_isGPSScanning = false;
        m_permanentGPSScanning = false;
        GPSManager.getINSTANCE().stopLiveLocationData();
    }

    @Override
    public boolean isGPSPermanentScanning() {
        return m_permanentGPSScanning;
    }

    @Override
    public boolean isGPSScanning() {
        return m_isGPSScanning;
    }

    @Override
    public boolean isFTLRegistered(){
        return hasCallback(ChaynsWebViewCallback.FTL);
    }

    @Override
    public void enabledFTLGame(boolean enable){
    // Enabling works only with a registered FTL callback. Disabling, or enabling without one,
    // removes the callback and stops the manager.
    if(enable && hasCallback(ChaynsWebViewCallback.FTL)){
            FTLManager.getINSTANCE().start(mActivity, new OnFTLEventListener() {
                @Override
                public void onEvent(FTL_EVENT event) {
                    // Each event rechecks the callback, since it can be removed while the manager
                    // keeps running.
                    if (hasCallback(ChaynsWebViewCallback.FTL)) {
                        getCallback(ChaynsWebViewCallback.FTL).callback(new FTLStartCall.FTLStartCallResponse(event.getValue(), event.getText(0)));
                    }
                }

                @Override
                public void onVolumeEvent(FTL_EVENT event, int volume) {
                    if (hasCallback(ChaynsWebViewCallback.FTL)) {
                        // Volume events pass the volume to getText, while plain events pass 0.
                        getCallback(ChaynsWebViewCallback.FTL).callback(new FTLStartCall.FTLStartCallResponse(event.getValue(), event.getText(volume)));
                    }
                }
            });
    }
    else {
        removeCallback(ChaynsWebViewCallback.FTL);
        FTLManager.getINSTANCE().stop();
    }
    }

    @Override
    public void tappVisibilityChanged(String... params){
        // Params are joined with "|": ("a", "b", "c") becomes "a|b|c", and no params give "".
        // Nothing is sent unless a visibility callback is registered.
        String strParams = "";
        if(hasCallback(ChaynsWebViewCallback.ON_TAPP_VISIBILITY_CHANGED)){
        if(params != null && params.length > 0) {
            for(int i = 0; i < params.length; i++) {
                if(i == params.length - 1) {
                    strParams += params[i];
                }
                else {
                    strParams += params[i] + "|";
                }
            }
        }
        if(hasCallback(ChaynsWebViewCallback.ON_TAPP_VISIBILITY_CHANGED)){
            getCallback(ChaynsWebViewCallback.ON_TAPP_VISIBILITY_CHANGED).callback(strParams);
        }
        }
    }
    /**
     * Aktuelles Facebook Access Token speichern und Tab neu laden
     * @return true wenn Page neu geladen wurde, sonst false
     */
    @Override
    public boolean checkAccessTokenChange() {
        boolean retval = false;
        // A new non-null Facebook token is remembered even when no reload follows. The tab reloads
        // only if its URL contains the ##fbtoken## placeholder.
        if(LoginManager.getInstance().getFBAccessToken() != null && !LoginManager.getInstance().getFBAccessToken().equals(m_strFBOldAccessTooken)){
            m_strFBOldAccessTooken = LoginManager.getInstance().getFBAccessToken();
            //FB Access Token nachladen
            if(tab != null && tab.getUrl().contains("##fbtoken##")){
                view.loadUrl(tab.getUrl());
                retval = true;
            }
        }
        // Checked only when no reload happened above and the page is a website or has an
        // ACCESS_TOKEN_CHANGE callback. A change is a new non-null token that differs ignoring
        // case, so "abc" to "ABC" is no change, or a token that went from set to null.
        if(!retval && (
                isChaynsWebsite() || getCallback(ChaynsWebViewCallback.ACCESS_TOKEN_CHANGE) != null
                ) &&
                ((LoginManager.getInstance().getWebToken() != null && !LoginManager.getInstance().getWebToken().equalsIgnoreCase(m_strWebToken)) || (LoginManager.getInstance().getWebToken() == null && m_strWebToken != null))){
            m_strWebToken = LoginManager.getInstance().getWebToken();
            // A registered callback is preferred, so the page can react itself. Otherwise the tab
            // URL is reloaded, and nothing happens without a tab, although true is still returned.
            if(getCallback(ChaynsWebViewCallback.ACCESS_TOKEN_CHANGE) != null){
               getCallback(ChaynsWebViewCallback.ACCESS_TOKEN_CHANGE).callback(null);
            }
            else if (tab != null) {
                view.loadUrl(tab.getUrl());
            }
            retval = true;
        }
        return retval;
    }

    @Override
    public void loadUrl(final String url) {
        view.loadUrl(url);
    }

    @Override
    public boolean post(Runnable runnable) {
        // Returns View.post's result, false when the runnable could not be queued.
        return view.post(runnable);
    }

    @Override
    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        // Every public method the object's class exposes to the bridge becomes callable from page
        // scripts under name, on later page loads.
        view.addJavascriptInterface(object, name);
    }
}
