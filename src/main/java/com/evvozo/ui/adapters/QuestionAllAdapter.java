/*
 * Shows questions with author nickname, invited teachers, time, answered state, and like, reply
 * and share buttons. The list is set either by setShowListData or by QuestionInfoModule
 * notifications: "allQue", "hotQue" and "filQue" replace it with the module's all, hot or filtered
 * list. The filtered list uses selectedBtn as it stands when the notification arrives. A row tap
 * or the reply button opens DialogQuestionDetails with the question id. The like button calls
 * WENet.questionLike, and on success updates the question object's like flag and count in place
 * before redrawing.
 */
package com.evvozo.ui.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evvozo.angleclass.R;
import com.evvozo.module.QuestionInfoModule;
import com.evvozo.module.UserInfoModule;
import com.evvozo.module.bean.QuestionInfo;
import com.evvozo.module.bean.UserInfo;
import com.evvozo.net.LNet;
import com.evvozo.net.LNetCallback;
import com.evvozo.net.LRsp;
import com.evvozo.net.WENet;
import com.evvozo.sdk.sharesdk.SharesdkClass;
import com.evvozo.ui.dialog.DialogQuestionDetails;
import com.evvozo.util.BitmapUtil;
import com.evvozo.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * @ClassName: QuestionAllAdapter
 * @Description: 全部提问adapter
 */
