/*
 * Hosts the classroom screen: a tab host and a view pager that show the chat, recommendation and
 * info pages and keep each other on the same index. onCreate starts a five-second timeout, wires
 * the tabs and pager, then loads the course, from cached module data when it matches the requested
 * id and type, otherwise from the server with up to three refetches. A match stops the timeout and
 * creates the pages; if loading never matches, the timeout or the retry limit shows a toast and
 * closes the screen. Panel actions and classroom broadcasts are passed on to the chat page while
 * it is visible, and broadcasts also update the cached course status.
 */
package com.evvozo.ui.classroom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evvozo.angleclass.R;
import com.evvozo.core.BaseFragmentActivity;
import com.evvozo.core.ServiceMessages;
import com.evvozo.module.CourseInfoModule;
import com.evvozo.module.GroupInfoModule;
import com.evvozo.module.bean.CourseInfo;
import com.evvozo.module.bean.GroupInfo;
import com.evvozo.module.bean.UserInfo;
import com.evvozo.net.LNetCallback;
import com.evvozo.net.LRsp;
import com.evvozo.ui.adapters.ClassFragmentAdapter;
import com.evvozo.ui.classroom.chatHelper.MMessage;
import com.evvozo.util.PreferenceSettings;
import com.evvozo.util.PreferencesHelper;
import com.evvozo.util.ToastUtil;
import com.evvozo.yuntongxun.contact.ContactLogic;
import com.evvozo.yuntongxun.storage.ConversationSqlManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 课堂页面
 */
public class ClassroomActivity extends BaseFragmentActivity {
    public static final String TAG = ClassroomActivity.class.getSimpleName();
    @ViewInject(R.id.text_tile)
    private TextView textName;// 群名称
    @ViewInject(android.R.id.tabhost)
    private FragmentTabHost mTabHost;
    @ViewInject(R.id.btn_chooice1)
    private Button btnChooice1;//聊天室按钮
    @ViewInject(R.id.btn_chooice2)
    private Button btnChooice2;//推荐卡片按钮
    @ViewInject(R.id.btn_chooice3)
    private Button btnChooice3;//资料按钮


    /**
     * Assigned in initFragments() only after the course loads, so it is null before then and every
     * forwarding method checks it.
     */
    public ClassroomChatFragment mClassroomChatFragment;
    public ClassroomInfoFragment mClassroomInfoFragment;
    public RecommendFragment mRecommendFragment;

    private String roomName = "";
    @ViewInject(R.id.fragment_container)
    private FrameLayout fragmentContainer;//fragment容器
    @ViewInject(R.id.pager)
    private ViewPager vp;

    /**
     * Filled from the course's ground_id once loaded; the customer-service flag and session id
     * below are derived from it in initData().
     */
    private String contactid = "";
    private boolean mCustomerService = false;
    private long mThread = -1;

    /**
     * Read from the intent extras with CHAT_TYPE_COURSE as the default; any other type loads the
     * course through the group module.
     */
    private int chatType = 1;//1：课程
    private CourseInfo mCourseInfo = null;

    /**
     * Pages handed to the pager adapter in the order chat, recommend, info, so indexes 0 to 2
     * match the tab and button indexes.
     */
    private List<Fragment> list = new ArrayList<>();
    /**
     * Fragment classes given to the tab host, in the same order as the pager list.
     */
    private Class fragmentArray[] = {ClassroomChatFragment.class
            , RecommendFragment.class
            , ClassroomInfoFragment.class};

    @OnClick({R.id.left_btn})
    private void backClick(View view) {
        finish();
    }

    @OnClick({R.id.right_btn})
    private void moreClick(View view) {
    }

    /**
     * Maps the three buttons to indexes 0 to 2; switching the tab fires onTabChanged, which moves
     * the pager, and the pager's page listener then updates the buttons.
     */
    @OnClick({R.id.btn_chooice1, R.id.btn_chooice2, R.id.btn_chooice3})
    private void chooiceClick(View view) {
        int index = 0;
        switch (view.getId()) {
            case R.id.btn_chooice1:
                index = 0;

                break;
            case R.id.btn_chooice2:
                index = 1;
                break;
            case R.id.btn_chooice3:
                index = 2;
                break;
            default:
                return;
        }
        mTabHost.setCurrentTab(index);
    }

