/*
 * Shows the signed-in user's phone number and offers back and exit actions. onCreateView inflates
 * the layout and lets xUtils inject the fields and click handlers. init then fills the phone text
 * from myInfo. Exit starts the login screen, calls SDKCoreHelper.logout and finishes the host
 * activity, in that order.
 */
package com.evvozo.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evvozo.angleclass.R;
import com.evvozo.core.BaseDialog;
import com.evvozo.module.UserInfoModule;
import com.evvozo.module.bean.UserInfo;
import com.evvozo.ui.login.LoginFragmentActivity;
import com.evvozo.yuntongxun.SDKCoreHelper;

public class DialogMySetting extends BaseDialog {
    public static final String TAG = DialogMySetting.class.getSimpleName();

    @ViewInject(R.id.set_txt_phone)
    private TextView set_txt_phone;

    @ViewInject(R.id.set_txt_QQ)
    private TextView set_txt_QQ;

    @ViewInject(R.id.set_txt_weixin)
    private TextView set_txt_weixin;

    @ViewInject(R.id.set_txt_weibo)
    private TextView set_txt_weibo;

    private View mView;

    /**
     * Read once when the dialog object is constructed, so a user change in UserInfoModule
     * afterwards is not reflected here.
     */
    private UserInfo myInfo = UserInfoModule.getInstance().getMyself();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Must run before the dialog's content is set, which a DialogFragment does after
        // onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        mView = inflater.inflate(R.layout.dialog_my_setting, container, false);
        // Injection has to come before init, which writes into set_txt_phone.
        ViewUtils.inject(this, mView);
        init();
        return mView;
    }

    @OnClick(R.id.title_btn_left)
    private void backBtn(View v) {
        this.dismiss();
    }

    @OnClick(R.id.set_btn_exit)
    private void btnExit(View v) {
        Intent intent = new Intent();
        // 指定下一个Activity
        intent.setClass(getActivity(), LoginFragmentActivity.class);
        // Passes 0 under SHOW_WHAT for LoginFragmentActivity to read.
        intent.putExtra(LoginFragmentActivity.SHOW_WHAT, 0);
        startActivity(intent);
        handleLogout();
        // Finishing the host activity removes it from the back stack, so back from the login
        // screen does not return here.
        mActivity.finish();

    }

    private void handleLogout() {
        SDKCoreHelper.logout();

    }

    private void init() {
        // A null phone_number shows as empty text.
        set_txt_phone.setText(myInfo.phone_number);
    }

}
