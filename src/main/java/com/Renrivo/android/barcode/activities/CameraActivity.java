package com.Renrivo.android.barcode.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.Renrivo.android.helpers.Logger;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * Scans a QR code: takes a picture with the camera app and reads the code in it. Started for the
 * result REQUEST_IMAGE_CAPTURE; a code that was read comes back in INTENT_QR_CODE_RESULT with
 * RESULT_OK, anything else (no picture, no code in it, the scan's time ran out) as RESULT_CANCELED.
 * The page's options: the camera app is asked for the front lens (INTENT_EXTRA_FRONT_CAMERA), and
 * the scan ends without a code after INTENT_EXTRA_TIMEOUT ms (0: no limit).
 */
public class CameraActivity extends Activity {

    public static final int REQUEST_IMAGE_CAPTURE = 4711;
    public static final String INTENT_QR_CODE_RESULT = "INTENT_QR_CODE_RESULT";
    public static final String INTENT_EXTRA_FRONT_CAMERA = "INTENT_EXTRA_FRONT_CAMERA";
    public static final String INTENT_EXTRA_TIMEOUT = "INTENT_EXTRA_TIMEOUT";

    private static final int REQUEST_CAMERA = 1;

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final Runnable m_timeout = new Runnable() {
        @Override
        public void run() {
            finishActivity(REQUEST_CAMERA);
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (getIntent().getBooleanExtra(INTENT_EXTRA_FRONT_CAMERA, false)) {
                // the extras the camera apps read for the lens to open with
                takePicture.putExtra("android.intent.extras.CAMERA_FACING", 1)
                        .putExtra("android.intent.extras.LENS_FACING_FRONT", 1)
                        .putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
            }
            if (takePicture.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(takePicture, REQUEST_CAMERA);
                int timeout = getIntent().getIntExtra(INTENT_EXTRA_TIMEOUT, 0);
                if (timeout > 0) {
                    m_handler.postDelayed(m_timeout, timeout);
                }
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        m_handler.removeCallbacks(m_timeout);
        String code = null;
        if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            Object picture = data.getExtras().get("data");
            if (picture instanceof Bitmap) {
                code = readQRCode((Bitmap) picture);
            }
        }
        if (code != null) {
            setResult(RESULT_OK, new Intent().putExtra(INTENT_QR_CODE_RESULT, code));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        m_handler.removeCallbacks(m_timeout);
        super.onDestroy();
    }

    /**
     * The text of the code in the picture, null if there is none.
     */
    static String readQRCode(Bitmap _picture) {
        int width = _picture.getWidth();
        int height = _picture.getHeight();
        int[] pixels = new int[width * height];
        _picture.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (NotFoundException e) {
            Logger.i("no code in the picture");
            return null;
        }
    }
}
