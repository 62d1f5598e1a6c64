/*
 * Lists the user's discussion groups from GroupInfoModule and opens one when its row is tapped.
 * The adapter observes the module from construction and, on the "myTalk" notification, takes the
 * module's list and refreshes. A row tap hands the group id to MainActivity.enterTalkGroup, so the
 * adapter must be built with a MainActivity or the cast fails.
 */
package com.evvozo.ui.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evvozo.angleclass.R;
import com.evvozo.module.GroupInfoModule;
import com.evvozo.module.bean.GroupInfo;
import com.evvozo.ui.main.MainActivity;
import com.evvozo.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * @Description: 我的讨论组Adapter
 */
public class TalkGroupAdapter extends BaseAdapter implements Observer {
    public static final String TAG = TalkGroupAdapter.class.getSimpleName();
    private Activity mActivity;
    private List<GroupInfo> listData=new ArrayList<GroupInfo>();

    public TalkGroupAdapter(Activity context, ListView listView) {
        GroupInfoModule.getInstance().addObserver(this);
        this.mActivity = context;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Taps are ignored while the list is null or empty.
                if (listData == null || listData.size() == 0) {
                    return;
                }
                final GroupInfo item = listData.get(i);
                MainActivity mainActivity=(MainActivity)mActivity;
                mainActivity.enterTalkGroup(item.id,null);
            }
        });
    }

    @Override
    public int getCount() {
        // Null and empty lists both give 0 rows.
        return (listData == null || listData.size() == 0) ? 0 : listData.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        Holder mHolder = null;
        // Rows are inflated once and afterwards reuse the Holder stored in their tag.
        if (view == null) {
            view = mActivity.getLayoutInflater().inflate(R.layout.item_listview_talk_group, null);
            if(view != null) {
                mHolder = new Holder();
                ViewUtils.inject(mHolder, view);//xUtils view注入
                view.setTag(mHolder);
            }
        }else {
            mHolder = (Holder) view.getTag();
        }

        if(mHolder != null) {
            GroupInfo item = listData.get(index);
            // Name and number are prefixed with "" so any value, null included, becomes text. The
            // row button is hidden again on every bind.
            mHolder.item_name.setText("" + item.name);
            mHolder.item_msg.setText("" + item.number);
            BitmapUtil.getInstance().getBitmap(item.icon_url, BitmapUtil.ICON_URL_DOWNLOAD_TYPE, mHolder.item_icon);
            mHolder.item_btn.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void update(Observable observable, Object o) {
        // Any other observable or tag is ignored. The new list replaces the old reference instead
        // of being merged into it.
        if (observable instanceof GroupInfoModule && o.equals("myTalk")) {
            Log.w(TAG,"通知，我的讨论群，有数据了");
            listData= GroupInfoModule.getInstance().getMyList();
            notifyDataSetChanged();
        }
    }

    /**
     * 注入列表条目 item_listview_talk_group
     */
    class Holder {
        @ViewInject(R.id.item_icon)
        public ImageView item_icon;
        @ViewInject(R.id.item_name)
        public TextView item_name;
        @ViewInject(R.id.item_msg)
        public TextView item_msg;
        @ViewInject(R.id.item_btn)
        public TextView item_btn;
    }
}
