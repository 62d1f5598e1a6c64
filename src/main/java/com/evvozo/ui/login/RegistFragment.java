/*
 * Runs the sign-up screen. The "send" button asks WENet.phvcode for an SMS code and starts a
 * countdown on the button through mHandler. The "regist" button checks the fields in a fixed order
 * and then calls WENet.register. On success it saves the phone number as the default account and
 * runs MyTask, which logs in to the cloud messaging server off the UI thread. The judge methods
 * also copy the trimmed input into the nick, invite, phcode, mobile and pass fields, so they must
 * run before any request reads those fields.
 */
package com.evvozo.ui.login;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.ResType;
import com.lidroid.xutils.view.annotation.ResInject;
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
import com.evvozo.util.Log;
import com.evvozo.util.ToastUtil;
import com.evvozo.util.common.AppConfig;
import com.evvozo.yuntongxun.SDKCoreHelper;
import com.yuntongxun.ecsdk.ECInitParams;

public class RegistFragment extends BaseFragment{
    public static final String TAG = RegistFragment.class.getSimpleName();

    private View mView;

    @ViewInject(R.id.edit_telephone)
    private EditText editTelephone;

    @ViewInject(R.id.edit_password)
    private EditText editPassword;

    @ViewInject(R.id.edit_code)
    private EditText edit_code;

    @ViewInject(R.id.edit_invite_code)
    private EditText edit_invite_code;

    @ViewInject(R.id.edit_nick)
    private EditText edit_nick;

    @ViewInject(R.id.regist_rule)
    private TextView textRegistRule;

    @ViewInject(R.id.send)
    private TextView sendBtn;
    @ResInject(id = R.string.regist_send_again, type = ResType.String)
    private String sendAgain;
    @ResInject(id = R.string.register_doce, type = ResType.String)
    private String sendCode;

    /**
     * Auth type put on the ClientUser that loginYunServer builds.
     */
    ECInitParams.LoginAuthType mLoginAuthType = ECInitParams.LoginAuthType.NORMAL_AUTH;

    /**
     * These five fields are filled by the judge methods; the register request and its callback
     * read them afterwards.
     */
    private String nick = "";
    private String invite = "";
    private String phcode = "";
    private String mobile = "";
    private String pass = "";

