/*
 * Hosts the login page and the registration page, in that order, as ViewPager pages kept in step
 * with a FragmentTabHost and two choice buttons. A button click sets the tab, the tab listener
 * moves the pager, and the page listener disables the button of the shown page. The starting page
 * comes from the SHOW_WHAT extra. The activity also shows the forgot-password dialog for
 * LoginFragment, finishes on a successful SDK connect message, and on login success opens
 * MainActivity and fetches the teacher configuration.
 */
package com.evvozo.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evvozo.angleclass.R;
import com.evvozo.core.BaseFragmentActivity;
import com.evvozo.module.LbjDbModule;
import com.evvozo.net.LNetCallback;
import com.evvozo.net.LRsp;
import com.evvozo.net.WENet;
import com.evvozo.ui.adapters.ClassFragmentAdapter;
import com.evvozo.ui.main.MainActivity;
import com.evvozo.util.Tools;
import com.evvozo.yuntongxun.SDKCoreHelper;
import com.yuntongxun.ecsdk.ECError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class LoginFragmentActivity extends BaseFragmentActivity {

    public static final String TAG = LoginFragmentActivity.class.getSimpleName();

    @ViewInject(R.id.btn_login_chooice1)
    private Button chooice1;
    @ViewInject(R.id.btn_login_chooice2)
    private Button chooice2;
    @ViewInject(R.id.pager)
    private ViewPager vp;
    @ViewInject(android.R.id.tabhost)
    private FragmentTabHost mTabHost;//切换的时候用到是个很方便的控件

    /**
     * Intent extra naming the first page: 0 for login and 1 for registration, matching the order
     * of fragmentArray and list.
     */
    public static final String SHOW_WHAT = "SHOW_WHAT";
    private int index = 0;

    /**
     * Pages given to the pager adapter; their order must match fragmentArray and the two buttons.
     */
    private List<Fragment> list = new ArrayList<>();
    private Class fragmentArray[] = {         //用数组的形式
            LoginFragment.class,
            RegistFragment.class
    };

    /**
     * Only sets the tab; if that tab is already current no listener fires and nothing changes.
     */
    @OnClick({R.id.btn_login_chooice1, R.id.btn_login_chooice2})
    private void chooiceClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_chooice1:
                index = 0;
                break;
            case R.id.btn_login_chooice2:
                index = 1;
                break;
        }
        mTabHost.setCurrentTab(index);
    }

    /**
     * Disables the button of the shown page and enables the other, e.g. index 1 leaves chooice1
     * enabled and chooice2 disabled; null buttons are skipped.
     */
    private void refreshBtn(int index) {
        Button[] btns = {chooice1, chooice2};

        for (int i = 0; i < btns.length; i++) {
            if (btns[i] != null) {
                btns[i].setEnabled(index != i);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ViewUtils.inject(this);

        initData();
        initView();

    }

    private void initData() {
        // A missing extra gives 0, the login page.
        index = getIntent().getIntExtra(SHOW_WHAT, 0);
    }

    /**
     * Tabs exist before the adapter is set, and the tab is set last so its listener moves a pager
     * that already has pages; refreshBtn is called directly because selecting tab 0, which is
     * already current, fires no listener.
     */
    private void initView() {
        initPageview();
        initFragments();
        mTabHost.setCurrentTab(index);
        refreshBtn(index);
    }

    private void switchLoginFragment(){
        getSupportFragmentManager().popBackStack();
        LoginFragment f = new LoginFragment();
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container,f);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void switchRegistFragment(){
        getSupportFragmentManager().popBackStack();
        RegistFragment f = new RegistFragment();
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container,f);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void initFragments() {
        LoginFragment fragment1 = new LoginFragment();
        RegistFragment fragment2 = new RegistFragment();

        list.add(fragment1);
        list.add(fragment2);

        vp.setAdapter(new ClassFragmentAdapter(getSupportFragmentManager(), list));



    }

    private void initPageview() {
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Setting the tab here re-enters onTabChanged, which asks the pager for the page
                // it already shows, so the two listeners stop there.
                TabWidget widget = mTabHost.getTabWidget();
                int oldFocusability = widget.getDescendantFocusability();
                widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);//设置View覆盖子类控件而直接获得焦点
                mTabHost.setCurrentTab(position);
                // Restores whatever focus policy the widget had before the switch.
                widget.setDescendantFocusability(oldFocusability);
                refreshBtn(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mTabHost.setup(this, getSupportFragmentManager(), R.id.pager);

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {//选择监听
            @Override
            public void onTabChanged(String tabId) {
                int position = mTabHost.getCurrentTab();
                vp.setCurrentItem(position);//这句是关键部分,即选择上下的对应,上面点击后下面切换，下面滑动做对应的点击状态改变
            }
        });

        // Both tabs get an empty tag; they are told apart only by position.
        String[] texts = {"", ""};//设置标题
        for (int i = 0; i < fragmentArray.length; i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(texts[i]).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
            mTabHost.setTag(i);
        }
    }

    private View getTabItemView(int position) {
        View view = getLayoutInflater().inflate(R.layout.tab_content, null);

        return view;
    }

    public void toFind() {

        DialogForgot f = new DialogForgot();
            // Each call creates a new dialog and shows it through getFragmentManager, tagged with
            // DialogForgot.TAG.
            f.show(getFragmentManager(), DialogForgot.TAG);

    }

    @Override
    protected void receiveMessage(Context context, Intent intent) {
        String action = intent.getAction();
        //连接状态
        if (action.equals(SDKCoreHelper.ACTION_SDK_CONNECT)) {
            // A missing error extra falls back to 100; the activity finishes only when the value
            // equals ECError.SUCCESS.
            int rest = intent.getIntExtra("error", 100);
            if (rest == ECError.SUCCESS) {
                finish();
            }
        } else if (action.equals("com.yuntongxun.Intent_ACTION_KICK_OFF")) {
            //被踢通知
            String kickoffText = intent.getStringExtra("kickoffText");
        }
    }

    public void loginSucess() {
        Intent intent = new Intent();
        // MainActivity is started before finish; the config request is also sent before finish,
        // and its callback does not touch this activity.
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        getTeacherConfig();
        finish();
    }

    private void getTeacherConfig(){
        WENet.getConfig(new LNetCallback() {
            @Override
            public void doAction(LRsp rsp) {
                Log.d(TAG, "拉取配置文件 rsp = " + rsp.getCode());
                // Stores teacher_config only when the response holds a non-empty array; the
                // response code is only logged.
                JSONArray ja = Tools.getJsonArray(rsp.getRoot(), "teacher_config");
                if(!(ja ==null || ja.length()==0)){
                    LbjDbModule.getInstance().saveTeacherConfig(ja);
                }

            }
        });
    }
}
