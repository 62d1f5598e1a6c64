package com.evvozo.ui.classroom;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvozo.angleclass.R;
import com.evvozo.customviews.Capability;
import com.evvozo.customviews.SmileyPanel;
import com.evvozo.module.UserInfoModule;
import com.evvozo.module.bean.CourseInfo;
import com.evvozo.ui.adapters.ChatListAdapter;
import com.evvozo.ui.classroom.chatHelper.MMessage;
import com.evvozo.ui.classroom.chatHelper.MMessage.UserData;
import com.evvozo.util.MediaPlayTools;
import com.evvozo.yuntongxun.CustomerServiceHelper;
import com.evvozo.yuntongxun.IMChattingHelper;
import com.evvozo.yuntongxun.contact.ContactLogic;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天输入面板：文本框和发送按钮，底部的表情面板、功能面板（AppGrid 页）和语音面板。
 * Text, panel cells and the voice buttons are reported to the two listeners that
 * ClassroomChatFragment sets.
 */
public class CCPChattingFooter extends LinearLayout {

	/** 功能面板每页的格数和列数 */
	private static final int PAGE_ITEMS = 8;
	private static final int COLUMNS = 4;

	private EditText mEditText;
	private TextView mRcdHint;
	private SmileyPanel mSmileyPanel;
	private ViewPager mAppPanel;
	private VoiceChooicePanel mVoicePanel;
	private List<AppGrid> mAppGrids = new ArrayList<AppGrid>();

	private ClassroomActivity mActivity;
	private OnChattingFooterLinstener mChattingFooterLinstener;
	private OnChattingPanelClickListener mChattingPanelClickListener;

	private String mLastContent;
	private boolean mSetAtSomeoneing = false;
	private int mInsertPos;

	/** The finger slid off the hold-to-talk button: releasing it cancels. */
	private boolean mRcdCancel = false;
	/** The voice recorded on the record-then-send page, waiting for send or cancel. */
	private ECVoiceMessageBody mVoiceBody;
	private int mVoiceTime;

	public CCPChattingFooter(Context context) {
		super(context);
		initView(context);
	}

	public CCPChattingFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(VERTICAL);
		inflate(context, R.layout.ccp_chatting_footer, this);
		mEditText = (EditText) findViewById(R.id.chatting_content_et);
		mRcdHint = (TextView) findViewById(R.id.chatting_voice_rcd_hint);
		mSmileyPanel = (SmileyPanel) findViewById(R.id.chatting_smiley_panel);
		mAppPanel = (ViewPager) findViewById(R.id.chatting_app_panel);
		mVoicePanel = (VoiceChooicePanel) findViewById(R.id.chatting_voice_panel);

