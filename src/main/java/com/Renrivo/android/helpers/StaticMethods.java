package com.Renrivo.android.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.util.DisplayMetrics;

import com.Renrivo.android.slitte.SlitteApp;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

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
}
