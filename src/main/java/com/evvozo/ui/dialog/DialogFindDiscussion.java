/*
 * Search dialog for discussion groups: the keyword from edit_check is sent to GroupInfoModule from
 * the search button or the Enter key. The request callbacks are empty, and results reach the list
 * by the observer path instead. There, TalkListAdapter, registered on GroupInfoModule, reacts to a
 * "searchTalk" notice by taking the module's search list and redrawing. Each row shows a group's
 * name, member count and icon, and its button asks the hosting MainActivity to enter that group.
 */
package com.evvozo.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evvozo.angleclass.R;
import com.evvozo.core.BaseDialog;
import com.evvozo.module.GroupInfoModule;
import com.evvozo.module.bean.GroupInfo;
import com.evvozo.net.LNetCallback;
import com.evvozo.net.LRsp;
import com.evvozo.ui.main.MainActivity;
import com.evvozo.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DialogFindDiscussion extends BaseDialog {
    public static final String TAG = DialogFindDiscussion.class.getSimpleName();
    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.edit_check)
    private EditText edit_check;
    private TalkListAdapter adapter;
    private String keyword = "";

    /**
     * Replaced whole by the module's search list on each "searchTalk" update; it starts empty, so
     * the list shows nothing before the first search.
     */
    private List<GroupInfo> datalist = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.dialog_find_discussion, container, false);
        ViewUtils.inject(this, view);
        initHideSoftKeyboard();
        init();
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the observer the adapter added in its constructor, so the module stops calling
        // into this dialog once it is destroyed.
        GroupInfoModule.getInstance().deleteObserver(adapter);
    }

    @OnClick(R.id.root)
    private void rootClick(View v) {
        // The first tap on root only installs this listener in place of the injected one; after
        // that, each tap hides the soft keyboard.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
            }
        });
    }

    @OnClick(R.id.cancel)
    private void cancelClick(View v) {
        dismiss();
    }

    @OnClick(R.id.btn_check)
    private void searchClick(View v) {
        keyword = edit_check.getText().toString();
        // Results are not read here; they arrive through TalkListAdapter.update.
        GroupInfoModule.getInstance().getHttpGroupInfo(keyword, new LNetCallback() {
            @Override
            public void doAction(LRsp rsp) throws Exception {
            }
        });
    }


    private void init() {
        // Creating the adapter registers it with GroupInfoModule, so it must exist before any
        // search is sent.
        adapter = new TalkListAdapter();
        listView.setAdapter(adapter);
        edit_check.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // 如果是回车键去掉系统默认处理事件
                boolean isEnter = false;
                // Only the key-down of Enter starts a search and is consumed; Enter's key-up and
                // every other key return false, so the EditText handles them as usual.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        keyword = edit_check.getText().toString();
                        GroupInfoModule.getInstance().getHttpGroupInfo(keyword, new LNetCallback() {
                            @Override
                            public void doAction(LRsp rsp) throws Exception {
                            }
                        });
                        isEnter = true;
                    }
                }
                return isEnter;
            }
        });

    }

    public class TalkListAdapter extends BaseAdapter implements Observer {

        public TalkListAdapter() {
            GroupInfoModule.getInstance().addObserver(this);
        }

        @Override
        public int getCount() {
            // Returns 0 for a null or empty list, otherwise the list size.
            return (datalist == null || datalist.size() == 0) ? 0 : datalist.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the GroupInfo; getView reads datalist directly.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int index, View view, ViewGroup viewGroup) {
            Holder holder = null;
            // Reuses a recycled row and takes its Holder from the view's tag; a new row is
            // inflated and tagged only when none is passed in.
            if (view == null) {
                view = mActivity.getLayoutInflater().inflate(R.layout.item_listview_talk_group, null);
                if (view != null) {
                    holder = new Holder();
                    ViewUtils.inject(holder, view);
                    view.setTag(holder);
                }
            } else {
                holder = (Holder) view.getTag();
            }
            if (holder != null) {
                final GroupInfo group = datalist.get(index);
                holder.item_name.setText("" + group.name);
                // Adds a fixed suffix after the member count.
                holder.item_msg.setText(group.number + "人");
                // Loads the icon from group.icon_url into the row's image view through BitmapUtil.
                BitmapUtil.getInstance().getBitmap(group.icon_url, BitmapUtil.ICON_URL_DOWNLOAD_TYPE, holder.item_icon);
                holder.item_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Requires the dialog to be hosted by MainActivity; the group id and
                        // pressed view go to enterTalkGroup.
                        MainActivity activity = (MainActivity) getActivity();
                        activity.enterTalkGroup(group.id, view);
                    }
                });
            }
            return view;
        }

        @Override
        public void update(Observable observable, Object o) {
            // Ignores notices from other observables and any GroupInfoModule notice other than
            // "searchTalk".
            if (observable instanceof GroupInfoModule) {
                if (o.equals("searchTalk")) {
                    android.util.Log.w(TAG, "通知，搜索讨论群，有数据了");
                    datalist = GroupInfoModule.getInstance().getSearchList();
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * Holds the row's views so getView can skip the lookups on recycled rows.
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
}
