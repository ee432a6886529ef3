/*
 * Chooses how the app starts and then hands off to the main activity. In onCreate, a QR-code
 * action that carries both QR and username extras goes to the PayByApp card activity. An app
 * returning from the background goes straight to SlitteActivity. Otherwise the start screen is
 * shown: splash and branding bitmaps are decoded on an I/O thread and animated, and when the
 * animation ends moveOn calls startSlitteActivity. Meanwhile start counters and preferences are
 * updated, pending push notifications are cleared, a login session is requested, and the start
 * sound may play. startSlitteActivity copies the launching intent's action and extras according to
 * its source, then finishes this activity.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.Renrivo.android.c2dm.C2DMMessageManager;
import com.Renrivo.android.helpers.BadgeUtils;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.ShortcutBuilder;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.service.AppStartAudioService;
import com.Renrivo.android.slitte.utils.Preferences;

import java.io.File;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The Activity which is actually the Splash-Screen of Slitte if it starts.
 * 
 */
public class SlitteSplashScreenActivity extends Activity {

	/**
	 * Intent action that startPaybyAppActivity checks before forwarding the QR data and user name
	 * to the card activity.
	 */
	public static final String SPLASH_INTENT_QR_CODE = "com.Renrivo.android.slitte.SPLASH_INTENT_QR_CODE";

	/**
	 * Intent action from a notification; startSlitteActivity forwards it together with every extra
	 * of the launching intent.
	 */
	public static final String SPLASH_INTENT_NOTIFICATION = "com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION";

	/**
	 * When non-null, startSlitteActivity adds it to the SlitteActivity intent as the "dialog"
	 * extra.
	 */
	Bundle dialogArgs;

	/**
	 * Result of loadSplashScreen; each field stays null when its file is absent or cannot be
	 * decoded.
	 */
	private class SplashBitmaps {
		Bitmap splashScreen;
		Bitmap branding;
	}

	/**
	 * Set only in onAnimationEnd; moveOn starts the main activity only once this is true.
	 */
	private boolean		m_bHasAnimationEnded	= false;
	/**
	 * True when the package contains a raw resource named "appstart", which is the condition for
	 * playing the start sound.
	 */
	private boolean		m_bAppStartAudioExists	= false;
	private ImageView	m_ivSplashImage;
	private ImageView	m_ivSplashBrandingImage;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.enter();
		super.onCreate(savedInstanceState);
		BadgeUtils.clearBadge(SlitteApp.getAppContext());
		// start normally unless the PayByApp card activity was started
		if ((getIntent() == null) || (getIntent().getAction() == null) || !getIntent().getAction().equals(SPLASH_INTENT_QR_CODE) || !startPaybyAppActivity()) {

			// Reached when the action is not the QR-code action or startPaybyAppActivity returned
			// false. That call is last in the short-circuit chain, so it runs only for that
			// action.
			if (SlitteApp.isAppFromBackground()) {

				Bundle bundle = null;
				if (getIntent().getExtras() != null && getIntent().getExtras().getBundle("chaynsSite") != null) {
					bundle = getIntent().getExtras().getBundle("chaynsSite");
				}

				startSlitteActivity(false, bundle);
			} else {

				setContentView(R.layout.startscreen);

				m_ivSplashImage = (ImageView) findViewById(R.id.ivSplashImage);
				m_ivSplashBrandingImage = (ImageView) findViewById(R.id.ivSplashBrandingImage);
				// The bitmaps are decoded on an I/O thread and applied on the main thread. On an
				// error, the main activity starts at once.
				loadSplashScreen().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<SplashBitmaps>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						startSlitteActivity(true, null);

					}

					@Override
					public void onNext(final SplashBitmaps result) {
						// True once either bitmap is shown; it decides which ScaleAnimation is
						// built below.
						boolean bHasNewImage = false;
						if (result.branding != null) {
							bHasNewImage = true;
							m_ivSplashBrandingImage.setImageBitmap(result.branding);
							m_ivSplashBrandingImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

							if (result.splashScreen != null) {

								m_ivSplashImage.setImageBitmap(result.splashScreen);
								m_ivSplashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

							} else {
								// Branding without a splash image: the splash view is filled with
								// opaque black so the branding has a background.
								m_ivSplashImage.setImageDrawable(new ColorDrawable(0xFF000000));
								m_ivSplashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
							}
						} else {
							if (result.splashScreen != null) {
								bHasNewImage = true;
								m_ivSplashImage.setImageBitmap(result.splashScreen);
								m_ivSplashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
							} else {
								// Neither bitmap loaded, so there is nothing to animate and the
								// main activity starts at once.
								startSlitteActivity(true, null);
								return;
							}
						}

						Animation.AnimationListener animListener = new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								m_bHasAnimationEnded = true;
								moveOn(true);
							}
						};

