/*
 * Draws the adapter's item views straight onto its own canvas instead of adding them as children.
 * onDraw places the cached views around currentItem and shifts them by scrollingOffset. Finger
 * moves and fling steps from the Scroller both go through doScroll. doScroll turns the built-up
 * pixel offset into whole-item steps through changeItem and keeps the remainder as offset.
 * computeScroll feeds fling steps until the Scroller stops, then snaps the offset to zero. The
 * item height is measured once, from item 0, and cached.
 */
package com.evvozo.customviews.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.evvozo.customviews.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one item of a list by dragging or flinging it vertically. visibleItems rows are shown and
 * the current item sits in the highlighted middle row. Every change of the current item, by touch
 * or by setCurrentItem, is reported to the changing listeners.
 */
public class WheelView extends View {

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    /**
     * Zero means not measured yet; getItemHeight fills it in and setViewAdapter resets it.
     */
    private int itemHeight = 0;
    /** 已取得的条目视图，按位置缓存 */
    private SparseArray<View> itemViews = new SparseArray<View>();
    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    /** 条目相对于居中位置的下移距离 */
    private float scrollingOffset = 0;
    private float lastY;
    private VelocityTracker velocityTracker;
    private Scroller scroller;
    /**
     * The Scroller's y at the previous computeScroll step, so each step passes only the change
     * since then to doScroll.
     */
    private int lastScrollY;
    /**
     * Set only while a fling started by onTouchEvent is running, so computeScroll snaps to the
     * item once when the Scroller stops, not on every later frame.
     */
    private boolean flinging = false;
    private int minFlingVelocity;

    private Paint centerPaint;
    private Paint linePaint;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        centerPaint = new Paint();
        centerPaint.setColor(0x220099CC);
        linePaint = new Paint();
        linePaint.setColor(0xFF0099CC);
        linePaint.setStrokeWidth(2);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        // Cached views belong to the old adapter, and the height must be measured again from the
        // new item 0.
        itemViews.clear();
        itemHeight = 0;
        scrollingOffset = 0;
        scroller.forceFinished(true);
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        flinging = false;
        // Drops any partial drag so the new item is drawn exactly in the middle row.
        scrollingOffset = 0;
        changeItem(index);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void changeItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Clamps into range: index 9 with 5 items becomes 4. Listeners hear only a real change,
        // with the old and new index.
        index = Math.max(0, Math.min(count - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    private View getItemView(int index) {
        View view = itemViews.get(index);
        if (view == null && viewAdapter != null) {
            // Fetched once per position with no convert view, and kept until setViewAdapter clears
            // the cache.
            view = viewAdapter.getItem(index, null, null);
            itemViews.put(index, view);
        }
        return view;
    }

    private int getItemHeight() {
        if (itemHeight > 0) {
            return itemHeight;
        }
        int height = 0;
        if (getItemsCount() > 0) {
            View view = getItemView(0);
            if (view != null) {
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = view.getMeasuredHeight();
            }
        }
        // When item 0 can't be measured, a 40dp default is returned without caching it, so a later
        // call tries the measurement again.
        if (height <= 0) {
            return (int) (40 * getResources().getDisplayMetrics().density);
        }
        itemHeight = height;
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minWidth = (int) (100 * getResources().getDisplayMetrics().density);
        int width = getDefaultSize(minWidth, widthMeasureSpec);
        // Asks for exactly visibleItems rows, e.g. 5 rows of 60 px give 300 px, unless the
        // parent's spec limits it.
        int height = resolveSize(getItemHeight() * visibleItems, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int h = getItemHeight();
        int w = getWidth();
        // Top of the middle row; item i is drawn (i - currentItem) rows from here, plus the drag
        // offset.
        float centerTop = (getHeight() - h) / 2f;
        // One extra row above and below the visible ones: with visibleItems 5 this draws
        // currentItem-3 through currentItem+3, so rows sliding in during a drag are already
        // painted.
        int half = visibleItems / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            View view = getItemView(i);
            if (view == null) {
                continue;
            }
            // These views are never attached to a window, so each one must be measured and laid
            // out by hand at width w and item height h before it can draw.
            if (view.getWidth() != w || view.getHeight() != h) {
                view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                view.layout(0, 0, w, h);
            }
            canvas.save();
            canvas.translate(0, centerTop + (i - currentItem) * h + scrollingOffset);
            view.draw(canvas);
            canvas.restore();
        }
        // 当前条目
        canvas.drawRect(0, centerTop, w, centerTop + h, centerPaint);
        canvas.drawLine(0, centerTop, w, centerTop, linePaint);
        canvas.drawLine(0, centerTop + h, w, centerTop + h, linePaint);
    }

    /**
     * Moves the items by dy pixels; the current item becomes the one nearest the middle row.
     */
    private void doScroll(float dy) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int h = getItemHeight();
        scrollingOffset += dy;
        // With h = 50 and an offset grown to 80, round(1.6) = 2, so the target is currentItem - 2
        // and the offset becomes 80 - 100 = -20 against the new item.
        int target = currentItem - Math.round(scrollingOffset / h);
        target = Math.max(0, Math.min(count - 1, target));
        scrollingOffset -= (currentItem - target) * h;
        // 两端最多只能多拉半个条目
        if (target == 0 && scrollingOffset > h / 2f) {
            // At the first item the offset is held to half a row, so the list can't be pulled
            // further down; the last item's clamp below mirrors this.
            scrollingOffset = h / 2f;
        }
        if (target == count - 1 && scrollingOffset < -h / 2f) {
            scrollingOffset = -h / 2f;
        }
        changeItem(target);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            // Consumes the events even when doing nothing, so they don't reach views underneath.
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                flinging = false;
                lastY = event.getY();
                if (getParent() != null) {
                    // Stops parents such as a scrolling container from taking over the drag once
                    // it starts here.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                doScroll(event.getY() - lastY);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in pixels per second. The tracker is recycled on every release so
                // the next gesture starts with a fresh one.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    lastScrollY = 0;
                    flinging = true;
                    // Starts from y 0 with bounds wide enough that they don't cut the fling short;
                    // computeScroll passes each step to doScroll.
                    scroller.fling(0, 0, 0, velocity, 0, 0, -100000, 100000);
                } else {
                    // A slow release snaps straight to the current item, with no animation.
                    scrollingOffset = 0;
                }
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            doScroll(y - lastScrollY);
            lastScrollY = y;
            // Keeps frames coming until the Scroller has finished.
            postInvalidate();
        } else if (flinging) {
            // 滚动结束，停在当前条目
            flinging = false;
            scrollingOffset = 0;
            invalidate();
        }
    }
}