    /**
     * Disables only the button of the given page and enables the others; for example refreshBtn(1)
     * leaves buttons 0 and 2 enabled. Null buttons are skipped.
     */
    public void refreshBtn(int currentIndex) {
        Button btn[] = {btnChooice1, btnChooice2, btnChooice3};
        for (int i = 0; i < btn.length; i++) {
            if (btn[i] != null) {
                btn[i].setEnabled(!(currentIndex == i));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classroom);
        // The timeout starts first so that a load that never completes still closes the screen
        // after five seconds.
        this.startCount();
        // Injection fills the @ViewInject fields, so it must run before initPageview() and
        // initView() use the pager, tab host and title.
        ViewUtils.inject(this);
        initPageview();

        initData();
    }

    private void initView() {
        roomName = mCourseInfo.name;
        textName.setText(mCourseInfo.name);
        textName.setText(mCourseInfo.name);
    }

    private void initFragments() {

        mClassroomChatFragment = new ClassroomChatFragment();

        RecommendFragment recommendFragment = new RecommendFragment();
        ClassroomInfoFragment infoFragment = new ClassroomInfoFragment();
        list.add(mClassroomChatFragment);
        list.add(recommendFragment);
        list.add(infoFragment);

        vp.setAdapter(new ClassFragmentAdapter(getSupportFragmentManager(), list));
    }

    private void initPageview() {
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // 取得该控件
                TabWidget widget = mTabHost.getTabWidget();
                int oldFocusability = widget.getDescendantFocusability();
                // 设置View覆盖子类控件而直接获得焦点
                widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                // Changing the tab fires onTabChanged, which sets the pager to the position it
                // already shows.
                mTabHost.setCurrentTab(position);// 切换Tab标签
                // 恢复原有设置
                widget.setDescendantFocusability(oldFocusability);
                refreshBtn(position);
            }
        });


        // Tabs are registered with fragmentArray and the tab host's own container; tab and page
        // positions are kept in step only by the two listeners.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.fragment_container);
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Follows a tab change, whether from a button or a tab press, by moving the pager
                // to the same index.
                int position = mTabHost.getCurrentTab();
                vp.setCurrentItem(position);
            }
        });
        String mTextviewArray[] = {"", "", ""};
        // Each tab gets the fragment class at the same index, so tab i shows the same kind of page
        // as pager page i.
        for (int i = 0; i < mTextviewArray.length; i++) {

            // 为每一个Tab按钮设置指示视图
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
            // 将Tab按钮添加进Tab选项卡中
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
            mTabHost.setTag(i);
        }

    }

    /**
     * Inflates a fresh indicator from tab_content with no parent for each tab; the index is not
     * used, so all three indicators come from the same layout.
     */
    private View getTabItemView(int index) {
        View view = getLayoutInflater().inflate(R.layout.tab_content, null);
        return view;

    }

    /**
     * Can run more than once: first from onCreate and again from each server callback in
     * reInitData(), each time re-checking the module's cached data.
     */
    private void initData() {
        Bundle mBundle = getIntent().getExtras();
        // A missing id reads as -1.
        int chat_id = mBundle.getInt(ClassroomChatFragment.CHAT_ID, -1);
        chatType = mBundle.getInt(ClassroomChatFragment.CHAT_TYPE, ClassroomChatFragment.CHAT_TYPE_COURSE);
        if (chatType == ClassroomChatFragment.CHAT_TYPE_COURSE) {
            mCourseInfo = CourseInfoModule.getInstance().getCourseDetials();
        } else {
            GroupInfo group = GroupInfoModule.getInstance().getGroupInfo(chat_id);
            mCourseInfo = GroupInfo.getCourseInfo(group);
        }

        // The cached data counts only if both chat type and id match the request; for example a
        // cached course with id 7 when the intent asks for 9 triggers a refetch.
        if (mCourseInfo == null || mCourseInfo.chat_type != chatType || mCourseInfo.id != chat_id) {
            reInitData(chatType, chat_id);
        } else {
            // Success cancels the pending timeout before the pages are built, so the screen is not
            // closed afterwards.
            stopCount();
            contactid = mCourseInfo.ground_id;
            mCustomerService = ContactLogic.isCustomService(contactid);
            mThread = ConversationSqlManager.querySessionIdForBySessionId(contactid);
            setChattingContactId(contactid);
            initView();
            // The pages are made once the course is known: the chat page closes the screen without it.
            initFragments();
        }
    }

    /**
     * Counts server refetches across the calls of initData(); it is only ever incremented, so one
     * screen makes at most three.
     */
    private int reGetCount = 0;

    private void reInitData(int chatType, int chat_id) {
        // Trace: mismatches with counts 0, 1 and 2 each fetch again; the next mismatch finds 3,
        // cancels the timeout and sends message 0 at once, which shows the same failure toast and
        // closes the screen.
        if (reGetCount >= 3) {
            stopCount();
            mHandler.sendEmptyMessage(0);
            return;
        }
        reGetCount++;
        if (chatType == ClassroomChatFragment.CHAT_TYPE_COURSE) {
            // Both branches only call initData() again in the callback, which re-reads the
            // module's cache and decides whether another fetch is needed.
            CourseInfoModule.getInstance().getHttpCourseDetials(chat_id, new LNetCallback() {
                @Override
                public void doAction(LRsp rsp) throws Exception {
                    initData();
                }

            });

        } else {
            GroupInfoModule.getInstance().enterRoom(chat_id, new LNetCallback() {
                @Override
                public void doAction(LRsp rsp) throws Exception {
                    initData();
                }

            });
        }
    }

    /**
     * Message 0 is the only one handled: it serves both as the delayed five-second timeout and as
     * the immediate give-up signal from reInitData().
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastUtil.showMessage("亲，不好意思同步服务器数据失败啦！");
                    finish();
                    break;
                default:
                    break;
            }
        }

    };

    private void startCount() {
        // Clearing first keeps at most one timeout pending.
        stopCount();
        mHandler.sendEmptyMessageDelayed(0, 5000);
    }

    private void stopCount() {
        if (mHandler.hasMessages(0)) {
            mHandler.removeMessages(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen closed before its course loaded drops the pending timeout.
        stopCount();
    }

    /**
     * Null until a course has loaded.
     */
    public CourseInfo getMCourseInfo() {
        return mCourseInfo;
    }


    private void setChattingContactId(String contactId) {
        PreferencesHelper.savePreference(PreferenceSettings.SETTING_CHATTING_CONTACTID, contactId, true);
    }

    /**
     * 发送标签
     */
    public void sendLabel(String label) {
        // Each of these forwarding methods drops the call without notice when the chat page is
        // missing or not visible.
        if (mClassroomChatFragment != null && mClassroomChatFragment.isVisible()) {
            mClassroomChatFragment.sendLabel(label);
        }
    }


    /**
     * 发送问题
     */
    public void sendQuestion(int gender, int age, int birth, String question) {
        if (mClassroomChatFragment != null && mClassroomChatFragment.isVisible()) {
            mClassroomChatFragment.sendQuestion(gender, age, birth, question);
        }
    }

    public void sendQuestionsNum(int questionsNum) {
        if (mClassroomChatFragment != null && mClassroomChatFragment.isVisible()) {
            mClassroomChatFragment.sendQuestionsNum(questionsNum);
        }
    }

    public void giveReward(float reward) {
        if (mClassroomChatFragment != null && mClassroomChatFragment.isVisible()) {
            mClassroomChatFragment.giveReward(reward);
        }
    }

    public void clickReply(UserInfo user_info) {
        if (mClassroomChatFragment != null && mClassroomChatFragment.isVisible()) {
            mClassroomChatFragment.clickReply(user_info);
        }
    }

    @Override
    protected void receiveMessage(Context context, Intent intent) {
        String action = intent.getAction();
        // Only classroom broadcasts are handled; the message type and class id must both be
        // present, since -1 marks a missing extra.
        if (action.equals(ServiceMessages.CLASSROMM_MSG_TYPE)) {
            int class_id = intent.getIntExtra(ServiceMessages.CLASSROMM_MSG_CLASS_ID, -1);
            int msgType = intent.getIntExtra(ServiceMessages.CLASSROMM_MSG_TYPE, -1);
            if (msgType != -1 && class_id != -1) {
                // Updates the cached course list entry: sub_status 3 when the gag is lifted or
                // question chat starts, 2 when a gag is set, and status ING or OVER when the class
                // starts or ends; other types change nothing here but are still forwarded.
                if (msgType == MMessage.SYSTEM_GAG_REMOVE || msgType == MMessage.START_QUESTION_CHAT_TYPE) {
                    CourseInfoModule.getInstance().getOneCourseList(class_id, TAG).sub_status = 3;
                } else if (msgType == MMessage.SYSTEM_GAG_TYPE) {
                    CourseInfoModule.getInstance().getOneCourseList(class_id, TAG).sub_status = 2;
                } else if (msgType == MMessage.CLASS_START) {//ing
                    CourseInfoModule.getInstance().getOneCourseList(class_id, TAG).status = "ING";
                } else if (msgType == MMessage.CLASS_END) {//over
                    CourseInfoModule.getInstance().getOneCourseList(class_id, TAG).status = "OVER";
                }
                // The cache update above happens whatever the page's state; only the forward
                // depends on the chat page being visible.
                if (mClassroomChatFragment != null && mClassroomChatFragment.isVisible()) {
                    mClassroomChatFragment.setGagType(class_id, msgType);
                }
            }
        }
    }
}
