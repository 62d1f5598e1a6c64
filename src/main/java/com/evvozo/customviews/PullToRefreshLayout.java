/*
 * Touch handling, state and layout meet in offset: dispatchTouchEvent moves offset and state as
 * the finger moves, changeState rewrites the hint texts, and onLayout places the content at offset
 * with the head hint just above it and the load hint just below it, so the hints slide into view
 * with the content. After a release past the hint height, the state stays REFRESHING or LOADING
 * with the content held one hint height away, and touches go straight to the children until
 * refreshFinish or loadmoreFinish sets offset back to 0 and relayouts. The Pullable child decides
 * through canPullDown and canPullUp whether a drag may start.
 */
package com.evvozo.customviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Pull down to refresh, pull up to load more. In XML it holds exactly one child, the pullable
 * content (a {@link Pullable} view such as PullableListView); the head and foot hint texts are
 * created here. A pull past the hint height starts refreshing or loading, and
 * refreshFinish/loadmoreFinish return to the idle state.
 */
public class PullToRefreshLayout extends ViewGroup {

    /**
     * States: INIT while idle or pulled less than hintHeight, the RELEASE states once the pull
     * reaches hintHeight, and REFRESHING or LOADING from the release until the matching finish
     * call.
     */
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;

    private int state = INIT;
    private OnRefreshListener mListener;

    private TextView headView;
    private TextView loadView;
    private View pullableView;

    /** 内容的下移距离，正数为下拉，负数为上拉 */
    private float offset = 0;
    /**
     * Y of the previous event of this gesture, so each ACTION_MOVE works with the step since that
     * event, not the distance since the down.
     */
    private float lastY;
    /** 本次手势是否在拉动 */
    private boolean pulling = false;
    /** 头尾提示的高度，也是触发刷新的距离 */
    private int hintHeight;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        hintHeight = (int) (60 * getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Taken before the hints are added, so index 0 is still the XML child; the hints are
        // appended after it.
        pullableView = getChildAt(0);
        headView = createHint();
        loadView = createHint();
        addView(headView);
        addView(loadView);
        changeState(INIT);
    }

    private TextView createHint() {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.GRAY);
        tv.setTextSize(14);
        tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, hintHeight));
        return tv;
    }

    /**
     * 完成刷新操作，回到初始状态
     *
     * @param refreshResult 0 表示成功
     */
    public void refreshFinish(int refreshResult) {
        changeState(INIT);
        offset = 0;
        requestLayout();
    }

    /**
     * 完成加载操作，回到初始状态
     *
     * @param loadResult 0 表示成功
     */
    public void loadmoreFinish(int loadResult) {
        changeState(INIT);
        offset = 0;
        requestLayout();
    }

    private void changeState(int to) {
        state = to;
        // Before inflation finishes the hint views do not exist yet, and then only the state is
        // recorded.
        if (headView == null) {
            return;
        }
        switch (state) {
            case RELEASE_TO_REFRESH:
                headView.setText("释放立即刷新");
                break;
            case REFRESHING:
                headView.setText("正在刷新...");
                break;
            case RELEASE_TO_LOAD:
                loadView.setText("释放立即加载");
                break;
            case LOADING:
                loadView.setText("正在加载...");
                break;
            default:
                headView.setText("下拉刷新");
                loadView.setText("上拉加载更多");
                break;
        }
    }

    private boolean canPullDown() {
        return pullableView instanceof Pullable && ((Pullable) pullableView).canPullDown();
    }

    private boolean canPullUp() {
        return pullableView instanceof Pullable && ((Pullable) pullableView).canPullUp();
    }

    /**
     * Watches every touch before the children get it: once a drag starts at the top (down) or at
     * the bottom (up) of the content, the rest of the gesture moves the content instead.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While refreshing or loading, no new pull can start and the children get every event
        // unchanged.
        if (state == REFRESHING || state == LOADING) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                if (!pulling) {
                    // The direction of the moves decides which pull begins, e.g. a step of +8 px
                    // while the content can pull down starts a pull down.
                    if ((dy > 0 && canPullDown()) || (dy < 0 && canPullUp())) {
                        pulling = true;
                        // 子控件不再处理本次手势
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (pulling) {
                    float old = offset;
                    // 拉动阻力：内容只移动手指距离的一半
                    offset += dy / 2;
                    // A pull that reverses past the resting position stops at 0 rather than
                    // crossing over, e.g. offset 3 with dy -10 gives 0; the next move in that
                    // direction then carries on from 0.
                    if ((old > 0 && offset < 0) || (old < 0 && offset > 0)) {
                        offset = 0;
                    }
                    if (offset > 0) {
                        changeState(offset >= hintHeight ? RELEASE_TO_REFRESH : INIT);
                    } else if (offset < 0) {
                        changeState(-offset >= hintHeight ? RELEASE_TO_LOAD : INIT);
                    } else {
                        changeState(INIT);
                    }
                    requestLayout();
                    // Returning true keeps these moves from the children, which were sent a cancel
                    // when the pull began.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // A release at or beyond hintHeight holds the content one hint height out so
                    // the hint stays visible, and calls the listener once for this gesture.
                    if (state == RELEASE_TO_REFRESH) {
                        changeState(REFRESHING);
                        offset = hintHeight;
                        requestLayout();
                        if (mListener != null) {
                            mListener.onRefresh(this);
                        }
                    } else if (state == RELEASE_TO_LOAD) {
                        changeState(LOADING);
                        offset = -hintHeight;
                        requestLayout();
                        if (mListener != null) {
                            mListener.onLoadMore(this);
                        }
                    } else {
                        changeState(INIT);
                        offset = 0;
                        requestLayout();
                    }
                    // Consumed, so the children never receive the up that ends a pull.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        // The layout takes the content's size within the specs; the hints add nothing, since at
        // offset 0 they lie outside the layout's bounds.
        if (pullableView != null) {
            measureChild(pullableView, widthMeasureSpec, heightMeasureSpec);
            width = pullableView.getMeasuredWidth();
            height = pullableView.getMeasuredHeight();
        }
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(width, height);
        // 内容占满整个控件，头尾提示与控件同宽
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (pullableView != null) {
            pullableView.measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        int hint = MeasureSpec.makeMeasureSpec(hintHeight, MeasureSpec.EXACTLY);
        if (headView != null) {
            headView.measure(exactWidth, hint);
            loadView.measure(exactWidth, hint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // Example with hintHeight 60 px and offset 60: the content spans 60 to 60 + height and the
        // head hint 0 to 60, fully shown; at offset 0 the head lies at -60 to 0, out of view.
        int top = (int) offset;
        if (pullableView != null) {
            pullableView.layout(0, top, width, top + height);
        }
        if (headView != null) {
            headView.layout(0, top - hintHeight, width, top);
            loadView.layout(0, top + height, width, top + height + hintHeight);
        }
    }

    /**
     * 刷新和加载的回调
     */
    public interface OnRefreshListener {
        /** 下拉刷新 */
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        /** 上拉加载 */
        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
