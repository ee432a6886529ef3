package com.Renrivo.android.slitte.dialog;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.widget.TimePicker;

/**
 * A time picker dialog whose minutes go in steps of a period (e.g. 15: 0, 15, 30, 45): the time
 * shown and the time reported are put on the nearest step (from 60 minutes on, the next full hour).
 */
public class SlittePeriodTimeDialog extends TimePickerDialog {

    private final int m_period;

    public SlittePeriodTimeDialog(Activity _activity, final OnTimeSetListener _listener, int _hourOfDay, int _minute, boolean _is24HourView, final int _period) {
        super(_activity, new OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (_listener != null) {
                    int stepped = toPeriod(minute, _period);
                    _listener.onTimeSet(view, (hourOfDay + stepped / 60) % 24, stepped % 60);
                }
            }
        }, (_hourOfDay + toPeriod(_minute, _period) / 60) % 24, toPeriod(_minute, _period) % 60, _is24HourView);
        m_period = _period;
    }

    @Override
    public void updateTime(int _hourOfDay, int _minute) {
        super.updateTime((_hourOfDay + toPeriod(_minute, m_period) / 60) % 24, toPeriod(_minute, m_period) % 60);
    }

    private static int toPeriod(int _minute, int _period) {
        return _period > 1 ? Math.round(_minute / (float) _period) * _period : _minute;
    }
}
