/*
 * Finds generated resource ids by name at runtime, using reflection on R's nested classes. The int
 * constants choose which resource category is searched.
 */
package com.evvozo.util;

import com.evvozo.angleclass.R;

public class RHelper {

	public static final int anim = 0;
	public static final int attr = 1;
	public static final int color = 2;
	public static final int dimen = 3;
	public static final int drawable = 4;
	public static final int id = 5;
	public static final int layout = 6;
	public static final int string = 7;
	public static final int style = 8;

	public static boolean isDebug() {
		// Always false.
		return false;
	}

	/**
	 * 获取某个资源类别指定ID的值
	 * 
	 * @param type
	 *            资源类型
	 * @param fieldname
	 *            资源名称字符串
	 * @return 资源标识Id,查找不到返回0
	 */
	public static int getValue(int type, String fieldname) {
		// Each case reads the public static field named fieldname, which is why getInt takes null.
		// For example, getValue(layout, "dialog_progress") returns the value of
		// R.layout.dialog_progress. A missing name prints the exception and breaks to the final
		// return.
		switch (type) {
		case anim:
			try {
				return R.anim.class.getField(fieldname).getInt(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case attr:
			try {
				return R.attr.class.getField(fieldname).getInt(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case color:
			try {
				return R.color.class.getField(fieldname).getInt(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case dimen:
			try {
				return R.dimen.class.getField(fieldname).getInt(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case drawable:
			try {
				return R.drawable.class.getField(fieldname)
						.getInt(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case id:
			try {
				return R.id.class.getField(fieldname).getInt(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case layout:
			try {
				return R.layout.class.getField(fieldname).getInt(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case string:
			try {
				return R.string.class.getField(fieldname).getInt(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case style:
			try {
				return R.style.class.getField(fieldname).getInt(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		// Reached for an unknown type or a failed lookup. Android never gives a resource the id 0.
		return 0;
	}

}
