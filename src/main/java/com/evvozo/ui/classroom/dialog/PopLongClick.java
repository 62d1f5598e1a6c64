/*
 * Popup menu for a chat message that reports up to four actions to the caller's PopClick, using
 * the button number 1 to 4. Button 1 flips the global voice-play setting in AppManage, and its
 * caption reflects that setting when the popup is built. Button 3 also stores the message through
 * IMessageSqlManager. Button 2 and its divider appear only for label-type messages. Every action
 * closes the popup.
 */
package com.evvozo.ui.classroom.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evvozo.angleclass.R;
import com.evvozo.core.AppManage;
import com.evvozo.ui.classroom.chatHelper.MMessage;
import com.evvozo.util.ToastUtil;
import com.evvozo.yuntongxun.storage.IMessageSqlManager;
import com.yuntongxun.ecsdk.ECMessage;

public class PopLongClick extends PopupWindow {
	public static final String TAG = PopLongClick.class.getSimpleName();
	private View conentView;	
	private MMessage mMessage;
	private PopClick mListener = null;	
	public interface PopClick{
		void onClick(int type);
	}
	@ViewInject(R.id.btn1)
	private TextView btnPlayStatus;
	@ViewInject(R.id.btn2)
	private TextView btn2;
	@ViewInject(R.id.line2)
	private ImageView line2;
	@SuppressWarnings("deprecation")
	public PopLongClick(final Activity context,MMessage mMessage,PopClick listener) {
		this.mMessage = mMessage;
		mListener = listener;
		activity = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			
		conentView = inflater.inflate(R.layout.pop_long_click, null);

		// set the entire view of the popupwindow
		setContentView(conentView);
        // inject the view, or else will get null in the view defined above
		ViewUtils.inject(this, conentView);
    
		
		// set width and height
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// get touch focus
		setFocusable(true);

		// click outside, then cancel the popupwindow
		setOutsideTouchable(true);

		this.update();

		// Transparent, so only the inflated layout is visible.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(dw);
		init();
	}
	private Activity activity;
	private void init() {
		// The caption follows the current play status, that is the state button 1 will flip.
		if(AppManage.getPlayStatus()){
			btnPlayStatus.setText(R.string.long_touch_pop_1);
		}else{
			btnPlayStatus.setText(R.string.long_touch_pop_2);
		}
		if (!(mMessage.mUserData.type == MMessage.LABEL_CHAT_TYPE)) {
			btn2.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
		}
	}

	public void showPopupWindow(View parent) {
		// Acts as a toggle: shows at the top-left of the parent's window with offset 0,0, or
		// dismisses if it is already showing.
		if (!this.isShowing()) {
			this.showAtLocation(parent,Gravity.LEFT|Gravity.TOP, 0,0);
		} else {
			this.dismiss();
		}
	}
	@OnClick({R.id.btn1,R.id.btn2,R.id.btn3,R.id.btn4})
	private void click(View v){
		switch (v.getId()) {
		case R.id.btn1://播放
			// The status is flipped before the listener is told, so the callback sees the new
			// value.
			AppManage.setPlayVoiceStatus(!AppManage.getPlayStatus());
			mListener.onClick(1);			
			break;
		case R.id.btn2:
			mListener.onClick(2);		
			break;
		case R.id.btn3://收藏
			// Saved with the SEND direction's ordinal; the toast appears only for a positive
			// result, but the listener is called either way.
			if(IMessageSqlManager.collectIMessage(mMessage, ECMessage.Direction.SEND.ordinal())>0){
				ToastUtil.showMessage("收藏成功");
			}	
			mListener.onClick(3);				
			break;
		case R.id.btn4:
			mListener.onClick(4);				
			break;

		default:
			break;
		}
		// Dismisses after every branch, including unmatched ids.
		this.dismiss();
	}
}
