/*
 * Converts dp to pixels using the display density; adding 0.5 before the cast rounds the result,
 * so 10 dp at density 2.75 gives 28.
 */
package com.evvozo.yuntongxun.utils;

import android.content.Context;

/**
 * 屏幕密度换算
 */
public class DensityUtil {

	/**
	 * dp 值换算成像素（四舍五入）
	 */
	public static int getMetricsDensity(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
