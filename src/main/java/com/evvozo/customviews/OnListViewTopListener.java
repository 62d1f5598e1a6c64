/*
 * Asks whether the list has scrolled to its top.
 */
package com.evvozo.customviews;

public interface OnListViewTopListener {
    boolean getIsListViewToTop();
}
