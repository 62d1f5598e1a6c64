/*
 * Runs the main screen. A bottom RadioGroup switches three tab fragments in R.id.main_fragment,
 * and a sliding side menu lists the user's discussion groups, loaded after a one-second delay and
 * reloaded on pull-to-refresh. Entering a group or class first calls the server, then opens the
 * chat screen and applies to join the chat group through GroupService. onCreate also starts a
 * thread that sends a heartbeat every 5 seconds until onDestroy clears heartStatus, and asks
 * UmengUpdateAgent to check for updates.
 */
package com.evvozo.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evvozo.angleclass.R;
import com.evvozo.core.AppManage;
import com.evvozo.core.BaseFragment;
import com.evvozo.core.BaseFragmentActivity;
import com.evvozo.customviews.PullToRefreshLayout;
import com.evvozo.customviews.slidingMenu.SlidingMenu;
import com.evvozo.module.GroupInfoModule;
import com.evvozo.module.bean.CourseInfo;
import com.evvozo.module.bean.GroupInfo;
import com.evvozo.net.LNet;
import com.evvozo.net.LNetBtnCallback;
import com.evvozo.net.LNetCallback;
import com.evvozo.net.LRsp;
import com.evvozo.net.WENet;
import com.evvozo.net.WENetError;
import com.evvozo.ui.adapters.TalkGroupAdapter;
import com.evvozo.ui.dialog.DialogCreateDiscussion;
import com.evvozo.ui.dialog.DialogFindDiscussion;
import com.evvozo.util.Log;
import com.evvozo.util.ToastUtil;
import com.evvozo.util.Utils;
import com.evvozo.yuntongxun.group.GroupService;
import com.umeng.update.UmengUpdateAgent;

/**
 * 主界面
 */
public class MainActivity extends BaseFragmentActivity {
	public static final String TAG = MainActivity.class.getSimpleName();

	//列表刷新
 	@ViewInject(R.id.refresh_view)
	private PullToRefreshLayout refreshView;
	//列表main
	@ViewInject(R.id.menu_listview)
	private ListView menu_listview;
	//列表创建按钮
	@ViewInject(R.id.menu_create_btn)
	private Button menuCreateBtn;
	//列表查询按钮
	@ViewInject(R.id.menu_find_btn)
	private Button menuFindBtn;
	//左边滑动栏
	@ViewInject(R.id.id_menu)
	private SlidingMenu mMenu;
	//主界面底部的RadioGroup
	@ViewInject(R.id.main_tabs_rg)
	private RadioGroup rgs;

	//上一个按钮
	private RadioButton lastRadioBtn;
	//上下文
	private Activity mContext;

