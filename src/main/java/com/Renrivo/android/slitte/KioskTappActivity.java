package com.Renrivo.android.slitte;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * The hidden app mode's kiosk: the configured tapp on the whole screen, without toolbar, kept on;
 * its page is reloaded as the app mode settings say (ChaynsWebViewClient) and may set a watchdog.
 */
public class KioskTappActivity extends BaseFragmentWebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		if (m_fragment != null) {
			m_fragment.setIamKioskMode(true);
		}
	}
}
