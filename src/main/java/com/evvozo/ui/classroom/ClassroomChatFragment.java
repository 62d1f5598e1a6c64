/*
 * Runs the chat pane of a classroom. It loads the course from the hosting ClassroomActivity, binds
 * a ChatListAdapter to the conversation for that course's ground_id, and sends text, image, file
 * and voice messages through IMChattingHelper, or through CustomerServiceHelper for customer
 * service sessions. Course actions such as muting, allowing questions, starting or ending class
 * and rewards first call WENet; on success they send a marker text message and apply the new state
 * locally through setGagType, which edits mCourseInfo and the footer. Voice recording runs on a
 * background HandlerThread, with a lock-guarded record state in OnChattingFooterImpl shared by the
 * UI callbacks and the SDK recording callbacks. A one-second main-thread tick shows elapsed class
 * time; it stops in onPause and restarts from the course start time in onResume.
 */
package com.evvozo.ui.classroom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evvozo.angleclass.R;
import com.evvozo.core.AppManage;
import com.evvozo.core.BaseFragment;
import com.evvozo.core.BaseFragmentActivity;
import com.evvozo.customviews.ECPullDownView;
import com.evvozo.customviews.OnListViewBottomListener;
import com.evvozo.customviews.OnListViewTopListener;
import com.evvozo.customviews.OnRefreshAdapterDataListener;
import com.evvozo.customviews.SmileyPanel;
import com.evvozo.customviews.dialog.ECAlertDialog;
import com.evvozo.customviews.dialog.ECListDialog;
import com.evvozo.module.KeyValueModule;
import com.evvozo.module.UserInfoModule;
import com.evvozo.module.bean.CourseInfo;
import com.evvozo.module.bean.UserInfo;
import com.evvozo.net.LNet;
import com.evvozo.net.LNetCallback;
import com.evvozo.net.LRsp;
import com.evvozo.net.WENet;
import com.evvozo.net.WENetError;
import com.evvozo.ui.adapters.ChatListAdapter;
import com.evvozo.ui.classroom.chatHelper.MMessage;
import com.evvozo.ui.classroom.chatHelper.MMessage.Baby;
import com.evvozo.ui.classroom.chatHelper.MMessage.UserData;
import com.evvozo.ui.classroom.dialog.DialogAllowQuestions;
import com.evvozo.ui.classroom.dialog.DialogCollection;
import com.evvozo.ui.classroom.dialog.DialogEvaluate;
import com.evvozo.ui.classroom.dialog.DialogLabelMake;
import com.evvozo.ui.classroom.dialog.DialogQuestionMake;
import com.evvozo.ui.classroom.dialog.DialogReward;
import com.evvozo.ui.classroom.dialog.DialogStartOrEndCourse;
import com.evvozo.ui.classroom.dialog.PopLongClick;
import com.evvozo.ui.classroom.holder.ViewHolderTag;
import com.evvozo.util.ClipboardUtils;
import com.evvozo.util.FileAccessor;
import com.evvozo.util.LogUtil;
import com.evvozo.util.PreferenceSettings;
import com.evvozo.util.PreferencesHelper;
import com.evvozo.util.ToastUtil;
import com.evvozo.yuntongxun.CustomerServiceHelper;
import com.evvozo.yuntongxun.IMChattingHelper;
import com.evvozo.yuntongxun.SDKCoreHelper;
import com.evvozo.yuntongxun.contact.ContactLogic;
import com.evvozo.yuntongxun.core.ECAsyncTask;
import com.evvozo.yuntongxun.model.ImgInfo;
import com.evvozo.yuntongxun.storage.ContactSqlManager;
import com.evvozo.yuntongxun.storage.ConversationSqlManager;
import com.evvozo.yuntongxun.storage.IMessageSqlManager;
import com.evvozo.yuntongxun.storage.ImgInfoSqlManager;
import com.evvozo.yuntongxun.utils.DemoUtils;
import com.evvozo.yuntongxun.utils.EmoticonUtil;
import com.evvozo.yuntongxun.utils.FileUtils;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Registers itself as IMChattingHelper's report callback in onResume and clears it in onDestroy;
 * the Observer side is attached to KeyValueModule only between onResume and onPause.
 */
