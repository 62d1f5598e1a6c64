/*
 * Lists the user's collected chat messages and forwards a tapped one to the current course's
 * group. On each resume the course is looked up from the "id" argument, and collected messages are
 * read from the local message store into messageList. A CollectionAdapter over that list is then
 * attached, with a tip shown instead when the list is empty. Each row is built by BaseRow, which
 * picks a layout and a BaseHolder subclass by message type. The holder fills avatar, nickname and
 * date, then its own content.
 */
package com.evvozo.ui.classroom.dialog;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.evvozo.angleclass.R;
import com.evvozo.core.BaseDialog;
import com.evvozo.customviews.RoundImageView;
import com.evvozo.module.CourseInfoModule;
import com.evvozo.module.UserInfoModule;
import com.evvozo.module.bean.CourseInfo;
import com.evvozo.ui.classroom.ClassroomActivity;
import com.evvozo.ui.classroom.chatHelper.MMessage;
import com.evvozo.util.BitmapUtil;
import com.evvozo.util.DateUtil;
import com.evvozo.util.ToastUtil;
import com.evvozo.yuntongxun.IMChattingHelper;
import com.evvozo.yuntongxun.storage.IMessageSqlManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECMessageBody;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import java.util.ArrayList;

/**
 * 收藏消息列表，点击后转发到课堂
 *
 */
public class DialogCollection extends BaseDialog {

	public static final String TAG = DialogCollection.class.getSimpleName();
	
	@ViewInject(R.id.listview)
	private ListView listView;
	@ViewInject(R.id.text_no_collection_tips)
	private TextView textTips;
	
	private CollectionAdapter mAdapter;

	/**
	 * Null until initData finds a course, and item clicks do nothing while it is null.
	 */
	private CourseInfo mCourseInfo = null;
	/**
	 * Count of collected rows already read; initMessageList starts reading after it.
	 */
	private int limit = 0;
	private ArrayList<MMessage> messageList = new ArrayList<MMessage>();

	@OnClick(R.id.back)
	private void backClick(View view){
		dismiss();
	}
	
	@OnItemClick(R.id.listview)
	private void listitemClick(AdapterView<?> parent, View view, int position, long id){
		
		// The dialog is dismissed before any check, so it closes even when nothing is forwarded.
		dismiss();
		if(getClassActivity() == null || mCourseInfo == null) return;
		MMessage mMessage = mAdapter.getMessage(position);
		if(mMessage == null) return;
		
		// A sub_status of 2 is treated as the gagged state, in which only the course creator or
		// the speaker may still forward.
		if((mCourseInfo.sub_status == 2) && 
			!UserInfoModule.getInstance().myself.id.equals(mCourseInfo.create_user.id) &&
			!UserInfoModule.getInstance().myself.id.equals(mCourseInfo.speak_user.id)){
			// 禁言
			ToastUtil.showMessage(R.string.toast_send_msg_gag);
			return ;
		}
		
		// transMessage readdresses the collected message itself to the course group and stamps it
		// with the current user and time. That message is then sent through the IM chat manager
		// and stored locally with direction SEND.
		MMessage newMessage = mMessage.transMessage(mCourseInfo.ground_id);
		IMChattingHelper.getInstance().getmChatManager().sendMessage(newMessage.mECMessage, IMChattingHelper.getInstance().getListener());
		IMessageSqlManager.insertIMessage(newMessage, ECMessage.Direction.SEND.ordinal());
	}
	
	private ClassroomActivity getClassActivity(){
		Activity activity = getActivity();
		if(activity instanceof ClassroomActivity){
			return (ClassroomActivity)activity;
		}else{
			return null;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_collection, container, false);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onResume() {
		// The course, message list and adapter are rebuilt on every resume. initView has to run
		// after initData because it attaches the mAdapter that initData creates.
		super.onResume();
		initData();
		initView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Shows either the list or the empty tip, never both, based on the adapter's row count.
	 */
	private void initView(){
		listView.setAdapter(mAdapter);
		if(mAdapter.getCount() > 0){
			listView.setVisibility(View.VISIBLE);
			textTips.setVisibility(View.GONE);
		}else{
			listView.setVisibility(View.GONE);
			textTips.setVisibility(View.VISIBLE);
		}
	}
	
	private void initData(){
		Bundle args = getArguments();
		if(args != null){
			int id = args.getInt("id");
			mCourseInfo = CourseInfoModule.getInstance().getOneCourseList(id, TAG);
		}
		initMessageList();
		mAdapter = new CollectionAdapter();
	}

	// 在已加载的数量之后再读取最多20条收藏消息
	private void initMessageList(){
		// For example, with limit 0 and 35 collected messages, at most 20 rows come back, and
		// positions 0 to 19 are each wrapped by packageMessage and added to messageList.
		Cursor cursor = IMessageSqlManager.queryCollectCursor(limit + 20);
		cursor.moveToFirst();
		cursor.moveToPosition(limit);
		for (int i = limit; i < cursor.getCount(); i++) {
			MMessage mMessage = IMessageSqlManager.packageMessage(cursor);
			messageList.add(mMessage);
			cursor.moveToNext();
		}
		cursor.close();
		
		limit = cursor.getCount();
	}
	
	public class CollectionAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return messageList.size();
		}

		@Override
		public Object getItem(int position) {
			return messageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new row and holder for the position through BaseRow, then lets the holder bind
		 * the message to that row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MMessage mMessage = getMessage(position);
			BaseRow mRow = new BaseRow(mMessage);
			mRow.mHolder.init(mRow.mView);
			return mRow.mView;
		}

		public MMessage getMessage(int position) {
			return (MMessage) getItem(position);
		}
	}
	
