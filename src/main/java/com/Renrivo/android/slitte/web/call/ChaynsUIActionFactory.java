/*
 * Turns page requests from the chayns web layer into native app actions such as switching tapps,
 * opening internal and external pages, showing images or video, managing sub-tapps and shortcuts,
 * vibrating and scheduling the push-notification prompt. Every method goes through the
 * IChaynsWebView given to the constructor, using its hosting activity and tab. Most tab and album
 * selection is only posted on the shared EventBus for other listeners to handle. Results travel
 * back in two ways: openInternalURL registers a CLOSE_INTERNAL callback on the web view and starts
 * an activity for result, and closeCurrentView with data stores the result on the activity.
 */
package com.Renrivo.android.slitte.web.call;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Browser;
import android.support.customtabs.CustomTabsIntent;
import android.text.TextUtils;

import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.chayns.calls.action.general.CloseInternalURLCall;
import com.Renrivo.android.chayns.calls.action.general.ShowInternalURL;
import com.Renrivo.android.chayns.calls.action.general.ShowPictureCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.Tapp;
import com.Renrivo.android.chayns.calls.factories.UiActionFactory;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.ShortcutBuilder;
import com.Renrivo.android.slidernine.Image;
import com.Renrivo.android.slidernine.SliderNine;
import com.Renrivo.android.slitte.BaseFragmentActivity;
import com.Renrivo.android.slitte.ExclusiveActivity;
import com.Renrivo.android.slitte.FullScreenVideoActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlittePreferenceActivity;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnShowMyChaynsPushNotification;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

import java.util.ArrayList;

public class ChaynsUIActionFactory implements UiActionFactory {
	/**
	 * Source of the hosting activity and current tab for every action; set once in the
	 * constructor.
	 */
	private IChaynsWebView webView;
	/**
	 * Request code passed to startActivityForResult by openInternalURL, so the activity can
	 * recognise the internal page's result.
	 */
	public static int INTERNAL_URL_CLOSE_RESULT = 6347;
	/**
	 * Arguments for the site view, rebuilt on each call of the multi-argument openExternalUrl
	 * before being handed to SlitteActivity.
	 */
	private Bundle args;


	public ChaynsUIActionFactory(IChaynsWebView webView) {
		this.webView = webView;
	}

	@Override
	public void selectAlbumById(long id) {
		// The numeric id is sent as a string, so id and name lookups share one event type.
		EventBus.getInstance().post(new OnSelectAlbumEvent(id + ""));
	}

	@Override
	public void selectAlbumByName(String name) {
		EventBus.getInstance().post(new OnSelectAlbumEvent(name));
	}

	@Override
	public void selectTappById(int id, String params) {
		// An independent sub-tapp opened outside SlitteActivity is shown in its own WebActivity
		// and no selection event is posted. createOrUpdateSubTapp marks a sub-tapp independent
		// when it is created outside SlitteActivity.
		if (!(webView.getActivity() instanceof SlitteActivity)) {
			SubTapp subTapp = SubTappManager.getINSTANCE().getSubTapp(id);
			if (subTapp != null && subTapp.isIndependent()) {
				Intent intent = new Intent(webView.getActivity(), WebActivity.class);
				intent.putExtra("INTENT_EXTRA_TAPP", subTapp);
				webView.getActivity().startActivity(intent);
				return;
			}
		}

		// When an ExclusiveActivity shows a tapp whose view mode is EXCLUSIVE, it is closed before
		// the selection event so that the newly selected tapp can be seen.
		if(webView.getActivity() instanceof ExclusiveActivity){
			Integer currentTappId = TabManager.getINSTANCE().getCurrentTappId();
			Tab tab  = TabManager.getINSTANCE().getTapp(currentTappId);
			ExclusiveActivity activity =(ExclusiveActivity) webView.getActivity();
			if(tab != null && tab.getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.EXCLUSIVE){
				activity.finish();
			}
		}
		EventBus.getInstance().post(new OnSelectTapEvent(id, params, OnSelectTapEvent.TapEventType.TAPPID, false));
	}

	@Override
	public void selectTappByName(String name, String params) {
		EventBus.getInstance().post(new OnSelectTapEvent(name, params, OnSelectTapEvent.TapEventType.NAME));
	}

	@Override
	public void selectTappByShowName(String showName, String params) {
		EventBus.getInstance().post(new OnSelectTapEvent(showName, params, OnSelectTapEvent.TapEventType.TEXT));
	}

	@Override
	public void selectTappByPositition(int position, String params) {
		EventBus.getInstance().post(new OnSelectTapEvent(position, params, OnSelectTapEvent.TapEventType.POSITION, false));
	}

