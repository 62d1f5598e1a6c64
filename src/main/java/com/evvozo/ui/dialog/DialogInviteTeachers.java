/*
 * Lets the user pick up to three teachers from a searchable list and sends each one an invitation
 * for the question whose id arrives as the "id" argument. onCreate() asks UserInfoModule for
 * teacher data, and the inner ListAdapter, registered as its observer, reloads teaList when a
 * "teacher" notification comes. Typing in the search box swaps teaList for a filtered list, and
 * both paths share teaList and selectHash with the row views. The ok button walks selectHash,
 * fires one network call per chosen id and closes the dialog at once, without waiting for the
 * replies.
 */
package com.evvozo.ui.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.ResType;
import com.lidroid.xutils.view.annotation.ResInject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evvozo.angleclass.R;
import com.evvozo.core.BaseDialog;
import com.evvozo.module.LbjDbModule;
import com.evvozo.module.UserInfoModule;
import com.evvozo.module.bean.TeacherConfigInfo;
import com.evvozo.module.bean.UserInfo;
import com.evvozo.net.LNet;
import com.evvozo.net.LNetBtnCallback;
import com.evvozo.net.LNetCallback;
import com.evvozo.net.LRsp;
import com.evvozo.net.WENet;
import com.evvozo.util.BitmapUtil;
import com.evvozo.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 	邀请老师
 */
public class DialogInviteTeachers extends BaseDialog {

	public static final String TAG = DialogInviteTeachers.class.getSimpleName();

	/**
	 * Format string for each row's cost line; getView() fills it with the invite_bean value of the
	 * teacher's config.
	 */
	@ResInject(id = R.string.quc_use_wbean, type = ResType.String)
	private String useWbean;

	@ViewInject(R.id.next_btn)
	private TextView next_btn;

	@ViewInject(R.id.edit_keys)
	private EditText editKeyWords;

	@ViewInject(R.id.teachers_listview)
	private ListView listView;

	private ListAdapter adapter;

	/**
	 * Rows are read from this list by position, so every reassignment (initial load, filter,
	 * observer update) must be followed by re-setting or notifying the adapter.
	 */
	private List<UserInfo> teaList = new ArrayList<>();

	/**
	 * Maps a chosen teacher's id to itself, so a choice stays with its teacher while the list is
	 * filtered or scrolled. The checkbox listener keeps at most 3 entries, and ok() sends one
	 * invitation per stored id.
	 */
	private HashMap<Long,Long> selectHash = new HashMap<>();

	/**
	 * 当前问题
	 */
	private int qid;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The question id that every invitation from this dialog is tied to; the dialog must be
		// shown with an arguments Bundle, and the int is 0 when the key is absent.
		qid = getArguments().getInt("id");

