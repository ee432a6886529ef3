package com.Renrivo.android.slitte.fragments.preference;

import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.view.View;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;

/**
 * A settings entry that opens something (with a "more" arrow), coloured like
 * CustomCheckBoxPreference.
 */
public class CustomPreference extends Preference {

	private final boolean m_withMore;

	public CustomPreference(Context _context, boolean _withMore) {
		super(_context);
		setLayoutResource(R.layout.custompreference_layout);
		m_withMore = _withMore;
	}

	@Override
	protected void onBindView(View _view) {
		super.onBindView(_view);
		boolean dark = ColorManager.getINSTANCE().getMode() == ColorManager.MODE.DARK;
		((TextView) _view.findViewById(android.R.id.title)).setTextColor(dark ? Color.WHITE : Color.BLACK);
		((TextView) _view.findViewById(android.R.id.summary)).setTextColor(dark ? Color.WHITE : getContext().getResources().getColor(R.color.grey));
		_view.findViewById(R.id.ivMore).setVisibility(m_withMore ? View.VISIBLE : View.GONE);
	}
}