	/**
	 * 不同类型的消息要包含的界面不同，为了显示不同的界面，设计了自定义ROW的方式
	 */
	private class BaseRow{
		protected View mView = null;
		protected BaseHolder mHolder = null;
		
		protected BaseRow(MMessage mMessage){
			// Text, voice and image messages get their own layout and holder, and any other type
			// falls back to the text layout.
			if(mMessage.mECMessage.getType() == ECMessage.Type.TXT){
				mHolder = new TextHolder(mMessage);
				mView = buildRow(R.layout.item_list_collection_text);
			}else if(mMessage.mECMessage.getType() == ECMessage.Type.VOICE){
				mHolder = new VoiceHolder(mMessage);
				mView = buildRow(R.layout.item_list_collection_voice);
			}else if(mMessage.mECMessage.getType() == ECMessage.Type.IMAGE){
				mHolder = new ImgHolder(mMessage);
				mView = buildRow(R.layout.item_list_collection_img);
			}else{
				// 文件、视频等消息按文本行显示文件名
				mHolder = new TextHolder(mMessage);
				mView = buildRow(R.layout.item_list_collection_text);
			}
			
			// Injects the holder's annotated views from the inflated row.
			if(mView != null && mHolder != null)
				ViewUtils.inject(mHolder, mView);
		}
		
		protected View buildRow(int res){
			View view = View.inflate(getActivity(), res, null);
			return view;
		}
	}
	
	/**
	 * 不同的类型的消息应该包含内容有所区别，需要分别显示
	 */
	private abstract class BaseHolder{
		@ViewInject(R.id.img_head)
		protected RoundImageView imgHead;
		@ViewInject(R.id.text_nick)
		protected TextView textNick;
		@ViewInject(R.id.text_time)
		protected TextView textTime;
		
		protected MMessage mMessage = null;
		
		protected BaseHolder(MMessage mMessage){
			this.mMessage = mMessage;
		}
		
		/**
		 * After injection the three shared views are looked up directly. Avatar, nickname and date
		 * are filled before the subclass's initView, so subclasses can rely on the header being
		 * set.
		 */
		protected void init(View view){
			ViewUtils.inject(this, view);
			imgHead = (RoundImageView)view.findViewById(R.id.img_head);
			textNick = (TextView)view.findViewById(R.id.text_nick);
			textTime = (TextView)view.findViewById(R.id.text_time);
			
			displayHead();
			displayNick();
			displayTime();
			initView();
		}
		
		protected void displayHead(){
			if(imgHead != null && mMessage != null && mMessage.mUserData != null
					 && mMessage.mUserData.fromUser != null){
				// The avatar is fetched with the sender's id as a string key, and the image view
				// is hidden when there is no sender.
				BitmapUtil.getInstance().getBitmap(mMessage.mUserData.fromUser.id + "", BitmapUtil.DEFAULT_DOWNLOAD_TYPE, imgHead);
			}else if(imgHead != null){
				imgHead.setVisibility(View.INVISIBLE);
			}
		}
		
		protected void displayNick(){
			if(imgHead != null && mMessage != null && mMessage.mUserData != null
					 && mMessage.mUserData.fromUser != null){
				textNick.setText(mMessage.mUserData.fromUser.nickname);
			}else if(textNick != null){
				textNick.setVisibility(View.INVISIBLE);
			}
		}
		
		protected void displayTime(){
			if(imgHead != null && mMessage != null && mMessage.mECMessage != null){
				// The message time is formatted with the pattern yy/MM/dd.
				textTime.setText("" + DateUtil.getDateByGelin(mMessage.mECMessage.getMsgTime(), "yy/MM/dd"));
			}else if(textTime != null){
				textTime.setVisibility(View.INVISIBLE);
			}
		}
		
		protected abstract void initView();
	}
	
	/**
	 * 文本消息显示
	 */
	private class TextHolder extends BaseHolder{
		@ViewInject(R.id.content_text)
		protected TextView textContent;
		
		protected TextHolder(MMessage mMessage){
			super(mMessage);
		}
		
		@Override
		protected void initView() {
			// File bodies show their file name, and any other body is cast to a text body. A
			// holder of this kind must therefore get either a file or a text body.
			ECMessageBody body = mMessage.mECMessage.getBody();
			textContent.setText(body instanceof ECFileMessageBody ? ((ECFileMessageBody)body).getFileName()
					: ((ECTextMessageBody)body).getMessage() );
		}
	}
	
	/**
	 * 语音消息显示
	 */
	private class VoiceHolder extends BaseHolder{
		@ViewInject(R.id.content_voice)
		protected FrameLayout frameVoice;

		protected VoiceHolder(MMessage mMessage){
			super(mMessage);
		}
		
		@Override
		protected void initView() {
			
		}
	}
	
	/**
	 * 图片消息显示
	 */
	private class ImgHolder extends BaseHolder{
		@ViewInject(R.id.content_img)
		protected RoundImageView imgContent;

		protected ImgHolder(MMessage mMessage){
			super(mMessage);
		}
		
		@Override
		protected void initView() {
			
		}
	}
}