		// Starts the teacher download; the result reaches the dialog through ListAdapter.update()
		// once init() has created and registered the adapter.
		UserInfoModule.getInstance().getHttpTeacherInfo(null,null);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = inflater.inflate(R.layout.dialog_invite_teachers, container, false);
		ViewUtils.inject(this, view);
		initHideSoftKeyboard();
		init();
		return view;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the adapter that registered itself in its constructor, so the module stops
		// calling into this dialog after it is destroyed.
		UserInfoModule.getInstance().deleteObserver(adapter);
	}

	@OnClick(R.id.back_btn)
	private void back(View v) {
		dismiss();
	}


	private void listenEditTextChange() {
		editKeyWords.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
				Log.d(TAG, "文字变化 "+arg0);
				// Skips filtering when no view has been built.
				if (view == null){
					return;
				}
				teaList = UserInfoModule.getInstance().filterTeacherList(arg0.toString());
				// Setting the same adapter again makes the ListView rebuild its rows from the new
				// teaList; choices survive because selectHash holds them by teacher id, not by
				// position.
				listView.setAdapter(adapter);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
	}

	private void init() {
		Editable e = editKeyWords.getText();
		initList();
		listenEditTextChange();
	}

	@OnClick(R.id.ok_btn)
	private void ok(View v){
		Editable e = editKeyWords.getText();
		com.evvozo.util.Log.d(TAG,"回复 ： "+e.toString());
		// Keys and values hold the same teacher id, so index and tid below are the same number.
		Iterator<Map.Entry<Long, Long>> iterator = selectHash.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Long, Long> next = iterator.next();
			Long index = next.getKey();
			Long tid = next.getValue();
			com.evvozo.util.Log.d(TAG,"选了的按钮index = "+index + ",老师id =  "+tid);
			// Narrows the long id to int for the request; with no choices the loop sends nothing
			// and the dialog just closes.
			inviteTeacher((int)(long)tid);
		}
		dismiss();
	}

	private void inviteTeacher(int tid){
		WENet.invateTeacher(tid, qid, new LNetBtnCallback(new LNetCallback() {
			@Override
			public void doAction(LRsp rsp) {
				com.evvozo.util.Log.d(TAG,"问题"+qid+" , 邀请老师 id"+tid + " rsp = "+rsp.getCode());
				// On a successful invite the user's own info is fetched again.
				if (rsp.getCode() == LNet.CSC_SUCCESS)
					UserInfoModule.getInstance().getHttpUserInfo();
			}
		},next_btn));

	}

	private void initList(){
		teaList = UserInfoModule.getInstance().getTeachersList();
		adapter = new ListAdapter();
		listView.setAdapter(adapter);
	}

	public class ListAdapter extends BaseAdapter implements Observer {

		public ListAdapter() {
			UserInfoModule.getInstance().addObserver(this);
		}

		@Override
		public int getCount() {
			// Returns 0 for a null or empty list, so getView() is never asked for a row.
			return teaList != null && teaList.size() != 0 ? teaList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Item and id are both the row position, not the UserInfo; getView() reads teaList
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int index, View convertView, ViewGroup parent) {
			View v = convertView;
			Holder holder = null;
			if (v == null) {
				v = mActivity.getLayoutInflater().inflate(
						R.layout.item_listview_teacher, null);
				if (v != null) {
					holder = new Holder();
					ViewUtils.inject(holder, v);
					v.setTag(holder);
				}
			} else {
				holder = (Holder) v.getTag();
			}

			if (holder != null) {
				final UserInfo user = teaList.get(index);
				// The teacher's exp value selects the config whose invite_bean is shown as the
				// cost.
				TeacherConfigInfo tea = LbjDbModule.getInstance().getTeacherConfig(user.exp);

				holder.item_name.setText(user.nickname);
				holder.item_msg.setText(String.format(useWbean,tea.invite_bean));
				BitmapUtil.getInstance().getBitmap(user.id + "", BitmapUtil.DEFAULT_DOWNLOAD_TYPE, holder.item_icon);

				// A recycled row shows this teacher's choice; the previous row's listener is
				// removed first so setting the state does not select or unselect anyone.
				holder.item_btn.setOnCheckedChangeListener(null);
				holder.item_btn.setChecked(selectHash.containsKey(user.id));
				holder.item_btn.setTextColor(getResources().getColor(selectHash.containsKey(user.id) ? R.color.white : R.color.main_color));
				// Unchecking a fourth box re-enters this listener with isChecked false; that only
				// resets the text colour, because the id was never stored.
				holder.item_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(isChecked){
								//选中时，限制3个
								if (selectHash.size() < 3 ){
									selectHash.put(user.id,user.id);
									buttonView.setChecked(isChecked);
									buttonView.setTextColor(getResources().getColor(R.color.white));
								}else{
									buttonView.setChecked(false);
									Utils.showToast(getString(R.string.chooose_hint));
								}
							}else{
								//取消选中
								if(selectHash.containsKey(user.id)){
									selectHash.remove(user.id);
								}
								buttonView.setChecked(isChecked);
								buttonView.setTextColor(getResources().getColor(R.color.main_color));
							}

					}
				});
			}

			return v;
		}

		@Override
		public void update(Observable observable, Object data) {
			if (observable instanceof UserInfoModule
					&& view != null && data.equals("teacher")){
				com.evvozo.util.Log.w(TAG,"通知，老师有数据了");
				// Reloads the full, unfiltered list, replacing any search result currently shown.
				teaList = UserInfoModule.getInstance().getTeachersList();
				notifyDataSetChanged();
			}
		}


		class Holder {
			@ViewInject(R.id.item_name)
			public TextView item_name;

			@ViewInject(R.id.item_icon)
			public ImageView item_icon;

			@ViewInject(R.id.item_btn)
			public CheckBox item_btn;

			@ViewInject(R.id.item_msg)
			public TextView item_msg;


		}

	}





}
