package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * The drawer's admin mode switch.
 */
public class SwitchPlus extends SwitchCompat {

	public SwitchPlus(Context _context) {
		super(_context);
	}

	public SwitchPlus(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
	}
}
