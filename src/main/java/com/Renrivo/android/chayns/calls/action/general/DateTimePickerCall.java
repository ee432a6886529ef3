package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Lets the user pick a date, a time, or a date and then a time (dateType 1, 2, 3). The dates are
 * seconds since 1970; the callback gets {selectedDate}, -1 when cancelled.
 */
public class DateTimePickerCall extends BaseChaynsCall {

    private static final int DATE = 1, TIME = 2, DATE_TIME = 3;

    private int dateType = DATE;
    private long selectedDate = -1;
    private long minDate = -1;
    private long maxDate = -1;
    private String title;
    private String message;
    private int minuteInterval;
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        if (dateType == TIME) {
            showTime(_requestHandler, selectedDate, false);
        } else {
            _requestHandler.getCallInterface().showDateDialog(millis(selectedDate), millis(minDate), millis(maxDate), title, message, value -> {
                if (dateType == DATE_TIME && value != null && value >= 0) {
                    showTime(_requestHandler, value, true);
                } else {
                    injectJavascript(_requestHandler, callback, new DateResponse(value));
                }
            }, minuteInterval);
        }
    }

    private void showTime(BaseCallsInterface _requestHandler, long _start, boolean _dateNeeded) {
        _requestHandler.getCallInterface().showTimeDialog(millis(_start), millis(minDate), millis(maxDate), _dateNeeded, title, message,
                value -> injectJavascript(_requestHandler, callback, new DateResponse(value)), minuteInterval);
    }

    private static long millis(long _seconds) {
        return _seconds > 0 ? _seconds * 1000 : _seconds;
    }

    private static class DateResponse {
        private long selectedDate;

        DateResponse(Long _selectedDate) {
            selectedDate = _selectedDate != null ? _selectedDate : -1;
        }
    }
}
