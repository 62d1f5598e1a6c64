/*
 * Runs the phone-and-password login screen. On creation it prefills both fields from the default
 * SharedPreferences. The login button validates the fields and calls WENet.login. On success it
 * tells the host activity, saves the account number, removes the saved password key, and starts
 * MyTask to register the user with the yuntongxun SDK on a background thread. The forgot-password
 * link and the WeChat, QQ and Weibo buttons only delegate to the host activity or to
 * SharesdkClass.
 */
package com.evvozo.ui.login;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.evvozo.angleclass.R;
import com.evvozo.core.BaseFragment;
import com.evvozo.module.UserModule;
import com.evvozo.module.bean.ClientUser;
import com.evvozo.net.LNet;
import com.evvozo.net.LNetBtnCallback;
import com.evvozo.net.LNetCallback;
import com.evvozo.net.LRsp;
import com.evvozo.net.WENet;
import com.evvozo.net.WENetError;
import com.evvozo.sdk.sharesdk.SharesdkClass;
import com.evvozo.util.Log;
import com.evvozo.util.ToastUtil;
import com.evvozo.util.common.AppConfig;
import com.evvozo.yuntongxun.SDKCoreHelper;
import com.yuntongxun.ecsdk.ECInitParams;

public class LoginFragment extends BaseFragment {

    public static final String TAG = LoginFragment.class.getSimpleName();

    @ViewInject(R.id.edit_telephone)
    private EditText editTelephone;
    @ViewInject(R.id.edit_password)
    private EditText editPassword;
    @ViewInject(R.id.logo)
    private ImageView logo;

    /**
     * Set in init and used again in the login callback to save the account, so init must run
     * before a login.
     */
    private SharedPreferences shared;

    /**
     * Auth type copied into the ClientUser built for the SDK login.
     */
    ECInitParams.LoginAuthType mLoginAuthType = ECInitParams.LoginAuthType.NORMAL_AUTH;

    private String defaultNumber = "";
    private String defaultPassword = "";
    private String mobile = "";
    private String pass = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        setContentView(view);
        ViewUtils.inject(this, view);
        init();
        return view;
    }

    private void init() {
        initHideSoftKeyboard();
        shared = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        defaultNumber = shared.getString("KEY_DEFAULT_ACCOUNT", ""); //返回首选项中键KEY_DEFAULT_ACCOUNT对应的名称,defaultValue默认值
        editTelephone.setText(defaultNumber);

        // A successful login here removes this key, so afterwards this prefills the empty default
        // unless something else stores it again.
        defaultPassword = shared.getString("KEY_DEFAULT_PASSWORD", "");
        editPassword.setText(defaultPassword);
    }

    @OnClick(R.id.tv_forget)
    private void toForgot(View v) {
        // Does nothing when the fragment is hosted by any activity other than
        // LoginFragmentActivity.
        if (mActivity instanceof LoginFragmentActivity) {
          ((LoginFragmentActivity) mActivity).toFind();
        }
    }

    @OnCompoundButtonCheckedChange(R.id.btn_eye)
    private void btnEye(CompoundButton buttonView, boolean isChecked) {
        Log.d(TAG, "眼睛" + isChecked);
        if (isChecked) {
            // The visible-password type shows the characters; the else branch masks them again.
            editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    @OnClick(R.id.btn_loginok)
    private void loginAppServer(View v) {
        if (!judgePhoneNumber()) {
            ToastUtil.showMessage(R.string.input_mobile_error);
            return;
        }
        // Only emptiness is checked here; the 6-to-20 rule belongs to the forgot-password dialog.
        if (!judgePassword()) {
            ToastUtil.showMessage(R.string.input_pass_error);
            return;
        }
        int type = 1;
        WENet.login(type, mobile, pass, new LNetBtnCallback(new LNetCallback() {
            @Override
            public void doAction(LRsp rsp) {
                Log.d(TAG, "login rsp = " + rsp.getCode());
                // On success the host is cast to LoginFragmentActivity without a check, so this
                // fragment must be hosted by it; loginSucess starts MainActivity and finishes the
                // host before the lines below run.
                if(rsp.getCode() == LNet.CSC_SUCCESS){
                    ((LoginFragmentActivity) getActivity()).loginSucess();

                    SharedPreferences.Editor editor = shared.edit();
                    editor.putString("KEY_DEFAULT_ACCOUNT",mobile);
                    // Only the account is kept for prefilling; the password is dropped from
                    // storage.
                    editor.remove("KEY_DEFAULT_PASSWORD");
                    // commit writes synchronously, so the prefs are saved before MyTask starts.
                    editor.commit();

                    // Registration with the SDK runs in doInBackground, off the thread that
                    // delivered this callback.
                    new MyTask().execute();

                }else{
                    WENetError.showErrorToast(rsp.getWeNetError());
                }
            }
        }, v));
    }

    /*
    判断手机和密码
     */
    private Boolean judgePhoneNumber(){
        mobile = editTelephone.getText().toString().trim();
        if (TextUtils.isEmpty(mobile) || mobile.length() != 11)
            return false;
        return true;
    }
    private Boolean judgePassword(){
        pass = editPassword.getText().toString().trim();
        if (TextUtils.isEmpty(pass))
            return false;
        return true;
    }

    public class MyTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
           loginYunServer();
            return null;
        }
    }

    private void loginYunServer() {
        // Re-reads and trims both fields, which gives the same values the validators stored.
        mobile = editTelephone.getText().toString().trim();
        pass = editPassword.getText().toString().trim();
        // The app key and token are AppConfig defaults, not per-user values.
        String appKey = (String) AppConfig.SETTINGS_APPKEY.getDefaultValue();
        String token = (String) AppConfig.SETTINGS_TOKEN.getDefaultValue();
        Log.v(TAG, "登录容联云电话 = " + mobile + "\nappKey = " + appKey);
        ClientUser clientUser = new ClientUser(mobile);
        clientUser.setAppKey(appKey);
        clientUser.setAppToken(token);

        clientUser.setLoginAuthType(mLoginAuthType);
        clientUser.setPassword(pass);
        // The ClientUser is placed in the UserModule singleton before SDKCoreHelper.init runs in
        // FORCE_LOGIN mode.
        UserModule.getInstance().setClientUser(clientUser);
        SDKCoreHelper.init(mActivity, ECInitParams.LoginMode.FORCE_LOGIN);
    }

    @OnClick(R.id.wx_log_in)
    private void weixinLogin(View v) {
        SharesdkClass.weixinCallBack();
    }

    @OnClick(R.id.qq_log_in)
    private void qqLogin(View v) {
        SharesdkClass.qqCallBack();
    }

    @OnClick(R.id.sina_log_in)
    private void weiboLogin(View v) {
        SharesdkClass.weiboCallBack();
    }
}
