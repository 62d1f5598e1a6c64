/*
 * A LinearLayout that holds a header strip and an inflated ListView and moves the list by a pull
 * offset to give pull-to-refresh and pull-to-load. dispatchTouchEvent turns finger movement into
 * pullDownY or pullUpY, divided by a resistance factor, and moves state through release-to-refresh
 * or release-to-load. On release it fires OnPullListener and starts MyTimer, whose ticks run
 * updateHandler to shrink the offset step by step. Each change to the offset asks for layout, and
 * onLayout places the list at that offset. Callers end a refresh or load with refreshFinish or
 * loadmoreFinish, which mark the state DONE and spring the list back.
 */
package com.evvozo.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvozo.angleclass.R;
import com.evvozo.util.LogUtil;
import com.evvozo.util.PreferencesHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 下拉刷新 加载更多标签
 * 
 *
 */
@SuppressLint("ClickableViewAccessibility") public class BaseListView2 extends LinearLayout implements AbsListView.OnScrollListener {

    public static final String TAG = BaseListView2.class.getSimpleName();

    // 头部、底部类型
    public static final int EMPTY_PULL_TYPE = 0;
    public static final int REFRESH_PULL_TYPE = 1;
    public static final int LOADMORE_PULL_TYPE = 2;
    /**
     * Only NULL_PULL_TYPE changes behaviour: changeState and the touch code compare each end's
     * type with it alone, so the other three types act the same in this class.
     */
    public static final int NULL_PULL_TYPE = -1;
    private int headType = EMPTY_PULL_TYPE;
    private int footType = EMPTY_PULL_TYPE;

    public int outTime = 10;

    private ListView mListView = null;// 列表视图
    private LinearLayout headView = null;// 头部视图
    private LinearLayout footView = null;// 底部视图
    private Context mContext = null;// 上下文
    private AttributeSet mAttrs = null; // 自定义属性
    private OnPullListener onPullListener = null;// 下拉回调

    /* 接口定义 */
    public static interface OnPullListener {
        /**
         * 用来触发刷新工作，当用户释放刷新时执行
         */
        public void onStartRefresh(); // 顶部刷新调用

        /**
         * 拉倒底部了
         */
        public void onLoadOver(); // 底部刷新调用
    }

    private boolean scrollIng = false;// 是否在滚动
    private boolean isScrollTop = false;// 是否滚动到顶部
    private boolean isScrollButtom = false;// 是否滚动到底部

    /* // 下拉状态定义 */
    public static final int INIT = 0; // 初始状态
    /**
     * These values overlap: SUCCEED equals INIT and FAIL equals RELEASE_TO_REFRESH. Results passed
     * to the finish methods are therefore never confused with states, because those methods ignore
     * the value.
     */
    public static final int SUCCEED = 0; // 刷新成功，终止刷新
    public static final int FAIL = 1; // 刷新失败，终止刷新
    public static final int RELEASE_TO_REFRESH = 1; // 释放即可刷新
    public static final int REFRESHING = 2; // 刷新中
    public static final int RELEASE_TO_LOAD = 3; // 释放即可加载
    public static final int LOADING = 4; // 加载中
    public static final int DONE = 5;// 加载完毕，终止刷新

    /**
     * Moves INIT → RELEASE_TO_REFRESH → REFRESHING → DONE on a downward pull, or INIT →
     * RELEASE_TO_LOAD → LOADING → DONE on an upward pull.
     */
    private int state = INIT; // 控件状态
    /**
     * Read from the listIndex attribute and appended to the preference key, so each list keeps its
     * own last-refresh time.
     */
    private int mId = 0;// 控件索引

    // 刷新或加载中是否在触摸移动
    private boolean isTouch = false;
    /**
     * Set once onLayout has run initView; the null checks in the init methods make that second run
     * add nothing new.
     */
    private boolean isLayout = false;

    // 回滚速度
    public float MOVE_SPEED = 8;
    // 定时器
    private MyTimer timer;

    // 变更高度
    public float pullDownY = 0;// 下拉高度
    /**
     * Negative while the list is pulled up. onLayout adds it to pullDownY, and normally only one
     * of the two is nonzero.
     */
    private float pullUpY = 0;// 上拉高度

    private float downY; // 点下的位置
    private float lastY;// 上一个位置
    private float refreshDist = 300;
    private float loadmoreDist = 300;
    /**
     * Set to -1 when a second finger goes down or up. The next move event then only resets it to 0
     * and adds no pull distance, so a jump between fingers is not counted.
     */
    private int mEvents; // 当前事件数
    private long lastUpdateTime;// 更新的时间
    private static final String UPDATED_AT = "updated_at";// 更新的时间标识