	/**
	 * Tab fragments are created lazily by changeFragment and reused on later switches.
	 */
	private MainBroadcastTab mainBroadcastTab;
	private MainQuestionTab mainQuestionTab;
	private MainSelfTab mainSelfTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);
		mContext = this;
		//默认第一个页面
		changeFragment(0);
		init();
		startHeart();

		// 更新
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only clears the flag; the heartbeat thread leaves its loop after its current sleep, up
		// to 5 seconds later.
		stopHeart();
		GroupInfoModule.getInstance().deleteObservers();
	}

	private void changeFragment(int position) {
		// For a position other than 0 to 2 the broadcast tab is used, because onCreate always
		// creates it first.
		BaseFragment f = mainBroadcastTab;

		switch (position) {
			case 0:
				if (mainBroadcastTab == null) {
					mainBroadcastTab = new MainBroadcastTab();
				}
				f = mainBroadcastTab;
				break;
			case 1:
				if (mainQuestionTab == null) {
					mainQuestionTab = new MainQuestionTab();
				}
				f = mainQuestionTab;
				break;
			case 2:
				if (mainSelfTab == null) {
					mainSelfTab = new MainSelfTab();
				}
				f = mainSelfTab;
				break;

			default:
				break;
		}

		// Replaces the whole container under tag "fragment". commitAllowingStateLoss lets the
		// switch commit even after instance state has been saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, f, "fragment")
				.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commitAllowingStateLoss();
	}

	private void init() {
		// 默认按钮
		lastRadioBtn = (RadioButton) rgs.findViewById(rgs.getCheckedRadioButtonId());
		//设置radioGroupd的监听
		rgs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

				// 当前checkedId
				for (int i = 0; i < rgs.getChildCount(); i++) {
					if (rgs.getChildAt(i).getId() == checkedId) {
						Log.d(TAG, "Extra---- " + i + " checked!!! ");
						changeFragment(i);

						// 设置样式
						RadioButton radioTmp = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
						// The newly checked button gets style text_main_foot2 and the previous one
						// goes back to text_main_foot1. lastRadioBtn then moves forward for the
						// next switch.
						radioTmp.setTextAppearance(AppManage.getContext(), R.style.text_main_foot2);
						lastRadioBtn.setTextAppearance(AppManage.getContext(), R.style.text_main_foot1);
						lastRadioBtn = radioTmp;
					}
				}
			}
		});

		initTalkGroup();

	}

	/**
	 * Passes the view to the sliding menu; does nothing if the view or the menu is null.
	 */
	public void addDispatch(View view){
		if(view != null && mMenu != null){
			mMenu.addDispatch(view);
		}
	}

	public void removeDispatch(View view){
		if(view != null && mMenu != null){
			mMenu.removeDispatch(view);
		}
	}

	@Override
	protected void receiveMessage(Context context, Intent intent) {
	}


	public void toggleMenu(View view){
		mMenu.toggle();
	}

	// 创建讨论组按钮监听
	@OnClick(R.id.menu_create_btn)
	private void setMenuCreateBtn(View view){
		final DialogCreateDiscussion dialog = new DialogCreateDiscussion();
		dialog.show(getFragmentManager(), DialogCreateDiscussion.TAG);

	}

	/**
	 * 进入讨论组
	 * @param id
	 * @param view
	 */
	public void enterTalkGroup(final int id, View view){
		// 接口请求
		GroupInfoModule.getInstance().enterRoom(id, new LNetBtnCallback(new LNetCallback() {
            @Override
            public void doAction(LRsp rsp) throws Exception {
                // On success the group must already be cached in GroupInfoModule under id; if it
                // is not, nothing happens. Otherwise the chat opens, then the group is synced and
                // a join request is sent using ground_id.
                if(rsp.getCode() == LNet.CSC_SUCCESS){
					GroupInfo groupInfo = GroupInfoModule.getInstance().getGroupInfo(id);
					if(groupInfo != null){
						AppManage.startChattingAction(mContext, groupInfo);

						// 申请加入响应
						String declared = "申请加入群组";
						GroupService.syncGroupInfo(groupInfo.ground_id);
						GroupService.applyGroup(groupInfo.ground_id, declared, new GroupService.OnApplyGroupCallbackListener() {
							@Override
							public void onApplyGroup(boolean succesed) {
								if (succesed) {
									ToastUtil.showDebug("申请加入群组" + succesed);

								}
							}
						});
					}
                }else{
                    WENetError.showErrorToast(rsp.getWeNetError());
                }
            }
        },view));

	}

	/**
	 * 寻找讨论组
	 * @param view
	 */
	@OnClick(R.id.menu_find_btn)
	private void setMenuFindBtn(View view){
		final DialogFindDiscussion dialogFindDiscussion = new DialogFindDiscussion();
		dialogFindDiscussion.show(getFragmentManager(), DialogFindDiscussion.TAG);
	}

	private void initTalkGroup(){
		// The adapter is created now but attached only after the first group list response, which
		// is requested one second later.
		final TalkGroupAdapter adapter = new TalkGroupAdapter(this, menu_listview);
		// 延迟加载群组列表
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				GroupInfoModule.getInstance().getHttpMyGroupInfo(new LNetCallback() {
					@Override
					public void doAction(LRsp rsp) throws Exception {
						menu_listview.setAdapter(adapter);
					}
				});
			}
		}, 1000);

		refreshView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新
				GroupInfoModule.getInstance().getHttpMyGroupInfo(null);

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshView.refreshFinish(0);
					}
				}, 1000);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// No paging exists, so load-more ends at once.
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});

	}


	/**
	 * 点击群组头像加入群组
	 */
	public void addGroup(CourseInfo course){
		// A null course only shows a toast. Otherwise the group is synced and the class is entered
		// with role 1.
		if(course == null) {
			Utils.showToast("课程信息为空");
			return;
		}

		// 申请加入响应
		GroupService.syncGroupInfo(course.ground_id);

		// 进入课堂
		enterClass(1, course);
	}


	/**
	 * Sends role and course.id to classEnter. On success it opens the chat for the course and
	 * applies to join course.ground_id; other codes are only logged.
	 */
	public void enterClass(int role, final CourseInfo course){
		WENet.classEnter(role, course.id, new LNetCallback() {
			@Override
			public void doAction(LRsp rsp) {
				android.util.Log.d(TAG, "直播进课堂rsp = " + rsp.getCode());
				if(rsp.getCode() == LNet.CSC_SUCCESS){

					// 申请加入响应
					final String declared = "申请加入群组";
					AppManage.startChattingAction(mContext, course);
					GroupService.applyGroup(course.ground_id, declared, new GroupService.OnApplyGroupCallbackListener() {
						@Override
						public void onApplyGroup(boolean succesed) {
							if (succesed) {
								Utils.showToast("申请加入群组" + succesed);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Each pass fires one async heartbeat request and then sleeps 5 s. An interrupted sleep is
	 * printed and the loop goes on while heartStatus stays true.
	 */
	private void startHeart(){
		heartStatus = true;
		heartThread = new Thread(){
			@Override
			public void run() {
				super.run();
				while(heartStatus){
					questHeart();
					try {
						sleep(5000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		heartThread.start();
	}


	/**
	 * Shared between the UI thread, which clears it in stopHeart, and the heartbeat thread, which
	 * polls it.
	 */
	private boolean heartStatus = true;
	private Thread heartThread;

	private void stopHeart(){
		heartStatus = false;
	}
	/**
	 * 发送心跳包
	 */
	private void questHeart(){
		WENet.heartBeat(new LNetCallback() {
			@Override
			public void doAction(LRsp rsp) {
				// Only successful replies are logged; failures are ignored and the next beat still
				// goes out 5 s later.
				if(rsp.getCode() == LNet.CSC_SUCCESS){
					Log.w(TAG, "发送心跳包 rsp = " + rsp.getCode());
				}
			}
		});
	}

}
