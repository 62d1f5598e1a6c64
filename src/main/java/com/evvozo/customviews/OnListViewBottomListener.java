/*
 * Asks whether the list has scrolled to its bottom.
 */
package com.evvozo.customviews;

public interface OnListViewBottomListener {
    boolean getIsListViewToBottom();
}
