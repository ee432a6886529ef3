package com.Renrivo.android.helpers;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.provider.CalendarContract;
import android.util.DisplayMetrics;

import com.Renrivo.android.C2DMLibrary.C2DMBaseReceiver;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Event;
import com.Renrivo.android.slitte.utils.Preferences;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.TimeZone;

public class StaticMethods {

    public static int getVersionCode(Context _context) {
        try {
            PackageInfo info = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean hasNetworkConnection(Context _context) {
        ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * With _isDp, converts _value dp to pixels; else _value is a dimension resource, read in pixels.
     */
    public static float dpToPx(int _value, boolean _isDp) {
        Context context = SlitteApp.getAppContext();
        if (!_isDp) {
            return context.getResources().getDimension(_value);
        }
        return _value * context.getResources().getDisplayMetrics().density;
    }

    public static float pxToDp(int _px) {
        return _px / SlitteApp.getAppContext().getResources().getDisplayMetrics().density;
    }

    /**
     * The screen's diagonal in inches.
     */
    public static double getDisplaySize(Context _context) {
        DisplayMetrics dm = _context.getResources().getDisplayMetrics();
        double x = dm.widthPixels / (double) dm.xdpi;
        double y = dm.heightPixels / (double) dm.ydpi;
        return Math.sqrt(x * x + y * y);
    }

    public static String getMD5Hash(String _text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(_text.getBytes());
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static boolean isNFCCompatible(Context _context) {
        return NfcAdapter.getDefaultAdapter(_context) != null;
    }

    /**
     * Keeps letters, digits, '-' and '_' so that the text can stand in a file name.
     */
    public static String removeInvalidCharsForScreenshots(String _text) {
        return _text == null ? null : _text.replaceAll("[^\\p{L}\\p{N}_-]", "");
    }

    public static C2DMBaseReceiver.eC2DMRegStati getC2DMStatusFromPrefs(Context _context, C2DMBaseReceiver.eC2DMRegStati _default) {
        String status = Preferences.getPreference(_context, "PREF_C2DM_STATUS", null);
        return status != null ? C2DMBaseReceiver.eC2DMRegStati.valueOf(status) : _default;
    }

    public static void setC2DMStatusInPrefs(Context _context, C2DMBaseReceiver.eC2DMRegStati _status) {
        Preferences.setPreference(_context, "PREF_C2DM_STATUS", _status.name());
    }

    /**
     * Puts _event in the calendar: with _askUser through the calendar app's new-event screen, filled
     * in, where the user saves it; else straight into the device's first calendar (needs the
     * calendar permission).
     */
    public static void addEventToCalendar(Event _event, Context _context, boolean _askUser) {
        long begin = _event.getStartTimeInt() * 1000L, end = _event.getEndTimeInt() * 1000L;
        if (_askUser) {
            Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.Events.TITLE, _event.getName())
                    .putExtra(CalendarContract.Events.DESCRIPTION, _event.getDescription())
                    .putExtra(CalendarContract.Events.EVENT_LOCATION, _event.getLocation())
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin)
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
            if (!(_context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            _context.startActivity(intent);
            return;
        }
        try (Cursor calendars = _context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            if (calendars == null || !calendars.moveToFirst()) {
                Logger.e("no calendar for the event");
                return;
            }
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.CALENDAR_ID, calendars.getLong(0));
            values.put(CalendarContract.Events.TITLE, _event.getName());
            values.put(CalendarContract.Events.DESCRIPTION, _event.getDescription());
            values.put(CalendarContract.Events.EVENT_LOCATION, _event.getLocation());
            values.put(CalendarContract.Events.DTSTART, begin);
            values.put(CalendarContract.Events.DTEND, end);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            _context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
        } catch (SecurityException ex) {
            Logger.e(ex);
        }
    }
}
