/*
 * Carries out web-page UI requests such as back navigation, pull-to-refresh, wait cursor, caption
 * and floating buttons, screen orientation, keep-screen-on and location permission on the activity
 * hosting the IChaynsWebView. Most methods check the activity's concrete type and call the
 * matching method, and do nothing for other activities. Page callbacks are adapted to the app's
 * callback interfaces and stored on the web view under ChaynsWebViewCallback keys. For the refresh
 * and admin-switch registrations, a null callback removes the stored one instead. The WebviewType
 * given at construction is passed to SlitteActivity's pull-to-refresh, so it can tell the main web
 * view from a location web view.
 */
package com.Renrivo.android.slitte.web.call;

import android.content.Intent;
import android.net.Uri;

import com.Renrivo.android.chayns.calls.action.general.UpdateFloatingActionButtonCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.UIFactory;
import com.Renrivo.android.slitte.BaseFragmentActivity;
import com.Renrivo.android.slitte.BaseFragmentWebActivity;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

public class ChaynsUIFactory implements UIFactory {

    private IChaynsWebView webView;
    /**
     * Identifies which web view this factory serves; only enablePTR reads it.
     */
    private WebviewType webviewType;

    public ChaynsUIFactory(IChaynsWebView webView, WebviewType _webviewType) {
        this.webView = webView;
        this.webviewType = _webviewType;
    }

