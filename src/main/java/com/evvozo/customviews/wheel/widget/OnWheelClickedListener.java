package com.evvozo.customviews.wheel.widget;

/**
 * wheelView ItemView的点击事件监听接口
 *
 */

public interface OnWheelClickedListener {
/**
 * Callback method to be invoked when current item clicked
 * @param wheel
 *            the wheel view
 * @param itemIndex
 *            the index of clicked item
 */
public void onItemClicked(WheelView wheel, int itemIndex);
}
