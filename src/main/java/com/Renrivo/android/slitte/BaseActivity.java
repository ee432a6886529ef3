/*
 * Sets up a common look and behaviour that activities inherit. In onCreate it styles the action
 * bar, status bar and recent-apps entry from ColorManager colors, or from a fixed light color when
 * the locationid resource is 378. It forwards activity results to a Facebook CallbackManager and
 * permission results to PermissionManager. attachBaseContext runs before onCreate and swaps in a
 * locale-wrapped context when a custom language is stored.
 */
package com.Renrivo.android.slitte;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.LocaleHelper;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.facebook.CallbackManager;

/**
 * Übernimmt Eigenschaften der jeweiligen Activity Class.
 */
public class BaseActivity extends AppCompatActivity {
	/**
	 * Created in onCreate. Subclasses should fetch it through getCallbackManager only after that
	 * point, or they get null.
	 */
	private CallbackManager m_callbackManager;

	@Override
	protected void onCreate(Bundle _args) {
		Logger.e("BaseActivitiy");
		super.onCreate(_args);

		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		m_callbackManager = CallbackManager.Factory.create();

		// The same value is checked again for the status bar, so both branches must stay in step.
		int locationID = SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid);
		if(locationID != 378) {
			//DEFAULT ==> standart Farbe als Hintergrund setzen
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ColorManager.getINSTANCE().getToolbar()));
		}
		else {
			//Spezialfall ID 378 ==> anderer Hintergrund und abweichender Schriftfarbe
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F9F9F9")));
			// Recolors the existing title by spanning its full length, so the title stays readable
			// on the fixed background.
			Spannable text = new SpannableString(getSupportActionBar().getTitle());
			text.setSpan(new ForegroundColorSpan(ColorManager.getINSTANCE().getMenuActiveIcon()), 0, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			getSupportActionBar().setTitle(text);

			// SRC_ATOP keeps the arrow's shape (its alpha) but paints its pixels in the active
			// icon color.
			Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
			upArrow.setColorFilter(ColorManager.getINSTANCE().getMenuActiveIcon(), PorterDuff.Mode.SRC_ATOP);
			getSupportActionBar().setHomeAsUpIndicator(upArrow);
		}

		//Status Bar
		if(Build.VERSION.SDK_INT >= 21) {
			if(locationID==378)
				getWindow().setStatusBarColor(Color.parseColor("#F9F9F9"));
			else
				getWindow().setStatusBarColor(ColorManager.getINSTANCE().getToolbar());

			// setSystemUiVisibility replaces the whole flag set on the content view, so LIGHT and
			// PURE modes end up with dark status bar icons and no other flags.
			if(ColorManager.getINSTANCE().getMode()== ColorManager.MODE.LIGHT || ColorManager.getINSTANCE().getMode()== ColorManager.MODE.PURE) {
				//LIGHT or PURE MODE
				findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}

			Bitmap bm = BitmapFactory.decodeResource( getResources(), R.drawable.icon_286x286);

			// The recent-apps color is always the toolbar color, even when locationid is 378.
			ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(
					getString(R.string.location_name),
					bm,
					ColorManager.getINSTANCE().getToolbar());

			setTaskDescription(taskDesc);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this, Facebook login or share callbacks registered on m_callbackManager would
		// never receive their results.
		m_callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		String language = LocaleHelper.getCustomLanguage(newBase);
		// A null or empty language keeps the original context. Any other value wraps it, so every
		// resource loaded afterwards uses that language.
		Context newContext = !TextUtils.isEmpty(language) ? LocaleHelper.wrap(newBase, language) : newBase;
		super.attachBaseContext(newContext);
	}

	public CallbackManager getCallbackManager() {
		return m_callbackManager;
	}
}
