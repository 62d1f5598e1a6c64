/*
 * Shows a grid of capability buttons for a panel and reports presses to one
 * OnCapabilityItemClickListener. Callers set the item count and column number with
 * setAppPanelBase, then hand the capabilities to setAppPanelItems, which builds the inner
 * AppGridAdapter. Each bind inflates a fresh item and derives its toggle state from the item id
 * and the classroom's current course. Pressing a button notifies the listener and then flips the
 * item's label, plus the icon for the class start item. The gag item's holder is kept in btnGag so
 * setGagbtnStatus can set its label from outside.
 */
package com.evvozo.ui.classroom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvozo.angleclass.R;
import com.evvozo.customviews.BtnCheckBox;
import com.evvozo.customviews.Capability;
import com.evvozo.module.CourseInfoModule;
import com.evvozo.module.bean.CourseInfo;
import com.evvozo.yuntongxun.utils.DensityUtil;

import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class AppGrid extends GridView implements
        AdapterView.OnItemClickListener {

    private Context mContext;

    /**
     * "n" shows the first label and any other value shows the second. Nothing happens before the
     * gag item has been bound.
     */
    public void setGagbtnStatus(String s){
        if(btnGag!=null) {
            if(s.equals("n")) {
                btnGag.textBtnName.setVisibility(View.VISIBLE);
                btnGag.textBtnName2.setVisibility(View.INVISIBLE);
            }else{
                btnGag.textBtnName.setVisibility(View.INVISIBLE);
                btnGag.textBtnName2.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        // Skips clicks before setAppPanelItems has run and positions beyond the adapter's last
        // item.
        if (mGridAdapter == null)
            return;
        if (position > mGridAdapter.getCount() - 1)
            return;

        Capability capability = (Capability) mGridAdapter.getItem(position);
        if (mOnCapabilityItemClickListener != null) {
            mOnCapabilityItemClickListener.onPanleItemClick(position,
                    capability.getId(), capability.getCapabilityName(), view);
        }
    }

    /**
     * Set in getView when the gag item is bound; a later bind of that item replaces it.
     */
    private ViewHolder btnGag;
    /**
     * Holds one grid item's views, which include two labels and two icons. changeStatus and
     * changeIcon swap which one of each pair is visible, and getStatus reads the state from the
     * first label.
     */
    public static class ViewHolder {
        public TextView textBtnName;
        public Capability capability;
        public FrameLayout mCapabilityBtn;
        public BtnCheckBox mCheckBox;
        public ImageView imageIcon;
        public TextView textBtnName2;
        public ImageView imageIcon2;
        /**
         * Does nothing unless both labels exist.
         */
        public void changeStatus(){
            if(null == textBtnName || null == textBtnName2){
                return;
            }
            if(textBtnName.getVisibility() == View.VISIBLE){
                textBtnName.setVisibility(View.INVISIBLE);
                textBtnName2.setVisibility(View.VISIBLE);
            }else{
                textBtnName.setVisibility(View.VISIBLE);
                textBtnName2.setVisibility(View.INVISIBLE);
            }
        }
        public void changeIcon(){
            if(null == imageIcon || null == imageIcon2){
                return;
            }
            if(imageIcon.getVisibility() == View.VISIBLE){
                imageIcon.setVisibility(View.INVISIBLE);
                imageIcon2.setVisibility(View.VISIBLE);
            }else{
                imageIcon.setVisibility(View.VISIBLE);
                imageIcon2.setVisibility(View.INVISIBLE);
            }
        }
        /**
         * Null or -1 leaves the first icon as it is.
         */
        public void setBtnIcon(Integer id){
            if(null == imageIcon || null == id || id.intValue() == -1){
                return;
            }
            imageIcon.setBackgroundResource(id);
        }
        /**
         * True while the first label is visible, or when there is no first label.
         */
        public boolean getStatus(){
            if(null == textBtnName){
                return true;
            }
            if(textBtnName.getVisibility() == View.VISIBLE){
               return true;
            }
            return false;
        }
    }

    private int mPanelPageCount;
    private int mPageItems;
    private int mPanelIndex;
    private int mReserveItems;
    private int mItems;

    public AppGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public AppGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public AppGrid(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * itemCount becomes the adapter's row count and columns goes to the GridView; the other values
     * are kept in fields.
     */
    public void setAppPanelBase(int panelIndex, int itemCount, int pageItems, int pageCount,
            int columns, int reserveItems) {
        mPanelIndex = panelIndex;
        mItems = itemCount;
        mPageItems = pageItems;
        mPanelPageCount = pageCount;
        mReserveItems = reserveItems;
        setNumColumns(columns);
    }

    /**
     * 设置每页面板中的项
     * 
     * @param capabilities
     *            功能项集合
     */
    public void setAppPanelItems(List<Capability> capabilities) {

        // After the adapter is set, the background is cleared and padding is applied: 10 units on
        // the sides and 6 on top, converted through DensityUtil.
        mGridAdapter = new AppGridAdapter(getContext(), capabilities);
        setBackgroundResource(0);

        setAdapter(mGridAdapter);
        int padding = DensityUtil.getMetricsDensity(mContext, 10.0F);
        int spacing = DensityUtil.getMetricsDensity(mContext, 6.0F);
        setPadding(padding, spacing, padding, 0);
    }

    /**
     * One less than the adapter's count, so 8 items give 7. setAppPanelItems must have run first,
     * since mGridAdapter is read without a check.
     */
    public int getCount() {
        return mGridAdapter.getCount()-1;
    }

    /**
     * 设置面板每页项之间的垂直间隔
     * 
     * @param spacing
     */
    public final void setPanelVerticalSpacing(int spacing) {

        // Non-positive spacing is ignored. Otherwise the top padding takes the full spacing and
        // rows get half: 12 gives a top padding of 12 and a row spacing of 6.
        if (spacing > 0) {

            int padding = DensityUtil.getMetricsDensity(mContext, 10.0F);
            setPadding(padding, spacing, padding, 0);
            setVerticalSpacing(spacing / 2);
        }
    }

    /**
     * Receives the position, the capability id, its name and the pressed view. Presses from the
     * adapter's buttons carry the item's ViewHolder in that view's tag.
     */
    public static interface OnCapabilityItemClickListener {

        void onPanleItemClick(int panelIndex, int capabilitId, String name,
                View view);
    }

    public void setOnCapabilityItemClickListener(
            OnCapabilityItemClickListener listener) {
        mOnCapabilityItemClickListener = listener;
    }

    private OnCapabilityItemClickListener mOnCapabilityItemClickListener;
    private AppGridAdapter mGridAdapter;

    private class AppGridAdapter extends BaseAdapter {

        private List<Capability> mLists;
        private LayoutInflater mLayoutInflater;
        private int width;
        private int height;

        public AppGridAdapter(Context context, List<Capability> lists) {
            mLists = lists;
            width = DensityUtil.getMetricsDensity(context, 64.0F);
            height = DensityUtil.getMetricsDensity(context, 53.3f);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The count comes from setAppPanelBase, not from the list size, so itemCount must not
            // exceed the number of capabilities or getItem fails.
            return mItems;
        }

        @Override
        public Object getItem(int position) {
            return mLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {

            // Every call inflates a new item and ignores convertView, so each bind starts from the
            // layout's defaults and rebuilds the toggle state below.
            convertView =  mLayoutInflater.inflate(R.layout.app_grid_item, parent, false);
            final ViewHolder mViewHolder = new ViewHolder();
            mViewHolder.mCapabilityBtn = (FrameLayout)convertView.findViewById(R.id.app_grid_btn);
            mViewHolder.textBtnName = (TextView)convertView.findViewById(R.id.text_btn);
            mViewHolder.textBtnName2 = (TextView)convertView.findViewById(R.id.text_btn2);
            mViewHolder.imageIcon = (ImageView)convertView.findViewById(R.id.img_icon);
            mViewHolder.imageIcon2 = (ImageView)convertView.findViewById(R.id.img_icon2);
            mViewHolder.mCheckBox = (BtnCheckBox)convertView.findViewById(R.id.app_grid_btn2);
            convertView.setVisibility(View.VISIBLE);
            convertView.setTag(mViewHolder);
            final Capability item = (Capability)getItem(position);
            // By default the framed button shows and the check box is hidden; the app_panel_bo1
            // item swaps them and gets no label text.
            mViewHolder.mCapabilityBtn.setVisibility(View.VISIBLE);
            mViewHolder.mCheckBox.setVisibility(View.GONE);
            if(null != item) {
                if(item.getId() == R.string.app_panel_bo1){
                    mViewHolder.mCapabilityBtn.setVisibility(View.GONE);
                    mViewHolder.mCheckBox.setVisibility(View.VISIBLE);
                }else{
                    mViewHolder.textBtnName.setText(item.getCapabilityName());
                    mViewHolder.textBtnName2.setText(item.getCapabilityName2());
                }

                if(item.getId() == R.string.app_panel_gag){
                    AppGrid.this.btnGag = mViewHolder;
                    // The gag item flips from its default label unless the current course's
                    // sub_status is 3.
                    if(ClassroomChatFragment.mCourseInfo.sub_status != 3) {
                        mViewHolder.changeStatus();
                    }
                }else if(item.getId() == R.string.class_start){
                    mViewHolder.imageIcon2.setBackgroundResource(R.mipmap.icon_class_end);
                    // The class start item always gets the class end picture as its second icon.
                    // It flips its label and icon only when the course looked up by the current
                    // course id has status "ING".
                    CourseInfo course=CourseInfoModule.getInstance().getOneCourseList(ClassroomChatFragment.mCourseInfo.id,"AppGrid");
                    if(null != course && course.status.equals("ING")){
                        mViewHolder.changeStatus();
                        mViewHolder.changeIcon();
                    }
                }
                if(item.getIcon() > 0){
                    mViewHolder.setBtnIcon(item.getIcon());
                }
            }
            mViewHolder.mCapabilityBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The holder is stored on the pressed view before the callback so the listener
                    // can reach it through getTag. The listener must already be set, since it is
                    // called here without a check.
                    view.setTag(mViewHolder);
                    mOnCapabilityItemClickListener.onPanleItemClick(position, item.getId(),
                            item.getCapabilityName(), view);
                    // The gag item is not flipped here; its label changes through setGagbtnStatus.
                    // Every other item flips its label after the callback, and the class start
                    // item flips its icon too.
                    if(item.getId() != R.string.app_panel_gag) {
                        mViewHolder.changeStatus();
                        if (item.getId() == R.string.class_start) {
                            mViewHolder.changeIcon();
                        }
                    }
                }
            });

            mViewHolder.mCheckBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The check box only reports the press and flips nothing itself.
                    view.setTag(mViewHolder);
                    mOnCapabilityItemClickListener.onPanleItemClick(position, item.getId(),
                            item.getCapabilityName(), view);
                }
            });

            return convertView;
        }
    }

}
