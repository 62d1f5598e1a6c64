/*
 * A ListView that, when built with attributes, adds one header and one footer LinearLayout, each
 * wrapping a single TextView label. Both wrappers get a fixed height taken from refreshDist (300
 * pixels) and start as GONE, so they take no room in the list until something makes them visible.
 */
package com.evvozo.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvozo.angleclass.R;

/**
 * 带隐藏头部和底部视图的列表
 * 
 *
 */
@SuppressLint("ClickableViewAccessibility") public class BaseListView extends ListView {
	public final static String TAG = BaseListView.class.getSimpleName();
	private LinearLayout headView = null;// 头部
	private LinearLayout footView = null;// 底部

	/**
	 * Pixel height given to both the header and the footer rows.
	 */
	private float refreshDist = 300;
	private float loadmoreDist = 300;

	public BaseListView(Context context) {
		super(context);
	}

	/**
	 * Only the two constructors that take attributes build the header and footer; the context-only
	 * constructor leaves the list without them.
	 */
	public BaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData();
		initView();
	}

	public BaseListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData();
		initView();
	}

	private void initData() {

	}

	/**
	 * 初始化
	 */
	private void initView() {
		initHead();
		initFoot();
	}

	/**
	 * 添加头部视图
	 */
	@SuppressWarnings("deprecation")
	private void initHead() {
		// The null check means a repeated call adds no second header.
		if (headView == null) {
			headView = new LinearLayout(getContext());

			// Called from the constructor, before any adapter can be set, which older platform
			// versions require for header views. The null data argument and true mean the row
			// carries no data object and is selectable.
			addHeaderView(headView, null, true);
			AbsListView.LayoutParams headlp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			int h = (int) refreshDist;
			headlp.height = h;
			TextView headTextView = new TextView(getContext());
			headTextView.setLayoutParams(headlp);
			headTextView.setText("头部在这里");
			headTextView.setTextColor(getResources().getColor(R.color.black));
			// The float setTextSize takes scaled pixels, so 30 here means 30sp.
			headTextView.setTextSize(30);
			headView.setBackgroundColor(Color.argb(255, 255, 0, 0));
			headView.addView(headTextView, headlp);
			headView.setLayoutParams(headlp);
			headView.setVisibility(View.GONE);
		}
	}

	/**
	 * 添加底部视图
	 */
	private void initFoot() {
		if (footView == null) {
			footView = new LinearLayout(getContext());
			addFooterView(footView);
			AbsListView.LayoutParams footlp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			int h = (int) refreshDist;
			footlp.height = h;
			TextView footTextView = new TextView(getContext());
			footTextView.setLayoutParams(footlp);
			footTextView.setText("脚部在这里");
			footTextView.setTextSize(20);
			footTextView.setTextColor(getResources().getColor(R.color.black));
			// Alpha 0 makes the footer background fully transparent, unlike the opaque red header.
			footView.setBackgroundColor(Color.argb(0, 0, 0, 0));
			footView.addView(footTextView);
			footView.setLayoutParams(footlp);
			footView.setVisibility(View.GONE);
		}
	}

}
