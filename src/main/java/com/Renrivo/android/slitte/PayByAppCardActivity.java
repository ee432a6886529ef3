package com.Renrivo.android.slitte;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the user's pay-by-app card: the QR code (INTENT_QR_CODE_DATA, a PNG) above the user's name
 * (INTENT_USERNAME_DATA), at full brightness so that a scanner reads it; a tap closes it.
 */
public class PayByAppCardActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		getWindow().setAttributes(params);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setBackgroundColor(0xFFFFFFFF);

		byte[] png = getIntent().getByteArrayExtra("INTENT_QR_CODE_DATA");
		Bitmap code = png != null ? BitmapFactory.decodeByteArray(png, 0, png.length) : null;
		ImageView ivCode = new ImageView(this);
		ivCode.setImageBitmap(code);
		ivCode.setAdjustViewBounds(true);
		root.addView(ivCode, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView tvName = new TextView(this);
		tvName.setText(getIntent().getStringExtra("INTENT_USERNAME_DATA"));
		tvName.setGravity(Gravity.CENTER);
		tvName.setTextSize(20);
		root.addView(tvName);

		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(root);
	}
}
