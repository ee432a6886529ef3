package com.Renrivo.android.slitte.fragments.base;

/**
 * The screen that moves its toolbar with a tapp's scrolling.
 */
public interface OnTappScrollInterface {

	/**
	 * @param scrollDelta           px since the last call (negative: scrolled down)
	 * @param currentScrollPosition the page's scroll position in px
	 */
	void onTappScroll(int scrollDelta, int currentScrollPosition);

	/** How far the toolbar is moved out of sight (0: fully shown). */
	float getScrollY();

	void showActionBar();
}
