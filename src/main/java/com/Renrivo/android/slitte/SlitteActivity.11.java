/*
 * An activity that shows a site in a web view and reacts when the app leaves the foreground. A
 * background task checks whether the app's own process is still in the foreground; if not, it sets
 * app-wide flags to reload on return, allow a rate dialog and mark splash data as not fetched. The
 * web view client sends tel and mailto links to other apps, turns custom-prefix URLs into tab
 * selection events, loads http(s) in place and blocks every other scheme. The isRedirected flag is
 * shared between the client's callbacks, so only a load that finishes without an intercepted URL
 * hides the loading views and counts a visit.
 */
package com.Renrivo.android.slitte;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import java.lang.ref.WeakReference;
import java.util.List;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker,
        BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult,
        NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {
    private ImageView centerIcon;

    private Animation chaynsSiteViewOutAnimation;

    private View vChaynsSite;

    private ProgressBar pbChaynsWebview;

    private SwipeRefreshLayout mySwipeRefreshLayout;
    /**
     * Preference key under which finished page loads are counted.
     */
    private String siteId;

    /**
     * Static, so it holds no implicit reference to the activity, only a weak one.
     */
    private static class WentToBackgroundTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<SlitteActivity> activityReference;

        WentToBackgroundTask(SlitteActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Logger.enter();

            ActivityManager activityManager = (ActivityManager)SlitteApp.getAppContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);

            // Without an ActivityManager the check is skipped and the flags below are still set.
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

                // A null process list returns early, leaving every flag unchanged.
                if (appProcesses == null) {
                    Logger.e("App Killed");
                    return null;
                }

                final String packageName = SlitteApp.getAppContext().getPackageName();
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    // Both conditions must hold: the process must have foreground importance and
                    // its name must equal the package name exactly.
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && appProcess.processName.equals(packageName)) {
                        Logger.e("App in Foreground");
                        return null;
                    }
                }
            }

            // Reached only when no matching foreground process was found or the ActivityManager
            // was missing.
            SlitteApp.setReloadOnForground(true);
            SlitteApp.setShowRateDialog(true);
            SlitteApp.setIsSplashscreenGetSlitteData(false);

            return null;
        }
    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * Set true on every intercepted URL and false when a page starts, so onPageFinished acts
         * only for a load with no interception after its start.
         */
        boolean isRedirected;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            isRedirected = true;
            // Checks run in order: tel, mailto, the custom prefix, then http(s); any other URL
            // returns true and is never loaded.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            } else if (url.startsWith("mailto:")) {
                MailTo mt = MailTo.parse(url);

                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                // The To field is split on commas without trimming, so "a@x,b@y" gives two
                // recipients and "a@x, b@y" keeps a leading space on the second; null gives an
                // empty array.
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                        mt.getTo() == null ? new String[]{} : mt.getTo().split(","));
                emailIntent.putExtra(android.content.Intent.EXTRA_CC, mt.getCc() == null ? new String[]{}
                        : mt.getCc().split(",")); // optional
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mt.getSubject() == null ? ""
                        : mt.getSubject());
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mt.getBody() == null ? ""
                        : mt.getBody());
                view.getContext().startActivity(emailIntent);
                return true;
            } else if (url.startsWith("chayns-60021-08989")) {
                // The out animation starts before the URL is parsed, even when the authority turns
                // out not to be selectTapp.
                SlitteActivity.this.vChaynsSite.startAnimation(SlitteActivity.this.chaynsSiteViewOutAnimation);

                Uri data = Uri.parse(url);
                String server = data.getAuthority();

                // The authority is compared ignoring case. The first parameter present wins:
                // InternalName, then ShowName, then TappID, then Position. The query value is
                // passed along and may be null.
                if (server != null && server.equalsIgnoreCase("selectTapp")) {
                    String queryParam = null;
                    if (data.getQueryParameter("query") != null) {
                        queryParam = data.getQueryParameter("query");
                    }
                    if (data.getQueryParameter("InternalName") != null) {
                        String internalName = data.getQueryParameter("InternalName");
                        SlitteActivity.this.onSelectTabEvent(new OnSelectTapEvent(internalName, queryParam,
                                OnSelectTapEvent.TapEventType.NAME));
                    } else if (data.getQueryParameter("ShowName") != null) {
                        String showName = data.getQueryParameter("ShowName");
                        SlitteActivity.this.onSelectTabEvent(new OnSelectTapEvent(showName, queryParam,
                                OnSelectTapEvent.TapEventType.TEXT));
                    } else if (data.getQueryParameter("TappID") != null) {
                        String strTappID = data.getQueryParameter("TappID");
                        // Stays -1 if parsing fails, so "abc" and "0" are both dropped by the
                        // check below.
                        int tappId = -1;
                        try {
                            tappId = Integer.parseInt(strTappID);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        if (tappId > 0) {
                            SlitteActivity.this.onSelectTabEvent(new OnSelectTapEvent(tappId, queryParam,
                                    OnSelectTapEvent.TapEventType.TAPPID, false));
                        }
                    } else if (data.getQueryParameter("Position") != null) {
                        String position = data.getQueryParameter("Position");
                        SlitteActivity.this.onSelectTabEvent(new OnSelectTapEvent(position, queryParam,
                                OnSelectTapEvent.TapEventType.POSITION));
                    }
                }
                // Custom-prefix URLs are always consumed, even when no event was sent.
                return true;
            } else if ((url.startsWith("http://") || url.startsWith("https://"))) {
                // Returning false lets the web view load the page itself.
                return false;
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            isRedirected = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            CookieManager.getInstance().getCookie("https://chayns.net");

            // Setting the flag back to true stops later finish callbacks from counting the same
            // load again.
            if (!isRedirected) {
                SlitteActivity.this.pbChaynsWebview.setVisibility(View.GONE);
                SlitteActivity.this.centerIcon.setVisibility(View.GONE);
                isRedirected = true;

                // The count starts from 0, so the first counted load stores 1.
                int noOfVisits = Preferences.getPreference(SlitteApp.getAppContext(), siteId, 0);
                noOfVisits++;

                Preferences.setPreference(SlitteApp.getAppContext(), siteId, noOfVisits);
            }

            // The refresh indicator is stopped on every finish, whether or not a visit was
            // counted.
            mySwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // A certificate with a matching name can still be forged, so errors are never ignored
            handler.cancel();
        }
    }

}
