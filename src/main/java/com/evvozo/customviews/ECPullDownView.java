package com.evvozo.customviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps the classroom chat list (its only XML child). When top refresh is allowed and the list is
 * at its top, a downward drag shows a hint above the list and, once pulled far enough and
 * released, asks for older messages through OnRefreshAdapterDataListener.refreshData();
 * startTopScroll() asks for them directly. There is no bottom view: the bottom listener and
 * setHasbottomViewWithoutscroll are only kept.
 */
public class ECPullDownView extends LinearLayout {

    private TextView topView;
    /** true 表示关闭顶部刷新 */
    private boolean isCloseTopAllowRefresh = false;
    private boolean topViewInitialize = true;
    private boolean hasBottomViewWithoutScroll = false;

    private OnRefreshAdapterDataListener mOnRefreshAdapterDataListener;
    private OnListViewTopListener mOnListViewTopListener;
    private OnListViewBottomListener mOnListViewBottomListener;

    private float downY;
    private int touchSlop;
    /** 拉出多少后松手才加载 */
    private int refreshHeight;

    public ECPullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = (int) (50 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topView = new TextView(getContext());
        topView.setGravity(Gravity.CENTER);
        topView.setTextColor(Color.GRAY);
        topView.setTextSize(13);
        addView(topView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setIsCloseTopAllowRefersh(boolean close) {
        isCloseTopAllowRefresh = close;
    }

    public void setTopViewInitialize(boolean initialize) {
        topViewInitialize = initialize;
        if (!initialize) {
            setTopHeight(0);
        }
    }

    public void setHasbottomViewWithoutscroll(boolean has) {
        hasBottomViewWithoutScroll = has;
    }

    public void setOnRefreshAdapterDataListener(OnRefreshAdapterDataListener listener) {
        mOnRefreshAdapterDataListener = listener;
    }

    public void setOnListViewTopListener(OnListViewTopListener listener) {
        mOnListViewTopListener = listener;
    }

    public void setOnListViewBottomListener(OnListViewBottomListener listener) {
        mOnListViewBottomListener = listener;
    }

    public int getTopViewHeight() {
        return topView == null ? 0 : topView.getLayoutParams().height;
    }

    /**
     * The list came to rest at its top: load older messages when top refresh is allowed.
     */
    public void startTopScroll() {
        if (canRefreshTop()) {
            refresh();
        }
    }

    private boolean canRefreshTop() {
        // Not tied to topViewInitialize: the chat sets that false while it has under one page of
        // messages, and only reopens top refresh (setIsCloseTopAllowRefersh) as more arrive.
        return !isCloseTopAllowRefresh && mOnRefreshAdapterDataListener != null;
    }

    private void setTopHeight(int height) {
        if (topView == null) {
            return;
        }
        topView.getLayoutParams().height = height;
        topView.setText(height >= refreshHeight ? "松开加载更多消息" : "下拉加载更多消息");
        topView.requestLayout();
    }

    private void refresh() {
        setTopHeight(0);
        mOnRefreshAdapterDataListener.refreshData();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && canRefreshTop()
                        && mOnListViewTopListener != null && mOnListViewTopListener.getIsListViewToTop()) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                setTopHeight((int) Math.max(0, (ev.getY() - downY) / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getTopViewHeight() >= refreshHeight && canRefreshTop()) {
                    refresh();
                } else {
                    setTopHeight(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
