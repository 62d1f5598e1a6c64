package com.evvozo.customviews.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * View-based wheel adapter. getItem may get a convertView to reuse, getEmptyItem supplies a view
 * before any item exists, and registered observers are told about data changes.
 */
public interface WheelViewAdapter {
/**
 * 返回 wheelview item的数量
 *
 */
public int getItemsCount();


/**
 * 返回 view for wheelview
 * @param convertView
 * @param parent
 *
 **/
public View getItem(int index, View convertView, ViewGroup parent);

/**
 * 空view 只在还没有创建item时调用
 * @return the newly created view
 */
public View getEmptyItem(View convertView, ViewGroup parent);

/**
 * Registers an observer that is called when changes happen to the data used by this adapter.
 * @param observer the object that gets notified when the data set changes.
 */
public void registerDataSetObserver(DataSetObserver observer);

/**
 * Unregister an observer that has previously been registered with this adapter via registerDataSetObserver().
 * @param observer the object to unregister.
 */
public void unregisterDataSetObserver(DataSetObserver observer);
}
