/*
 * Base for AsyncTask subclasses that take and return untyped Object values and keep the Context
 * passed at construction.
 */
package com.evvozo.yuntongxun.core;

import android.content.Context;
import android.os.AsyncTask;

/**
 * 在后台线程做事、在主线程得到结果的任务，参数与结果都是 Object
 */
public abstract class ECAsyncTask extends AsyncTask<Object, Void, Object> {

	protected Context mContext;

	public ECAsyncTask(Context context) {
		mContext = context;
	}
}
