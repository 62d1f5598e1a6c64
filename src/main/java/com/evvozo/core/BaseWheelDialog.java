package com.evvozo.core;

import android.content.res.Resources;
import android.content.res.TypedArray;

import com.evvozo.angleclass.R;

import java.util.HashMap;
import java.util.Map;

/**
 * A dialog with a province/city picker. The names come from res/values/provinces.xml.
 */
public class BaseWheelDialog extends BaseDialog {
	/**
	 * 所有省
	 */
	protected String[] mProvinceDatas;
	/**
	 * key - 省 value - 市
	 */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/**
	 * 当前省的名称
	 */
	protected String mCurrentProviceName;
	/**
	 * 当前市的名称
	 */
	protected String mCurrentCityName;

	/**
	 * Fills mProvinceDatas and mCitisDatasMap. Province i has its cities in the array that
	 * item i of province_cities points to.
	 */
	protected void initProvinceDatas() {
		Resources res = getResources();
		mProvinceDatas = res.getStringArray(R.array.province_names);
		TypedArray cities = res.obtainTypedArray(R.array.province_cities);
		for (int i = 0; i < mProvinceDatas.length; i++) {
			mCitisDatasMap.put(mProvinceDatas[i],
					res.getStringArray(cities.getResourceId(i, 0)));
		}
		cities.recycle();
		mCurrentProviceName = mProvinceDatas[0];
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[0];
	}
}
