/*
 * Shows a time picker dialog seeded from a start timestamp, optionally limited to a minimum and
 * maximum hour and minute and stepped by a minute increment, and reports the result through an
 * IValueCallback. The constructor derives the bounds and the step, then builds and shows a
 * SlittePeriodTimeDialog. That dialog's inline listener writes the hour and minute into m_calendar
 * and reports seconds since the epoch, and a cancel reports -1. onTimeChanged checks a changed
 * time against the bounds and pushes the last accepted time back into the dialog, so the
 * constructor must have created the dialog first.
 */
package com.Renrivo.android.slitte.dialog;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.TimePicker;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

import java.util.Arrays;
import java.util.Calendar;

public class SlitteTimePicker implements TimePickerDialog.OnTimeSetListener, TimePicker.OnTimeChangedListener {

	/**
	 * Hour and minute bounds are taken from _minTime and _maxTime; -1 means the bound was not
	 * given or was cleared below.
	 */
	private int m_minHour = -1;
	private int m_maxHour = -1;
	private int m_minMinute = -1;
	private int m_maxMinute = -1;
	private Calendar m_calendar;
	/**
	 * Holds the last accepted time, which onTimeChanged writes back into the dialog when a change
	 * is rejected.
	 */
	private int m_currentHour = -1;
	private int m_currentMinute = -1;
	private IValueCallback<Long> m_callback;
	private SlittePeriodTimeDialog slittePeriodTimeDialog;

	public SlitteTimePicker(Activity _activity, long _start, IValueCallback<Long> _callback, boolean _resetTime,
							long _minTime, long _maxTime, String title,
							String message, int m_increment) {

		m_callback = _callback;
		m_calendar = Calendar.getInstance();
		// A start of 0 counts as given here, unlike in the date picker. A negative start keeps the
		// current hour and minute but takes its date from epoch time 0 instead of today.
		if (_start >= 0) {
			m_calendar.setTimeInMillis(_start);
			int hourOfDay = m_calendar.get(Calendar.HOUR_OF_DAY);
			int minute = m_calendar.get(Calendar.MINUTE);
			m_calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			m_calendar.set(Calendar.MINUTE, minute);
		} else {
			m_calendar.setTimeInMillis(0);
			m_calendar.set(Calendar.HOUR_OF_DAY, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
			m_calendar.set(Calendar.MINUTE, Calendar.getInstance().get(Calendar.MINUTE));
		}
		if (_minTime > 0) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(_minTime);
			m_minHour = cal.get(Calendar.HOUR_OF_DAY);
			m_minMinute = cal.get(Calendar.MINUTE);
		}
		if (_maxTime > 0) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(_maxTime);
			m_maxHour = cal.get(Calendar.HOUR_OF_DAY);
			m_maxMinute = cal.get(Calendar.MINUTE);
		}
		// Absurd time restrictions! => Clear
		if (m_maxHour < m_minHour) {
			m_maxHour = -1;
			m_minHour = -1;
		}
		// Minutes are checked apart from hours. With bounds 8:45 and 17:10, the maximum minute 10
		// is below 45, so both minute bounds are cleared while the hour bounds stay.
		if (m_maxMinute < m_minMinute) {
			m_maxMinute = -1;
			m_minMinute = -1;
		}
		// Now set the current time
		m_currentHour = m_calendar.get(Calendar.HOUR_OF_DAY);
		m_currentMinute = m_calendar.get(Calendar.MINUTE);

		// This array must stay sorted for Arrays.binarySearch; each entry divides 60.
		int[] allowPeriods = {2, 3, 4, 5, 6, 10, 12, 15, 20, 30};
		int validPeriod;
		// Any increment that is not listed falls back to 1. For example, 7 becomes 1 and 15 stays
		// 15.
		if (Arrays.binarySearch(allowPeriods, m_increment) < 0 ) {
			validPeriod = 1;
		}else {
			validPeriod = m_increment;
		}

		slittePeriodTimeDialog = new SlittePeriodTimeDialog(_activity, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

				Logger.enter();

				if (m_callback != null && view.isShown()) {
					m_calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
					m_calendar.set(Calendar.MINUTE, minute);
					// Seconds since the epoch; the date part is whatever the constructor left in
					// m_calendar.
					m_callback.callback(m_calendar.getTimeInMillis() / 1000L);
				}
			}
		}, m_currentHour, m_currentMinute, true, validPeriod);
		slittePeriodTimeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (m_callback != null) {
					m_callback.callback(-1L);
				}
			}
		});

		if (title != null) {
			slittePeriodTimeDialog.setTitle(title);
		}
		if (message != null) {
			slittePeriodTimeDialog.setMessage(message);
		}
		slittePeriodTimeDialog.show();
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

		Logger.enter();

		if (m_callback != null && view.isShown()) {
			m_calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			m_calendar.set(Calendar.MINUTE, minute);
			m_callback.callback(m_calendar.getTimeInMillis() / 1000L);
		}
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

		Logger.enter();

		boolean validTime = true;
		// A time before the minimum or after the maximum, compared by hour first and then by
		// minute, is rejected.
		if (hourOfDay < m_minHour || hourOfDay == m_minHour && minute < m_minMinute) {
			validTime = false;
		}
		if (hourOfDay > m_maxHour || hourOfDay == m_maxHour && minute > m_maxMinute) {
			validTime = false;
		}
		if (validTime) {
			m_currentHour = hourOfDay;
			m_currentMinute = minute;
		}

		// Runs on every change: a rejected time snaps the dialog back to the last accepted hour
		// and minute.
		slittePeriodTimeDialog.updateTime(m_currentHour, m_currentMinute);
	}
}
