package com.evvozo.ui.classroom.rows;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * The outer view of a chat row: a vertical LinearLayout holding the row layout's views. Row
 * layouts use a merge root, so their views are this container's children and its gravity aligns
 * them.
 */
public class ChattingItemContainer extends LinearLayout {

	public ChattingItemContainer(LayoutInflater inflater, int layoutRes) {
		super(inflater.getContext());
		setOrientation(VERTICAL);
		inflater.inflate(layoutRes, this, true);
	}
}
