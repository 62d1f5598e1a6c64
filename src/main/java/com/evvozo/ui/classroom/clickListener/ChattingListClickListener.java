/*
 * Handles taps on chat list rows, where each clicked view carries a ViewHolderTag holding the
 * row's MMessage, position and kind. The reply button is matched first by view id. Other views are
 * dispatched by tag kind: resend, open a file preview, toggle voice playback, or open the image
 * viewer across all image messages of the current thread. Voice playback state is shared with the
 * fragment's ChatListAdapter through its mVoicePosition.
 */
package com.evvozo.ui.classroom.clickListener;

import android.view.View;

import com.evvozo.angleclass.R;
import com.evvozo.core.AppManage;
import com.evvozo.ui.adapters.ChatListAdapter;
import com.evvozo.ui.classroom.ClassroomActivity;
import com.evvozo.ui.classroom.chatHelper.MMessage;
import com.evvozo.ui.classroom.holder.ViewHolderTag;
import com.evvozo.util.MediaPlayTools;
import com.evvozo.util.ToastUtil;
import com.evvozo.yuntongxun.ViewImageInfo;
import com.evvozo.yuntongxun.storage.IMessageSqlManager;
import com.evvozo.yuntongxun.storage.ImgInfoSqlManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.util.ArrayList;
import java.util.List;

public class ChattingListClickListener implements View.OnClickListener {

	private ClassroomActivity mContext;
	
	public ChattingListClickListener(ClassroomActivity context, String userName) {
		this.mContext = context;
	}

	@Override
    public void onClick(View v) {
		// Every view registered with this listener must carry a ViewHolderTag, because the cast
		// here and the tag's detail feed every branch below.
		ViewHolderTag viewHolderTag = (ViewHolderTag) v.getTag();
		final ECMessage iMessage = viewHolderTag.detail.mECMessage;

		
		switch (v.getId()) {
		case R.id.reply:
			ToastUtil.showMessage("点击了回复按钮");
			mContext.clickReply(viewHolderTag.detail.mUserData.fromUser);
			break;
		default:
			switch (viewHolderTag.type) {
			case ViewHolderTag.TAG_RESEND:
				mContext.mClassroomChatFragment.doResendMsgRetryTips(viewHolderTag.detail, viewHolderTag.position);
				break;

			case ViewHolderTag.TAG_FILE: 
				ECFileMessageBody fileMessageBody = (ECFileMessageBody) iMessage.getBody();
				AppManage.doViewFilePrevieIntent(mContext, fileMessageBody.getLocalUrl());
				break;

			case ViewHolderTag.TAG_VOICE:
				playVoice(viewHolderTag.detail, viewHolderTag.position);
				break;

			case ViewHolderTag.TAG_IMAGE: 
				if (iMessage == null) {
					break ;
				}
				
				// The viewer pages through every image of the thread, so the tapped image is found
				// by matching its message id in the loaded list; with no match it opens at index
				// 0.
				List<String> msgIds = IMessageSqlManager.getImageMessageIdSession(mContext.mClassroomChatFragment.getmThread());
				if(msgIds == null || msgIds.isEmpty()) return;
				
				ImgInfoSqlManager imgInfoSqlManager = ImgInfoSqlManager.getInstance();
				ArrayList<ViewImageInfo> viewImageInfos = (ArrayList<ViewImageInfo>)imgInfoSqlManager.getViewImageInfos(msgIds);
				msgIds.clear();
				if(viewImageInfos == null || viewImageInfos.isEmpty()) return;
				// For example, with three images where the tapped one is second in the list, index
				// becomes 1.
				int index = 0;
				for (int i = 0; i < viewImageInfos.size(); i++) {
					if(viewImageInfos.get(i) == null) continue;
					if(viewImageInfos.get(i).getMsgLocalId().equals(iMessage.getMsgId())){
						index = i;
						break;
					}
				}
				AppManage.startChattingImageViewAction(mContext, index, viewImageInfos);
				break;

			default:
				break;
			}
			
			break;
		}
    }

	/**
	 * 播放或停止语音
	 * @param mMessage
	 * @param position
	 */
	public void playVoice(MMessage mMessage, final int position) {
        // Acts as a toggle: tapping the row that is already playing stops it, and tapping another
        // row stops any current playback and starts the new clip.
        if(mMessage == null || mMessage.mECMessage == null) return;
		ECMessage iMessage = mMessage.mECMessage;
		MediaPlayTools mAudioUtlis = MediaPlayTools.getInstance();
		final ChatListAdapter adapterForce= mContext.mClassroomChatFragment.getChattingAdapter();
		if (mAudioUtlis.isPlaying()) {
			adapterForce.stopPlayLabel();
			mAudioUtlis.stop();
		}
		// For example, if row 3 is playing and row 3 is tapped, playback is stopped above and
		// mVoicePosition goes back to -1; if row 5 is tapped instead, row 3 stops, row 5 starts
		// and mVoicePosition becomes 5.
		if (adapterForce.mVoicePosition == position) {
			adapterForce.mVoicePosition = -1;
			adapterForce.notifyDataSetChanged();
		} else {
            // The listener is set before playback starts and captures this row's position, so the
            // adapter clears the right row when the clip ends.
            mAudioUtlis.setOnVoicePlayCompletionListener(new MediaPlayTools.OnVoicePlayCompletionListener() {
                @Override
                public void OnVoicePlayCompletion() {
                    adapterForce.voicePlayOver(position);
                }
            });
			ECVoiceMessageBody messageBody = (ECVoiceMessageBody) iMessage.getBody();
			String fileLocalPath = messageBody.getLocalUrl();
			mAudioUtlis.playVoice(fileLocalPath, false);
            adapterForce.setVoicePosition(position);
            adapterForce.notifyDataSetChanged();
		}

	}
	
}
