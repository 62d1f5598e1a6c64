/*
 * Shows the user's own questions or answers from the QuestionInfoModule singleton, switched by two
 * buttons, with pull-to-refresh and load-more. selectedBtn is the only state: 0 for questions and
 * 1 for answers. It chooses the list, the fetch call, the clean call on refresh and the adapter
 * mode. onCreate starts a fetch before any view exists. init runs from onCreateView after
 * injection; it builds the adapter and registers the pull listener, which the click handler relies
 * on.
 */
package com.evvozo.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evvozo.angleclass.R;
import com.evvozo.core.BaseFragment;
import com.evvozo.customviews.PullToRefreshLayout;
import com.evvozo.module.QuestionInfoModule;
import com.evvozo.module.bean.QuestionInfo;
import com.evvozo.ui.adapters.QuestionMeAdapter;

import java.util.List;

public class QuestionMineFragment extends BaseFragment{

	public static final String TAG 	= QuestionMineFragment.class.getSimpleName();
	
	// UI
	private View 			mView;
	@ViewInject(R.id.refresh_view)
	private PullToRefreshLayout refreshView;
	@ViewInject(R.id.mine_listview)
	private ListView mineListView;
	
	@ViewInject(R.id.btn_que)
	private Button btn_que;
	@ViewInject(R.id.btn_ans)
	private Button btn_ans;
	
	@ViewInject(R.id.hint_m) // 提示文字
	private TextView hint;
	
	// 数据
	private QuestionMeAdapter       adapter;
	private List<QuestionInfo>       quelist;
	
	/**
	 * Only 0 and 1 are ever assigned. The default click branch keeps the previous value.
	 */
	private int selectedBtn          = 0; // 当前所选位置
	
	public QuestionMineFragment(){
		// Gives quelist a value before onCreate; init replaces it once the view exists.
		quelist = QuestionInfoModule.getInstance().getMineQueList();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mView = inflater.inflate(R.layout.fragment_qu_mine, container, false);
		// Must come before init, which uses the injected list, buttons and hint.
		ViewUtils.inject(this, mView);
		
		init();
		return mView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The adapter observes the module from its constructor; each new view gets a new one.
		QuestionInfoModule.getInstance().deleteObserver(adapter);
	}
	
	@OnClick({R.id.btn_que,R.id.btn_ans})
	private void chooiceClick(View view){
		switch (view.getId()) {
		case R.id.btn_que:
			selectedBtn = 0; // 我的提问
			break;
		case R.id.btn_ans:
			selectedBtn = 1; // 我的回答
			break;
		default:
			break;
		}
		refreshBtn(selectedBtn);
		
		// 赋值
		if(selectedBtn == 0){ // 我的提问
			quelist = QuestionInfoModule.getInstance().getMineQueList();
			
		}else if(selectedBtn == 1){ // 我的回答
			quelist = QuestionInfoModule.getInstance().getMeAnsQueList();
		}
		// This picks the same list that was chosen above and starts the module fetch for that tab.
		updateData();
		
		adapter.setSelectedBtn(selectedBtn);
		adapter.setShowListData(quelist);
		mineListView.setAdapter(adapter);
		
		updateVisible(); // 设置提示文字可见性
	}
	
	/**
	 * The selected button gets main_color and is disabled, and the other is gray and enabled; flag
	 * 0 therefore disables btn_que.
	 */
	private void refreshBtn(int flag){
		
		final int mainColor = getResources().getColor(R.color.main_color);
		final int grayColor = getResources().getColor(R.color.gray);
		
		btn_que.setTextColor(flag == 0 ? mainColor : grayColor);
		btn_ans.setTextColor(flag == 1 ? mainColor : grayColor);
		
		btn_que.setEnabled(flag!=0);
		btn_ans.setEnabled(flag!=1);
	}
	
	private void init() {
		
		// A recreated view shows the list and button of the tab chosen before.
		refreshBtn(selectedBtn);
		quelist = selectedBtn == 1 ? QuestionInfoModule.getInstance().getMeAnsQueList() : QuestionInfoModule.getInstance().getMineQueList();
		// Each new view gets a new adapter built with the current tab; later tab changes go
		// through setSelectedBtn.
		adapter = new QuestionMeAdapter(mActivity, selectedBtn, mineListView);
		adapter.setShowListData(quelist);
		mineListView.setAdapter(adapter);
		
		updateVisible(); // 设置提示文字可见性
		updateView();
	}

	private void updateVisible(){
		if(null == quelist || quelist.size() == 0){ // 无数据
			hint.setVisibility(View.VISIBLE);
		}else {
			hint.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Points quelist at the module's list for the tab, then asks the module to fetch that tab's
	 * data.
	 */
	private void updateData(){
		if(selectedBtn == 0){ // 我的提问
			quelist = QuestionInfoModule.getInstance().getMineQueList();
			QuestionInfoModule.getInstance().getHttpQuestionInfoMine();
		}else if(selectedBtn == 1){ // 我的回答
			quelist = QuestionInfoModule.getInstance().getMeAnsQueList();
			QuestionInfoModule.getInstance().getHttpQuestionInfoMeAnswer();
		}
	}
		
	
	private void updateView(){
		
		//设置下拉刷新和上拉加载的监听器
		refreshView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			// The tab's cached list is cleared in the module before updateData fetches it again.
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新操作
				
				if(selectedBtn == 0){ // 我的问题
					QuestionInfoModule.getInstance().cleanMineQuestion();
				}else if(selectedBtn == 1){ // 我的回答
					QuestionInfoModule.getInstance().cleanMeAnsQuestion();
				}
				
				updateData();
				
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The hint is rechecked against quelist one second after the pull, so it
						// follows the result of the refresh.
						updateVisible();
						refreshView.refreshFinish(0);
					}
				}, 1000);

			}

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				// 加载更多操作
				updateData();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateVisible();
						refreshView.loadmoreFinish(0);
						
					}
				}, 1000);
			}
		});
	}
}
