/*
 * A dialog that builds its view in code, asks for the camera permission at runtime on Android 6
 * and later, and ties the camera to onResume and onPause. The camera can open before or after the
 * surface is created; surfaceReady and the camera field let whichever comes second attach the
 * preview display. Frames are decoded in the preview callback with one reused QRCodeReader.
 */
package com.evvozo.zxing;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvozo.core.BaseDialog;
import com.evvozo.util.StrUtils;
import com.evvozo.util.Utils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

/**
 * Scans a QR code with the back camera. Each preview frame is decoded; on the first QR code found
 * the camera stops, the first {...} of its text is handed to the ScanCallback as a JSONObject
 * (null when the text holds no JSON) and the dialog closes. The preview starts when the camera
 * opens and is shown once the surface exists.
 */
public class DialogScan extends BaseDialog implements SurfaceHolder.Callback, Camera.PreviewCallback {
	public static final String TAG = DialogScan.class.getSimpleName();
	private static final int REQUEST_CAMERA = 1;

	private ScanCallback scanCallback;
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Set while the surface exists; openCamera attaches the display only when this is true.
	 */
	private boolean surfaceReady = false;
	/**
	 * One reader is reused for every frame and reset after each decode attempt.
	 */
	private QRCodeReader reader = new QRCodeReader();

	public void setScanCallback(ScanCallback callback) {
		scanCallback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context ctx = inflater.getContext();
		FrameLayout root = new FrameLayout(ctx);
		root.setBackgroundColor(Color.BLACK);
		SurfaceView surfaceView = new SurfaceView(ctx);
		root.addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		holder = surfaceView.getHolder();
		holder.addCallback(this);
		TextView hint = new TextView(ctx);
		hint.setText("将二维码放入框内，即可自动扫描");
		hint.setTextColor(Color.WHITE);
		hint.setGravity(Gravity.CENTER);
		int pad = (int) (24 * ctx.getResources().getDisplayMetrics().density);
		hint.setPadding(pad, pad, pad, pad);
		root.addView(hint, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		view = root;
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// On API 23 and above the permission is checked at runtime; without it the camera is not
		// opened here but after the grant or on a later resume.
		if (Build.VERSION.SDK_INT >= 23
				&& getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
			return;
		}
		openCamera();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_CAMERA) {
			return;
		}
		// A denied or cancelled request, which gives empty results, shows a message and closes the
		// dialog.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// 若已回到前台则直接打开，否则在 onResume 中打开
			if (isResumed() && camera == null) {
				openCamera();
			}
		} else {
			Utils.showToast("没有相机权限，无法扫描");
			dismissAllowingStateLoss();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The camera is released on every pause and opened again in onResume.
		closeCamera();
	}

	private void openCamera() {
		try {
			// Camera.open returns null when there is no back camera and throws when it cannot
			// connect; both cases show a message and close the dialog.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			Utils.showToast("无法打开相机");
			dismissAllowingStateLoss();
			return;
		}
		// Rotates the preview 90 degrees for a portrait screen; the frames passed to
		// onPreviewFrame are not rotated.
		camera.setDisplayOrientation(90);
		Camera.Parameters parameters = camera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		// Continuous focus is set only when supported, because setParameters with an unsupported
		// mode would throw.
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		if (surfaceReady) {
			setPreviewDisplay();
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	private void setPreviewDisplay() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before stopping and releasing, so no frame reaches
			// onPreviewFrame after the camera is released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		// 预览已开始时补上显示的画面
		if (camera != null) {
			setPreviewDisplay();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag is cleared; the camera keeps running until onPause closes it.
		surfaceReady = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames come at the preview size in the default NV21 format, whose first width × height
		// bytes are the luminance plane that PlanarYUVLuminanceSource reads.
		Camera.Size size = camera.getParameters().getPreviewSize();
		Result result;
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
					0, 0, size.width, size.height, false);
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 这一帧没有二维码，等下一帧
			return;
		} finally {
			// reset runs after both success and failure, so each frame starts with a fresh reader.
			reader.reset();
		}
		// The camera stops before the callback runs, so no further frames are decoded while the
		// result is handled.
		closeCamera();
		JSONObject json = null;
		String jsonStr = StrUtils.getJsonStr(result.getText());
		if (jsonStr != null) {
			try {
				json = new JSONObject(jsonStr);
			} catch (JSONException e) {
				// Text whose braces do not parse as JSON also yields null.
				json = null;
			}
		}
		if (scanCallback != null) {
			try {
				// Exceptions from the callback are caught so the dialog still closes.
				scanCallback.onScanOver(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		dismiss();
	}

	/**
	 * 扫描结果的回调
	 */
	public interface ScanCallback {
		/**
		 * @param result the JSON in the QR code text, or null when it holds none
		 */
		void onScanOver(JSONObject result) throws Exception;
	}
}
