package com.Renrivo.android.slitte;

/**
 * Shows a tapp with the EXCLUSIVE view mode, or a page opened as exclusive view, on its own screen
 * instead of in the main screen.
 */
public class ExclusiveActivity extends BaseFragmentWebActivity {
}
