package com.Renrivo.android.slitte.fragments.base;

import android.support.v4.app.Fragment;

import com.Renrivo.android.slitte.data.model.Tab;

/**
 * A tapp's fragment in the main screen: the tapp it shows and whether the drawer is open.
 */
public class BaseFragment extends Fragment {

	protected Tab mTab;

	protected boolean menuOpend;
}
