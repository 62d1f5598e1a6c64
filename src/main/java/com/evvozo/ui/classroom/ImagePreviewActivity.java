package com.evvozo.ui.classroom;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.evvozo.angleclass.R;
import com.evvozo.util.PreferenceSettings;
import com.evvozo.util.PreferencesHelper;

/**
 * 图片预览。Without extras it shows the picture chosen for sending, saved under
 * SETTINGS_CROPIMAGE_OUTPUTPATH: confirming sets SETTINGS_PREVIEW_SELECTED, which
 * ClassroomChatFragment reads on resume to send it. With EXTRA_IMAGE_PATH it only shows that
 * picture from the chat.
 */
public class ImagePreviewActivity extends Activity {

	/** Local path of a chat picture to view, with no confirm button. */
	public static final String EXTRA_IMAGE_PATH = "image_path";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_preview);
		Button btnConfirm = (Button) findViewById(R.id.image_preview_confirm);
		Button btnCancel = (Button) findViewById(R.id.image_preview_cancel);

		String path = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
		if (path != null) {
			btnConfirm.setVisibility(View.GONE);
			btnCancel.setText("返回");
		} else {
			path = (String) PreferencesHelper.getPreferenceValue(PreferenceSettings.SETTINGS_CROPIMAGE_OUTPUTPATH);
		}
		showImage(path);

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferencesHelper.savePreference(PreferenceSettings.SETTINGS_PREVIEW_SELECTED, true, true);
				setResult(RESULT_OK);
				finish();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Decodes the picture scaled down by a power of two to about the screen's width.
	 */
	private void showImage(String path) {
		if (path == null) {
			return;
		}
		int width = getResources().getDisplayMetrics().widthPixels;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= width) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		((ImageView) findViewById(R.id.image_preview)).setImageBitmap(BitmapFactory.decodeFile(path, options));
	}
}
