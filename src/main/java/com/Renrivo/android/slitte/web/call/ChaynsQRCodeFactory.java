package com.Renrivo.android.slitte.web.call;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.QRCodeFactory;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.PayByAppCardActivity;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;

/**
 * The QR code calls: making a code (a PNG, to the page as a data URL, or shown full screen), the
 * user's pay-by-app code, and scanning with the camera (CameraActivity; its result reaches the
 * page through the web view's QR_CODE callback).
 */
public class ChaynsQRCodeFactory implements QRCodeFactory {

    private static final int SIZE = 512;

    private final IChaynsWebView webView;

    public ChaynsQRCodeFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    /** The PNG of the QR code of _text, or null when it cannot be made. */
    public static byte[] createQRCode(String _text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(_text, BarcodeFormat.QR_CODE, SIZE, SIZE);
            int width = matrix.getWidth(), height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            bitmap.recycle();
            return out.toByteArray();
        } catch (WriterException | IllegalArgumentException ex) {
            Logger.e(ex);
            return null;
        }
    }

    private void showCode(String _text, String _caption) {
        byte[] png = createQRCode(_text);
        if (png != null) {
            Intent intent = new Intent(webView.getActivity(), PayByAppCardActivity.class);
            intent.putExtra("INTENT_QR_CODE_DATA", png);
            intent.putExtra("INTENT_USERNAME_DATA", _caption);
            webView.getActivity().startActivity(intent);
        }
    }

    @Override
    public void showOPMQRCode() {
        if (!LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().login(webView.getActivity(), false);
        } else {
            showCode(LoginManager.getInstance().getPersonID(), LoginManager.getInstance().getName());
        }
    }

    @Override
    public void showQRCode(String text) {
        showCode(text, text);
    }

    @Override
    public void generateQRCode(String text, Callback<String> callback) {
        byte[] png = createQRCode(text);
        callback.callback(png != null ? "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP) : null);
    }

    @Override
    public void scanQRCode(QRScanCall.CameraType cameraType, Callback<String> callback, int timeout, boolean cancel, boolean enableFlashToggle, boolean enableCameraSwitch) {
        startScan(callback, cameraType, timeout);
    }

    @Override
    public void hiddenQRScan(boolean status, QRScanCall.CameraType cameraType, Callback<String> callback) {
        if (status) {
            startScan(callback, cameraType, 0);
        } else {
            webView.removeCallback(ChaynsWebViewCallback.QR_CODE);
            webView.getActivity().finishActivity(CameraActivity.REQUEST_IMAGE_CAPTURE);
        }
    }

    /**
     * Scans with CameraActivity (with the camera and the time limit the page asked for); the
     * activity's result reaches the QR_CODE callback. The flash and camera switch are the camera
     * app's own controls.
     */
    private void startScan(final Callback<String> _callback, QRScanCall.CameraType _cameraType, int _timeout) {
        webView.setCallback(ChaynsWebViewCallback.QR_CODE, new IValueCallback<String>() {
            @Override
            public void callback(String Value) {
                _callback.callback(Value);
            }
        });
        Activity activity = webView.getActivity();
        Intent intent = new Intent(activity, CameraActivity.class)
                .putExtra(CameraActivity.INTENT_EXTRA_FRONT_CAMERA, _cameraType == QRScanCall.CameraType.FRONT)
                .putExtra(CameraActivity.INTENT_EXTRA_TIMEOUT, _timeout);
        activity.startActivityForResult(intent, CameraActivity.REQUEST_IMAGE_CAPTURE);
    }
}