	@Override
	public void showImageViewer(int startIndex, ArrayList<String> urls, ArrayList<ShowPictureCall.PictureItem> items) {

		// Structured items take priority. The plain url list is used only when items is null or
		// empty, and startIndex is applied to whichever list was built.
		SliderNine sliderNine = SliderNine.Builder.build();
		if (items != null && items.size() > 0) {
			for (ShowPictureCall.PictureItem item : items) {
				// Items are kept if they have either a url or a data url; items with neither are
				// dropped.
				if (!TextUtils.isEmpty(item.getUrl()) || !TextUtils.isEmpty(item.getDataUrl())) {
					sliderNine.add(new Image(item.getUrl(), item.getDescription(), item.getTitle(), item.getDataUrl()));
				}
			}
		} else if (urls != null && urls.size() > 0) {
			for (String url : urls) {
				if (url != null) {
					sliderNine.add(new Image(url));
				}
			}
		}
		sliderNine.setStartPosition(startIndex);

		sliderNine.start(webView.getActivity());
	}

	@Override
	public void closeCurrentView(CloseInternalURLCall.CloseInternalURLCallData params) {
		// The result data is always stored on a BaseFragmentActivity, but the activity finishes
		// only if it was started with INTENT_EXTRA_URL_EXTERN, the extra openInternalURL sets.
		if (webView.getActivity() instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) webView.getActivity()).setChaynsCallResultData(params);
			if (webView.getActivity().getIntent().hasExtra("INTENT_EXTRA_URL_EXTERN")) {
				webView.getActivity().finish();
			}
		}
	}


	@Override
	public void removeSubTapp(int tappID) {
		// The sub-tapp is removed from the manager first. The WebActivity is then closed only if
		// it is displaying that same tapp id.
		SubTappManager.getINSTANCE().removeSubTapp(tappID);
		if (webView.getTab().getTappID() == tappID) {
			if (webView.getActivity() instanceof WebActivity) {
				webView.getActivity().finish();
			}
		}
	}

	@Override
	public void closeCurrentView() {
		if (webView.getActivity() instanceof WebActivity) {
			webView.getActivity().finish();
		}
	}

	@Override
	public void createOrUpdateSubTapp(Tapp subTapp) {
		SubTapp tapp = new SubTapp(subTapp);
		// Independent means created outside SlitteActivity, which makes selectTappById open this
		// tapp in its own WebActivity.
		tapp.setIndependent(!(webView.getActivity() instanceof SlitteActivity));
		tapp.setParentTappID(webView.getTab().getTappID());
		tapp.setType(com.Renrivo.android.chayns.api.models.Tapp.TAPP_TYPE.URL.ordinal());
		// Each sub-tapp is named from its own id, for example "SubTapp42" for tapp id 42, and is
		// always given the URL tapp type.
		tapp.setName("SubTapp" + tapp.getTappID());
		SubTappManager.getINSTANCE().addSubTapp(tapp);
	}

	@Override
	public void createTappShortcut(String name, String imageUrl) {
		if (webView.getActivity() instanceof SlitteActivity) {
			Tab tab = webView.getTab();
			// A null or blank name keeps the tab's current text. Otherwise the tab object itself
			// is renamed before the shortcut is built from it.
			if (name != null && name.trim().length() > 0)
				tab.setText(name);

			ShortcutBuilder.createShortcut(tab, imageUrl);
		}
	}

	@Override
	public void openExternalUrl(String url) {
		if (url != null) {
			CustomTabsIntent.Builder intentbuilder = new CustomTabsIntent.Builder(null);
			intentbuilder.setToolbarColor(ColorManager.getINSTANCE().getToolbar());
			intentbuilder.setCloseButtonIcon(BitmapFactory.decodeResource(webView.getActivity().getResources(), R.drawable.ic_arrow_back));
			intentbuilder.setShowTitle(true);
			intentbuilder.addDefaultShareMenuItem();
			intentbuilder.enableUrlBarHiding();

			CustomTabsIntent customTabsIntent = intentbuilder.build();

			Bundle headers = new Bundle();
			if (LoginManager.getInstance().getWebToken() != null && isOwnSiteUrl(Uri.parse(url))) {
				headers.putString("Authorization", "Bearer " + LoginManager.getInstance().getWebToken());
				customTabsIntent.intent.putExtra(Browser.EXTRA_HEADERS, headers);
			}

			customTabsIntent.launchUrl(webView.getActivity(), Uri.parse(url));
		}
	}

	private static boolean isOwnSiteUrl(Uri uri) {
		String host = uri.getHost();
		if (host == null || !"https".equalsIgnoreCase(uri.getScheme())) {
			return false;
		}
		host = host.toLowerCase();
		return host.equals("chayns.net") || host.endsWith(".chayns.net");
	}

	@Override
	public void openExternalUrl(String siteID, String color, int colorMode, String tappIdUrl,String title, boolean noPushCheck, boolean login, String param) {
		if (siteID != null) {
			// A WebActivity and any open preference activity are finished, so the site view opened
			// through SlitteActivity below comes to the front.
			if(webView.getActivity() instanceof WebActivity ){
				webView.getActivity().finish();
				if(SlittePreferenceActivity.getPrefActivity() != null)
					SlittePreferenceActivity.getPrefActivity().finish();
			}
			String url = "https://chayns.net/" + siteID;
			if (tappIdUrl != null)
				url += tappIdUrl;
			if(title == null){
				title = SlitteApp.getAppContext().getString(R.string.location_name);
			}
			// A color with no "#" anywhere gets one prefixed, so "ff0000" becomes "#ff0000".
			if(color != null && !color.contains("#")){
				color = "#"+color;
			}

			if(param != null){
				if(param.length() > 0){
					if(param.startsWith("?")){
						param = param.substring(1, param.length());
					}
					if(param.startsWith("&")){
						param = param.substring(1, param.length());
					}
				}
				if(url.contains("?")){
					url = url +  "&" + param;
				}else{
					url = url +  "?" + param;
				}
			}


			args = new Bundle();
			args.putString("INTENT_EXTRA_URL_EXTERN", url);
			args.putString("INTENT_EXTRA_TITLE",title);
			args.putString("INTENT_MAIN_COLOR",color);
			args.putString("INTENT_COLOR_MODE", String.valueOf(colorMode));
			args.putString("INTENT_SITEID",siteID);
			args.putBoolean("INTENT_NOPUSHNOTIFICATION",noPushCheck);
			args.putBoolean("INTENT_LOGIN",login);
			args.putString("TAPP_ID_URL",tappIdUrl);
			args.putString("TAPP_ADDITIONAL_PARAM",param);

			// The site view is opened through the static SlitteActivity instance, not the activity
			// hosting this web view.
			SlitteActivity.getInstance().createChaynsSiteView(args);
		}
	}

	@Override
	public void openInternalURL(String url, String title, boolean exclusiveView, ShowInternalURL.TYPE type, ShowInternalURL.ANIMATION animation, final Callback<String> callback) {

		Intent intent = null;

		switch (type){
			case WEB:

				intent = new Intent(webView.getActivity(),  exclusiveView ? ExclusiveActivity.class  : WebActivity.class);
				break;

		}


		intent.putExtra("INTENT_EXTRA_URL_EXTERN", url);
		// A null title falls back to the app's location_name string.
		intent.putExtra("INTENT_EXTRA_TITLE", title == null ? SlitteApp.getAppContext().getString(R.string.location_name) : title);
		intent.putExtra("INTENT_EXTRA_ICON", webView.getTab().getIcon());
		// Any earlier CLOSE_INTERNAL callback on this web view is replaced, and the page's
		// callback receives the value reported when the internal page closes.
		webView.setCallback(ChaynsWebViewCallback.CLOSE_INTERNAL, new IValueCallback<String>() {
			@Override
			public void callback(String Value) {
				callback.callback(Value);
			}
		});

		switch (animation){
			case BOTTOM:
				intent.putExtra("INTENT_EXTRA_ANIMATION_BOTTOM", true);
				break;
		}

		// Starting for result with INTERNAL_URL_CLOSE_RESULT lets the hosting activity react when
		// the internal page finishes.
		webView.getActivity().startActivityForResult(intent, INTERNAL_URL_CLOSE_RESULT);

	}

	@Override
	public void showVideo(String url) {
		Intent intent = new Intent(webView.getActivity(), FullScreenVideoActivity.class);
		intent.putExtra("INTENT_EXTRA_URL", Uri.parse(url).toString());
		webView.getActivity().startActivity(intent);

	}

	@Override
	public void refreshView(int type, boolean clearCache) {

	}

	@Override
	public void vibrate(long[] pattern) {
		try {
			Vibrator v = (Vibrator) SlitteApp.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);

			// A repeat index of -1 plays the pattern once without looping. Any exception, such as
			// a missing vibrator service, is printed and otherwise ignored.
			v.vibrate(pattern, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showMyChaynsNotificationsDialog(final String siteId, String locationId) {

		if(siteId != null){
			// The stored visit count for the site is read and incremented here only for the log
			// line below. It is not written back in this method.
			int noOfVisits = Preferences.getPreference(webView.getActivity(), siteId, 0);
			noOfVisits++;
			System.out.println("noOfVisits: " + noOfVisits + ", siteId:" + siteId);


			MyChaynsPushData myChaynsPushData = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId);
			if (myChaynsPushData != null) {
				// The prompt is scheduled only when push data exists for the site and getEnabled()
				// returns false.
				boolean noPushNotification = myChaynsPushData.getEnabled() ;

				if (!noPushNotification) {
					// The Handler is bound to the calling thread's looper, so the event is posted
					// from that thread 2000 ms later.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							EventBus.getInstance().post(new OnShowMyChaynsPushNotification(siteId));
						}
					}, 2000);
				}
			}
		}
	}
}