    /**
     * Set in initView and used in the register success callback to remember the account.
     */
    private SharedPreferences shared;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_regist, container, false);
        setContentView(mView);
        // Fills the @ViewInject views and @ResInject strings and binds the @OnClick and
        // checked-change handlers, so it must run before initView touches textRegistRule.
        ViewUtils.inject(this, mView);

        initView();

        return mView;
    }

    private void initView(){
        // 设置服务条款
        textRegistRule.setText(Html.fromHtml(getString(R.string.regist_rule)));

        // 隐藏键盘
        initHideSoftKeyboard();

        shared = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

    }

    @OnClick(R.id.edit_invite_code)
    private void whatInvite(View v){
        initChoose();
    }



    @OnCompoundButtonCheckedChange(R.id.register_eyes)
    private void btnEye(CompoundButton buttonView, boolean isChecked){
        Log.d(TAG, "眼睛" + isChecked);
        // Checked shows the password as plain text; unchecked masks it again.
        if(isChecked){
            editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }else{
            editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }



    private void initChoose(){
        DialogRegistHint dialogRegistHint = new DialogRegistHint();

        dialogRegistHint.show(getActivity().getFragmentManager(), "DialogRegistHint");
    }

    @OnClick(R.id.send)
    private void send(View v){
        // Besides checking the number, this sets mobile, which the phvcode request below sends.
        if(judgePhoneNumber() == false){
            ToastUtil.showMessage(R.string.input_mobile_error);
            return;
        }
        // Drops any queued countdown tick so that only one chain of message 1 runs.
        if(mHandler.hasMessages(1)){
            mHandler.removeMessages(1);
        }

        // 开始倒计时
        sendBtn.setEnabled(false);
        // The first message 1 shows sendAgain followed by 120 and queues the next tick one second
        // later.
        mHandler.sendEmptyMessage(1);

        WENet.phvcode(mobile, new LNetCallback() {
            @Override
            public void doAction(LRsp rsp) {
                // Only failure is handled here. The button is re-enabled, all queued ticks are
                // dropped and message 2 resets the count and label. On success the countdown
                // simply keeps running.
                if(rsp.getCode() != LNet.CSC_SUCCESS){
                    ToastUtil.showMessage(R.string.get_pcode_later);
                    sendBtn.setEnabled(true);
                    if (mHandler.hasMessages(2)) {
                        mHandler.removeMessages(2);
                    }
                    if (mHandler.hasMessages(1)) {
                        mHandler.removeMessages(1);
                    }
                    mHandler.sendEmptyMessage(2);

                }
            }
        });


    }

    @OnClick(R.id.regist)
    private void regist(View v){
        // Checks run as phone, then password, then nickname, then SMS code; the first failure
        // shows its toast and nothing is sent.
        if(judgePhoneNumber() == false){
            ToastUtil.showMessage(R.string.input_mobile_error);
        }else if(judgePassword() == false){
            // pass was just set by judgePassword; a length outside 6 to 20 after trimming selects
            // input_pass_error1.
            if(pass.length() < 6 || pass.length() > 20){
                ToastUtil.showMessage(R.string.input_pass_error1);
            }else{
                ToastUtil.showMessage(R.string.input_pass_error);
            }
        }else if(judgeNick() == false){
            ToastUtil.showMessage(R.string.input_nick_error);
        }else if(judgeCode() == false){
            ToastUtil.showMessage(R.string.input_code_error);
        }else{
            // The invite code is optional: if it is empty or not exactly 6 characters, null is
            // sent instead. For example, "ab12" has length 4, so it is dropped.
            if(judgeInvite() == false){
                invite = null;
            }
            Log.d(TAG, "注册参数 = " + mobile + "," + phcode + "," + nick + "," + invite);
            // LNetBtnCallback is given the pressed view v along with the real callback.
            WENet.register(nick, phcode, invite, mobile, pass, new LNetBtnCallback(new LNetCallback() {
                @Override
                public void doAction(LRsp rsp) {
                    ToastUtil.showMessage("register rsp = " + rsp.getCode());
                    // The host activity must be a LoginFragmentActivity for this cast. The phone
                    // number becomes KEY_DEFAULT_ACCOUNT, any saved KEY_DEFAULT_PASSWORD is
                    // removed, and commit writes synchronously before the cloud login starts.
                    if(rsp.getCode() == LNet.CSC_SUCCESS){
                        ((LoginFragmentActivity)getActivity()).loginSucess();
                        SharedPreferences.Editor editor = shared.edit();
                        editor.putString("KEY_DEFAULT_ACCOUNT", mobile);
                        editor.remove("KEY_DEFAULT_PASSWORD");
                        editor.commit();
                        // 注册登录
                        new MyTask().execute();
                    }else{
                        WENetError.showErrorToast(rsp.getWeNetError());
                    }
                }
            }, v));
        }
    }

    /**
     * Raw AsyncTask with no parameters or result; its only job is to run loginYunServer on a
     * background thread.
     */
    public class MyTask extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] params) {
            loginYunServer();
            return null;
        }
    }



    /**
     * Only the trimmed length is tested, and it must be exactly 11. For example, " 13800000000 "
     * trims to 11 characters and passes; the characters themselves are not checked.
     */
    private Boolean judgePhoneNumber(){
        mobile = editTelephone.getText().toString().trim();
        if(TextUtils.isEmpty(mobile)){
            return false;
        }else{
            if(mobile.length() == 11){
                return true;
            }else{
                return false;
            }
        }
    }

    /**
     * Valid when the trimmed password has 6 to 20 characters inclusive; an empty value also fails.
     */
    private Boolean judgePassword(){
        pass = editPassword.getText().toString().trim();
        if(TextUtils.isEmpty(pass)){
            return false;
        }else if(pass.length() < 6 || pass.length() > 20){
            return false;
        }
        return true;
    }

    private Boolean judgeNick(){
        nick = edit_nick.getText().toString().trim();
        if(TextUtils.isEmpty(nick)){
            return false;
        }
        return true;
    }

    private Boolean judgeCode(){
        phcode = edit_code.getText().toString().trim();
        if(TextUtils.isEmpty(phcode)){
            return false;
        }
        return true;
    }

    private Boolean judgeInvite(){
        invite = edit_invite_code.getText().toString().trim();
        if(TextUtils.isEmpty(invite)){
            return false;
        }else if(invite.length() != 6){
            return false;
        }
        return true;
    }

    /**
     * 登陆云通讯服务器
     *
     */
    private void loginYunServer() {
        // Reads the phone and password again straight from the EditTexts instead of using the
        // values stored during validation.
        mobile = editTelephone.getText().toString().trim();
        pass = editPassword.getText().toString().trim();

        // 获取默认的 appKey 与 token
        String appKey = (String) AppConfig.SETTINGS_APPKEY.getDefaultValue();
        String token = (String) AppConfig.SETTINGS_TOKEN.getDefaultValue();

        Log.v(TAG, "登录容联云电话 = " + mobile + "\nappKey = " + appKey);

        ClientUser clientUser = new ClientUser(mobile);
        clientUser.setAppKey(appKey);
        clientUser.setAppToken(token);
        clientUser.setLoginAuthType(mLoginAuthType);
        clientUser.setPassword(pass);
        // The user is stored on the UserModule singleton before SDKCoreHelper.init is called with
        // FORCE_LOGIN.
        UserModule.getInstance().setClientUser(clientUser);

        SDKCoreHelper.init(mActivity, ECInitParams.LoginMode.FORCE_LOGIN);

    }

    /**
     * Message 1 is one countdown tick and message 2 resets the button. Both share count, which
     * starts at 120.
     */
    private Handler mHandler = new Handler(){
        private int count = 120;
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Each tick shows sendAgain plus count, queues another tick one second later, then
                // decrements. Trace: 120, 119, … 0 are shown; then count is -1, so the next tick
                // resets it, restores the send label and re-enables the button without queuing
                // another tick.
                case 1:
                    // When mView is null no next tick is queued, so the countdown chain stops
                    // here.
                    if(mView == null){
                        return;
                    }
                    if (count < 0) {
                        count = 120;
                        if(mView == null){
                            return;
                        }
                        sendBtn.setTextColor(Color.parseColor("#fd6f55"));
                        sendBtn.setText(sendCode);
                        sendBtn.setEnabled(true);
                    } else {
                        if(mView == null){
                            return;
                        }
                        sendBtn.setTextColor(Color.parseColor("#fd6f55"));
                        sendBtn.setText(sendAgain + count);
                        mHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                    count--;
                    break;
                // Sent when the code request fails: count goes back to 120 and the button is
                // usable again at once.
                case 2:
                    count = 120;
                    if(mView == null){
                        return;
                    }
                    sendBtn.setTextColor(Color.parseColor("#fd6f55"));
                    sendBtn.setText(sendCode);
                    sendBtn.setEnabled(true);
                    break;

                default:
                    break;
            }
        }
    };

}
