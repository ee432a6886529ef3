/*
 * Shows a date picker dialog seeded from a start timestamp and reports the chosen day through an
 * IValueCallback. The constructor builds and shows the dialog at once and registers this object as
 * its date-set listener. onDateSet writes the chosen year, month and day into the same Calendar
 * that was seeded from the start, so the time of day carried by the start survives. A chosen date
 * is reported as seconds since the epoch, and a cancel is reported as -1.
 */
package com.Renrivo.android.slitte.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.DatePicker;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

import java.util.Calendar;

public class SlitteDatePicker implements DatePickerDialog.OnDateSetListener {

	private int m_currentHour = -1;
	private int m_currentMinute = -1;
	private IValueCallback<Long> m_callback;
	/**
	 * Seeded from _start, or from the current time when _start is zero or negative; onDateSet
	 * overwrites only its date fields.
	 */
	private Calendar m_calendar;

	public SlitteDatePicker(Activity _activity, long _start, IValueCallback<Long> _callback, long _minDate, long _maxDate, String title, String message) {

		m_callback = _callback;
		m_calendar = Calendar.getInstance();
		if (_start > 0) {
			m_calendar.setTimeInMillis(_start);
		}
		int year = m_calendar.get(Calendar.YEAR);
		int month = m_calendar.get(Calendar.MONTH);
		int day = m_calendar.get(Calendar.DAY_OF_MONTH);
		m_currentHour = m_calendar.get(Calendar.HOUR_OF_DAY);
		m_currentMinute = m_calendar.get(Calendar.MINUTE);

		DatePickerDialog dialog = new DatePickerDialog(_activity, this, year, month, day);
		// The min and max bounds are applied only on Honeycomb and later; on older versions the
		// picker has no range limits.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (_minDate > 0) {
				Calendar minCal = Calendar.getInstance();
				minCal.setTimeInMillis(_minDate);
				// HOUR_OF_DAY is the 24-hour field, so any bound lands at midnight of its day.
				minCal.set(Calendar.HOUR_OF_DAY, 0);
				minCal.set(Calendar.MINUTE, 0);
				minCal.set(Calendar.SECOND, 0);
				minCal.set(Calendar.MILLISECOND, 0);
				dialog.getDatePicker().setMinDate(minCal.getTimeInMillis());
			}
			// This compares the raw millisecond values before they are cut to midnight. With no
			// minimum (0), any positive maximum is applied.
			if (_maxDate > 0 && _maxDate >= _minDate) {
				Calendar maxCal = Calendar.getInstance();
				maxCal.setTimeInMillis(_maxDate);
				maxCal.set(Calendar.HOUR_OF_DAY, 0);
				maxCal.set(Calendar.MINUTE, 0);
				maxCal.set(Calendar.SECOND, 0);
				maxCal.set(Calendar.MILLISECOND, 0);
				dialog.getDatePicker().setMaxDate(maxCal.getTimeInMillis());
			}
		}
		if (title != null) {
			dialog.setTitle(title);
		}
		if (message != null) {
			dialog.setMessage(message);
		}
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (m_callback != null) {
					m_calendar.set(Calendar.HOUR_OF_DAY, m_currentHour);
					m_calendar.set(Calendar.MINUTE, m_currentMinute);
					m_callback.callback(-1L);
				}
			}
		});
		dialog.show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

		Logger.enter();

		// Nothing is reported unless a callback exists and the picker view is currently shown.
		if (m_callback != null && view.isShown()) {
			m_calendar.set(Calendar.YEAR, year);
			m_calendar.set(Calendar.MONTH, monthOfYear);
			m_calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			// Example: the start is 14:30 on one day and the user picks another day, giving that
			// day at 14:30. That value is divided by 1000 to give seconds, unlike the -1 sent on
			// cancel.
			m_callback.callback(m_calendar.getTimeInMillis() / 1000L);
		}
	}
}