public class QuestionAllAdapter extends BaseAdapter implements Observer{
	public static final String TAG = QuestionAllAdapter.class.getSimpleName();//作为LOG的Tag
	private Activity mActivity;//上下文对应的Activity
	//筛选问题时使用的选项
	private int selectedBtn; 
	private List<QuestionInfo> quelist = new ArrayList<QuestionInfo>(); 
	private ListView listView;   
	public QuestionAllAdapter(Activity mActivity,int selected,ListView listView ) {
		QuestionInfoModule.getInstance().addObserver(this);
		this.mActivity = mActivity;
		this.selectedBtn = selected;
		this.listView = listView;
		 
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or beyond quelist.size() are ignored.
				if (quelist != null && position < quelist.size()) {
					QuestionInfo que = quelist.get(position);
					
					DialogQuestionDetails dialog = new DialogQuestionDetails();
					dialog.show(mActivity.getFragmentManager(), "DialogQuestionDetails");
					Bundle arg = new Bundle();
					arg.putInt("id", que.id);
					dialog.setArguments(arg);
					
				}
			}
		});
		
	}
	public void setSelectedBtn(int selected){
		this.selectedBtn = selected;
	}
	/**
	 * Only the reference is replaced; rows redraw after notifyDataSetChanged is called.
	 */
	public void setShowListData(List<QuestionInfo> list){
		this.quelist = list;
	}
	
	@Override
	public int getCount() {
		if(quelist==null||quelist.size()==0){
			return 0;
		}
		return quelist.size();
	} 

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int index, View item, ViewGroup group) {
		Holder holder = null;
		if (item == null) {
			item = mActivity.getLayoutInflater().inflate(R.layout.item_listview_question_all, null);
			if (item != null) {
				holder = new Holder();
				ViewUtils.inject(holder,item);
				item.setTag(holder);
			}
		} else {
			holder = (Holder) item.getTag();
		}
		if (holder != null) {
			final QuestionInfo que = quelist.get(index);
			// The author is looked up from que.create_user; the same object supplies the nickname
			// and the avatar key.
			UserInfo createUser=UserInfoModule.getInstance().getUserInfo(que.create_user);
			List<String> tList = Utils.getDateTimePart(que.create_time);
			holder.que_content.setText(que.lite_content);
			holder.que_user_nick.setText(createUser.nickname);
			holder.que_teachers.setText(que.invite_users==null?"":que.invite_users);
			// Uses parts 1-4, month-day hour:minute, and leaves out the year.
			holder.que_time.setText(tList.get(1)+"-"+tList.get(2)+" "+tList.get(3)+":"+tList.get(4));
			// Both branches set the text and color because rows are recycled.
			if(que.answers_num>0){
				holder.que_status.setText(mActivity.getString(R.string.all_status2));
				holder.que_status.setTextColor(mActivity.getResources().getColor(R.color.main_color));
			}else{
				holder.que_status.setText(mActivity.getString(R.string.all_status1));
				holder.que_status.setTextColor(mActivity.getResources().getColor(R.color.gray));
			}
			holder.btn_zan.setChecked(que.i_like);
			// A count of zero shows the all_btn1 label instead of "0"; the reply and share buttons
			// follow the same rule.
			holder.btn_zan.setText(que.like==0?mActivity.getString(R.string.all_btn1):que.like+"");
			holder.btn_zan.setOnClickListener(new View.OnClickListener() {
								
				@Override
				public void onClick(View v) {
					final CheckedTextView view = ((CheckedTextView) v);
					// The request type comes from the checked state before the request: checked
					// sends 2, unchecked sends 1. The view's check is not toggled here; it is
					// redrawn from que.i_like. For example, like 5 with i_like false sends 1, and
					// success gives i_like true and like 6; a second click sends 2 and returns
					// like to 5.
					final int type = view.isChecked()?2:1;
					Log.d(TAG, "B = "+type);
					WENet.questionLike(type,que.id, new LNetCallback() {
						
						@Override
						public void doAction(LRsp rsp) {
							Log.d(TAG, "点赞 rsp = "+rsp.getCode()+",type = "+type);
							// Only CSC_SUCCESS changes the question; any other code leaves it as
							// it was, with no message.
							if(rsp.getCode() ==LNet.CSC_SUCCESS){
								Utils.showToast(type==1?"赞":"取消点赞");
								que.i_like = type==1?true:false;
								que.like = type==1?que.like+1:que.like-1;
								// The rows are rebound, since this row's view may show another question by now.
								notifyDataSetChanged();
							}
						}
					});
					
				}
			});
			holder.btn_reply.setText(que.answers_num==0?mActivity.getString(R.string.all_btn2):que.answers_num+"");
			holder.btn_reply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {					
					// The question is read again at click time by index from the current quelist,
					// not taken from the captured que.
					QuestionInfo que = quelist.get(index);
					
					DialogQuestionDetails dialog = new DialogQuestionDetails();
					dialog.show(mActivity.getFragmentManager(), "DialogQuestionDetails");
					Bundle arg = new Bundle();
					arg.putInt("id", que.id);
					dialog.setArguments(arg);
				}
			});
			holder.btn_share.setText(que.share_times==0?mActivity.getString(R.string.all_btn3):que.share_times+"");
			holder.btn_share.setOnClickListener(new View.OnClickListener() {
								
				@Override
				public void onClick(View view) {
					// The share call passes nothing about this question.
					SharesdkClass.showShare();
				}
			});
			//头像
			BitmapUtil.getInstance().getBitmap(createUser.id+"", BitmapUtil.DEFAULT_DOWNLOAD_TYPE, holder.que_head);
		}
		
		return item;
	}
	
	/**
	 * One row's views, filled by ViewUtils.inject from the annotation ids.
	 */
	class Holder {
		@ViewInject(R.id.que_content)
		public TextView que_content; //提问的内容
		@ViewInject(R.id.que_user_nick)
		public TextView que_user_nick; //用户昵称
		@ViewInject(R.id.que_teachers)
		public TextView que_teachers; //老师昵称
		@ViewInject(R.id.que_time)
		public TextView que_time; //提问时间
		@ViewInject(R.id.que_status)
		public TextView que_status;//提问状态
		
		@ViewInject(R.id.que_head)
		public ImageView que_head; //提问人头像
		
		
		@ViewInject(R.id.btn_zan)//赞
		public CheckedTextView btn_zan;
		@ViewInject(R.id.btn_reply)//评论
		public TextView btn_reply;
		@ViewInject(R.id.btn_share)//分享
		public TextView btn_share;
	}
	@Override
	public void update(Observable observable, Object data) {
		if (observable instanceof QuestionInfoModule) {
			// Each key swaps in the module's list and redraws, and only while mActivity is set;
			// other keys are ignored.
			if(mActivity != null && data.equals("allQue")){//全部提问，接到通知，更新数据，刷新列表
				Log.w(TAG, "通知，最新问题,有数据了");
				quelist = QuestionInfoModule.getInstance().getAllQueList();
					notifyDataSetChanged();
				
			}else if(mActivity != null && data.equals("hotQue")){//全部提问，接到通知，更新数据，刷新列表
				Log.w(TAG, "通知，最热问题,有数据了");
				quelist = QuestionInfoModule.getInstance().getHotQueList();
					notifyDataSetChanged();
				
			}else if(mActivity != null && data.equals("filQue")){//全部提问，接到通知，更新数据，刷新列表
				Log.w(TAG, "通知，筛选问题,有数据了");
				quelist = QuestionInfoModule.getInstance().getAllQueFilList(selectedBtn);
					notifyDataSetChanged();
				
			}
			
		}
		
	}

}