    private boolean canPullDown = true;// 是否可以下拉
    private boolean canPullUp = true;// 是否可以上拉

    /**
     * Month and year are approximations: a month is 30 days and a year is 12 of those, or 360
     * days.
     */
    public static final long ONE_MINUTE = 60 * 1000;
    public static final long ONE_HOUR = 60 * ONE_MINUTE;
    public static final long ONE_DAY = 24 * ONE_HOUR;
    public static final long ONE_MONTH = 30 * ONE_DAY;
    public static final long ONE_YEAR = 12 * ONE_MONTH;

    /**
     * Divisor for finger movement; it grows with the pull distance, so the list follows the finger
     * less the further it is pulled.
     */
    private float radio = 2;// 阻力参数

    /**
     * 定时器汇总 改变高度的变化
     */
    class MyTimer {
        /**
         * Timer ticks come from a background thread. Each tick only posts an empty message to this
         * handler, so the offset changes and layout requests happen on the handler's thread.
         */
        private Handler handler;
        private Timer timer;
        private MyTask mTask;

        public MyTimer(Handler handler) {
            this.handler = handler;
            timer = new Timer();
        }

        /**
         * 定时器开始
         */
        public void schedule(long period) {
            // Cancelling the previous task first means at most one tick task feeds the handler at
            // any time.
            if(mTask != null){
                mTask.cancel();
                mTask = null;
            }
            mTask = new MyTask(handler);
            // A delay of 0 makes the first tick immediate, and further ticks follow every period
            // milliseconds.
            timer.schedule(mTask, 0, period);
        }

        /**
         * Only the current task is cancelled and the Timer itself stays alive, so schedule can
         * start a new task later.
         */
        public void cancel() {
            if(mTask != null){
                mTask.cancel();
                mTask = null;
            }            
        }

        /**
         * 任务
         */
        class MyTask extends TimerTask {

            private Handler handler;

            public MyTask(Handler handler) {
                this.handler = handler;

            }

            @Override
            public void run() {
                // obtainMessage ties the message to this handler, and sendToTarget queues it on
                // that handler's looper.
                handler.obtainMessage().sendToTarget();
            }

        }
    }