public class ClassroomChatFragment extends BaseFragment implements IMChattingHelper.OnMessageReportCallback,
        CustomerServiceHelper.OnCustomerServiceListener, AbsListView.OnScrollListener, Observer {

    public static final String TAG = ClassroomChatFragment.class.getSimpleName();

    /**
     * Intent extra keys read in initData. CHAT_TYPE picks the course or group variant, and only
     * the course variant runs the class clock; a missing extra reads as -1, which matches neither
     * constant.
     */
    public static final String CHAT_TYPE = "chat_type";
    public static final int CHAT_TYPE_COURSE = 1;
    public static final int CHAT_TYPE_GROUP = 2;
    public static final String CHAT_ID = "chat_id";
    public static final String THREAD_ID = "thread_id";
    /**
     * Replaced in initData by the intent extra, so the course default only holds until then.
     */
    private int chatType = CHAT_TYPE_COURSE;

    /**
     * Request codes for startActivityForResult. The camera and gallery codes are handled in
     * onActivityResult, which then launches ImagePreviewActivity with REQUEST_CODE_IMAGE_CROP.
     */
    public static final int REQUEST_CODE_TAKE_PICTURE = 3;
    public static final int REQUEST_CODE_LOAD_IMAGE = 4;
    public static final int REQUEST_CODE_IMAGE_CROP = 5;
    public static final int REQUEST_VIEW_CARD = 6;

    /**
     * Length of the ready beep and the delay before stopTone runs; OnVoiceRcdStartRequest uses the
     * same delay for its timing message.
     */
    public static final int TONE_LENGTH_MS = 200;

    /**
     * Like request code 42, a result for this code skips the RESULT_OK check in onActivityResult
     * but returns when data is null.
     */
    public static final int SELECT_AT_SOMONE = 212;

    private static final int MIX_TIME = 1000;

    /**
     * Session id taken from the course's ground_id. It is set as the recipient of each outgoing
     * message and compared against the session of pushed messages; it stays empty when initData
     * finds no course.
     */
    private String contactid = "";
    /**
     * 0 when the current user is the course's speak_user and 1 otherwise, computed in
     * initCourseData. Static, so judegeIsTeacher reads it without an instance and the last
     * computation wins; each UserData built in this class carries it.
     */
    private static int isTeacher = 0;

    /**
     * Seconds since the course start_time, advanced by one on each clock tick; negative while the
     * start lies ahead.
     */
    private long timeCount = 0;

    private ChatListAdapter mChatListAdapter;
    private View mListViewHeadView;
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener;
    private View.OnLongClickListener mOnLongClickListener;
    private OnListViewBottomListener mOnListViewBottomListener;
    private OnListViewTopListener mOnListViewTopListener;
    private OnRefreshAdapterDataListener mOnRefreshAdapterDataListener;
    private OnChattingFooterImpl mChattingFooterImpl;
    private OnChattingPanelImpl mChattingPanelImpl;

    // UI
    @ViewInject(R.id.listview)
    private ListView chatList;
    @ViewInject(R.id.chatting_pull_down_view)
    private ECPullDownView mPullDownView;

    @ViewInject(R.id.nav_footer)
    private CCPChattingFooter mChattingFooter;
    @ViewInject(R.id.message_layout_mask)
    private View mMsgLayoutMask;

    @ViewInject(R.id.text_classtime)
    private TextView textTime;
    @ViewInject(R.id.text_gagstatus)
    private TextView textGagStatus;

    
    /**
     * SDK chat manager fetched in initImApi; the voice stop paths do nothing while it is null.
     */
    private ECChatManager mChatManager;

    // handle send voice message bg and prompt thread
    private Handler mVoiceHandler;
    /**
     * mChattingLooper belongs to the background thread started in initImApi and backs
     * mVoiceHandler, which serialises recording start and stop. mHandler runs on the main looper
     * and drives the class clock. onDestroy quits or clears each of them.
     */
    private Looper mChattingLooper;
    private Handler mHandler;
    private ECHandlerHelper mHandlerHelper;

    private static final int WHAT_ON_COMPUTATION_TIME = 10000;

    /**
     * Conversation id for contactid. checkUserThread rebinds the adapter whenever this is not
     * positive or differs from the adapter's own thread id.
     */
    private long mThread = -1;

    /**
     * True while the last list row is off screen; computed in onScroll.
     */
    private boolean isViewMode = false;

    public boolean mAtsomeone = false;

    /**
     * Reply target set by clickReply and placed into the UserData of normal text, image, file and
     * voice messages. handleSendTextMessage sets it back to null once a text passes the empty
     * check.
     */
    public  UserInfo toUser;
    /**
     * Picture waiting to be sent: set before the camera starts or after a gallery pick, then
     * consumed and cleared by checkPreviewImage.
     */
    private String mFilePath;
    

    // 判断是否是 客服会话
    private boolean mCustomerService = false;
    

    /**
     * Course shown in this pane, taken from ClassroomActivity. Static and public, so it outlives
     * the fragment; setGagType and the receive methods change its status and sub_status in place.
     */
    public static CourseInfo mCourseInfo = null;

    /**
     * Created lazily inside playTone under mToneGeneratorLock; stopTone reads it without taking
     * the lock.
     */
    private ToneGenerator mToneGenerator;
    private Object mToneGeneratorLock = new Object();
    private static final float TONE_RELATIVE_VOLUME = 100.0F;
    /**
     * Built in initLisenters; stopTime does nothing until then.
     */
    private Runnable timeRunnable;

    public ChatListAdapter getChattingAdapter() {
        return mChatListAdapter;
    }

    /**
     * Posted to the list so the refresh runs on the UI thread after the current pass. With fewer
     * than 18 rows it applies the pull-down flag that onScroll sets when the adapter reports
     * isLimitCount, and also clears the top view's initialised state.
     */
    private void queryUIMessage() {
        // 更新消息
        this.chatList.post(new Runnable() {

            @Override
            public void run() {

                if (mChatListAdapter.getCount() < 18) {
                    mPullDownView.setIsCloseTopAllowRefersh(true);
                    mPullDownView.setTopViewInitialize(false);
                }

                chatList.clearFocus();
                mChatListAdapter.notifyChange();
                // The adapter count is a valid list position because the header shifts rows by
                // one: 20 messages plus one header occupy positions 0 to 20, so selecting 20 shows
                // the last message.
                chatList.setSelection(mChatListAdapter.getCount());
            }
        });
    }
    
    public CCPChattingFooter getChattingFooter() {
        return mChattingFooter;
    }
    
    /**
     * 发送图片消息
     * 
     * @param imgInfo
     */
    public void handleSendImageMessage(ImgInfo imgInfo) {
        // Returns without sending when the big image is missing from the image directory. The send
        // itself is handed imgInfo and mMessage; msg only receives the returned row id for the
        // list refresh, and any exception drops the send without notice.
        long rowid = -1;
        String fileName = imgInfo.getBigImgPath();
        final String fileUrl = FileAccessor.getImagePathName() + "/" + fileName;
        if (!new File(fileUrl).exists()) {
            return;
        }
        // 0.创建IM消息（图片，语音，文件）
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.IMAGE);
        // 0.1设置拓展字段
        UserData userData = new UserData(UserInfoModule.getInstance().myself, toUser, null, MMessage.NORMAL_IMAGE, null,
                isTeacher, mCourseInfo.id);
        // The user data JSON is attached before MMessage wraps msg, so the wrapper and the SDK
        // message carry the same extension fields.
        msg.setUserData(userData.toJson().toString());
        MMessage mMessage = new MMessage(msg, userData);
        // 1.设置消息接收者
        msg.setTo(contactid);
        // 2.创建一个文件类型的消息体，并设置文件后缀名
		ECFileMessageBody msgBody = new ECFileMessageBody();
        msgBody.setFileName(fileName);
        msgBody.setFileExt(DemoUtils.getExtensionName(fileName));// 文件后缀名
        msgBody.setLocalUrl(fileUrl);

        msg.setBody(msgBody);
        // 4.发送消息
        try {
            // Customer service sessions go through CustomerServiceHelper, all other sessions
            // through IMChattingHelper; both take the course so the helper can tie the row to it.
            rowid = mCustomerService ? CustomerServiceHelper.sendImageMessage(
                    imgInfo, mMessage, mCourseInfo) :
                    IMChattingHelper.sendImageMessage(imgInfo,
                            mMessage, mCourseInfo);
            // 5.设置消息的数据库主键Id
            msg.setId(rowid);
            // 6.刷新消息列表
            notifyIMessageListView(msg);
        } catch (Exception e) {
            // 发送失败时忽略
        }
    }
    
    
    /**
     * Maps a list ordinal to an adapter item by subtracting the header count: with one header,
     * ordinal 3 is item 2 and ordinal 0 returns false. itemId 0 opens the delete confirmation, 1
     * copies a text message to the clipboard, and other ids do nothing. Returns null without an
     * adapter or after an action, and false for a header or a position with no item.
     */
    private Boolean handleContentMenuClick(int itemOrdinal, int itemId) {
        
        if (mChatListAdapter == null) {
            return null;
        }

        int index = chatList.getHeaderViewsCount();
	    if (itemOrdinal < index) {
	        return false;
	    }
	    int position = itemOrdinal - index;
	    if (mChatListAdapter == null || mChatListAdapter.getItem(position) == null) {
	        return false;
	    }
	    final MMessage msg = mChatListAdapter.getItem(position);
	    switch (itemId) {
	    case 0:	// delete
	        doDelMsgTips(msg, position);
	        break;
	    case 1:	// copy
	        try {
	            // Only text bodies are copied; other message types pass through without a toast,
	            // and clipboard errors are only logged.
	            if (msg.mECMessage.getType() == ECMessage.Type.TXT) {
                    ECTextMessageBody msgBody = (ECTextMessageBody) msg.mECMessage.getBody();
                    ClipboardUtils.copyFromEdit(mActivity, getString(R.string.app_pic), msgBody.getMessage());
                    ToastUtil.showMessage(R.string.app_copy_ok);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "clip." + "setText error " + "");
            }
	        break;
	    }
		return null;
	}
    

    /**
     * Injection must come first because the init methods use the injected views. initData supplies
     * the course, contact id and thread id that initView hands to the adapter; initView returns
     * early without a course.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_groupchat, container, false);
        ViewUtils.inject(this, rootView);

        initData();
        initImApi();
        initView();

        // 查询数据库(UI显示)
        queryUIMessage();

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-registered on each resume so reports reach the fragment that is currently shown.
        IMChattingHelper.setOnMessageReportCallback(this);
        // 输入面板事件监听管理
        if(mChattingFooter != null) {
            mChattingFooter.switchChattingPanel(SmileyPanel.APP_PANEL_NAME_DEFAULT);
            mChattingFooter.initSmileyPanel();
        }

        // 会话列表
        if (mChatListAdapter != null) {
            mChatListAdapter.onResume();
        }
        // Picks up a picture confirmed in ImagePreviewActivity and sends it; see
        // checkPreviewImage.
        checkPreviewImage();
        
        //刷新课程信息
        KeyValueModule.getInstance().addObserver(this);
        // The class clock stopped in onPause starts again.
        if (mCourseInfo != null) {
            startTime();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clears the stored chatting contact id while the pane is not in front.
        setChattingContactId("");
        
      //刷新课程信息
        KeyValueModule.getInstance().deleteObserver(this);
       
        stopTime();
    }

    @Override
    public void onDestroy() {
        // Restores the VoIP call panel flag turned off in initView, ends an open customer service
        // session, quits the voice thread, drops queued work on each handler, and destroys the
        // adapter before detaching it from the list.
        super.onDestroy();

        // 恢复显示语音通话窗口

        AppPanelControl.setShowVoipCall(true);

        if (mCustomerService) {
            CustomerServiceHelper.addCustomerServiceListener(null);
            CustomerServiceHelper.finishService(contactid);
        }

        // 释放录音线程
        if (mChattingLooper != null) {
            // Quitting ends the recording thread; posts to mVoiceHandler after this are not run.
            mChattingLooper.quit();
            mChattingLooper = null;
        }

        if (mChattingFooter != null) {
            mChattingFooter.onDestory();
            mChattingFooter = null;
        }

        if (mHandlerHelper != null) {
            // Drops any pending database deletes queued by doDelMsgTips.
            mHandlerHelper.getTheadHandler().removeCallbacksAndMessages(null);
            mHandlerHelper = null;
        }

        if (mVoiceHandler != null) {
            mVoiceHandler.removeCallbacksAndMessages(null);
            mVoiceHandler = null;
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (chatList != null) {
            chatList.setOnItemLongClickListener(null);
            chatList.setOnItemClickListener(null);
        }
        // 会话列表
        if (mChatListAdapter != null) {
            mChatListAdapter.onDestory();
            chatList.setAdapter(null);
        }

        mChatManager = null;
        mOnItemLongClickListener = null;

        mOnLongClickListener = null;
        mOnLongClickListener = null;
        mOnListViewBottomListener = null;

        mOnListViewTopListener = null;
        mOnRefreshAdapterDataListener = null;

        if (mChattingFooterImpl != null) {
            mChattingFooterImpl.release();
            mChattingFooterImpl = null;
        }

        if (mChattingPanelImpl != null) {
            mChattingPanelImpl = null;
        }

        if (mPullDownView != null) {
            mPullDownView = null;
        }
        setChattingContactId("");

        IMChattingHelper.setOnMessageReportCallback(null);
        System.gc();

    }

    /**
     * Runs on the voice thread so loading the emoji table stays off the UI thread; a non-zero size
     * means it is already loaded and nothing is done.
     */
    private void doEmojiPanel() {
        if (EmoticonUtil.getEmojiSize() == 0) {
            EmoticonUtil.initEmoji();
        }
    }

    public long getmThread() {
        return mThread;
    }

    /**
     * Resends only after the user confirms in the alert.
     */
    public void doResendMsgRetryTips(final MMessage msg, final int position) {
        ECAlertDialog buildAlert = ECAlertDialog
                .buildAlert(mActivity, R.string.chatting_resend_content, null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resendMsg(msg, position);
                    }
                });
        buildAlert.setTitle(R.string.chatting_resend_title);
        buildAlert.show();
    }

    /**
     * Resends whatever the adapter holds at position rather than the passed msg, after checking
     * msg, a non-negative position and an existing item. The recipient is reset to contactid, and
     * the list refreshes only when reSendECMessage returns a row id other than -1.
     */
    protected void resendMsg(MMessage msg, int position) {
        if (msg == null || position < 0 || mChatListAdapter.getItem(position) == null) {
            LogUtil.d(TAG, "ignore resend msg , msg " + msg + " , position " + position);
            return;
        }
        msg = mChatListAdapter.getItem(position);
        msg.mECMessage.setTo(contactid);
        long rowId = IMChattingHelper.reSendECMessage(msg, mCourseInfo);
        if (rowId != -1) {
            mChatListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on resume after ImagePreviewActivity. Only when a path is pending and
     * SETTINGS_PREVIEW_SELECTED is true does it reset that preference to false and send the file
     * in ChattingAsyncTask; resetting the flag and clearing mFilePath keep a later resume from
     * sending the same picture again.
     */
    private void checkPreviewImage() {
        if (!TextUtils.isEmpty(mFilePath)) {
            boolean preview = PreferencesHelper.getSharedPreferences()
                    .getBoolean(PreferenceSettings.SETTINGS_PREVIEW_SELECTED.getId(), (Boolean) PreferenceSettings.SETTINGS_PREVIEW_SELECTED
                            .getDefaultValue());
            if (preview) {
                PreferencesHelper.savePreference(PreferenceSettings.SETTINGS_PREVIEW_SELECTED, false, true);
                new ChattingAsyncTask(mActivity).execute(mFilePath);
                mFilePath = null;
            }
        }
    }

    /**
     * 删除消息
     *
     * @param msg
     */
    public void doDelMsgTips(final MMessage msg, final int positon) {
        // On confirm, the row is deleted from the database on mHandlerHelper's worker thread, then
        // the adapter refresh is posted back to the UI thread, where list changes must happen. The
        // dialog reuses the resend title string.
        final ECAlertDialog buildAlert = ECAlertDialog
                .buildAlert(mActivity, R.string.app_delete_tips, null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // 删除数据库消息
                        mHandlerHelper.postRunnOnThead(new Runnable() {
                            @Override
                            public void run() {

                                // 删除一条IM消息
                                IMessageSqlManager.delSingleMsg(msg.mECMessage.getMsgId());
                                // 刷新聊天界面
                                mActivity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        mChatListAdapter.notifyChange();
                                    }
                                });

                            }
                        });

                    }
                });
        buildAlert.setTitle(R.string.chatting_resend_title);
        buildAlert.show();
    }

    /*********** intent data extras ********************/

    private void initData() {
        // Without a course from the host activity, the activity is finished and every other field
        // keeps its default, so contactid stays empty. With one, ground_id becomes the session
        // key, decides whether this is a customer service chat, selects the conversation id for
        // mThread and is stored as the current chatting contact.
        Intent intent = getActivity().getIntent();
        intent.getIntExtra(CHAT_ID, -1);
        chatType = intent.getIntExtra(CHAT_TYPE, -1);
        mCourseInfo = getCourseInfoFromActivity();
        if (mCourseInfo == null) {
            getActivity().finish();
        } else {
            contactid = mCourseInfo.ground_id;
            ContactSqlManager.getContact(contactid);
            mCustomerService = ContactLogic.isCustomService(contactid);
            mThread = ConversationSqlManager.querySessionIdForBySessionId(contactid);
            setChattingContactId(contactid);
            // Only course chats compute the clock and isTeacher; other types leave the static
            // isTeacher at its previous value.
            if (chatType == CHAT_TYPE_COURSE){
                initCourseData();
            }
        }
    }
    
    /**
     * Recomputed on each startTime. For a start 600 seconds ago timeCount becomes 600; isTeacher
     * is 0 only when speak_user's id equals the current user's id.
     */
    private void initCourseData() {
        // Seconds since start_time (yyyyMMddHHmmss). A start in the future yields a negative count.
        timeCount = (System.currentTimeMillis() - new SimpleDateFormat("yyyyMMddHHmmss")
                .parse(mCourseInfo.start_time, new ParsePosition(0)).getTime()) / 1000;
        
        isTeacher = (mCourseInfo.speak_user.id.equals(UserInfoModule.getInstance().myself.id)) ? 0 : 1;
    }

    /**
     * The thread runs at background priority; every voice recording start and stop is posted to
     * it, so they run one at a time in the order posted.
     */
    private void initImApi() {
        mChatManager = SDKCoreHelper.getECChatManager();
        // 初始化loop音频线程
        HandlerThread thread = new HandlerThread("ChattingVoiceRecord", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mChattingLooper = thread.getLooper();
        mVoiceHandler = new Handler(mChattingLooper);
        mVoiceHandler.post(new Runnable() {
            @Override
            public void run() {
                doEmojiPanel();
            }
        });
    }

    /**
     * When scrolling stops and the child at the first visible position sits flush with the list
     * top, the pull-down view runs its top scroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 拉列表顶端弹回
        if (scrollState == SCROLL_STATE_IDLE) {
            View vv = chatList.getChildAt(chatList.getFirstVisiblePosition());
            // 下拉往上拉
            if (vv != null && vv.getTop() == 0) {
                LogUtil.d(LogUtil.getLogUtilsTag(ClassroomChatFragment.class), "doLoadingView auto pull");
                mPullDownView.startTopScroll();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        LogUtil.d(TAG, "[onScroll] firstVisibleItem :" + firstVisibleItem + " ,visibleItemCount:" + visibleItemCount
                + " ,totalItemCount:" + totalItemCount);

        // For example, first row 10 with 8 rows visible out of 20 gives 18, not 20, so the user is
        // reading history; at first row 12 the sum is 20, view mode ends and the mask is hidden.
        isViewMode = firstVisibleItem + visibleItemCount != totalItemCount;
        if (mPullDownView != null) {
            // The top refresh flag follows the adapter's isLimitCount on every scroll.
            if (!mChatListAdapter.isLimitCount()) {
                mPullDownView.setIsCloseTopAllowRefersh(false);
            } else {
                mPullDownView.setIsCloseTopAllowRefersh(true);
            }
        }
        if (!isViewMode) {
            hideMsgLayoutMask();
        }
    }

    private void hideMsgLayoutMask() {
        if (mMsgLayoutMask == null) {
            return;
        }
        if (mMsgLayoutMask.isShown()) {
            mMsgLayoutMask.setVisibility(View.GONE);
        }
    }
    
    /**
     * The mute banner shows only when sub_status is 2; any other value hides it, and nothing
     * happens without a course.
     */
    private void refreshGagStatus(){
        if (mCourseInfo != null) {
            textGagStatus.setVisibility(mCourseInfo.sub_status == 2 ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * A group session (id starting with g) whose course is OVER hides the footer and clock and
     * applies the mute state. Otherwise the footer is shown, and outside the first call from
     * initView the mute state is applied as well.
     */
    private void refreshInputPanel(boolean init){
        if (isPeerChat() && mCourseInfo.status.equals("OVER")) {
            mChattingFooter.setVisibility(View.GONE);
            textTime.setVisibility(View.GONE);
            receiveGagMsg();
        } else {
            mChattingFooter.setVisibility(View.VISIBLE);
            if (!init) {
                receiveGagMsg();
            }
        }
    }

    /**
     * MessageListView初始化 note：ListView初始化Adapter UI消息刷新回调
     */
    private void initView() {
        // All list, footer and pull-down wiring below needs a course; without one the adapter is
        // never created.
        if (mCourseInfo == null) {
            return;
        }

        // The cast holds because the course, required above, only comes from a ClassroomActivity
        // host.
        mChattingFooter.initChatFooter((ClassroomActivity)getActivity());

        // Mute banner and footer state are applied before the listeners and adapter are wired.
        refreshGagStatus();
        //初始化输入面板
        refreshInputPanel(true);
        
        // 初始化相关事件监听实现
        initLisenters();

        // 创建适配器

        mChatListAdapter = new ChatListAdapter(mActivity, new MMessage(ECMessage.createECMessage(ECMessage.Type.NONE)), contactid,
                mThread);
        // initLisenters has just created mOnLongClickListener; the adapter keeps the reference it
        // is given, so calling this earlier would hand it null.
        mChatListAdapter.setmOnLongClickListener(mOnLongClickListener);
        // 装饰ListView的适配器
        chatList.setAdapter(mChatListAdapter);
        // Normal transcript mode scrolls to new rows only while the last row is visible; focus is
        // disabled so taps reach rows and the footer keeps the keyboard.
        chatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        chatList.setItemsCanFocus(false);
        chatList.setOnScrollListener(this);
        chatList.setKeepScreenOn(true);
        chatList.setStackFromBottom(false);
        chatList.setFocusable(false);
        chatList.setFocusableInTouchMode(false);
        chatList.setOnItemLongClickListener(mOnItemLongClickListener);

        // Registers the list for the fragment's context menu.
        registerForContextMenu(chatList);
        chatList.setSelection(chatList.getBottom());
        // listview add header view
        mListViewHeadView = mActivity.getLayoutInflater().inflate(R.layout.chatting_list_header, null);
        // The header takes list position 0, so each list position is one more than its adapter
        // position; the long-press and menu handlers subtract getHeaderViewsCount for that reason.
        chatList.addHeaderView(mListViewHeadView);

        // Any touch on the list hides the keyboard and bottom panel; returning false lets the list
        // still scroll.
        chatList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                ((BaseFragmentActivity) mActivity).hideSoftKeyboard();
                if (mChattingFooter != null) {
                    mChattingFooter.hideBottomPanel();

                }
                return false;
            }
        });

        // Tapping the mask hides it and jumps to the last row; returning true keeps the touch from
        // reaching the list below.
        mMsgLayoutMask.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideMsgLayoutMask();
                chatList.setSelection(chatList.getCount() - 1);
                return true;
            }
        });

        // Starts with the top view initialised and refresh allowed, no bottom view, and the three
        // callbacks built in initLisenters.
        mPullDownView.setTopViewInitialize(true);
        mPullDownView.setIsCloseTopAllowRefersh(false);
        mPullDownView.setHasbottomViewWithoutscroll(false);
        mPullDownView.setOnRefreshAdapterDataListener(mOnRefreshAdapterDataListener);
        mPullDownView.setOnListViewTopListener(mOnListViewTopListener);
        mPullDownView.setOnListViewBottomListener(mOnListViewBottomListener);

        // 设置输入面板事件监听
        mChattingFooter.setOnChattingFooterLinstener(mChattingFooterImpl);
        mChattingFooter.setOnChattingPanelClickListener(mChattingPanelImpl);
        mChattingFooter.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.d(TAG, "[onTextChanged]");
                String c = String.valueOf(s);
                // The slice is the text just inserted: typing @ at index 4 gives start 4, count 1
                // and the slice "@", so a group chat records the content and an insert position of
                // 5, right after the @ sign.
                String atSome = c.substring(start, start + count);

                if ("@".equals(atSome) && isPeerChat() && !c.equals(mChattingFooter.getLastContent())
                        && !mChattingFooter.isSetAtSomeoneing()) {
                    mChattingFooter.setLastContent(c);
                    mChattingFooter.setInsertPos(start + 1);
                    if (c != null && start >= 0 && c.length() >= start) {
                    }

                } else if (!c.equals(mChattingFooter.getLastContent())) {
                    mChattingFooter.setLastContent(c);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // VoIP calls stay hidden while the chat is open; onDestroy turns them back on.
        AppPanelControl.setShowVoipCall(false);
        //开始计时
        startTime();
    }

    /**
     * Group sessions are those whose id starts with g in any case, so both "G12" and "g12" count.
     */
    public boolean isPeerChat() {
        return contactid != null && contactid.toLowerCase().startsWith("g");
    }

    /**
     * 发送文本消息
     * 
     * @param msgBody
     */
    private void handleSendTextMessage(CharSequence msgBody, UserData userData) {
        // A null body is ignored without notice, while a whitespace-only body shows the
        // empty-message toast.
        if (msgBody == null) {
            return;
        }
        // 如果消息体为空，给与提示
        if (msgBody.toString().trim().length() <= 0) {
            canotSendEmptyMessage();
            return;
        }
        // Clearing toUser ends a reply after one send; the caller has already put it into
        // userData.
        toUser = null;
        long rowId = -1;
        // 1.创建一条发送的IM消息
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
        // 2.设置消息接收者
        msg.setTo(contactid);
        // 3.创建一个文本类型的消息体，发送的消息内容为：msgBody.toString()，并设置消息体到ECMessage中
        ECTextMessageBody msgText = new ECTextMessageBody(msgBody.toString());
        msg.setBody(msgText);
        // 设置自定义的数据
        msg.setUserData(userData.toJson().toString());
        try {
        	// Customer service sessions send through CustomerServiceHelper, others through
        	// IMChattingHelper; the returned row id lets the list show the new row, and exceptions
        	// are only printed.
        	MMessage mMessage = new MMessage(msg, userData);
            // 4.发送消息
            rowId = mCustomerService ? CustomerServiceHelper.sendMCMessage(mMessage, mCourseInfo) : IMChattingHelper
                    .sendECMessage(mMessage, mCourseInfo);
            // 5.设置消息的数据库主键Id
            msg.setId(rowId);
            // 6.刷新消息列表
            notifyIMessageListView(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The question is only posted after WENet accepts the request for this course; on success it
     * goes out as a student message carrying the baby details, then the local state switches to
     * the question mode, and any other response code shows an error toast.
     */
    public void sendQuestion(final int gender, final int age, final int birth, final String text) {
        
        // 发送数据给后台
        WENet.requestQuestion(mCourseInfo.id, new LNetCallback() {

            @Override
            public void doAction(LRsp rsp) {
                if (rsp.getCode() == LNet.CSC_SUCCESS) {
                    // Baby takes gender, birth and age in that order, which differs from this
                    // method's parameter order.
                    Baby baby = new Baby(gender, birth, age);
                    UserData userData = new UserData(UserInfoModule.getInstance().myself, null, baby, 
                            MMessage.STUDENT_CHAT_TYPE, null,
                            isTeacher, mCourseInfo.id);

                    // 组合后发送一条消息
                    handleSendTextMessage(text, userData);
                    
                    setGagType(mCourseInfo.id, MMessage.START_QUESTION_CHAT_TYPE);
                } else {
                    ToastUtil.showMessage(R.string.toast_request_question_error);
                }
            }
        });
    }

    /**
     * Label messages carry no sender or target user; empty text is ignored.
     */
    public void sendLabel(String text) {
        if (!TextUtils.isEmpty(text)) {
            UserData userData = new UserData(null, null, null, MMessage.LABEL_CHAT_TYPE, null, isTeacher,
                    mCourseInfo.id);
            handleSendTextMessage(text, userData);
        }
    }


    /**
     * "n" sends mode 3 to WENet and, on success, lifts the mute; any other value sends mode 2 and
     * mutes everyone. Local state is updated before the marker message is sent, and failures show
     * the WENet error toast.
     */
    public void sendGag(final String status) {
        WENet.allowQuestion(mCourseInfo.id, null, status.equals("n") ? 3 : 2, null, new LNetCallback() {
            
            @Override
            public void doAction(LRsp rsp) {
                if (rsp.getCode() == LNet.CSC_SUCCESS) {
                    if (status.equals("n")) {
                        UserData userData = new UserData(null, null, null, MMessage.SYSTEM_GAG_REMOVE, null, isTeacher,
                                mCourseInfo.id);
                        setGagType(mCourseInfo.id, MMessage.SYSTEM_GAG_REMOVE);
                        handleSendTextMessage("解除禁言", userData);
                        
                    } else {
                        UserData userData = new UserData(null, null, null, MMessage.SYSTEM_GAG_TYPE, null, isTeacher,
                                mCourseInfo.id);
                        setGagType(mCourseInfo.id, MMessage.SYSTEM_GAG_TYPE);
                        handleSendTextMessage("全场禁言", userData);
                        
                    }
                    
                } else {
                    WENetError.showErrorToast(rsp.getWeNetError());
                }
            }
        });
        
    }

    /**
     * The dialog is told whether it starts or ends class through the "from" argument. Only its
     * callback calls WENet with status ING or OVER; on success it sends a start or end marker and
     * applies the new course status through setGagType.
     */
    public void sendStartClass(final boolean isStart) {
        
        DialogStartOrEndCourse startEndCourseDialog = new DialogStartOrEndCourse();
        Bundle bundle = new Bundle();
        bundle.putBoolean("from", isStart);
        startEndCourseDialog.setArguments(bundle);
        startEndCourseDialog.show(getActivity().getFragmentManager(), DialogStartOrEndCourse.TAG);
        startEndCourseDialog.setDialogCallback(new DialogStartOrEndCourse.DialogCallback() {
            
            @Override
            public void onBack() throws Exception {
                WENet.allowQuestion(mCourseInfo.id, isStart ? "ING":"OVER", 2, null, new LNetCallback() {
                    
                    @Override
                    public void doAction(LRsp rsp) {
                        if (rsp.getCode() == LNet.CSC_SUCCESS) {
                            UserData userData = new UserData(null, null, null, isStart ? MMessage.CLASS_START
                                    : MMessage.CLASS_END, null, isTeacher, mCourseInfo.id);
                            handleSendTextMessage(isStart ? "课程开始" : "课程结束", userData);
                            setGagType(mCourseInfo.id,  isStart ? MMessage.CLASS_START  : MMessage.CLASS_END);
                        }
                    }
                });
            }
        });
    }

    /**
     * Zero or negative counts are ignored. The call keeps the course's current status, uses mode 1
     * and passes the count, which travels as a float in the marker message.
     */
    public void sendQuestionsNum(final int num) {
        if (num > 0) {
            WENet.allowQuestion(mCourseInfo.id, mCourseInfo.status, 1, num, new LNetCallback() {

                @Override
                public void doAction(LRsp rsp) {
                    if (rsp.getCode() == LNet.CSC_SUCCESS) {
                        UserData userData = new UserData(null, null, null, MMessage.START_QUESTION_CHAT_TYPE, (float)num, isTeacher,
                                mCourseInfo.id);
                        
                        setGagType(mCourseInfo.id,  MMessage.START_QUESTION_CHAT_TYPE);
                        handleSendTextMessage("允许发送问题", userData);
                    }
                }
            });
            
        }
    }

    /**
     * Non-positive amounts are ignored. The amount is given to the course speaker through WENet,
     * and on success a reward message from the current user to the speaker carries it.
     */
    public void giveReward(final float num) {
        if (num <= 0) {
            return;
        }
        WENet.give(mCourseInfo.speak_user.id, num, new LNetCallback() {

            @Override
            public void doAction(LRsp rsp) {
                if (rsp.getCode() == LNet.CSC_SUCCESS) {
                    
                    UserData userData = new UserData(UserInfoModule.getInstance().myself, mCourseInfo.speak_user, null,
                            MMessage.REWARD_CHAT_TYPE, num, isTeacher, mCourseInfo.id);

                    // 组合后发送一条消息
                    handleSendTextMessage("赞赏", userData);
                } else {
                    WENetError.showErrorToast(rsp.getWeNetError());
                }
            }
        });

        
    }

    /**
     * Sets the reply target used by the next normal message.
     */
    public void clickReply(UserInfo user) {
        toUser = user;
    }

    private void showCollectionDialog() {
        DialogCollection collection = new DialogCollection();
        Bundle args = new Bundle();
        // The collection dialog receives the numeric course id under the key "id".
        args.putInt("id", mCourseInfo.id);
        collection.setArguments(args);
        collection.show(mActivity.getFragmentManager(), DialogCollection.TAG);
    }

    private void showLabelMakeDialog() {
        DialogLabelMake labelDialog = new DialogLabelMake();
        Bundle args = new Bundle();
        args.putInt(DialogLabelMake.BUNDEL_COURSEID, mCourseInfo.id);
        labelDialog.setArguments(args);
        labelDialog.show(mActivity.getFragmentManager(), DialogLabelMake.TAG);
    }

    private void showQuestionMakeDialog() {
        DialogQuestionMake questionDialog = new DialogQuestionMake();
        questionDialog.show(mActivity.getFragmentManager(), DialogQuestionMake.TAG);
    }

    private void shoCommentDialog() {
        DialogEvaluate evaluateDialog = new DialogEvaluate();
        evaluateDialog.show(mActivity.getFragmentManager(), DialogEvaluate.TAG);
    }

    private void showSetQuestionDialog() {
        DialogAllowQuestions allowDialog = new DialogAllowQuestions();
        allowDialog.show(mActivity.getFragmentManager(), DialogAllowQuestions.TAG);
    }

    private void showRewardDialog() {
        DialogReward rewardDialog = new DialogReward();
        Bundle args = new Bundle();
        // Unlike the other dialogs, the reward dialog gets the session ground_id under the key
        // "courseid" rather than the numeric course id.
        args.putString("courseid", mCourseInfo.ground_id);
        rewardDialog.setArguments(args);
        rewardDialog.show(mActivity.getFragmentManager(), DialogReward.TAG);
    }

    /**
     * 外部进行刷新
     * 
     */
    public void notifyIMessageListView(ECMessage msg) {

        // 刷新适配器得到数据和游标
        boolean otherReceive = checkUserThread();
        // Jumps to the last list row only when an adapter exists to refresh.
        if (otherReceive) {
            // 滚动到列表底部
            chatList.setSelection(chatList.getCount() - 1);
        }
    }

    /**
     * 刷新适配器数据，适配器为空时返回false
     */
    public boolean checkUserThread() {
        ChatListAdapter clv = mChatListAdapter;
        if (clv == null) {
            return false;
        }
        // The rebind runs when mThread is not positive or disagrees with the adapter; mThread then
        // takes the id setUsername returns.
        if (mThread <= 0 || mThread != clv.getThread()) {
            mThread = clv.setUsername(contactid);
        }
        // 刷新显示UI
        clv.notifyChange();
        return true;
    }

    /**
     * Called for each send report. The list is refreshed first so row state shows, then three
     * groups of SDK error codes map to fixed toasts; other codes show nothing.
     */
    @Override
    public void onMessageReport(ECError error, ECMessage msg) {

        if (mChatListAdapter != null) {
            mChatListAdapter.notifyChange();
        }

        if (error != null) {
            if (560073 == error.errorCode || 580010 == error.errorCode) {
                ToastUtil.showMessage("你被禁言了");
            } else if (560072 == error.errorCode) {
                ToastUtil.showMessage("你已不属于此群组");
            } else if (170001 == error.errorCode) {
                ToastUtil.showMessage("你发送的消息过长");
            }
        }
    }

    @Override
    public void onPushMessage(String sessionId, List<ECMessage> msgs) {
        // Pushes for other sessions are ignored.
        if (!contactid.equals(sessionId)) {
            return;
        }
        // Refreshing rebinds the adapter when needed, then the session is marked read because the
        // user is looking at it.
        if (this.mChatListAdapter != null) {
            // Also binds the list to the session when this is its first message.
            checkUserThread();
        }
        this.chatList.setSelection(this.chatList.getBottom());

        setChattingSessionRead();
    }

    private void setChattingSessionRead() {
        ConversationSqlManager.setChattingSessionRead(mThread);
    }

    @Override
    public void onServiceStart(String event) {
        // 开启咨询回调
        ToastUtil.showMessage("开启咨询[" + event + "]");
    }

    @Override
    public void onServiceFinish(String even) {
        // 结束咨询回调
    }

    @Override
    public void onError(ECError error) {
        // 出错回调
    }

    /**
     * Volume scales the music stream's current level to 0–100: current 7 of max 15 gives 100 ×
     * 0.4667, truncated to 46. A RuntimeException leaves the generator null and playTone then logs
     * and returns.
     */
    private void initToneGenerator() {
        AudioManager am = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        if (mToneGenerator == null) {
            try {
                int streamVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                int streamMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int mToneVolume = (int) (TONE_RELATIVE_VOLUME * ((float) streamVolume / streamMaxVolume));
                mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, mToneVolume);
            } catch (RuntimeException e) {
                LogUtil.d("Exception caught while creating local tone generator: " + e);
                mToneGenerator = null;
            }
        }
    }

    /**
     * Plays a 200 ms beep, posts stopTone after the same delay on the calling thread's looper, and
     * vibrates for 50 ms.
     */
    protected void readyOperation() {
        playTone(ToneGenerator.TONE_PROP_BEEP, TONE_LENGTH_MS);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                stopTone();
            }
        }, TONE_LENGTH_MS);
        AppManage.vibrate(50);
    }

    /**
     * Play the specified tone for the specified milliseconds
     * 
     * The tone is played locally, using the music audio stream.
     * 
     * The tone length can be -1, meaning "play indefinitely". If the caller
     * does so, it's their responsibility to later call stopTone() to stop the
     * tone.
     * 
     * @param tone
     *            a tone code from {@link ToneGenerator}
     * @param durationMs
     *            tone length.
     */
    public void playTone(int tone, int durationMs) {
        // The lock makes creation and start one step, so two callers cannot both build a
        // generator.
        synchronized (mToneGeneratorLock) {
            initToneGenerator();
            if (mToneGenerator == null) {
                LogUtil.d("playTone: mToneGenerator == null, tone: " + tone);
                return;
            }
            // Start the new tone (will stop any playing tone)
            mToneGenerator.startTone(tone, durationMs);
        }
    }

    /**
     * Stop the tone if it is played.
     */
    public void stopTone() {
        if (mToneGenerator != null) {
            mToneGenerator.stopTone();
        }
    }

    private void canotSendEmptyMessage() {
        ToastUtil.showMessage("不允许发送空信息");
    }

    /**
     * Stores the current session id in preferences; an empty string marks that no chat is shown.
     */
    private void setChattingContactId(String id) {
        PreferencesHelper.savePreference(PreferenceSettings.SETTING_CHATTING_CONTACTID, id, true);
    }

    /**
     * List position 0 opens the gallery, 1 the camera, 2 video recording.
     */
    public void showTakeStyle() {
        ECListDialog dialog = new ECListDialog(mActivity, R.array.take_chat_arr);
        dialog.setOnDialogItemClickListener(new ECListDialog.OnDialogItemClickListener() {
            @Override
            public void onDialogItemClick(Dialog d, int position) {
                LogUtil.d("onDialogItemClick", "position " + position);
                if (position == 0) {
                    handleSelectImageIntent();
                } else if (position == 1) {
                    handleTackPicture();
                } else if (position == 2) {
                    handleVideoRecord();
                }
            }
        });
        dialog.setTitle(R.string.take_title);
        dialog.show();
    }

    private void handleTackPicture() {
        // Only runs when external storage is present. The camera writes to the file named in the
        // output extra, so its path is kept in mFilePath because the result intent does not carry
        // it.
        if (FileAccessor.isExistExternalStore()) {
            Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            File path = FileAccessor.getTackPicFilePath();
            if (path != null) {
                Uri uri = Uri.fromFile(path);
                if (uri != null) {
                    captureIntent.putExtra("output", uri);
                }
                mFilePath = path.getAbsolutePath();
            }
            startActivityForResult(captureIntent, REQUEST_CODE_TAKE_PICTURE);
        }
    }

    private void handleVideoRecord() {
    }
    
    private void handleSelectImageIntent() {
        // Gallery pick from external images; onActivityResult resolves the returned URI to a file
        // path.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, REQUEST_CODE_LOAD_IMAGE);
    }

    /**
     * Missing files are ignored and files over 10 × 1024 × 1024 bytes (10485760) are refused with
     * a toast; otherwise the user confirms the size shown in the dialog before sending.
     */
    private void handleAttachUrl(String pathName) {
        File file = new File(pathName);
        if (!file.exists()) {
            return;
        }
        final long length = file.length();
        if (length > 10 * 1024 * 1024) {
            ToastUtil.showMessage("文件大小超过限制，最大不能超过10M");
            return;
        }
        ECAlertDialog buildAlert = ECAlertDialog.buildAlert(mActivity, getString(
                R.string.plugin_upload_attach_size_tip, FileUtils.formatFileLength(length)),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleSendFileAttachMessage(length, pathName);
                    }
                });
        buildAlert.setTitle(R.string.app_tip);
        buildAlert.show();
    }
    
    /**
     * 发送文件消息
     * 
     * @param length
     *            文件长度
     * @param pathName
     *            文件地址
     */
    private void handleSendFileAttachMessage(long length, String pathName) {
        // Empty paths are ignored. The file name, extension, local path and length go into the
        // body; the MMessage wraps msg alone, with the user data present only as JSON on msg.
        if (TextUtils.isEmpty(pathName)) {
            return;
        }
        long rowId = -1;
        // 1.创建IM消息（图片，语音，文件）
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.FILE);
        // 1.1设置拓展字段
        UserData userData = new UserData(UserInfoModule.getInstance().myself, toUser, null, MMessage.NORMAL_FILE, null,
                isTeacher, mCourseInfo.id);
        msg.setUserData(userData.toJson().toString());
        // 2.设置消息接收者
        msg.setTo(contactid);
        // 3.创建一个文件类型的消息体，并设置文件后缀名
        ECFileMessageBody msgBody = new ECFileMessageBody();
        msgBody.setFileName(DemoUtils.getFilename(pathName));
        msgBody.setFileExt(DemoUtils.getExtensionName(pathName));// 文件后缀名
        msgBody.setLocalUrl(pathName);
        msgBody.setLength(length);

        msg.setBody(msgBody);
        // 4.发送消息
        try {
            final MMessage mMessage = new MMessage(msg);
            
            if (mCustomerService) {
                rowId = CustomerServiceHelper.sendMCMessage(mMessage, mCourseInfo);
            } else {
                // Non customer service file messages get this sender value before sending.
                msg.setForm("附件附件");
                rowId = IMChattingHelper.sendECMessage(mMessage, mCourseInfo);
            }
            // 5.设置消息的数据库主键Id
            msg.setId(rowId);
            // 6.刷新消息列表
            notifyIMessageListView(msg);
        } catch (Exception e) {
            // 发送失败时忽略
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);

        // Codes 42 and SELECT_AT_SOMONE skip the RESULT_OK check but need data; every other code
        // needs RESULT_OK. For example a cancelled camera returns RESULT_CANCELED and stops here.
        if (requestCode != 42 && requestCode != SELECT_AT_SOMONE) {
            if (Activity.RESULT_OK != resultCode) {
                LogUtil.d("onActivityResult: bail due to resultCode=" + resultCode);
                return;
            }
        } else if (data == null) {
            return;
        }

        // Code 42 carries the chosen file path in "choosed_file_path", which is size-checked and
        // confirmed before sending.
        if (null != data && 42 == requestCode) {
            String pathName = data.getStringExtra("choosed_file_path");
            handleAttachUrl(pathName);

        }
        else if (requestCode == REQUEST_CODE_TAKE_PICTURE || requestCode == REQUEST_CODE_LOAD_IMAGE) {
            // 发送图片
            if (requestCode == REQUEST_CODE_LOAD_IMAGE) {
                // Gallery results are resolved to a file path; camera results reuse the path
                // stored before the camera started.
                mFilePath = DemoUtils.resolvePhotoFromIntent(mActivity, data,
                        FileAccessor.IMESSAGE_IMAGE);
            }
            if (TextUtils.isEmpty(mFilePath)) {
                return;
            }
            File frFile = new File(mFilePath);
            if (frFile == null || !frFile.exists()) {
                return;
            }
            // 打开图片预览
            PreferencesHelper.savePreference(PreferenceSettings.SETTINGS_CROPIMAGE_OUTPUTPATH,
                    frFile.getAbsolutePath(), true);
            // The path is saved in a preference for the preview screen; the send itself happens on
            // resume in checkPreviewImage.
            Intent i = new Intent(mActivity, ImagePreviewActivity.class);
            startActivityForResult(i, REQUEST_CODE_IMAGE_CROP);
        }
    }

    /**
     * 滚动消息列表到最后
     */
    private void scrollListViewToLast() {
        // Delayed by 10 ms so the list has laid out the newest rows before it moves.
        if (chatList == null) {
            return;
        }
        chatList.postDelayed(new Runnable() {
            @Override
            public void run() {
                int fv = chatList.getLastVisiblePosition();
                int tv = (chatList.getCount() - 1);
                LogUtil.v("ECSDK_DemoChattingFooterEventImpl", "last visible/adapter=" + fv + "/" + tv);
                // With at most one row the last row is selected; otherwise the row before it goes
                // to the top. For a count of 5, tv is 4 and row 3 is placed at the top.
                if (chatList.getCount() <= 1) {
                    SmoothScrollToPosition.setSelection(chatList, tv, true);
                } else {
                    SmoothScrollToPosition.setSelectionFromTop(chatList, tv - 1, 0, true);
                }
            }
        }, 10);
    }

    private void stopPlayVoice() {
        // Pausing the adapter stops voice playback, and the refresh redraws the rows.
        if (mChatListAdapter != null) {
            mChatListAdapter.onPause();
            mChatListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * ListView定位选中项的封装
     */
    public static class SmoothScrollToPosition {

        /**
         * The smooth flag only reaches the log; both methods check the row and jump without
         * animation.
         */
        public static void setSelectionFromTop(ListView listview, int position, int y, boolean smooth) {
            if (listview != null) {
                LogUtil.i(TAG, "setSelectionFromTop position " + position + " smooth " + smooth);
                listview.setItemChecked(position, true);
                listview.setSelectionFromTop(position, y);
            }

        }

        public static void setSelection(ListView listview, int position, boolean smooth) {
            if (listview != null) {
                LogUtil.i(TAG, "setSelection position " + position + " smooth " + smooth);
                listview.setItemChecked(position, true);
                listview.setSelection(position);
            }
        }
    }

    /**
     * IM相关事件监听实现
     */
    private void initLisenters() {
        // mHandler runs on the main looper for the clock and timing messages; ECHandlerHelper
        // supplies the worker thread used for database deletes.
        mHandler = new Handler(Looper.getMainLooper());
        mHandlerHelper = new ECHandlerHelper();

        // 输入面板事件回调
        mChattingFooterImpl = new OnChattingFooterImpl(mActivity);

        // 文件选择回调
        mChattingPanelImpl = new OnChattingPanelImpl();

        // 列表Item长按监听
        mOnLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                // Rows carry a ViewHolderTag with their detail and adapter position; menu entry 2
                // starts label playback for that position.
                ViewHolderTag tag = (ViewHolderTag) v.getTag();
                final PopLongClick pop = new PopLongClick(getActivity(), tag.detail, new PopLongClick.PopClick() {
                    @Override
                    public void onClick(int index) {
                        if (index == 2) {
                            mChatListAdapter.startPlayLabel(tag.position);
                        }
                        
                    }
                });
                // A negative y offset equal to the view's height lifts the popup over the pressed
                // view.
                pop.showAsDropDown(v, 0, - v.getHeight());
                    return true;
            }
        };

        // 列表Item长按监听
        mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    if (mChatListAdapter == null) {
                        return false;
                    }
                    // Headers are skipped and the rest mapped to adapter positions: with one
                    // header, list position 4 is item 3.
                    int headerViewsCount = chatList.getHeaderViewsCount();
                    if (position < headerViewsCount) {
                        return false;
                    }
                    int p = position - headerViewsCount;
                    if (mChatListAdapter == null || mChatListAdapter.getItem(p) == null) {
                        return false;
                    }
                    final MMessage item = mChatListAdapter.getItem(p);
                    final PopLongClick pop = new PopLongClick(getActivity(), item, new PopLongClick.PopClick() {
                        @Override
                        public void onClick(int index) {
                            if (index == 2) {
                                mChatListAdapter.startPlayLabel(p);
                            }
                        }
                    });
                    // This popup is lifted a fixed 150 pixels instead of the row height.
                    pop.showAsDropDown(view, 0, -150);
                    return true;

            }
        };

        mOnListViewBottomListener = new OnListViewBottomListener() {

            @Override
            public boolean getIsListViewToBottom() {
                // At the bottom when the last child ends within the list height and the last
                // visible position is the final row; the count includes the header.
                View v = chatList.getChildAt(chatList.getChildCount() - 1);
                boolean bottomShowAll = v != null && v.getBottom() <= chatList.getHeight();
                return bottomShowAll && chatList.getLastVisiblePosition() == (chatList.getAdapter().getCount() - 1);
            }

        };

        mOnListViewTopListener = new OnListViewTopListener() {

            @Override
            public boolean getIsListViewToTop() {
                // Treated as at the top when the child at the first visible position sits flush
                // with the list top.
                View v = chatList.getChildAt(chatList.getFirstVisiblePosition());
                return v != null && v.getTop() == 0;
            }

        };

        mOnRefreshAdapterDataListener = new OnRefreshAdapterDataListener() {

            @Override
            public void refreshData() {
                // Does nothing while the activity is missing or finishing.
                if (mActivity == null || mActivity.isFinishing()) {
                    return;
                }
                int position = mChatListAdapter.increaseCount();


                mChatListAdapter.checkTimeShower();
                mChatListAdapter.notifyChange();
                // increaseCount returns how many older messages this pull adds, so n is the count
                // before loading. For example, 18 shown of 20 gives 2 added and n 18.
                int n = mChatListAdapter.getCount() - position;
                LogUtil.d(TAG, "onRefreshing history msg count " + n);

                // New rows fill adapter positions 0 to position-1, so with the header the old
                // first message sits at list position position+1; with 2 rows added that is 3,
                // held just below the header and top view.
                chatList.setSelectionFromTop(position + 1, mListViewHeadView.getHeight()
                        + mPullDownView.getTopViewHeight());

            }

        };

        // Reschedules itself every second on mHandler until stopTime removes it.
        timeRunnable = new Runnable() {
            
            @Override
            public void run() {
                // While the start lies ahead the label reads 0:0:0 and the count still climbs:
                // from -2 it shows 0:0:0 at -2, -1 and 0, then 00:00:01.
                if (timeCount <= 0) {
                    textTime.setText("0:0:0");
                    timeCount++;
                    mHandler.postDelayed(this, 1000);
                } else {
                    // 3725 seconds gives h 1, m 2, s 5, shown as 01:02:05. Hours are not wrapped,
                    // so 90000 seconds shows 25:00:00.
                    int h = (int) (timeCount / 3600);
                    int m = (int) (timeCount / 60 % 60);
                    long s = timeCount % 60;
                    
                    String h_s = h < 10 ? "0" + h : "" + h;
                    String m_s = m < 10 ? "0" + m : "" + m;
                    String s_s = s < 10 ? "0" + s : "" + s;
                    textTime.setText(h_s + ":" + m_s + ":" + s_s);
                    timeCount++;
                    mHandler.postDelayed(this, 1000);
                }
            }
        };

    }
    
    /**
     * Returns the static flag from initCourseData: 0 when the current user is the speaker.
     */
    public static int judegeIsTeacher(){
        return isTeacher;
        
    }
    
    public void startTime(){
        // Starts only for course chats that are not "OVER", counting again from start_time, so a
        // clock restarted on resume also covers the time it was stopped. stopTime first keeps a
        // single pending tick.
        if (chatType == CHAT_TYPE_COURSE && !mCourseInfo.status.equals("OVER")) {
            // mCourseInfo must be set here; onResume checks it and initView returns before calling
            // this without a course.
            stopTime();
            initCourseData();
            mHandler.postDelayed(timeRunnable, 1000);
        }
    }
    
    /**
     * Does nothing before initLisenters has created the runnable and handler.
     */
    public void stopTime(){
        if (timeRunnable != null && mHandler != null) {
            mHandler.removeCallbacks(timeRunnable);
        }
    }
    
    /**
     * Allowing questions is shown the same way as lifting the mute.
     */
    public void receiveAllowQuestion(int number){
        receiveRemoveGagMsg();
    }
    
    /**
     * Sets the footer mute button to g, writes sub_status 2 and shows the banner.
     */
    public void receiveGagMsg(){
        mChattingFooter.setGagbtnStatus("g");
        mCourseInfo.sub_status = 2;
        refreshGagStatus();
    }

    /**
     * Sets the footer mute button to n, writes sub_status 3 and hides the banner.
     */
    public void receiveRemoveGagMsg() {
        mChattingFooter.setGagbtnStatus("n");
        mCourseInfo.sub_status = 3;
        refreshGagStatus();
    }

    /******************************************** 回调实现 ********************************************/

    private class OnChattingFooterImpl implements CCPChattingFooter.OnChattingFooterLinstener {
        /**
         * Recording states: idle, recording, and done. The state is read and written under mLock
         * because UI touch callbacks and the SDK's recording callbacks change it from different
         * threads.
         */
        public static final int RECORD_IDLE = 0;
        public static final int RECORD_ING = 1;
        public static final int RECORD_DONE = 2;
        public int mRecordState = RECORD_IDLE;
        Object mLock = new Object();
        /**
         * The voice message built when recording starts; sendVoice and the keep path read its body
         * after recording stops.
         */
        private ECMessage mPreMessage;
        protected String mAmrPathName;

        Activity mActivity;

        public OnChattingFooterImpl(Activity ctx) {
            mActivity = ctx;
        }

        /**
         * Each press gets a new file name from the md5 of the current milliseconds. Without a
         * voice directory the name is cleared and nothing starts; while already recording the
         * request is ignored.
         */
        @Override
        public void OnVoiceRcdInitReuqest() {

            // 生成录音文件名
            mAmrPathName = DemoUtils.md5(String.valueOf(System.currentTimeMillis())) + ".amr";
            if (FileAccessor.getVoicePathName() == null) {
                ToastUtil.showMessage("Path to file could not be created");
                mAmrPathName = null;
                return;
            }

            // 是否正在录音
            if (getRecordState() == RECORD_ING) {
                return;
            }

            // 初始化录音
            setRecordState(RECORD_ING);
            // The beep and vibration mark the start before the record window opens.
            ClassroomChatFragment.this.readyOperation();
            // The record window gets the height of the chat background minus the footer.
            ClassroomChatFragment.this.mChattingFooter.showVoiceRecordWindow(findViewById(R.id.chatting_bg_ll).getHeight()
                    - ClassroomChatFragment.this.mChattingFooter.getHeight());

            // 获取SDK对象
            ECChatManager chatManager = SDKCoreHelper.getECChatManager();
            if (chatManager != null) {
                // 内部对象完成录音
                mVoiceHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // 1.创建一个语音类型的Message类
                            ECMessage msg = ECMessage.createECMessage(ECMessage.Type.VOICE);
                            msg.setTo(contactid);
                            // 2.创建一个选定语音类型的消息体
                            ECVoiceMessageBody msgBody = new ECVoiceMessageBody(new File(FileAccessor
                                    .getVoicePathName(), mAmrPathName), 0);
                            msg.setBody(msgBody);
                            mPreMessage = msg;
                            // 3.开始语音录制
                            chatManager.startVoiceRecording(msg, new ECChatManager.OnRecordTimeoutListener() {

                                @Override
                                public void onRecordingTimeOut(long seconds) {
                                    LogUtil.d(TAG, "onRecordingTimeOut");
                                    doProcesOperationRecordOver(false);
                                }

                                @Override
                                public void onRecordingAmplitude(double db) {
                                    // Amplitude updates reach the footer only while the state is
                                    // still recording.
                                    if (mChattingFooter != null && getRecordState() == RECORD_ING) {
                                        mChattingFooter.showVoiceRecording();
                                        mChattingFooter.displayAmplitude(db);
                                    }
                                }
                            });

                        } catch (Exception e) {
                            LogUtil.e(TAG, "请检查录音权限是否被禁止");
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void OnVoiceRcdStartRequest() {
            // 延迟发送录音计时消息
            mHandler.removeMessages(WHAT_ON_COMPUTATION_TIME);
            // Removing first keeps a single timing message queued, sent once the 200 ms beep has
            // passed.
            mHandler.sendEmptyMessageDelayed(WHAT_ON_COMPUTATION_TIME, TONE_LENGTH_MS);
        }

        @Override
        public void OnVoiceRcdCancelRequest() {
            // 进入取消录音模式
            handleMotionEventActionUp(true);
        }

        @Override
        public void OnVoiceRcdStopRequest() {
            // 进入录音完成模式
            handleMotionEventActionUp(false);
        }
        
        @Override
		public void OnVoiceRcdStopKeepRequest() {
			handleMotionEventActionUpKeep();			
		}

        private boolean isRecordAndSend = false;
        private int mVoiceRecodeTime = 0;

        @Override
        public void OnSendTextMessageRequest(CharSequence msgBody) {
            
            //命令屏蔽
            if (msgBody != null && msgBody.toString().trim().startsWith("starttest://")) {
                return;
            }
            
          //命令屏蔽
            if (msgBody != null && msgBody.toString().trim().startsWith("endtest://")) {
                return;
            }
            
            
            // Normal messages carry the current user and the reply target, if any.
            UserData userData = new UserData(UserInfoModule.getInstance().myself, toUser, null, MMessage.NORMAL_CHAT_TYPE, null,
                    isTeacher, mCourseInfo.id);
            handleSendTextMessage(msgBody, userData);
        }

        @Override
        public void OnUpdateTextOutBoxRequest(CharSequence msgBody) {
        }

        @Override
        public void OnSendCustomEmojiRequest(int position, String msgBody) {

        }

        @Override
        public void OnEmojiDelRequest() {
        }

        /**
         * Scrolls to the latest row when the input enters edit mode.
         */
        @Override
        public void OnInEditMode() {
            // 进入编辑模式时滚动到列表底部
            scrollListViewToLast();
        }

        @Override
        public void onPause() {
            // Pausing the footer stops any voice playback in the list.
            stopPlayVoice();
        }

        @Override
        public void onResume() {
        }

        @Override
        public void release() {
            // Drops the references held for recording; called from onDestroy.
            mActivity = null;
            mPreMessage = null;
            mLock = null;
        }

        private void handleMotionEventActionUp(boolean doCancle) {
            doVoiceRecordAction(doCancle);
        }
        
        private void handleMotionEventActionUpKeep() {
            if (getRecordState() == RECORD_ING) {
                    doVoiceRecordKeepAction();
            }
        }
        
        /**
         * Stop runs on the voice thread after any pending start, and the completion callback leads
         * to the keep path.
         */
        private void doVoiceRecordKeepAction() {
            // 语音录制完成，通知底层录制结束
            if (mChatManager != null) {
                mVoiceHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "handleMotionEventActionUp stop normal record");
                        mChatManager.stopVoiceRecording(new ECChatManager.OnStopVoiceRecordingListener() {
                            @Override
                            public void onRecordingComplete() {
                                LogUtil.d(TAG, "onRecordingComplete");
                                doProcesOperationRecordKeep();
                            }
                        });
                    }
                });
            }
        }

        /**
         * Stop runs on the voice thread after any pending start, and the completion callback
         * either discards or sends.
         */
        private void doVoiceRecordAction(final boolean doCancle) {
            // 语音录制完成，通知底层录制结束
            if (mChatManager != null) {
                mVoiceHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "handleMotionEventActionUp stop normal record");
                        mChatManager.stopVoiceRecording(new ECChatManager.OnStopVoiceRecordingListener() {
                            @Override
                            public void onRecordingComplete() {
                                LogUtil.d(TAG, "onRecordingComplete");
                                doProcesOperationRecordOver(doCancle);
                            }
                        });
                    }
                });
            }
        }

        /**
         * A missing file counts as too short. Otherwise the recorded time is measured and kept for
         * sending, and a time of 0 counts as too short while 1 or more passes.
         */
        protected boolean isVoiceToShort(File file) {
            boolean result = true;
            if (file.exists()) {
                mVoiceRecodeTime = DemoUtils.calculateVoiceTime(file.getAbsolutePath());
                result = isRecordAndSend ? false : mVoiceRecodeTime * 1000 < 1000;
            }

            return result;

        }

        /**
         * Resets the state first, then adds the user data and measured duration to the prepared
         * message before sending; exceptions are only printed.
         */
        protected void sendVoice() {
            try {
                setRecordState(RECORD_IDLE);
                UserData userData = new UserData(UserInfoModule.getInstance().myself, toUser, null, MMessage.NORMAL_VOICE, null,
                        isTeacher, mCourseInfo.id);
                ECVoiceMessageBody msgBody = (ECVoiceMessageBody) mPreMessage.getBody();
                mPreMessage.setUserData(userData.toJson().toString());
                // 4.录制结束以后设置语音的时长
                msgBody.setDuration(mVoiceRecodeTime);
                MMessage mMessage = new MMessage(mPreMessage, userData);
                // 5.发送语音消息
                long rowId = mCustomerService ? CustomerServiceHelper.sendMCMessage(mMessage, mCourseInfo)
                        : IMChattingHelper.sendECMessage(mMessage, mCourseInfo);
                // 6.设置发送消息的数据库主键Id
                mPreMessage.setId(rowId);
                // 7.刷新消息列表
                notifyIMessageListView(mPreMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Acts only while still recording. A short clip shows the too-short popup and stops;
         * otherwise the footer gets the voice body and duration, and without a prepared message
         * the file is deleted.
         */
        protected void doProcesOperationRecordKeep() {
            if (getRecordState() == RECORD_ING) {
                File file = new File(FileAccessor.getVoicePathName(), mAmrPathName);
                boolean tooShort = isVoiceToShort(file);
                setRecordState(RECORD_IDLE);
                if (mChattingFooter != null) {
                    if (tooShort) {
                        mChattingFooter.tooShortPopuWindow();
                        return;
                    }
                    mChattingFooter.dismissPopuWindow();
                }
                if (mPreMessage != null) {
                    if (!isRecordAndSend && mChattingFooter != null) {
                        ECVoiceMessageBody mECVoiceMessageBody = (ECVoiceMessageBody) mPreMessage.getBody();
                        mChattingFooter.haveGetVoiceFile(mECVoiceMessageBody, mVoiceRecodeTime);
                    }
                } else {
                    file.delete();
                    mVoiceRecodeTime = 0;
                }
            }
        }

        /**
         * Needs a file name from the init request. A short clip shows the popup unless cancelled;
         * a cancelled recording, or one with no prepared message, has its file deleted and its
         * time reset; otherwise it is sent.
         */
        protected void doProcesOperationRecordOver(boolean doCancle) {
            if (mAmrPathName != null) {
                File file = new File(FileAccessor.getVoicePathName(), mAmrPathName);
                boolean tooShort = isVoiceToShort(file);
                setRecordState(RECORD_IDLE);
                if (mChattingFooter != null) {
                    // 录制时间短给与提示，取消的录制不给与提示
                    if (tooShort && !doCancle) {
                        mChattingFooter.tooShortPopuWindow();
                        return;
                    }
                    mChattingFooter.dismissPopuWindow();
                }
                // 录制取消或没有语音消息时不进行发送
                if (doCancle || mPreMessage == null) {
                    // 删除无效的amr文件
                    file.delete();
                    mVoiceRecodeTime = 0;
                } else if (!isRecordAndSend) {
                    // 直接发送语音消息
                    sendVoice();
                }
            }
        }

        /**
         * The lock pairs with setRecordState so both threads see the latest state.
         */
        public int getRecordState() {
            synchronized (mLock) {
                return mRecordState;
            }
        }

        public void setRecordState(int state) {
            synchronized (mLock) {
                mRecordState = state;
            }
        }
    }

    /**
     * Footer panel actions. Each closes the bottom panel except OnDemand, and some also open a
     * dialog or send through the methods above; the order of closing and opening differs between
     * actions.
     */
    private class OnChattingPanelImpl implements CCPChattingFooter.OnChattingPanelClickListener {
        // image
        public void OnSelectImageReuqest() {

            showTakeStyle();
            hideBottomPanel();
        }

        // file
        public void OnSelectFileRequest() {
            showCollectionDialog();
            hideBottomPanel();
        }

        @Override
        public void OnSelectLabelClick() {
            hideBottomPanel();
        }

        @Override
        public void OnMakeLabelClick() {
            showLabelMakeDialog();
            hideBottomPanel();
        }

        @Override
        public void OnAddWhite() {
            hideBottomPanel();
        }

        @Override
        public void OnMyQuestion() {
            showQuestionMakeDialog();
            hideBottomPanel();
        }

        @Override
        public void OnJustLookTecher(int type) {
            // Filters which rows the adapter shows; OnJustLookQuestion passes its type the same
            // way.
            mChatListAdapter.setShowType(type);
            hideBottomPanel();
        }

        @Override
        public void OnReward() {
            hideBottomPanel();
            showRewardDialog();
        }

        @Override
        public void OnDemand(int status) {
            // Changes playback status without closing the panel.
            mChatListAdapter.setPlayStatus(status);
        }

        @Override
        public void OnAllowQuestions() {
            hideBottomPanel();
            showSetQuestionDialog();
        }

        @Override
        public void OnJustLookQuestion(int type) {
            mChatListAdapter.setShowType(type);
            hideBottomPanel();
        }

        @Override
        public void OnGag(String obj) {
            hideBottomPanel();
            sendGag(obj);
        }

        @Override
        public void OnClassTart(boolean obj) {
            sendStartClass(obj);
            hideBottomPanel();
        }

        @Override
        public void OnClassComments() {
            shoCommentDialog();
            hideBottomPanel();
        }

        private void hideBottomPanel() {
            mChattingFooter.hideBottomPanel();
        }
    }


    /**
     * Builds the ImgInfo for a picked or captured picture off the UI thread, then sends it from
     * onPostExecute.
     */
    public class ChattingAsyncTask extends ECAsyncTask {

        public ChattingAsyncTask(Context context) {
            super(context);
        }

        @Override
        protected Object doInBackground(Object... params) {
            ImgInfo info = null;
            // The suffix check is case sensitive, so a name ending in .GIF goes to createImgInfo.
            if (((String) params[0]).endsWith(".gif")) {
                info = ImgInfoSqlManager.getInstance().createGIFImgInfo((String) params[0]);
            } else {
                info = ImgInfoSqlManager.getInstance().createImgInfo((String) params[0]);
            }
            return info;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Sends only when the background step produced an ImgInfo.
            if (result instanceof ImgInfo) {
                ImgInfo info = (ImgInfo) result;
                handleSendImageMessage(info);
            }
        }
    }

    /**
     * Notifications are keyed by course id: for course 12 the key is weclass.class.status.12.
     */
    @Override
    public void update(Observable observable, Object data) {
        // 课程状态变化通知
        if (data != null && data.equals("weclass.class.status." + mCourseInfo.id)) {
           
        }
    }

    /**
     * Returns null when the host is not a ClassroomActivity, which makes initData finish the
     * activity.
     */
    private CourseInfo getCourseInfoFromActivity() {
        Activity activity = getActivity();
        if (activity instanceof ClassroomActivity) {
            return ((ClassroomActivity)activity).getMCourseInfo();
        }
        return null;
    }

    /**
     * 课程状态type: 2解除禁言, 3全场禁言, 6允许提问, 7开始课程, 8结束课程
     */
    public void setGagType(int id, int type) {
        //直播ID相等
        if (id == mCourseInfo.id) {
            // 解除禁言
            if (type == MMessage.SYSTEM_GAG_REMOVE) {
                // Updates only apply to the shown course. Lifting the mute writes sub_status 3,
                // and receiveRemoveGagMsg writes 3 again while updating the footer and banner.
                mCourseInfo.sub_status = 3;
                receiveRemoveGagMsg();
            } else if (type == MMessage.START_QUESTION_CHAT_TYPE) {// 允许提问
                // After this branch sub_status holds the 3 written by receiveRemoveGagMsg.
                mCourseInfo.sub_status = 1;
                receiveRemoveGagMsg();
            } else if (type == MMessage.SYSTEM_GAG_TYPE) {// 禁言
                mCourseInfo.sub_status = 2;
                receiveGagMsg();
            } else if (type == MMessage.CLASS_END) {// 结束课程
                    // Status OVER makes refreshInputPanel hide the footer and clock for group
                    // sessions, and startTime will not restart the clock afterwards.
                    mCourseInfo.status = "OVER";
                    mCourseInfo.sub_status = 2;
                    refreshInputPanel(false);
            } else if (type == MMessage.CLASS_START) {// 开始课程
                    // Status ING shows the footer; refreshInputPanel(false) still applies
                    // receiveGagMsg, so the session starts muted.
                    mCourseInfo.status = "ING";
                    mCourseInfo.sub_status = 2;
                    refreshInputPanel(false);
            }
        }
    }
}
