/*
 * Shows one of two question lists from the shared QuestionInfoModule singleton, picked by two
 * buttons and optionally narrowed by a search string, with pull-to-refresh and load-more. Three
 * fields hold the state: selectedBtn, isFilter and argString. Every path that picks a list checks
 * them in the same order: filter first, then button 0 or 1. Module fetches start in onCreate, on a
 * button click and on each pull gesture. The adapter and list view are set up in init during
 * onCreateView, so filterList and the click handler must not run before the view exists.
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
import com.evvozo.ui.adapters.QuestionAllAdapter;

import java.util.List;

/**
 * 功能: 显示全部问题、热门问题、问题过滤等
 *
 */
public class QuestionAllFragment extends BaseFragment{

	public static final String TAG 	= QuestionAllFragment.class.getSimpleName();
	
	// 控件
	private View 			mView;
	
	@ViewInject(R.id.refresh_view)
	private PullToRefreshLayout refreshView;
	
	@ViewInject(R.id.all_listview) // 内容list列表
	private ListView allListView;
	
	@ViewInject(R.id.btn_new) // 最新问题按钮
	private Button btn_new;
	@ViewInject(R.id.btn_hot) // 热门问题按钮
	private Button btn_hot;
	
	@ViewInject(R.id.hint_s) // 提示文字
	private TextView hint;
	
	
	// 变量
	private QuestionAllAdapter       adapter;
	private List<QuestionInfo>       quelist;
	
	/**
	 * Only 0 (newest) and 1 (hot) are ever assigned. The value also chooses the clean and fetch
	 * calls and is passed to the adapter.
	 */
	private int selectedBtn          = 0; // 当前所选类型
	private Boolean isFilter =  false;	  // 当前是否为过滤状态
	/**
	 * Kept so that updateData can re-run filterList with the same text after it reloads the
	 * filtered list.
	 */
	private String argString = null;	  // 过滤条件
	
