/*
 * Maps login calls from the web page onto the LoginManager singleton. The interactive flows
 * (requestPermissions, facebookLogin and login) first set extra login URL parameters on the web
 * view. They then register a LOGIN callback that forwards the Boolean result to the caller and
 * start the flow, so the result arrives later through that callback. Several provider flows run
 * only when the web view's activity is a TobitLoginActivity. Access-token changes are reported as
 * a GlobalInformation model built from the web view's tab.
 */
package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.chayns.calls.action.general.AuthProvidersLoginCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.GlobalInformation;
import com.Renrivo.android.chayns.calls.factories.LoginFactory;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.slitte.TobitLoginActivity;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

import java.util.ArrayList;

public class ChaynsLoginFactory implements LoginFactory {

	private IChaynsWebView webView;

	public ChaynsLoginFactory(IChaynsWebView webView) {
		this.webView = webView;
	}

	@Override
	public void renewTobitAccessToken() {
		// The renew flag is set as an extra login parameter before the token renewal is triggered.
		webView.setTobitLoginExtraParams("RenewToken=true");
		LoginManager.getInstance().renewWebToken();
	}

	@Override
	public void silentFacebookConnect() {
		// Runs only inside a TobitLoginActivity; in any other activity the call does nothing.
		if (webView.getActivity() != null && webView.getActivity() instanceof TobitLoginActivity) {
			LoginManager.getInstance().silentFacebookConnect(webView.getActivity(), webView.getFacebookCallbackManager(),webView.getFBPermissions());
		}
	}

	@Override
	public boolean isLoggedIn() {
		return LoginManager.getInstance().isLoggedIn();
	}

	@Override
	public boolean isFBLoggedIn() {
		return LoginManager.getInstance().isFBLoggedIn();
	}

	@Override
	public void requestPermissions(String urlParam,ArrayList<String> permissions, final Callback<Boolean> callback) {
		webView.setTobitLoginExtraParams(urlParam);
		// Registered before the flow starts, so the eventual result can be delivered; the Boolean
		// reaches the caller unchanged.
		webView.setCallback(ChaynsWebViewCallback.LOGIN, new IValueCallback<Boolean>() {
			@Override
			public void callback(Boolean Value) {
				callback.callback(Value);
			}
		});

		LoginManager.getInstance().requestPermissions(webView.getActivity(), webView.getFacebookCallbackManager(), permissions);
	}

	@Override
	public void facebookLogin(String urlParam,ArrayList<String> permissions, final Callback<Boolean> callback) {
		webView.setTobitLoginExtraParams(urlParam);
		webView.setCallback(ChaynsWebViewCallback.LOGIN, new IValueCallback<Boolean>() {
			@Override
			public void callback(Boolean Value) {
				callback.callback(Value);
			}
		});

		// Starts the login with the Facebook login type and the requested permissions; the plain
		// login below passes no type.
		LoginManager.getInstance().login(webView.getActivity(), false, LoginTypes.Facebook, permissions);
	}

	@Override
	public void login(String urlParam, final Callback<Boolean> callback) {
		webView.setTobitLoginExtraParams(urlParam);
		webView.setCallback(ChaynsWebViewCallback.LOGIN, new IValueCallback<Boolean>() {
			@Override
			public void callback(Boolean Value) {
				callback.callback(Value);
			}
		});
		LoginManager.getInstance().login(webView.getActivity(), false);
	}

	@Override
	public void logout() {
		// Differs from logoutUser only in the flag passed to LoginManager.logout: true here, false
		// there.
		LoginManager.getInstance().logout(true);
	}

	@Override
	public void openTobitSession(String tobitAccessToken, String alias, String password) {
		if (webView.getActivity() instanceof TobitLoginActivity) {
			LoginManager.getInstance().openTobitSession(webView.getActivity(), tobitAccessToken, alias, password);
		}
	}

	@Override
	public void registerAccessTokenChange(final Callback<GlobalInformation> callback) {
		// The raw callback ignores the value it receives and builds a fresh GlobalInformation from
		// the current tab on every change.
		webView.setCallback(ChaynsWebViewCallback.ACCESS_TOKEN_CHANGE, new IValueCallback() {
			@Override
			public void callback(Object Value) {
				callback.callback(new com.Renrivo.android.slitte.data.model.GlobalInformation(webView.getTab()));
			}
		});
	}

	@Override
	public void unregisterAccessTokenChange() {
		webView.removeCallback(ChaynsWebViewCallback.ACCESS_TOKEN_CHANGE);
	}

	@Override
	public void logoutUser() {
		LoginManager.getInstance().logout(false);
	}

	@Override
	public void openOPMTapp(ArrayList<String> params) {
		// Posts a select-tapp event with the fixed value -2 and type TAPPID, whatever params
		// contains.
		EventBus.getInstance().post(new OnSelectTapEvent(-2, null, OnSelectTapEvent.TapEventType.TAPPID, false));
	}

	@Override
	public void authProviderLogin(int provider) {
		// Google, Azure and Amazon logins need a TobitLoginActivity, while Facebook runs with any
		// activity. An unmatched provider value, or a failed activity check, does nothing.
		if(provider == AuthProvidersLoginCall.AUTH_PROVIDER.GOOGLE.getValue()) {

			if(webView.getActivity()!=null && webView.getActivity() instanceof TobitLoginActivity) {
				LoginManager.getInstance().authGoogleLogin(webView.getActivity());
			}

		} else if (provider == AuthProvidersLoginCall.AUTH_PROVIDER.FACEBOOK.getValue()) {
			LoginManager.getInstance().silentFacebookConnect(webView.getActivity(),webView.getFacebookCallbackManager(),webView.getFBPermissions());
		}else if(provider == AuthProvidersLoginCall.AUTH_PROVIDER.AZURE.getValue() && webView.getActivity() instanceof TobitLoginActivity){
			LoginManager.getInstance().authAzureLogin(webView.getActivity());
		}else if(provider == AuthProvidersLoginCall.AUTH_PROVIDER.AMAZON.getValue() && webView.getActivity() instanceof TobitLoginActivity) {
			LoginManager.getInstance().authAmazonLogin(webView.getActivity());
		}
	}

	@Override
	public void openTobitSession(String tobitAccessToken) {
		if (webView.getActivity() instanceof TobitLoginActivity) {
			// After the session is opened, the login activity is closed.
			LoginManager.getInstance().openTobitSession(tobitAccessToken);
			((TobitLoginActivity) webView.getActivity()).closeActivity();
		}
	}

}