    /**
     * Created with no Looper argument, so it handles messages on the thread that built the view.
     */
    @SuppressLint("HandlerLeak") Handler updateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The step grows with the pull distance. For example, with a measured height of 1000
            // and a total pull of 500 the angle is π/4, the tangent is 1 and the step is 13 pixels
            // per tick; with no pull it is 8.
            MOVE_SPEED = (float) (8 + 5 * Math.tan(Math.PI / 2 / BaseListView2.this.getMeasuredHeight() * (pullDownY + Math.abs(pullUpY))));
            // After a release past the threshold, while refreshing or loading, the offset is set
            // to the trigger distance and the timer stops, so the header or footer stays in view
            // until a finish method calls hide again.
            if (!isTouch) {
                if (state == REFRESHING && pullDownY <= refreshDist) {
                    pullDownY = refreshDist;
                    timer.cancel();
                } else if (state == LOADING && -pullUpY <= loadmoreDist) {
                    pullUpY = -loadmoreDist;
                    timer.cancel();
                }
            }
            // Only one direction shrinks per tick, and the downward pull is handled first.
            if (pullDownY > 0)
                pullDownY -= MOVE_SPEED;
            else if (pullUpY < 0)
                pullUpY += MOVE_SPEED;
            // The last step can overshoot past zero. Clamping it, returning to INIT and stopping
            // the timer ends the spring-back.
            if (pullDownY < 0) {
                // 已完成回弹
                pullDownY = 0;
                changeState(INIT);
                timer.cancel();
                requestLayout();
            }
            if (pullUpY > 0) {
                // 已完成回弹
                pullUpY = 0;
                changeState(INIT);
                timer.cancel();
                requestLayout();
            }
            // 刷新布局,会自动调用onLayout
            Log.d("handle", "handle");
            requestLayout();
            // Stops ticking once both offsets are exactly zero.
            if (pullDownY + Math.abs(pullUpY) == 0)
                timer.cancel();
        }
    };

    /**
     * 构造函数
     * 
     * @param context
     * @param attrs
     */
    public BaseListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context, attrs);
        initView();
    }

    public BaseListView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData(context, attrs);
        initView();
    }

    /**
     * 初始化自定义数据
     * 
     * @param attrs
     */
    private void initData(Context context, AttributeSet attrs) {
        // Reads the custom attributes with fallbacks. Field initializers run before the
        // constructor body, so updateHandler already exists when the timer is built from it below.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseListView2);
        headType = a.getInt(R.styleable.BaseListView2_headType, EMPTY_PULL_TYPE);
        footType = a.getInt(R.styleable.BaseListView2_footType, EMPTY_PULL_TYPE);
        outTime = a.getInt(R.styleable.BaseListView2_outTime, 10);
        // When the attribute is absent this default of 100 replaces the field's initial 300; the
        // same holds for loadmoreDist.
        refreshDist = a.getInt(R.styleable.BaseListView2_refreshDist, 100);
        loadmoreDist = a.getInt(R.styleable.BaseListView2_loadmoreDist, 100);
        mId = a.getInt(R.styleable.BaseListView2_listIndex, 0);

        mAttrs = attrs;
        mContext = context;
        a.recycle();
        // 定时器
        timer = new MyTimer(updateHandler);
    }

    /**
     * 初始化头部和列表视图
     */
    private void initView() {
        initHead();
        initListView();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.d("Test", "Test");
        // The guarded call runs initView once more, and the null checks inside it make that add
        // nothing new.
        if (!isLayout) {
            initView();
            isLayout = true;
        }
        // Only the list child is placed here. It is shifted down by a positive pull or up by a
        // negative one; for example, pullDownY 120 puts its top at y = 120.
        mListView.layout(0, (int) (pullDownY + pullUpY), mListView.getMeasuredWidth(), (int) (pullDownY + pullUpY) + mListView.getMeasuredHeight());
    }

    /**
     * 下拉刷新回调
     * 
     * @param listener
     */
    public void setOnPullListener(OnPullListener listener) {
        onPullListener = listener;
    }

    private void initHead() {
        if (headView == null) {
            headView = new LinearLayout(mContext);
            addView(headView);

            LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Header height equals the refresh trigger distance, so the header strip is exactly as
            // tall as the pull needed to start a refresh.
            hlp.height = (int) refreshDist;
            hlp.gravity = Gravity.CENTER;
            TextView headTextView = new TextView(mContext);
            headTextView.setLayoutParams(hlp);
            headTextView.setText("头部在这里");
            headTextView.setTextColor(getResources().getColor(R.color.black));
            headTextView.setTextSize(30);
            headView.setBackgroundColor(Color.argb(255, 255, 0, 0));
            headView.addView(headTextView, hlp);
            headView.setLayoutParams(hlp);
        }
    }

    private void hideHead() {
    }

    public void pullHead() {
        if (headType != NULL_PULL_TYPE) {
            if (headView == null) {
            }
        }
    }

    /**
     * 刷新完成调用
     */
    public void refreshFinish(int refreshResult) {
        // Every refreshResult takes the same path, because SUCCEED, FAIL and default share one
        // branch.
        if (headType != NULL_PULL_TYPE) {
            // 保存刷新时间
            PreferencesHelper.savePreference(UPDATED_AT + mId, (System.currentTimeMillis()));
            switch (refreshResult) {
            case SUCCEED:
            case FAIL:
            default:
                // If the header is still pulled into view, the spring-back waits 1000 ms so the
                // finished state stays visible briefly. Otherwise it goes back at once.
                if (pullDownY > 0) {
                    // A no-argument Handler runs this delayed message on the calling thread's
                    // looper.
                    new Handler() {
                        public void handleMessage(Message msg) {
                            changeState(DONE);
                            hide();
                        }
                    }.sendEmptyMessageDelayed(0, 1000);
                } else {
                    // 刷新结束
                    changeState(DONE);
                    hide();
                }
                break;
            }
        }
    }

    /**
     * 刷新底部
     */
    private void initFoot() {
        if (footView == null) {
            footView = new LinearLayout(mContext);
            addView(footView);
            LinearLayout.LayoutParams footlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            footlp.height = (int) refreshDist;
            footlp.gravity = Gravity.CENTER;
            TextView footTextView = new TextView(mContext);
            footTextView.setLayoutParams(footlp);
            footTextView.setText("脚部在这里");
            footTextView.setTextSize(20);
            footTextView.setTextColor(getResources().getColor(R.color.black));
            footView.setBackgroundColor(Color.argb(255, 0, 0, 255));
            footView.addView(footTextView);
            footView.setLayoutParams(footlp);
        }
    }

    private void hideFoot() {
    }

    public void pullFoot() {
        if (footType != NULL_PULL_TYPE) {
            if (footView == null) {
            }
        }
    }

    /**
     * 加载完成
     */
    public void loadmoreFinish(int refreshResult) {
        // Mirrors refreshFinish for the upward pull but stores no update time.
        if (footType != NULL_PULL_TYPE) {
            switch (refreshResult) {
            case SUCCEED:
            case FAIL:
            default:
                if (pullUpY < 0) {
                    new Handler() {
                        public void handleMessage(Message msg) {
                            changeState(DONE);
                            hide();
                        }
                    }.sendEmptyMessageDelayed(0, 1000);
                } else {
                    // 刷新结束
                    changeState(DONE);
                    hide();
                }
                break;
            }
        }
    }

    public void setAdapter(ListAdapter adapter) {
        // A null adapter is ignored rather than clearing the list's current one.
        if (adapter != null && mListView != null) {
            mListView.setAdapter(adapter);
        }
    }

    public int getCount() {
        return mListView == null ? 0 : mListView.getCount();
    }

    /**
     * 初始化下拉刷新列表
     */
    private void initListView() {
        if (mListView == null) {
            // Inflating with a null root drops the layout's root layout parameters, and addView
            // then gives the list the default ones.
            mListView = (ListView) View.inflate(getContext(), R.layout.baselistview_listview, null);
            addView(mListView);

        }
    }

    /**
     * 列表能不能下拉
     * 
     * @return
     */
    public boolean isListCanPulldown() {
        // An empty list counts as being at the top. Otherwise the first item must be position 0
        // and its top must not be above the list's edge.
        boolean result = false;
        if (mListView != null) {
            if (getCount() == 0)
                result = true;
            else {
                // 有内容
                if (mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() >= 0) {
                    // 到头了
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 列表能不能上拉
     * 
     * @return
     */
    public boolean isListCanPullup() {
        // An empty list also counts as being at the bottom.
        boolean result = false;

        if (mListView != null) {
            if (getCount() == 0)
                result = true;
            else {
                if (mListView.getLastVisiblePosition() == getCount() - 1) {
                    // 数据够显示
                    // getChildAt takes an index among the visible children, so the last one is
                    // last − first. For example, positions 10 to 14 visible gives index 4. Its
                    // bottom must be within this view's height.
                    if (mListView.getChildAt(mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition()) != null && 
                            mListView.getChildAt(mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition()).getBottom() <= getMeasuredHeight()) { // 到底了
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE // 停止滚动
        :
            scrollIng = false;
            // The bottom flag is set whenever the last adapter position is on screen, even if that
            // row is only partly visible.
            if (mListView.getLastVisiblePosition() == mListView.getCount() - 1) {
                isScrollButtom = true;
            } else {
                isScrollButtom = false;
            }

            View firVisbleView = mListView.getChildAt(0);
            // view.getTop() is the list's own top within its parent, so the top flag allows the
            // list to sit up to refreshDist pixels above this layout.
            if (mListView.getFirstVisiblePosition() == 0 && firVisbleView != null && view.getTop() >= -refreshDist) {
                isScrollTop = true;
            } else {
                isScrollTop = false;
            }
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING// 快速滚动
        : {
            scrollIng = true;
            break;
        }
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL// 手指按住拖动
        : {
            scrollIng = true;
            break;
        }
        default:
            break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClick) {
        if (itemClick != null && mListView != null)
            mListView.setOnItemClickListener(itemClick);
    }

    /**
     * 获取列表实例
     * 
     * @return
     */
    public ListView getListView() {
        return mListView;
    }

    /**
     * 改变自定义状态
     * 
     * @param to
     */
    private void changeState(int to) {
        // 没头时不接受刷新状态，没脚时不接受加载状态
        if ((headType != NULL_PULL_TYPE || to != REFRESHING) && (footType != NULL_PULL_TYPE || to != LOADING)) {
            // Every other change is taken, including with the default EMPTY_PULL_TYPE at both ends.
            state = to;
        }
        // This switch reads state, not to, so when a change is refused above it acts on the
        // previous state.
        switch (state) {// 状态
        case INIT:// 初始化
            break;
        case RELEASE_TO_REFRESH: // 释放即可刷新
            break;

        case REFRESHING: // 刷新中
            if (headView != null) {
                headView.setVisibility(View.VISIBLE);
            }

            break;
        case DONE: // 完成刷新
            break;
        }

        // Recomputes the time-since-update text, then passes the same target on to the footer
        // handling.
        refreshUpdatedAtValue();
        changeLoadState(to);
    }

    /**
     * 改变自定义状态
     * 
     * @param to
     */
    public void changeLoadState(int to) {
        // With no footer nothing happens, even when the state is LOADING.
        if (footType == NULL_PULL_TYPE) { // 没脚情况下不处理
            return;
        }
        // Like changeState, this branches on the stored state, so a public call can only show the
        // footer when state is already LOADING.
        switch (state) {// 状态
        case INIT:// 初始化
            break;
        case RELEASE_TO_LOAD: // 释放即可加载
            break;
        case LOADING: // 加载中
            if (footView != null) {
                footView.setVisibility(View.VISIBLE);
            }
            break;
        case DONE: // 完成刷新
            break;
        }
    }

    /**
     * 释放拉动
     */
    private void releasePull() {
        // Called on each finger down and when a move qualifies for neither direction, so both
        // directions are open to the next move.
        canPullDown = true;
        canPullUp = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The masked action strips the pointer index, so events from a second finger fall into the
        // POINTER cases.
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_UP: {
            // 显示信息
            LogUtil.d("ACTION_UP 点到  baselistview上拉");
            // isTouch is cleared only when the release is past either threshold; this lets
            // updateHandler pin the offset at the trigger distance.
            if (pullDownY > refreshDist || -pullUpY > loadmoreDist) {
                isTouch = false;
            }

            // Only a release from a RELEASE_TO state starts work and calls the listener. Every
            // release then calls hide, which starts the spring-back timer.
            if (state == RELEASE_TO_REFRESH) {
                changeState(REFRESHING);
                if (onPullListener != null)
                    onPullListener.onStartRefresh();
            } else if (state == RELEASE_TO_LOAD) {
                changeState(LOADING);
                if (onPullListener != null)
                    onPullListener.onLoadOver();
            }

            // 回弹隐藏
            hide();
            break;
        }
        case MotionEvent.ACTION_DOWN: {
            // 显示信息
            LogUtil.d("ACTION_DOWN 点到  baselistview上拉");
            // Both the start point and the previous point are reset, so the first move measures
            // from here.
            downY = ev.getY();
            lastY = downY;
            // 手指按下时，停止timer
            timer.cancel();
            // Cancelling the timer stops any spring-back so the finger takes over from the current
            // offset.
            mEvents = 0;
            releasePull();
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            // 显示信息
            LogUtil.d("ACTION_MOVE 点到  baselistview上拉");
            // A pull already in progress keeps the same direction even when the list is no longer
            // at the edge. A new pull needs the matching end enabled, canPull true and the list at
            // that edge.
            if (mEvents == 0) {
                if (pullDownY > 0 || (headType != NULL_PULL_TYPE && canPullDown && isListCanPulldown())) { // 已下拉或列表在顶部可下拉
                    // 相对移动
                    pullDownY += ((ev.getY() - lastY)) / radio;
                    // Dragging back past zero ends the downward pull and opens the upward one, so
                    // one gesture can change direction.
                    if (pullDownY < 0) {
                        pullDownY = 0;
                        canPullDown = false;
                        canPullUp = true;
                    }

                    // The offset can never exceed this view's height, which also keeps the tangent
                    // in the radio and MOVE_SPEED formulas below π/2.
                    if (pullDownY > getMeasuredHeight())
                        pullDownY = getMeasuredHeight();
                    // Moving a finger during a refresh marks the touch, so updateHandler does not
                    // pin the header while the finger is down.
                    if (state == REFRESHING) {
                        // 正在刷新的时候触摸移动
                        isTouch = true;
                    }
                } else if (pullUpY < 0 || (footType != NULL_PULL_TYPE && canPullUp && isListCanPullup())) {
                    // 相对移动
                    pullUpY += ((ev.getY() - lastY)) / radio;
                    // The same clamp and hand-off as above, in the other direction.
                    if (pullUpY > 0) {
                        pullUpY = 0;
                        canPullDown = true;
                        canPullUp = false;
                    }

                    // The upward pull is limited to the view's height.
                    if (pullUpY < -getMeasuredHeight())
                        pullUpY = -getMeasuredHeight();
                    if (state == LOADING) {
                        // 正在加载的时候触摸移动
                        isTouch = true;
                    }
                } else

                    releasePull();
            } else {
                // The move right after a pointer change only clears the flag; lastY is still
                // updated below, so the next move starts from the new finger position.
                mEvents = 0;
            }
            // Stored every time, so each move adds only the distance since the last event.
            lastY = ev.getY();
            // 根据下拉距离改变比例 正切函数 弧度变化一个周期
            radio = (float) (2 + 2 * Math.tan(Math.PI / 2 / getMeasuredHeight() * (pullDownY + Math.abs(pullUpY))));
            // Layout is requested only while some pull is active.
            if (pullDownY > 0 || pullUpY < 0)
                requestLayout();

            if (pullDownY > 0) {
                // Pulling back under the threshold before release returns to INIT, so releasing
                // there does not refresh. For example, with refreshDist 100, pulling to 110 arms
                // the refresh and easing back to 90 disarms it.
                if (pullDownY <= refreshDist && (state == RELEASE_TO_REFRESH || state == DONE)) {
                    // 未处于刷新状态，更新状态

                    changeState(INIT);
                }
                // The arm step needs INIT, so it never overrides REFRESHING during a pull.
                if (pullDownY >= refreshDist && state == INIT) {
                    // 未处于刷新状态，更新状态
                    changeState(RELEASE_TO_REFRESH);
                }
            } else if (pullUpY < 0) {
                // The same arm and disarm rule for loading, measured by the size of the negative
                // offset.
                if (-pullUpY <= loadmoreDist && (state == RELEASE_TO_LOAD || state == DONE)) {
                    // 未处于加载状态，更新状态
                    changeState(INIT);
                }
                if (-pullUpY >= loadmoreDist && state == INIT) {
                    // 未处于加载状态，更新状态
                    changeState(RELEASE_TO_LOAD);
                }
            }

            break;
        }
        // This case falls through into default, which does nothing more.
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_POINTER_UP: {
            // 多指按下或抬起时标记，下一次移动不计入拉动距离
            mEvents = -1;
        }
        default:
            break;
        }
        // The event still reaches the children, but returning true claims every gesture, so later
        // events keep arriving here.
        super.dispatchTouchEvent(ev);
        return true;
    }

    /**
     * 启动定时器 回滚到原始状态
     */
    private void hide() {
        // A 3 ms period means about 333 ticks per second, each moving the offset by MOVE_SPEED
        // pixels.
        timer.schedule(3);
    }

    /**
     * 刷新时间
     */
    private void refreshUpdatedAtValue() {
        // With nothing stored the default is -1, which shows not_updated_yet. Buckets round down;
        // for example, 90 minutes gives "1小时".
        lastUpdateTime = (Long) PreferencesHelper.getPreferenceValue(UPDATED_AT + mId, new Long(-1));
        long timeNow = System.currentTimeMillis();
        long timeIntoFormat;
        String updateAtValue;
        // A negative difference means the stored time is later than the current clock, which gives
        // the time_error text.
        long timePassed = timeNow - lastUpdateTime;
        if (lastUpdateTime == -1) {
            updateAtValue = getResources().getString(R.string.not_updated_yet);
        } else if (timePassed < 0) {
            updateAtValue = getResources().getString(R.string.time_error);
        } else if (timePassed < ONE_MINUTE) {
            updateAtValue = getResources().getString(R.string.updated_just_now);
        } else if (timePassed < ONE_HOUR) {
            timeIntoFormat = timePassed / ONE_MINUTE;
            String value = timeIntoFormat + "分钟";
            updateAtValue = String.format(getResources().getString(R.string.updated_at), value);
        } else if (timePassed < ONE_DAY) {
            timeIntoFormat = timePassed / ONE_HOUR;
            String value = timeIntoFormat + "小时";
            updateAtValue = String.format(getResources().getString(R.string.updated_at), value);
        } else if (timePassed < ONE_MONTH) {
            timeIntoFormat = timePassed / ONE_DAY;
            String value = timeIntoFormat + "天";
            updateAtValue = String.format(getResources().getString(R.string.updated_at), value);
        } else if (timePassed < ONE_YEAR) {
            // For example, 45 days is at least one 30-day month but less than 360 days, so it
            // divides to 1 and reads "1个月".
            timeIntoFormat = timePassed / ONE_MONTH;
            String value = timeIntoFormat + "个月";
            updateAtValue = String.format(getResources().getString(R.string.updated_at), value);
        } else {
            timeIntoFormat = timePassed / ONE_YEAR;
            String value = timeIntoFormat + "年";
            updateAtValue = String.format(getResources().getString(R.string.updated_at), value);
        }

    }
}
