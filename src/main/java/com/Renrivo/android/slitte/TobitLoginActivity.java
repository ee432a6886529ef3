package com.Renrivo.android.slitte;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.Renrivo.android.helpers.SlitteURLHelper;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;

import java.util.ArrayList;

/**
 * The login screen that LoginManager opens: the site's login page in a web view, whose login calls
 * open the session (ChaynsLoginFactory), or at once Facebook's login when asked for. A provider's
 * screen answers here (Google under GOOGLE_RESULTCODE, Facebook through the callback manager); the
 * session's opening closes the screen (LoginManager).
 */
public class TobitLoginActivity extends BaseFragmentActivity
{
	public static final int GOOGLE_RESULTCODE = 9001;

	private ChaynsWebView m_webView;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LoginManager.getInstance().setLoginActivityStarted(true);

		FrameLayout content = new FrameLayout(this);
		m_webView = new ChaynsWebView(this);
		content.addView(m_webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		m_waitCursor = new ProgressBar(this);
		m_waitCursor.setVisibility(View.GONE);
		content.addView(m_waitCursor, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(content);

		if (getIntent().hasExtra("INTENT_EXTRA_LOGIN_TYPE_FACEBOOK"))
		{
			showWaitCursor();
			LoginManager.getInstance().silentFacebookConnect(this, getCallbackManager(),
					(ArrayList<String>) getIntent().getSerializableExtra("INTENT_EXTRA_PERMISSIONS"));
		}
		else if (SettingsManager.getINSTANCE().getLoginDialogUrl() != null)
		{
			m_webView.loadUrl(SlitteURLHelper.replaceURLParams(SettingsManager.getINSTANCE().getLoginDialogUrl()));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == GOOGLE_RESULTCODE)
		{
			try
			{
				GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
				if (account != null && account.getIdToken() != null)
				{
					LoginManager.getInstance().login(LoginTypes.Google, account.getIdToken());
					return;
				}
			}
			catch (ApiException e)
			{
				e.printStackTrace();
			}
			hideWaitCursor();
		}
	}

	public void showWaitCursor()
	{
		showProgressBar();
	}

	public void hideWaitCursor()
	{
		hideProgressBar();
	}

	public void closeActivity()
	{
		finish();
	}

	@Override
	protected void onDestroy()
	{
		LoginManager.getInstance().setLoginActivityStarted(false);
		// the page's web view hears the app's events until the screen is gone
		m_webView.onPause();
		m_webView.destroy();
		super.onDestroy();
	}
}
