package com.Renrivo.android.slitte;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.GeolocationPermissions;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.Renrivo.android.chayns.api.models.MyChaynsPushContents;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {

    private static SlitteActivity Instance;
    private static Handler UIHandler;
    private Handler m_handler = null;

    private RelativeLayout rlChaynsContent;
    private View vChaynsSite;
    private String externalUrl;
    private ChaynsLocationWebView webviewChaynsSite;
    private ProgressBar pbChaynsWebview;
    private Animation chaynsSiteViewInAnimation;
    private Animation chaynsSiteViewOutAnimation;
    private String _colorMode;
    private String mainColor;
    private String siteId;
    private boolean noPushNotification;
    private boolean login;
    private GeolocationPermissions.Callback geoLocationCallback;
    private String geoLocationString;
    private SwipeRefreshLayout mySwipeRefreshLayout;


    private ImageView centerIcon;
    private Bitmap centerIconDrawable;

    public void createChaynsSiteView(final Bundle bundle) {

        m_handler = new Handler(getMainLooper());
        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bundle != null) {
                            if (vChaynsSite != null && rlChaynsContent != null) {
                                rlChaynsContent.removeView(vChaynsSite);
                                vChaynsSite = null;
                            }
                            vChaynsSite = getLayoutInflater().inflate(R.layout.dialog_layout, null);
                            mySwipeRefreshLayout = vChaynsSite.findViewById(R.id.swipeContainer);
                            mySwipeRefreshLayout.setOnRefreshListener(
                                    new SwipeRefreshLayout.OnRefreshListener() {
                                        @Override
                                        public void onRefresh() {
                                            if (webviewChaynsSite != null){
                                                webviewChaynsSite.reload();
                                            }
                                        }
                                    }
                            );
                            webviewChaynsSite =new ChaynsLocationWebView(SlitteActivity.this);
                            webviewChaynsSite.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
                            mySwipeRefreshLayout.addView(webviewChaynsSite);
                            centerIcon = vChaynsSite.findViewById(R.id.centerIcon);
                            pbChaynsWebview = vChaynsSite.findViewById(R.id.pbChaynsWebview);
                            centerIconDrawable = Bitmap.createBitmap(SlitteApp.getAppContext().getResources().getDimensionPixelSize((R.dimen.menu_header_user_height_normal)), SlitteApp.getAppContext().getResources().getDimensionPixelSize((R.dimen.menu_header_user_height_normal)), Bitmap.Config.ARGB_8888);
                            //Standard parameters
                            externalUrl = bundle.getString("INTENT_EXTRA_URL_EXTERN");
                            _colorMode = bundle.getString("INTENT_COLOR_MODE");
                            mainColor = bundle.getString("INTENT_MAIN_COLOR");
                            siteId = bundle.getString("INTENT_SITEID");
                            noPushNotification = bundle.getBoolean("INTENT_NOPUSHNOTIFICATION");
                            login = bundle.getBoolean("INTENT_LOGIN");
                            final String additionParam = bundle.getString("TAPP_ADDITIONAL_PARAM");
                            final Map<String, String> headers = new HashMap<>();
                            if (login) {
                                if (LoginManager.getInstance().getWebToken() != null) {
                                    LoginManager.getInstance().getWebToken();
                                    headers.put("Authorization", "Bearer "+  LoginManager.getInstance().getWebToken());
                                }
                            }
                            int currentVersion = StaticMethods.getVersionCode(SlitteApp.getAppContext());
                            headers.put("X-mychanys", ""+  currentVersion);
                            webviewChaynsSite.setWebViewClient(new MyWebViewClient());
                            webviewChaynsSite.setWebChromeClient(Objects.requireNonNull(webviewChaynsSite).new ChaynsLocationWebChromeClient() {
                                @Override
                                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                                    geoLocationCallback = callback;
                                    geoLocationString = origin;
                                    PermissionManager.checkPermission(SlitteActivity.this, PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
                                        @Override
                                        public void callback(Boolean Value) {
                                            if (Value) {
                                                geoLocationCallback.invoke(geoLocationString, true, true);
                                            } else {
                                                geoLocationCallback.invoke(geoLocationString, true, false);
                                            }
                                        }
                                    });
                                }
                            });

                            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                            if (vChaynsSite.getParent() != null) {
                                final ViewGroup mViewGroup = (ViewGroup) vChaynsSite.getParent();
                                mViewGroup.removeView(vChaynsSite);
                                vChaynsSite.startAnimation(chaynsSiteViewOutAnimation);
                            }
                            ColorManager.MODE colorMode = ColorManager.MODE.LIGHT;

                            if (_colorMode != null) {
                                switch (_colorMode) {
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
                            mySwipeRefreshLayout.setBackgroundColor(getTappBackground(colorMode, mainColor));
                            webviewChaynsSite.setBackgroundColor(getTappBackground(colorMode, mainColor));
                            if (externalUrl != null) {
                                rlChaynsContent.addView(vChaynsSite, params);
                                vChaynsSite.startAnimation(chaynsSiteViewInAnimation);

                            }

                            // Setze Icon nach dem Öffnen direkt ohne Warten
                            MyChaynsPushData temp = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId);
                            if (temp != null) {
                                final File siteIcon = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.MyChaynsPushIcon, temp.getSiteId()));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (siteIcon.exists()) {
                                            System.out.println("getAbsolutePath: " + siteIcon.getAbsolutePath());
                                            Drawable d = Drawable.createFromPath(siteIcon.getAbsolutePath());
                                            pbChaynsWebview.setVisibility(View.GONE);
                                            centerIcon.setImageDrawable(d);

                                        } else {
                                            getChaynsViewIcon(temp.getIconUrl());
                                        }
                                    }
                                });

                            }
                            // HEAD request to resolve the final URL before loading it
                            OkHttpClient client = new OkHttpClient.Builder()
                                    .connectTimeout(500, TimeUnit.MILLISECONDS)
                                    .readTimeout(1, TimeUnit.SECONDS)
                                    .addInterceptor(new Interceptor() {
                                        @Override
                                        public Response intercept(Chain chain) throws IOException {
                                            return onOnIntercept(chain);
                                        }
                                    }).build();

                            if (externalUrl != null) {
                                Request request = new Request.Builder()
                                        .url(externalUrl)
                                        .head()
                                        .build();

                                client.newCall(request).enqueue(new okhttp3.Callback() {
                                    @Override
                                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                                        Log.v("BK-201 URL: ", e.toString());
                                        if (additionParam != null) {

                                            externalUrl += additionParam;
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (login && !noPushNotification) {
                                                    if (!MyChaynsPushManager.getINSTANCE().isMyChaynsPushExist(siteId)) {
                                                        MyChaynsPushContents myChaynsPushContents = new MyChaynsPushContents();
                                                        myChaynsPushContents.setEnabled(true);
                                                        myChaynsPushContents.setSiteId(siteId);
                                                        MyChaynsPushData myChaynsPushData = new MyChaynsPushData(myChaynsPushContents);
                                                        MyChaynsPushManager.getINSTANCE().addMyChaynsPushContents(myChaynsPushData, new MyChaynsPushManager.MyChaynsCallback() {
                                                            @Override
                                                            public void callbackCall() {
                                                                MyChaynsPushData temp = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId);
                                                                if (temp != null) {
                                                                    String icon = temp.getIconUrl();
                                                                    if (icon != null) {
                                                                        try {
                                                                            getChaynsViewIcon(icon);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    } else {
                                                                        bundle.putByteArray("icon", null);
                                                                    }
                                                                    if (bundle.getByteArray("icon") != null) {
                                                                        byte[] byteArray = bundle.getByteArray("icon");
                                                                        if (byteArray != null) {
                                                                            centerIconDrawable = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                                if (webviewChaynsSite != null) {
                                                    webviewChaynsSite.loadUrl(externalUrl, headers);
                                                }

                                            }
                                        });
                                        if (bundle.getByteArray("icon") != null) {
                                            byte[] byteArray = bundle.getByteArray("icon");
                                            if (byteArray != null) {
                                                centerIconDrawable = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                                            }
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (centerIconDrawable != null) {
                                                    pbChaynsWebview.setVisibility(View.GONE);
                                                    centerIcon.setImageBitmap(centerIconDrawable);
                                                } else {
                                                    centerIcon.setImageDrawable(null);
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                                        if (response.code() == 200) {
                                            String urlStr = response.request().url().toString();
                                            bundle.putString("INTENT_EXTRA_URL_EXTERN", urlStr);
                                            externalUrl = urlStr;

                                            if (additionParam != null) {
                                                externalUrl += additionParam;
                                            }
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (webviewChaynsSite != null) {
                                                        webviewChaynsSite.loadUrl(externalUrl, headers);
                                                    }
                                                }
                                            });
                                            MyChaynsPushData temp = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId);
                                            if (temp == null) {
                                                if (login && !noPushNotification) {
                                                    if (!MyChaynsPushManager.getINSTANCE().isMyChaynsPushExist(siteId)) {
                                                        MyChaynsPushContents myChaynsPushContents = new MyChaynsPushContents();
                                                        myChaynsPushContents.setEnabled(true);
                                                        myChaynsPushContents.setSiteId(siteId);
                                                        MyChaynsPushData myChaynsPushData = new MyChaynsPushData(myChaynsPushContents);
                                                        MyChaynsPushManager.getINSTANCE().addMyChaynsPushContents(myChaynsPushData, new MyChaynsPushManager.MyChaynsCallback() {
                                                            @Override
                                                            public void callbackCall() {
                                                                MyChaynsPushData temp = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId);
                                                                if (temp != null) {
                                                                    String icon = temp.getIconUrl();
                                                                    if (icon != null) {
                                                                        try {
                                                                            getChaynsViewIcon(icon);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    } else {
                                                                        bundle.putByteArray("icon", null);
                                                                    }
                                                                    if (bundle.getByteArray("icon") != null) {
                                                                        byte[] byteArray = bundle.getByteArray("icon");
                                                                        if (byteArray != null) {
                                                                            centerIconDrawable = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                                                                        }
                                                                    }


                                                                }
                                                            }
                                                        });
                                                    }
                                                } else {
                                                    MyChaynsPushData temp1 = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId);
                                                    if (temp1 != null) {
                                                        String icon = temp1.getIconUrl();
                                                        if (icon != null) {
                                                            try {
                                                                getChaynsViewIcon(icon);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        } else {
                                                            bundle.putByteArray("icon", null);
                                                        }
                                                    }
                                                    if (bundle.getByteArray("icon") != null) {
                                                        byte[] byteArray = bundle.getByteArray("icon");
                                                        if (byteArray != null) {
                                                            centerIconDrawable = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                                                        }
                                                    }
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (centerIconDrawable != null) {
                                                                pbChaynsWebview.setVisibility(View.GONE);
                                                                centerIcon.setImageBitmap(centerIconDrawable);
                                                            } else {
                                                                centerIcon.setImageDrawable(null);
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        } else {
                                            if (additionParam != null) {

                                                externalUrl += additionParam;
                                            }
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (webviewChaynsSite != null) {
                                                        webviewChaynsSite.loadUrl(externalUrl, headers);
                                                    }

                                                }
                                            });
                                            if (bundle.getByteArray("icon") != null) {
                                                byte[] byteArray = bundle.getByteArray("icon");
                                                if (byteArray != null) {
                                                    centerIconDrawable = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                                                }
                                            }
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (centerIconDrawable != null) {
                                                        pbChaynsWebview.setVisibility(View.GONE);
                                                        centerIcon.setImageBitmap(centerIconDrawable);
                                                    } else {
                                                        centerIcon.setImageDrawable(null);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }, 0);
    }


    public FrameLayout getLocationBrowserHTML5VideoContainer() {
        return vChaynsSite != null ? (FrameLayout) vChaynsSite.findViewById(R.id.customViewContainer) : null;
    }


    private void getChaynsViewIcon(final String iconUrl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.with(SlitteActivity.this)
                        .asBitmap()
                        .load(iconUrl)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                FileManager.saveImage(FileManager.getImagePath(SlitteActivity.this, FileManager.eImageTypes.MyChaynsPushIcon, siteId), bitmap);
                                centerIcon.setImageBitmap(bitmap);
                                pbChaynsWebview.setVisibility(View.GONE);

                            }
                        });

            }
        });
    }

    private int getTappBackground(ColorManager.MODE colorMode, String mainColor) {
        int color = Color.WHITE;
        if (mainColor != null) {
            float percent = 0f;
            int secondColor = 0;
            switch (colorMode) {
                case LIGHT:
                    percent = 0.07f;
                    secondColor = ColorManager.COLORS.WHITE.getColor();
                    break;
                case DARK:
                    percent = 0.10f;
                    secondColor = ColorManager.COLORS.BACKGROUND10.getColor();
                    break;
                case PURE:
                    secondColor = ColorManager.COLORS.WHITE.getColor();
                    break;
                default:
                    break;
            }
            color = ColorManager.getINSTANCE().calculateColor(percent, Color.parseColor(mainColor), secondColor);
        }

        return color;
    }


    public void closeExternalUrlInDrawer() {
        m_handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }, 10);
    }

    public void openExternalUrlInDrawer() {
        m_handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }, 10);
    }


    private static void runOnUI(Runnable runnable) {
        UIHandler.post(runnable);
    }

    public void clipOnParents(View v, boolean clipped) {
        if (v.getParent() == null)
            return;
        if (v instanceof ViewGroup)
            ((ViewGroup) v).setClipChildren(clipped);
        if (v.getParent() instanceof View)
            clipOnParents((View) v.getParent(), clipped);
    }

    public static SlitteActivity getInstance() {
        return Instance;
    }


}
