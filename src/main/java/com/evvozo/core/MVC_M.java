/*
 * Abstract Observable model base: refreshDb recreates its xUtils DbUtils from AppManage's context,
 * which must be set first; requestCallback returns results asynchronously.
 */
package com.evvozo.core;

import com.lidroid.xutils.DbUtils;

import java.util.Observable;

/**
 * 
 * Model从数据库取数据的时候,返回一个数据结果,任何的View想要使用这些数据，都可以使用它。
 * 也就是说，Model想要取数据，不能像传统MVC模型那样，实现返回，而是使用一个回调方法。
 */
public abstract class MVC_M extends Observable{
	public DbUtils db;
	
	/**
	 * 刷新一个新的DBModel,让数据库重新获取
	 */
	public void refreshDb() {
		db = DbUtils.create(AppManage.getContext());
	}
	
	public interface requestCallback {
		void onResult(Object obj);
	}
}
