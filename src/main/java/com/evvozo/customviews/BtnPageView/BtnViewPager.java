/*
 * A FrameLayout that pairs a ViewPager (its first child) with a LinearLayout (its second child),
 * which it fills with one small button per page as a page indicator. On the first layout pass it
 * picks up both children, gives the ViewPager an adapter backed by pagerItems, and builds the
 * buttons. The button of the current page is disabled and the rest are enabled. Both a swipe,
 * through onPageSelected, and a button click call refreshBtn, so the disabled button follows the
 * page. Page-change callbacks are then passed on to an optional outside listener.
 */
package com.evvozo.customviews.BtnPageView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evvozo.angleclass.R;

import java.util.ArrayList;

import junit.framework.Assert;

/**
 * ViewPager有多个view，下面有一排Button作为控件的指示器
 *
 */
@SuppressLint("ClickableViewAccessibility")
public class BtnViewPager extends FrameLayout {

    // 第一个子控件 viewpager
    ViewPager mViewpager = null;

    // 放按钮
    LinearLayout linearLayout;

    //所有按钮
    ArrayList<Button> buttons = new ArrayList<>();

    // mViewpager 的适配器
    BtnViewPagerAdapter adapter = new BtnViewPagerAdapter();

    // mViewpager 显示的 view 列表
    ArrayList<View> pagerItems = new ArrayList<>();

    /**
     * Outside listener that gets every ViewPager callback after this widget's own handling; null
     * means none is set.
     */
    private ViewPager.OnPageChangeListener mListener = null;

    /**
     * Last page reported by onPageSelected, starting at 0; button clicks reach it only through
     * setCurrentItem, which fires onPageSelected when the page actually changes.
     */
    private int index = 0;

    /**
     * onLayout runs on every layout pass, so this flag makes the children lookup and wiring happen
     * only once.
     */
    private boolean isLayout = false ;

    public BtnViewPager(Context context) {
        super(context);
    }

    public BtnViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BtnViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Keeps the caller's list itself, so later changes to it show in the adapter's count. Before
     * the first layout, refreshView returns early and the buttons are built at layout time.
     * notifyDataSetChanged drops old pages that are not in the new list through getItemPosition.
     */
    public void setPagerItems(ArrayList<View> views) {
        pagerItems = views;
       refreshView();
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the live list that backs the adapter.
     */
    public ArrayList<View> getViewItemss() {
        if (pagerItems == null)
            Assert.assertNotNull(pagerItems);

        return pagerItems;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(!isLayout) {
            // Children are taken by position, so the layout must declare the ViewPager first and
            // the LinearLayout second, or these casts fail.
            mViewpager = (ViewPager) this.getChildAt(0);
            linearLayout = (LinearLayout) this.getChildAt(1);
            isLayout = true ;
            initView();
        }
    }

    /**
     * refreshView here builds the buttons that an earlier setPagerItems could not build, because
     * linearLayout was still null then.
     */
    private void initView(){
        setBtnclick();
        initViewPage();
        refreshView();
    }

    private void refreshView(){
        //删除按钮
        if(linearLayout == null || buttons == null){
            return;
        }
        linearLayout.removeAllViews();
        buttons.clear();
        //根据长度填充按钮
        for(int i=0 ;i < pagerItems.size();i++){
            Button btn = createBtn(i);
            buttons.add(btn);
            linearLayout.addView(btn) ;
        }

        if(buttons.size() > 0 )
            buttons.get(0).setEnabled(false);
    }

    /**
     * Disabled means current: with four buttons and index 2, buttons 0, 1 and 3 are enabled and 2
     * is disabled. An index outside the list leaves every button enabled.
     */
    private void refreshBtn(int index){
        //更新按钮状态
        for(int i = 0 ;i < buttons.size(); i++ ){
            Button btn = buttons.get(i);
            if(i == index ){
                btn.setEnabled(false);
            }else{
                btn.setEnabled(true);
            }
        }
    }

    private Button createBtn(int index){
        Button btn= new Button(getContext());
        btn.setBackgroundResource(R.drawable.selector_welcome_btn);
        int px = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                70,
                btn.getResources().getDisplayMetrics()
        );
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                px);
        // Margins and size are plain pixels, so each button is 20 by 20 px with 5 px on either
        // side.
        ll.setMargins(5, 0, 5, 0);
        ll.height = 20 ;
        ll.width = 20;
        btn.setLayoutParams(ll);
        // The captured index is the page this button was made for; a click moves the pager and
        // marks the button at once.
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewpager.setCurrentItem(index);
                refreshBtn(index);
            }
        });
        return btn;
    }

    private void initViewPage(){
        mViewpager.setAdapter(adapter);
        // A ViewPager holds a single listener set this way, so outside code must register through
        // this widget's setOnPageChangeListener instead.
        mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mListener != null) {
                    mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // index is updated before the outside listener is called, so getIndex and
                // getShowView already reflect the new page inside that callback.
                refreshBtn(position);
                index = position ;
                if (mListener != null) {
                    mListener.onPageSelected(position);
                }
            }


            @Override
            public void onPageScrollStateChanged(int state) {
                if (mListener != null) {
                    mListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    private class BtnViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {

            // The count follows the current size of pagerItems, including a list swapped in by
            // setPagerItems.
            return pagerItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key is the View itself, as returned by instantiateItem.
            return (view == object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        /**
         * A page no longer in the list is dropped when notifyDataSetChanged runs, so a new list
         * replaces the pages already created.
         */
        @Override
        public int getItemPosition(Object object) {
            int position = pagerItems.indexOf(object);
            return position < 0 ? POSITION_NONE : position;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Adds the same View object held in pagerItems, so a view in the list must not already
         * have a parent.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pagerItems.get(position));
            return pagerItems.get(position);
        }

    }

    /**
     * Only buttons already in the list get this listener; buttons built later by refreshView keep
     * the one set in createBtn.
     */
    private void setBtnclick() {
        for (int i = 0; i < buttons.size(); i++) {
            Button btn = buttons.get(i);
            final int index = i;
            btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    for (Button button : buttons) {
                        button.setEnabled(true);
                    }
                    v.setEnabled(false);
                    mViewpager.setCurrentItem(index); // 点击 button 滑动 view

                }
            });
        }

    }
    public int getIndex() {
        return index;
    }
    /**
     * Returns the page at the last selected index; it gives null only when the list itself is
     * null.
     */
    public View getShowView(){
        return pagerItems == null ? null : pagerItems.get(getIndex());
    }
}
