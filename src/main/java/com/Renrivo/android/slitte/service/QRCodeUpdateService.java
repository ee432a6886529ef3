package com.Renrivo.android.slitte.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the user's pay-by-app QR code (the person id) as a picture in the app's files
 * (qrcode.png) after each login or logout: made anew for a logged-in user, deleted otherwise.
 */
public class QRCodeUpdateService extends IntentService {

	public static final String FILE_NAME = "qrcode.png";

	public QRCodeUpdateService() {
		super("QRCodeUpdateService");
	}

	@Override
	protected void onHandleIntent(Intent _intent) {
		File file = new File(getFilesDir(), FILE_NAME);
		String personId = LoginManager.getInstance().isLoggedIn() ? LoginManager.getInstance().getPersonID() : null;
		if (TextUtils.isEmpty(personId)) {
			file.delete();
			return;
		}
		try {
			BitMatrix matrix = new QRCodeWriter().encode(personId, BarcodeFormat.QR_CODE, 512, 512);
			Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.RGB_565);
			for (int x = 0; x < matrix.getWidth(); x++) {
				for (int y = 0; y < matrix.getHeight(); y++) {
					bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (WriterException | IOException e) {
			Logger.e(e);
		}
	}
}