		((Button) findViewById(R.id.chatting_send_btn)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mChattingFooterLinstener != null) {
					mChattingFooterLinstener.OnSendTextMessageRequest(mEditText.getText().toString());
				}
				mEditText.setText("");
			}
		});
		((Button) findViewById(R.id.chatting_voice_btn)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePanel(mVoicePanel);
			}
		});
		((Button) findViewById(R.id.chatting_smiley_btn)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePanel(mSmileyPanel);
			}
		});
		((Button) findViewById(R.id.chatting_attach_btn)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAppGrids.isEmpty()) {
					initAppPanel();
				}
				togglePanel(mAppPanel);
			}
		});
		mEditText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					hideBottomPanel();
					if (mChattingFooterLinstener != null) {
						mChattingFooterLinstener.OnInEditMode();
					}
				}
				return false;
			}
		});
	}

	/**
	 * Keeps the classroom screen, which the app panel's capabilities are built for, and wires the
	 * voice panel. The app panel itself is built when it is first opened: ClassroomChatFragment
	 * turns the call list off (AppPanelControl.setShowVoipCall(false)) only after this call.
	 */
	public void initChatFooter(ClassroomActivity activity) {
		mActivity = activity;
		mVoicePanel.setClick(mHoldToTalk, null, mRecordClick, mOnSend);
	}

	/**
	 * One AppGrid page per PAGE_ITEMS capabilities of the current user's list.
	 */
	private void initAppPanel() {
		List<Capability> capabilities = new AppPanelControl(mActivity).getCapability();
		int pageCount = (capabilities.size() + PAGE_ITEMS - 1) / PAGE_ITEMS;
		for (int i = 0; i < pageCount; i++) {
			List<Capability> items = capabilities.subList(i * PAGE_ITEMS,
					Math.min(capabilities.size(), (i + 1) * PAGE_ITEMS));
			AppGrid grid = new AppGrid(getContext());
			grid.setAppPanelBase(i, items.size(), PAGE_ITEMS, pageCount, COLUMNS, 0);
			grid.setAppPanelItems(items);
			grid.setOnCapabilityItemClickListener(mCapabilityClick);
			mAppGrids.add(grid);
		}
		mAppPanel.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mAppGrids.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mAppGrids.get(position));
				return mAppGrids.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	/**
	 * Calls the panel listener's method for the tapped cell, found by the cell's string id. The
	 * two-label cells report by the label shown when tapped (AppGrid swaps it afterwards): the
	 * first label asks for the first action, e.g. "只看老师" asks for SHOW_TEACHER.
	 */
	private final AppGrid.OnCapabilityItemClickListener mCapabilityClick = new AppGrid.OnCapabilityItemClickListener() {
		@Override
		public void onPanleItemClick(int panelIndex, int capabilitId, String name, View view) {
			OnChattingPanelClickListener l = mChattingPanelClickListener;
			if (l == null) {
				return;
			}
			AppGrid.ViewHolder holder = (AppGrid.ViewHolder) view.getTag();
			switch (capabilitId) {
				case R.string.app_panel_pic:
					l.OnSelectImageReuqest();
					break;
				case R.string.app_panel_file:
					l.OnSelectFileRequest();
					break;
				case R.string.app_panel_label:
					l.OnSelectLabelClick();
					break;
				case R.string.app_panel_add_labels:
					l.OnMakeLabelClick();
					break;
				case R.string.app_panel_add_white:
					l.OnAddWhite();
					break;
				case R.string.app_panel_question:
					l.OnMyQuestion();
					break;
				case R.string.app_panel_techer:
					l.OnJustLookTecher(holder.getStatus() ? ChatListAdapter.SHOW_TEACHER : ChatListAdapter.SHOW_ALL);
					break;
				case R.string.app_panel_good:
					l.OnReward();
					break;
				case R.string.app_panel_bo1:
					// BtnCheckBox has already switched: 1 means continuous play
					l.OnDemand(holder.mCheckBox.getStatus());
					break;
				case R.string.app_panel_allow_questions:
					l.OnAllowQuestions();
					break;
				case R.string.app_panel_just_question:
					l.OnJustLookQuestion(holder.getStatus() ? ChatListAdapter.SHOW_QUESTION : ChatListAdapter.SHOW_ALL);
					break;
				case R.string.app_panel_gag:
					// "全场禁言" showing mutes ("g"); "解除禁言" showing unmutes ("n")
					l.OnGag(holder.getStatus() ? "g" : "n");
					break;
				case R.string.class_start:
					l.OnClassTart(holder.getStatus());
					break;
				case R.string.course_comments:
					l.OnClassComments();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 按住说话：按下开始录音，松开发送，滑出按钮后松开或触摸被取消则取消
	 */
	private final OnTouchListener mHoldToTalk = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (mChattingFooterLinstener == null) {
				return false;
			}
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mRcdCancel = false;
					mChattingFooterLinstener.OnVoiceRcdInitReuqest();
					mChattingFooterLinstener.OnVoiceRcdStartRequest();
					mVoicePanel.startVoice();
					break;
				case MotionEvent.ACTION_MOVE:
					mRcdCancel = event.getX() < 0 || event.getY() < 0
							|| event.getX() > v.getWidth() || event.getY() > v.getHeight();
					mRcdHint.setText(mRcdCancel ? "松开手指，取消发送" : "正在录音，手指滑出按钮取消发送");
					break;
				case MotionEvent.ACTION_UP:
					mVoicePanel.endVoice();
					if (mRcdCancel) {
						mChattingFooterLinstener.OnVoiceRcdCancelRequest();
					} else {
						mChattingFooterLinstener.OnVoiceRcdStopRequest();
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					mVoicePanel.endVoice();
					mChattingFooterLinstener.OnVoiceRcdCancelRequest();
					break;
				default:
					break;
			}
			return true;
		}
	};

	/**
	 * 录音后发送页的录音按钮：状态 0 开始录音，1 停止录音（录好的语音由 haveGetVoiceFile 交回），
	 * 2 试听，3 停止试听
	 */
	private final OnClickListener mRecordClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mChattingFooterLinstener == null) {
				return;
			}
			switch (mVoicePanel.getRecordStatus()) {
				case 0:
					mVoiceBody = null;
					mChattingFooterLinstener.OnVoiceRcdInitReuqest();
					mChattingFooterLinstener.OnVoiceRcdStartRequest();
					mVoicePanel.startVoice();
					break;
				case 1:
					mVoicePanel.endVoice();
					mChattingFooterLinstener.OnVoiceRcdStopKeepRequest();
					break;
				case 2:
					if (mVoiceBody != null) {
						MediaPlayTools player = MediaPlayTools.getInstance();
						player.setOnVoicePlayCompletionListener(new MediaPlayTools.OnVoicePlayCompletionListener() {
							@Override
							public void OnVoicePlayCompletion() {
								runOnUi(new Runnable() {
									@Override
									public void run() {
										if (mVoicePanel.getRecordStatus() == 3) {
											mVoicePanel.refreshRecordBtn();
										}
									}
								});
							}
						});
						player.playVoice(mVoiceBody.getLocalUrl(), false);
					}
					break;
				default:
					MediaPlayTools.getInstance().stop();
					break;
			}
			mVoicePanel.refreshRecordBtn();
		}
	};

	/**
	 * Send or cancel on the record-then-send page. The recording has already stopped, so the
	 * fragment's stop-and-send path (OnVoiceRcdStopRequest) would find nothing to stop and send
	 * nothing; the kept voice is sent here instead, as that path sends it.
	 */
	private final VoiceChooicePanel.OnSend mOnSend = new VoiceChooicePanel.OnSend() {
		@Override
		public void onSend(int chooice) {
			if (MediaPlayTools.getInstance().isPlaying()) {
				MediaPlayTools.getInstance().stop();
			}
			if (mVoiceBody == null) {
				return;
			}
			if (chooice == 0) {
				sendVoice(mVoiceBody, mVoiceTime);
			} else {
				// 删除取消的录音文件
				new File(mVoiceBody.getLocalUrl()).delete();
			}
			mVoiceBody = null;
		}
	};

	/**
	 * Sends a recorded voice to the classroom's chat as ClassroomChatFragment sends a held-to-talk
	 * one: user data type 100 with the reply target, then the list is refreshed.
	 *
	 * @param time duration in seconds
	 */
	private void sendVoice(ECVoiceMessageBody body, int time) {
		ClassroomChatFragment fragment = mActivity.mClassroomChatFragment;
		CourseInfo course = ClassroomChatFragment.mCourseInfo;
		UserData userData = new UserData(UserInfoModule.getInstance().myself, fragment.toUser, null,
				MMessage.NORMAL_VOICE, null, ClassroomChatFragment.judegeIsTeacher(), course.id);
		ECMessage msg = ECMessage.createECMessage(ECMessage.Type.VOICE);
		msg.setTo(course.ground_id);
		body.setDuration(time);
		msg.setBody(body);
		msg.setUserData(userData.toJson().toString());
		MMessage mMessage = new MMessage(msg, userData);
		long rowId = ContactLogic.isCustomService(course.ground_id) ? CustomerServiceHelper.sendMCMessage(mMessage, course)
				: IMChattingHelper.sendECMessage(mMessage, course);
		msg.setId(rowId);
		fragment.notifyIMessageListView(msg);
	}

	/**
	 * Shows panel alone under the input bar, or closes it when it is already showing.
	 */
	private void togglePanel(View panel) {
		if (panel.getVisibility() == View.VISIBLE) {
			hideBottomPanel();
			return;
		}
		hideBottomPanel();
		panel.setVisibility(View.VISIBLE);
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	/**
	 * 关闭表情、功能和语音面板
	 */
	public void hideBottomPanel() {
		mSmileyPanel.setVisibility(View.GONE);
		mAppPanel.setVisibility(View.GONE);
		mVoicePanel.setVisibility(View.GONE);
	}

	/**
	 * Returns the footer to the named panel's default state: for APP_PANEL_NAME_DEFAULT, the only
	 * name used, all bottom panels are closed.
	 */
	public void switchChattingPanel(String panelName) {
		if (SmileyPanel.APP_PANEL_NAME_DEFAULT.equals(panelName)) {
			hideBottomPanel();
		}
	}

	public void initSmileyPanel() {
		mSmileyPanel.init(mEditText);
	}

	public void setOnChattingFooterLinstener(OnChattingFooterLinstener l) {
		mChattingFooterLinstener = l;
	}

	public void setOnChattingPanelClickListener(OnChattingPanelClickListener l) {
		mChattingPanelClickListener = l;
	}

	public void addTextChangedListener(TextWatcher watcher) {
		mEditText.addTextChangedListener(watcher);
	}

	public String getLastContent() {
		return mLastContent;
	}

	public void setLastContent(String content) {
		mLastContent = content;
	}

	/**
	 * True while the footer inserts a chosen @ member into the text; no member picker exists, so
	 * it stays false.
	 */
	public boolean isSetAtSomeoneing() {
		return mSetAtSomeoneing;
	}

	/** 输入 @ 后的插入位置 */
	public void setInsertPos(int insertPos) {
		mInsertPos = insertPos;
	}

	/**
	 * "n" shows the gag cell's first label (全场禁言), "g" its second (解除禁言).
	 */
	public void setGagbtnStatus(String status) {
		for (AppGrid grid : mAppGrids) {
			grid.setGagbtnStatus(status);
		}
	}

	/**
	 * Shows the recording hint above the input bar. The height the caller passes (the chat area
	 * above the footer) is not needed by this hint.
	 */
	public void showVoiceRecordWindow(int height) {
		mRcdHint.setText("正在录音");
		mRcdHint.setVisibility(View.VISIBLE);
	}

	/* The following are called from the recorder's callbacks, which may run off the UI thread. */

	public void showVoiceRecording() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				mRcdHint.setVisibility(View.VISIBLE);
			}
		});
	}

	public void displayAmplitude(final double amplitude) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				mVoicePanel.volumnChange(amplitude);
			}
		});
	}

	/**
	 * Tells the user the recording was too short for a second, and resets the record button.
	 */
	public void tooShortPopuWindow() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				mVoiceBody = null;
				mVoicePanel.resetRecordBtn();
				mRcdHint.setText("录音时间太短");
				mRcdHint.setVisibility(View.VISIBLE);
				postDelayed(new Runnable() {
					@Override
					public void run() {
						mRcdHint.setVisibility(View.GONE);
					}
				}, 1000);
			}
		});
	}

	public void dismissPopuWindow() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				mRcdHint.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * The voice recorded on the record-then-send page, kept for listening and for the send or
	 * cancel button.
	 *
	 * @param time duration in seconds
	 */
	public void haveGetVoiceFile(final ECVoiceMessageBody body, final int time) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				mVoiceBody = body;
				mVoiceTime = time;
			}
		});
	}

	private void runOnUi(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			post(r);
		}
	}

	public void onDestory() {
		if (mVoiceBody != null && MediaPlayTools.getInstance().isPlaying()) {
			MediaPlayTools.getInstance().stop();
		}
		mVoiceBody = null;
		mChattingFooterLinstener = null;
		mChattingPanelClickListener = null;
		mActivity = null;
	}

	/**
	 * 输入面板事件：文本发送和语音录制
	 */
	public interface OnChattingFooterLinstener {
		void OnVoiceRcdInitReuqest();

		void OnVoiceRcdStartRequest();

		void OnVoiceRcdCancelRequest();

		/** 停止录音并发送 */
		void OnVoiceRcdStopRequest();

		/** 停止录音，交回录好的语音（haveGetVoiceFile） */
		void OnVoiceRcdStopKeepRequest();

		void OnSendTextMessageRequest(CharSequence msgBody);

		void OnUpdateTextOutBoxRequest(CharSequence msgBody);

		void OnSendCustomEmojiRequest(int position, String msgBody);

		void OnEmojiDelRequest();

		void OnInEditMode();

		void onPause();

		void onResume();

		void release();
	}

	/**
	 * 功能面板格子的点击事件
	 */
	public interface OnChattingPanelClickListener {
		void OnSelectImageReuqest();

		void OnSelectFileRequest();

		void OnSelectLabelClick();

		void OnMakeLabelClick();

		void OnAddWhite();

		void OnMyQuestion();

		/** @param type ChatListAdapter.SHOW_TEACHER or SHOW_ALL */
		void OnJustLookTecher(int type);

		void OnReward();

		/** @param status 1 连续播放，0 不连续播放 */
		void OnDemand(int status);

		void OnAllowQuestions();

		/** @param type ChatListAdapter.SHOW_QUESTION or SHOW_ALL */
		void OnJustLookQuestion(int type);

		/** @param obj "g" 全场禁言，"n" 解除禁言 */
		void OnGag(String obj);

		/** @param obj true 开始课程，false 结束课程 */
		void OnClassTart(boolean obj);

		void OnClassComments();
	}
}
