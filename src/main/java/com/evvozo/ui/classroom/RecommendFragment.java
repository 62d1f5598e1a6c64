/*
 * Hosts three child pages behind three tab buttons and swaps them into one container. The button
 * that was last pressed is kept disabled and re-enabled when another one is pressed. Each page is
 * created on first use and kept in a field, so returning to a tab reuses the same fragment.
 */
package com.evvozo.ui.classroom;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evvozo.angleclass.R;
import com.evvozo.core.BaseFragment;

public class RecommendFragment extends BaseFragment {
    public static final String TAG = RecommendFragment.class.getSimpleName();
    @ViewInject(R.id.btn_chooice1)
    private Button btn1;
    @ViewInject(R.id.btn_chooice2)
    private Button btn2;
    @ViewInject(R.id.btn_chooice3)
    private Button btn3;
    /**
     * Created lazily by changeFragment and kept, so a page object survives tab switches.
     */
    private BaseFragment fragment1;
    private BaseFragment fragment2;
    private BaseFragment fragment3;
    /**
     * Must be set before any click because chooiceClick re-enables it straight away; initData sets
     * it to the first button.
     */
    private Button clickBtn;
    @OnClick({R.id.btn_chooice1,R.id.btn_chooice2,R.id.btn_chooice3})
    private void chooiceClick(View v){
        Button btn = (Button) v;
        clickBtn.setEnabled(true);
        btn.setEnabled(false);
        clickBtn = btn;
        switch (v.getId()){
            case R.id.btn_chooice1:
                changeFragment(0);
                break;
            case R.id.btn_chooice2:
                changeFragment(1);
                break;
            case R.id.btn_chooice3:
                changeFragment(2);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend, container, false);
        ViewUtils.inject(this, view);
        initData();
        initView();
        return view;
    }

    private void initView() {
        changeFragment(0);
    }

    private void initData() {
        clickBtn = btn1;
    }

    /**
     * Index 0, 1 or 2 picks a page; any other index leaves targetFragment null and nothing is
     * replaced. Using replace with one fixed tag keeps exactly one page in the container.
     */
    private void changeFragment(int index){
        BaseFragment targetFragment = null;
        switch (index){
            case 0:
                if(fragment1 == null){
                    fragment1 = new ProduceFragment();
                }
                targetFragment = fragment1;
                break;
            case 1:
                if(fragment2 == null){
                    fragment2 = new OfflineProduceFragment();
                }
                targetFragment = fragment2;
                break;
            case 2:
                if(fragment3 == null){
                    fragment3 = new ArticleFragment();
                }
                targetFragment = fragment3;
                break;
        }
        if(targetFragment != null){
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_container,targetFragment,"fragment")
                    .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
        }

    }

}