						// Scale the splash image around its own center; when
						// the animation ends, the main activity is started
						ScaleAnimation scale;

						int nScaleDuration = 2000;
						// With RELATIVE_TO_SELF and 0.5f on both axes, the pivot is the centre of
						// the image view.
						int pivot = Animation.RELATIVE_TO_SELF;

						if (bHasNewImage) {
							// Scaling from 1f to 1f leaves the image unchanged, so the animation
							// acts as a 2000 ms timer that ends in onAnimationEnd.
							scale = new ScaleAnimation(1f, 1f, 1f, 1f, pivot, 0.5f, pivot, 0.5f);
						} else {
							scale = new ScaleAnimation(0.36f, 0.596f, 0.36f, 0.596f, pivot, 0.5f, pivot, 0.5f);
						}

						scale.setDuration(nScaleDuration);
						scale.setFillAfter(true); // Freeze the transformation to
													// the final frame of the
													// animation.

						scale.setAnimationListener(animListener);
						m_ivSplashImage.startAnimation(scale);
					}
				});

				// The stored count starts at 0 by default, so the first start saves 1.
				Preferences.setPreference(SlitteApp.getAppContext(), "PREF_NEW_APP_START_COUNT",
						Preferences.getPreference(SlitteApp.getAppContext(), "PREF_NEW_APP_START_COUNT", 0) + 1);

				m_bAppStartAudioExists = getResources().getIdentifier("appstart", "raw", SlitteApp.getAppContext().getPackageName()) != 0;

				if (!m_bAppStartAudioExists) {
					// Without the sound resource, the preference is dropped so no stale setting
					// remains.
					Preferences.removePreference(SlitteApp.getAppContext(), "PREF_APP_START_SOUND_ENABLED");
				}

				// Defaults to true when the key has never been written.
				boolean FirstStart = Preferences.getPreference(SlitteApp.getAppContext(), "first_start", true);

				int appStartCount = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_APP_START_COUNT", 0);
				appStartCount++;
				Preferences.setPreference(SlitteApp.getAppContext(), "PREF_APP_START_COUNT", appStartCount);

				// Both audio flags are seeded once, on the first start where the key is absent;
				// later starts keep the user's values.
				if (!Preferences.exists(SlitteApp.getAppContext(), "PREF_PLAY_FIRST_START_AUDIO")) {
					Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAY_FIRST_START_AUDIO", true);
					Preferences.setPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_IN_BACKGROUND", true);
				}

				if (!FirstStart) {
					SlitteApp.setIsSplashscreenGetSlitteData(true);
				}

				// The stored notification messages and the push counter are cleared together,
				// because opening the app counts as reading them.
				Preferences.removePreference(this, "PREFERENCES_NOTIFICATION_MESSAGES");
				C2DMMessageManager.getInstance().clearNotificationCounter();

				try {
					android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					// This cancels the push summary notification. Any failure getting the service
					// is swallowed.
					mNotificationManager.cancel(C2DMMessageManager.SUMMARY_ID);
				} catch (Exception e) {
				}

				// savedInstanceState is passed so the login manager can restore its session state.
				LoginManager.getInstance().getSession(this, savedInstanceState);

				// Runs once per install outside the store, guarded by PREF_APP_ICON_CREATED.
				if (!SlitteApp.isInstalledFromStore()) {
					if (!Preferences.getPreference(SlitteApp.getAppContext(), "PREF_APP_ICON_CREATED", false)) {
						ShortcutBuilder.createAppShortcut();
						Preferences.setPreference(SlitteApp.getAppContext(), "PREF_APP_ICON_CREATED", true);
					}
				}

				if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_APP_START_SOUND_ENABLED", true)) {

					if (m_bAppStartAudioExists) {

						AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
						// Only RINGER_MODE_NORMAL starts the audio service; in silent and vibrate
						// modes nothing plays.
						switch (audioManager.getRingerMode()) {

						case AudioManager.RINGER_MODE_NORMAL:
							startService(new Intent(SlitteApp.getAppContext(), AppStartAudioService.class));
							break;
						}
					}
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Called from onAnimationEnd after the flag is set; it does nothing while the animation is
	 * still running.
	 */
	private void moveOn(final boolean withAnimation) {
		if ((m_bHasAnimationEnded)) {
			startSlitteActivity(withAnimation, null);
		}

	}

	/**
	 * Builds the SlitteActivity intent from the launching intent, starts it, and finishes this
	 * activity.
	 */
	private void startSlitteActivity(boolean _withAnimation, Bundle bundle) {
		Intent intent = new Intent(SlitteSplashScreenActivity.this, SlitteActivity.class);
		if (dialogArgs != null) {
			intent.putExtra("dialog", dialogArgs);
		}

		try {
			if ((getIntent() != null) && (getIntent().getAction() != null)) {

				// The cases are exclusive: notification, NFC tag, beacon notification, then VIEW
				// with a URI.
				if (getIntent().getAction().equals(SPLASH_INTENT_NOTIFICATION)) {
					intent.setAction(SPLASH_INTENT_NOTIFICATION);
					intent.putExtras(getIntent());
				} else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(getIntent().getAction()) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(getIntent().getAction())
						|| NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {
					intent.setAction(getIntent().getAction());
					// Only the tag id is copied for NFC. Any exception here is caught below, and
					// the activity still starts with what was already copied.
					intent.putExtra(NfcAdapter.EXTRA_ID, getIntent().getExtras().getByteArray(NfcAdapter.EXTRA_ID));

				} else if (getIntent().getAction().equals("com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI")) {
					intent.setAction(getIntent().getAction());
					intent.putExtra("INTENT_EXTRA_BEACON_NOTI_ACTION", getIntent().getIntExtra("INTENT_EXTRA_BEACON_NOTI_ACTION", 0));
					intent.putExtra("INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM", getIntent().getStringExtra("INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM"));

				} else if (getIntent().getAction().equals("android.intent.action.VIEW")) {

					final Uri uri = getIntent().getData();

					if (uri != null) {
						// A VIEW intent with data is renamed to INTENT_ACTION_CHAYNS_PROTOCOL, and
						// its URI travels as the intent data.
						intent.setAction("INTENT_ACTION_CHAYNS_PROTOCOL");
						intent.setData(uri);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Forwarded only when present; 0 is just the fallback for getIntExtra.
		if ((getIntent() != null) && (getIntent().hasExtra("PREF_LAST_SELECTED_TAPP"))) {
			intent.putExtra("PREF_LAST_SELECTED_TAPP", getIntent().getIntExtra("PREF_LAST_SELECTED_TAPP", 0));
		}

		startActivity(intent);
		if (_withAnimation) {
			overridePendingTransition(R.anim.activity_scale_in, R.anim.activity_slide_out_bottom);
		}

		// Only the path for an app returning from the background passes a non-null bundle here.
		if (bundle != null) {
			SlitteActivity.getInstance().createChaynsSiteView(bundle);
		}

		// Finishing removes the splash screen from the back stack, so Back in the main activity
		// does not return to it.
		SlitteSplashScreenActivity.this.finish();
	}

	/**
	 * @return True if the PayByApp card activity was started, false if not.
	 */
	private boolean startPaybyAppActivity() {
		// Needs the QR-code action, non-null extras, and both the QR data and username extras. If
		// any is missing, it returns false and the normal start runs.
		boolean started = false;

		if (getIntent() != null && (getIntent().getAction() != null) && (getIntent().getAction().equals(SPLASH_INTENT_QR_CODE)) && getIntent().getExtras() != null
				&& getIntent().hasExtra("INTENT_QR_CODE_DATA") && getIntent().hasExtra("INTENT_USERNAME_DATA")) {
			final Intent qrIntent = new Intent(this, PayByAppCardActivity.class);
			qrIntent.putExtra("INTENT_QR_CODE_DATA", getIntent().getByteArrayExtra("INTENT_QR_CODE_DATA"));
			qrIntent.putExtra("INTENT_USERNAME_DATA", getIntent().getStringExtra("INTENT_USERNAME_DATA"));

			startActivity(qrIntent);

			started = true;
			finish();
		}

		return started;
	}

	/**
	 * The Observable emits a single SplashBitmaps and then completes; onCreate subscribes on the
	 * I/O scheduler and observes on the main thread.
	 */
	private Observable<SplashBitmaps> loadSplashScreen() {
		return Observable.create(new Observable.OnSubscribe<SplashBitmaps>() {
			@Override
			public void call(Subscriber<? super SplashBitmaps> subscriber) {
				SplashBitmaps retval = new SplashBitmaps();
				File file = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.SplashscreenImage, "splashscreen_image.png"));
				if (file != null) {
					if (file.exists()) {
						Bitmap bmp = null;
						try {
							// decodeFile returns null for an unreadable image. Catching Throwable
							// also covers errors such as OutOfMemoryError on a very large file.
							bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
						} catch (Throwable e) {
							e.printStackTrace();
						}
						retval.splashScreen = bmp;
					}
				}
				File fileBranding = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.SplashscreenBranding, "splashscreen_branding_image.png"));
				if (fileBranding != null) {
					if (fileBranding.exists()) {
						// Like the splash image, a failed decode leaves the branding null.
						try {
							retval.branding = BitmapFactory.decodeFile(fileBranding.getAbsolutePath());
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}

				// The result is emitted even when both fields are null; onNext then skips the
				// animation.
				subscriber.onNext(retval);
				subscriber.onCompleted();
			}
		});
	}
}
