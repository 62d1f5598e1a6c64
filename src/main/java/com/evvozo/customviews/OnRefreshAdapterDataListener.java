/*
 * Called after adapter data has been added or removed.
 */
package com.evvozo.customviews;

/**
 * 添加或者删除一条数据到adapter后，可以调用
 */
public interface OnRefreshAdapterDataListener {
    void refreshData();
}
