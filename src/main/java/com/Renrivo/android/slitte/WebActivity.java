package com.Renrivo.android.slitte;

/**
 * Shows a sub-tapp, or a page that a tapp opened (internal URL, window.open), on its own screen.
 */
public class WebActivity extends BaseFragmentWebActivity {
}