    @Override
    public void onBackButtonPressed() {
        // Posted to the activity's UI thread because onBackPressed touches views.
        webView.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void registerBackButtonClick(final Callback<Void> callback) {
        // Replaces any earlier back-button handler. The stored value is discarded and the page
        // callback always receives null.
        webView.setCallback(ChaynsWebViewCallback.BACK_BUTTON, new IValueCallback<Object>() {
            @Override
            public void callback(Object Value) {
                callback.callback(null);
            }
        });
    }

    @Override
    public void registerRefreshRequest(final Callback<Void> callback) {
        // A non-null callback installs the refresh handler, and null removes it.
        if (callback != null) {
            webView.setCallback(ChaynsWebViewCallback.REFRESH_REQUESTED, new IValueCallback<Object>() {
                @Override
                public void callback(Object Value) {
                    callback.callback(null);
                }
            });
        } else {
            webView.removeCallback(ChaynsWebViewCallback.REFRESH_REQUESTED);
        }
    }

    @Override
    public void forceRerenderWebview() {
        // Runs on the UI thread. Only SlitteActivity and BaseFragmentWebActivity can rerender;
        // other hosts ignore the request.
        webView.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (webView.getActivity() instanceof SlitteActivity) {
                    ((SlitteActivity) webView.getActivity()).forceRerenderWebview();
                } else if (webView.getActivity() instanceof BaseFragmentWebActivity) {
                    ((BaseFragmentWebActivity) webView.getActivity()).forceRerenderWebview();
                }
            }
        });
    }

    @Override
    public void unregisterBackButtonClick() {
        webView.removeCallback(ChaynsWebViewCallback.BACK_BUTTON);
    }

	@Override
	public void enablePTR(final boolean enabled) {
		System.out.println("Calling enablePTR: " + enabled + ", webviewType: " + webviewType);

		// Unlike the back and rerender calls, this runs on the calling thread. Only SlitteActivity
		// receives the web view type; BaseFragmentWebActivity gets just the flag.
		if (this.webView.getActivity() instanceof SlitteActivity) {
			((SlitteActivity) this.webView.getActivity()).pullToRefresh(enabled, webviewType);
		} else if (this.webView.getActivity() instanceof BaseFragmentWebActivity) {
			((BaseFragmentWebActivity) this.webView.getActivity()).pulltoRefresh(enabled);
		}


	}

    @Override
    public void showWaitcursor(boolean show) {
        // The first matching activity type wins, so a SlitteActivity never reaches the later
        // branches.
        if (webView.getActivity() instanceof SlitteActivity) {
            if (show) {
                ((SlitteActivity) webView.getActivity()).showProgressBar();
            } else {
                ((SlitteActivity) webView.getActivity()).hideProgressBar();
            }
        } else if (webView.getActivity() instanceof BaseFragmentActivity) {
            if (show) {
                ((BaseFragmentActivity) webView.getActivity()).showProgressBar();
            } else {
                ((BaseFragmentActivity) webView.getActivity()).hideProgressBar();
            }
        } else if (webView.getActivity() instanceof BaseFragmentWebActivity) {
            if (show) {
                ((BaseFragmentWebActivity) webView.getActivity()).showProgressBar();
            } else {
                ((BaseFragmentWebActivity) webView.getActivity()).hideProgressBar();
            }
        }
    }

    @Override
    public void showCaptionButton(String name, Callback<Void> callback) {
        webView.initNewURLTabCaptionButton(name, callback);
    }

    @Override
    public void hideCaptionButton() {
        // Passing null name and callback to the same initializer hides the caption button.
        webView.initNewURLTabCaptionButton(null, null);
    }

    @Override
    public void setScreenOrientation(int orientation) {
        webView.getActivity().setRequestedOrientation(orientation);
    }

    @Override
    public int getScreenOrientation() {
        return webView.getActivity().getRequestedOrientation();
    }

    @Override
    public int getSavedScreenOrientation() {
        // The saved orientation is held app-wide in SlitteApp and is separate from the orientation
        // currently requested by the activity.
        return SlitteApp.getCurrentScreenOrientation();
    }

    @Override
    public void saveScreenOrientation(int orientation) {
        SlitteApp.setCurrentScreenOrientation(orientation);
    }

    @Override
    public void toggleTitleImage(boolean show) {
        if (webView.getActivity() instanceof SlitteActivity) {
            ((SlitteActivity) webView.getActivity()).toggleTitleImage(show);
            // The tab stores the inverse flag, so the title image stays hidden or shown when the
            // tab is shown again.
            webView.getTab().setHideTitleImage(!show);
        }
    }

    @Override
    public void showFABButton(String text, int textSize, String icon, String color, String colorText, UpdateFloatingActionButtonCall.Progress progress, UpdateFloatingActionButtonCall.FAB_POSITION position, int animationTimeout, final Callback<Void> callback) {
        // Adapts the argument-less ICallback to the page's Callback, which receives null on each
        // tap.
        webView.showFabButton(text, textSize, icon, color, colorText, progress, position, animationTimeout, new ICallback() {
            @Override
            public void callback() {
                callback.callback(null);
            }
        });
    }

	@Override
	public void showInteractionIndicator(int duration, int delay, boolean resetOnInteraction, String foregroundColor, String backgroundColor, Callback<Void> callback) {

	}

	@Override
	public void hideInteractionIndicator() {

	}

	@Override
    public void hideFABButton() {
        webView.hideFabButton();
    }

    @Override
    public void setKeepScreenOn(final boolean keepScreenOn) {
        // Posted to the web view's message queue so the flag is set on the view's own thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.setKeepScreenOn(keepScreenOn);
            }
        });
    }

    @Override
    public void showAppInfo() {
        if (webView.getActivity() instanceof SlitteActivity) {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package URI makes the system settings screen open this app's details page.
            Uri uri = Uri.fromParts("package", webView.getActivity().getPackageName(), null);
            intent.setData(uri);
            webView.getActivity().startActivity(intent);
        }
    }

    @Override
    public void geoLocationRequest(final boolean showAppInfo, final Callback<Boolean> callback) {
        // Only a SlitteActivity host checks the permission; for other hosts the callback is never
        // invoked.
        if (webView.getActivity() instanceof SlitteActivity) {
            PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
                @Override
                public void callback(Boolean Value) {
                    if (Value) {
                        callback.callback(true);
                    } else {
                        // When permission is refused and the user chose never to be asked again,
                        // the app settings are opened if the page asked for that, and false is
                        // reported either way.
                        if (PermissionManager.isGeoNeverShowAgain() && showAppInfo) {
                            showAppInfo();
                        }
                        callback.callback(false);
                    }
                }
            });
        }

    }

    @Override
    public void registerSetAdminSwitch(final Callback<Integer> callback) {
        // A null callback removes the admin-switch handler. Otherwise the integer value is passed
        // through unchanged.
        if (callback != null) {
            webView.setCallback(ChaynsWebViewCallback.ADMIN_SWITCH, new IValueCallback<Integer>() {
                @Override
                public void callback(Integer Value) {
                    callback.callback(Value);
                }
            });
        } else {
            webView.removeCallback(ChaynsWebViewCallback.ADMIN_SWITCH);
        }
    }

    /**
     * Tells the main web view apart from the location web view. Each constant carries a fixed
     * numeric type, 0 or 1.
     */
    public enum WebviewType {
        MAIN_WEBVIEW(0),
        CHAYNSLOCATION_WEBVIEW(1);

        private int type;

        WebviewType(int _type) {
            this.type = _type;
        }

        public int getType() {
            return type;
        }
    }
}
