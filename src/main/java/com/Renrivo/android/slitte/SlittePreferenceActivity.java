package com.Renrivo.android.slitte;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.fragments.preference.SlittePreferenceFragment;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.NotificationManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The activity which is used to show all settings in one preference fragment.
 * 
 */
public class SlittePreferenceActivity extends BaseActivity {

	// The intern menu item for debug
	private MenuItem				m_miDebug			= null;

	// The click count for the app mode button
	private int						m_appModeClickCount;

	//The intern active AppModeSetting
	private AppModeSettings			m_appModeSettings;

	// The intern AppModeResetTask for resetting the click count
	private AppModeResetTask		m_appModeResetTask;

	// The handler for the delayed screenshot and the click count reset
	private Handler					m_handler;

	// The static reference to this Slitte Preference Activity
	private static SlittePreferenceActivity	prefActivity;
	
	// The static getter for this Slitte Preference Activity
	public static SlittePreferenceActivity getPrefActivity()
	{
		// Returns whichever instance last ran onCreate. The field is set at the end of onCreate
		// and cleared when that instance is destroyed.
		return prefActivity;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.enter();

		super.onCreate(savedInstanceState);
		
		// Inflated without a parent so the action bar can take it as its custom view. The title
		// and finish button are looked up only after setCustomView attaches it to the window.
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar_layout, null);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setHomeButtonEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true); 
			actionBar.setCustomView(actionBarLayout);

			// findViewById only finds these views once the custom view is attached, so these
			// lookups must stay after setCustomView.
			TextView tvBarTitle = (TextView)findViewById(R.id.tvBarTitle);
			Button	 btBarFinish = (Button)findViewById(R.id.btBarFinish);

			tvBarTitle.setTextColor(ColorManager.getINSTANCE().getMenuActiveIcon());
			btBarFinish.setTextColor(ColorManager.getINSTANCE().getMenuActiveIcon());

			btBarFinish.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					finish();
					// This must follow finish() so the exit plays as a slide to the right instead
					// of the default transition.
					overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_right);
				}
			});

		}
			
		// The settings fragment replaces the whole content area, so this activity has no layout of
		// its own.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SlittePreferenceFragment()).commit();

		findViewById(android.R.id.content).setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());
		
		// create a screenshot after a short delay
		m_handler = new Handler(getMainLooper());
		// The screenshot runs 2000 ms after creation, giving the fragment time to draw.
		// takeScreenshot does nothing unless the app is a product device.
		m_handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				takeScreenshot();
			}
		}, 2000);
		prefActivity = this;
	}
	
	private void takeScreenshot() {
		// This is only active on product devices. It captures the settings screen, writes it as a
		// PNG and then closes the activity.
		if (SlitteApp.isProductDevice())
		 {
			 String rootDir = "/sdcard/";
			 if (SlitteApp.isEmulator()) {
				 rootDir = "/mnt/shared/Screenshots/";
			 }
			//create screenshot of first fragment
			View content = getWindow().getDecorView().getRootView();
			content.setBackgroundColor(Color.BLACK);
			content.setDrawingCacheEnabled(true);

		    Bitmap bitmap = content.getDrawingCache();

		  DisplayMetrics metrics = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getRealMetrics(
					metrics);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// This keeps the button bar at its pixel size, so the destination rect matches its
			// real dimensions.
			options.inScaled = false;

			Bitmap bmButtonBar = BitmapFactory.decodeResource(
					getResources(), R.drawable.buttonbar,options);

			// The canvas is sized to the real display, including system bars. The button bar image
			// is drawn just below the captured content, starting at the content's height.
			Bitmap bmOverlay = Bitmap.createBitmap(metrics.widthPixels,
					metrics.heightPixels, Bitmap.Config.RGB_565);

			Canvas canvas = new Canvas(bmOverlay);
			canvas.drawBitmap(bmOverlay, new Matrix(), null);
			canvas.drawBitmap(bitmap, 0, 0, null);
			Rect src = new Rect(0, 0, bmButtonBar.getWidth(),
					bmButtonBar.getHeight());
			Rect dst = new Rect(src);
			dst.offset(0, bitmap.getHeight());

			canvas.drawBitmap(bmButtonBar, src, dst, null);

			// The result is always scaled to 480 x 800, whatever the device resolution or aspect
			// ratio.
			Bitmap finalResized = Bitmap.createScaledBitmap(bmOverlay, 480, 800, true);
			String strLocationName = StaticMethods.removeInvalidCharsForScreenshots(SlitteApp.getAppContext().getString(R.string.location_name));

			// The file name is the location name with invalid characters removed, plus a fixed
			// suffix. An existing file is overwritten.
			File file = new File(rootDir + strLocationName + "-3_amazon.png");
			try {
				file.createNewFile();
				try (FileOutputStream ostream = new FileOutputStream(file)) {
					finalResized.compress(Bitmap.CompressFormat.PNG, 100, ostream);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		    content.setDrawingCacheEnabled(false);

			finish();
		 }
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Logger.enter();

		getMenuInflater().inflate(R.menu.menu_settings, menu);

		// The debug item is looked up and hidden, but the menu is then cleared. No settings menu
		// item stays visible.
		m_miDebug = menu.findItem(R.id.menu_item_settings_debug);
		m_miDebug.setVisible(false);

		menu.clear();

		return super.onCreateOptionsMenu(menu);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The settings are reloaded on every resume, so a tap-count or password change applies the
		// next time the screen is shown.
		m_appModeSettings = SlitteApp.getAppModeSettings();
	}

	@Override
	protected void onDestroy() {
		if (prefActivity == this) {
			prefActivity = null;
		}
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * @see com.Renrivo.android.slitte.BaseActivity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		Logger.enter();

		if (item.getItemId() == android.R.id.home) {
			onBackPressed();

		} else if (item.getItemId() == R.id.menu_item_settings_debug) {

		} else if (item.getItemId() == R.id.menu_item_settings_app_mode) {
			// This counts taps toward unlocking app mode. A count of zero from getTapCount means
			// the first tap already qualifies.
			m_appModeClickCount++;

			if (m_appModeSettings != null) {
				if (m_appModeClickCount >= m_appModeSettings.getTapCount()) {
					m_appModeClickCount = 0;

					// With a non-empty password, a dialog asks for it and only an exact match
					// opens app mode. With no password, app mode opens directly.
					if ((m_appModeSettings.getPassword() != null) && (m_appModeSettings.getPassword().length() > 0)) {
						DialogManager.showInputDialog(this, R.string.STR_SETTINGS_APPMODE_DIALOG_TITLE, new IValueCallback<String>() {

							@Override
							public void callback(final String Value) {
								if (Value != null) {
									if (m_appModeSettings.getPassword().contentEquals(Value)) {
										Intent intent = new Intent(SlittePreferenceActivity.this, AppModePreferenceActivity.class);
										startActivity(intent);
									}
								}
							}
						}, m_appModeSettings.getAutomaticClose());

					} else {
						Intent intent = new Intent(this, AppModePreferenceActivity.class);
						startActivity(intent);

					}
				}
			}

			if (m_appModeResetTask != null) {
					m_handler.removeCallbacks(m_appModeResetTask);
					m_appModeResetTask = null;
			}

			// Each tap schedules another reset 2000 ms later. Earlier reset tasks are removed
			// from the handler, so the count returns to zero 2000 ms after the last tap of a
			// series.
			m_appModeResetTask = new AppModeResetTask();
			m_handler.postDelayed(m_appModeResetTask, 2000);
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Callback when the Message is received for showing the Notification in this Activity.
	 * 
	 * @param _event
	 *            The event that was caught.
	 */
	@Subscribe
	public void onShowNotification(final OnShowNotificationEvent _event) {
		Logger.enter();

		// Event bus events can arrive off the main thread, and the crouton touches views, so it is
		// posted to the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				NotificationManager.getInstace().showCrouton(SlittePreferenceActivity.this, _event.getMessage());
			}
		});
	}

	private class AppModeResetTask implements Runnable {

		@Override
		public void run() {

			Logger.enter();

			m_appModeClickCount = 0;
		}

	}

}
