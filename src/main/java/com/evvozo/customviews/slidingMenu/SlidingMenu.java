package com.evvozo.customviews.slidingMenu;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Left menu of the main screen. Its one XML child is a horizontal LinearLayout holding the menu
 * (first) and the content (second). The menu is sized to 80% of the screen width and the content
 * to the screen width; it starts closed, scrolled to the content. A drag that ends more than half
 * open snaps open, otherwise closed. Touches that start on a view given to addDispatch are left to
 * that view.
 */
public class SlidingMenu extends HorizontalScrollView {

    private int mScreenWidth;
    private int mMenuWidth;
    private boolean once = false;
    private boolean isOpen = false;

    /** 不拦截横向滑动的控件 */
    private List<View> dispatchViews = new ArrayList<View>();
    /** 本次手势是否从不拦截的控件开始 */
    private boolean dispatching = false;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!once) {
            ViewGroup wrapper = (ViewGroup) getChildAt(0);
            View menu = wrapper.getChildAt(0);
            View content = wrapper.getChildAt(1);
            mMenuWidth = mScreenWidth * 4 / 5;
            menu.getLayoutParams().width = mMenuWidth;
            content.getLayoutParams().width = mScreenWidth;
            once = true;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            scrollTo(isOpen ? 0 : mMenuWidth, 0);
        }
    }

    /**
     * 打开或关闭菜单
     */
    public void toggle() {
        isOpen = !isOpen;
        scrollTo(isOpen ? 0 : mMenuWidth, 0);
    }

    public void addDispatch(View view) {
        if (!dispatchViews.contains(view)) {
            dispatchViews.add(view);
        }
    }

    public void removeDispatch(View view) {
        dispatchViews.remove(view);
    }

    private boolean isOnDispatchView(MotionEvent ev) {
        Rect rect = new Rect();
        for (View v : dispatchViews) {
            if (v.isShown() && v.getGlobalVisibleRect(rect)
                    && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dispatching = isOnDispatchView(ev);
        }
        if (dispatching) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        boolean result = super.onTouchEvent(ev);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // 松手后按滑过的距离停在打开或关闭的位置
            isOpen = getScrollX() < mMenuWidth / 2;
            smoothScrollTo(isOpen ? 0 : mMenuWidth, 0);
        }
        return result;
    }
}
