package com.evvozo.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Utils {

	/** Times sent by the server, e.g. "20150301143000". */
	private static final String TIME_FORMAT = "yyyyMMddHHmmss";

	/**
	 * 显示提示
	 */
	public static void showToast(String msg) {
		ToastUtil.showMessage(msg);
	}

	/**
	 * Compresses the bitmap at full quality; a null format means JPEG.
	 */
	public static ByteArrayOutputStream bitmapTobyte(Bitmap bitmap,
			Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format == null ? Bitmap.CompressFormat.JPEG : format,
				100, out);
		return out;
	}

	/**
	 * 圆形图片: the centred square of the bitmap, scaled to a circle of the given radius.
	 */
	public static Bitmap getCroppedRoundBitmap(Bitmap bmp, int radius) {
		int diameter = radius * 2;
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int side = Math.min(width, height);
		Rect src = new Rect((width - side) / 2, (height - side) / 2,
				(width + side) / 2, (height + side) / 2);
		Rect dst = new Rect(0, 0, diameter, diameter);

		Bitmap output = Bitmap.createBitmap(diameter, diameter,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		canvas.drawCircle(radius, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bmp, src, dst, paint);
		return output;
	}

	/**
	 * 圆角图片: the whole bitmap with its corners rounded by roundPx.
	 */
	public static Bitmap getCroppedRoundRectBitmap(Bitmap bmp, int roundPx) {
		Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bmp, rect, rect, paint);
		return output;
	}

	/**
	 * True from 30 minutes before the start time on, that is once the course is about to start
	 * or has started. A time that cannot be parsed gives false.
	 */
	public static boolean isTimeLast30(String startTime) {
		if (startTime == null) {
			return false;
		}
		try {
			long start = new SimpleDateFormat(TIME_FORMAT, Locale.CHINA)
					.parse(startTime).getTime();
			return System.currentTimeMillis() >= start - 30 * 60 * 1000L;
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * Splits "yyyyMMddHHmmss" into [yyyy, MM, dd, HH, mm, ss]. Parts beyond the end of a shorter
	 * time are "".
	 */
	public static List<String> getDateTimePart(String time) {
		int[] widths = { 4, 2, 2, 2, 2, 2 };
		List<String> parts = new ArrayList<String>();
		if (time == null) {
			time = "";
		}
		int start = 0;
		for (int w : widths) {
			int end = Math.min(start + w, time.length());
			parts.add(start < end ? time.substring(start, end) : "");
			start += w;
		}
		return parts;
	}

	/**
	 * 保留一位小数, rounding half up: 12.25 gives "12.3", 5 gives "5.0".
	 */
	public static String saveOneDecimal(float f) {
		return new BigDecimal(Float.toString(f)).setScale(1,
				RoundingMode.HALF_UP).toPlainString();
	}
}