	/**
	 * Gives quelist a value before onCreate; init reassigns it anyway once the view exists.
	 */
	public QuestionAllFragment() {
		quelist = QuestionInfoModule.getInstance().getAllQueList();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the module fetch for the current type before any view is created.
		updateData();   // 获取数据
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mView = inflater.inflate(R.layout.fragment_qu_all, container, false);
		// Injection must come before init, which uses the injected list view, buttons and hint.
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
	
	@OnClick({R.id.btn_new,R.id.btn_hot})
	private void chooiceClick(View view){
		switch (view.getId()) {
		case R.id.btn_new:
			selectedBtn = 0; // 最新 
			break;
		case R.id.btn_hot:
			selectedBtn = 1; // 热门
			break;
		default:
			break;
		}
		refreshBtn(selectedBtn);
		
		// 赋值
		if(isFilter ){ // 过滤状态
			// While filtering, switching buttons loads the module's filtered list for the new type
			// instead of the plain list.
			quelist = QuestionInfoModule.getInstance().getAllQueFilList(selectedBtn);
		}
		else if(selectedBtn == 0){ // 最新
			quelist = QuestionInfoModule.getInstance().getAllQueList();
		}else if(selectedBtn == 1){ // 热门
			quelist = QuestionInfoModule.getInstance().getHotQueList();
		}
		
		// In filter state this re-runs filterList with argString, which already resets the
		// adapter, so the lines below repeat that work on the same list. Otherwise it starts the
		// fetch for the chosen type.
		updateData();  // 获取数据
		
		adapter.setSelectedBtn(selectedBtn);
		adapter.setShowListData(quelist);
		allListView.setAdapter(adapter);
		
		updateVisible(); // 设置提示文字可见性
	}
	
	/**
	 * The selected button turns main_color and is disabled, so tapping the current type does
	 * nothing; the other turns gray and is enabled. Example: flag 1 gives a disabled, highlighted
	 * btn_hot and a gray, enabled btn_new.
	 */
	private void refreshBtn(int flag){
		
		final int mainColor = getResources().getColor(R.color.main_color);
		final int grayColor = getResources().getColor(R.color.gray);
		
		btn_new.setTextColor(flag == 0 ? mainColor : grayColor);
		btn_hot.setTextColor(flag == 1 ? mainColor : grayColor);
		
		btn_new.setEnabled(flag!=0);
		btn_hot.setEnabled(flag!=1);
		
	}
	
	private void updateVisible(){
		// INVISIBLE keeps the hint's layout space when it is hidden.
		if(null == quelist || quelist.size() == 0){ // 无数据
			hint.setVisibility(View.VISIBLE);
		}else {
			hint.setVisibility(View.INVISIBLE);
		}
	}
	
	private void init() {
		
		// A recreated view shows the list and button of the type chosen before.
		refreshBtn(selectedBtn);
		if(isFilter){
			quelist = QuestionInfoModule.getInstance().getAllQueFilList(selectedBtn);
		}else {
			quelist = selectedBtn == 1 ? QuestionInfoModule.getInstance().getHotQueList() : QuestionInfoModule.getInstance().getAllQueList();
		}
		// The adapter receives the list view and the current type at construction; later type
		// changes reach it through setSelectedBtn.
		adapter = new QuestionAllAdapter(mActivity, selectedBtn, allListView);
		adapter.setShowListData(quelist);
		allListView.setAdapter(adapter);
		
		updateVisible();
		
		updateView();
	}
	
	/**
	 * The filter state wins: it reloads the filtered list for selectedBtn and re-applies argString
	 * without any getHttp call. Otherwise button 0 fetches all questions and button 1 fetches hot
	 * ones.
	 */
	private void updateData(){
		if(isFilter ){ // 过滤状态
			quelist = QuestionInfoModule.getInstance().getAllQueFilList(selectedBtn);
			filterList(argString); // 重新过滤
		}
		else if(selectedBtn == 0){ // 最新
			quelist = QuestionInfoModule.getInstance().getAllQueList();
			QuestionInfoModule.getInstance().getHttpQuestionInfoAll();
		}else if(selectedBtn == 1){ // 热门
			quelist = QuestionInfoModule.getInstance().getHotQueList();
			QuestionInfoModule.getInstance().getHttpQuestionInfoHot();
		}
	}
	
	// 查询或取消查询接口
	public void filterList(String str){
		// 赋值
		if(str == null || str.equals("") || str.length() == 0){ // 取消查询
			// Clearing the filter goes back to the list of the selected button.
			isFilter = false;
			argString = null; // 置空查询字符串
			quelist = selectedBtn == 1 ? QuestionInfoModule.getInstance().getHotQueList() : QuestionInfoModule.getInstance().getAllQueList();
		}else { // 查询
			// A null or empty str clears the filter and returns to the selected button's list. Any
			// other text turns the filter on and is stored for later re-filtering.
			isFilter =  true;
			argString = str;
			// The module narrows the selected type's list by str. For example, selectedBtn 1 with
			// "abc" asks filterAllList(1, "abc").
			quelist = QuestionInfoModule.getInstance().filterAllList(selectedBtn, str);
		}
		
		// The adapter is told the type, given the list and reattached, so the list view shows the
		// new data.
		adapter.setSelectedBtn(selectedBtn);
		adapter.setShowListData(quelist);
		allListView.setAdapter(adapter);
		
		updateVisible(); // 设置提示文字可见性
	}
	
	private void updateView(){
		
		// Pulling down clears the module's cached list for the current state and then reloads it.
		// Pulling up only calls updateData. Both gestures close their spinner after a fixed 1000
		// ms delay on mHandler, independent of the module calls.
		refreshView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新操作
				
				if(isFilter){ // 若是处于过滤状态， 刷新清除过滤条件
					// Only the filtered cache is cleared here. updateData then re-applies the kept
					// argString, so the filter stays on.
					QuestionInfoModule.getInstance().cleanAllQuestionFilter();
				}
				else if(selectedBtn == 0){ // 最新
					QuestionInfoModule.getInstance().cleanAllQuestion();
				}else if(selectedBtn == 1){ // 热门
					QuestionInfoModule.getInstance().cleanHotQuestion();
				}
				updateData();
				
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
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
						refreshView.loadmoreFinish(0);
					}
				}, 1000);
			}

		});
	}

}
