/*
 * Lets a user reset a forgotten password by phone. The send button requests a verification code
 * for the entered mobile through WENet.phvcode and starts a resend countdown driven by mHandler.
 * The confirm button submits mobile, code and new password through WENet.forgotPassword and closes
 * the dialog on success. The judge* validators both check the inputs and copy their trimmed text
 * into the mobile, pcode and pass fields that the requests read.
 */
package com.evvozo.ui.login;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.ResType;
import com.lidroid.xutils.view.annotation.ResInject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evvozo.angleclass.R;
import com.evvozo.core.BaseDialog;
import com.evvozo.customviews.BtnClickChangeTextColor;
import com.evvozo.net.LNet;
import com.evvozo.net.LNetCallback;
import com.evvozo.net.LRsp;
import com.evvozo.net.WENet;
import com.evvozo.net.WENetError;
import com.evvozo.util.Log;
import com.evvozo.util.ToastUtil;

public class DialogForgot extends BaseDialog{

    public static final String TAG = DialogForgot.class.getSimpleName();

    /**
     * Countdown label prefix; the remaining seconds are appended to it.
     */
    @ResInject(id = R.string.regist_send_again, type = ResType.String)
    private String sendAgain;

    @ResInject(id = R.string.register_doce, type = ResType.String)
    private String sendCode;

    @ViewInject(R.id.edit_telephone)
    private EditText editTelephone;
    @ViewInject(R.id.edit_new_pass)
    private EditText edit_new_pass;
    @ViewInject(R.id.edit_pcode)
    private EditText edit_pcode;

    @ViewInject(R.id.send)
    private BtnClickChangeTextColor sendBtn;

    /**
     * Written only by the judge* methods, so each request must follow its validation.
     */
    private String mobile = "";
    private String pcode = "";
    private String pass = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.fragment_findpassword, container, false);
        setContentView(view);
        ViewUtils.inject(this, view);
        initHideSoftKeyboard();
        return view;
    }

    /**
     * Message 1 is one countdown tick that posts the next tick a second later; message 2 resets
     * the count and restores the send button at once.
     */
    private Handler mHandler = new Handler() {

        private int count = 60;

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Once the view is gone the tick returns without re-posting, which ends the
                    // chain.
                    if (view == null)
                        return;

                    // From 60 this shows 60, 59, ... 0 a second apart; the tick after 0 sees -1,
                    // restores the label, enables the button and posts nothing more.
                    if (count >= 0) {
                        sendBtn.setTextColor(Color.parseColor("#ffffff"));
                        sendBtn.setText(sendAgain + count);
                        mHandler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        count = 60;
                        sendBtn.setTextColor(Color.parseColor("#fd6f55"));
                        sendBtn.setText(sendCode);
                        sendBtn.setEnabled(true);
                    }
                    count--;
                    break;
                case 2:
                    count = 60;
                    if (view == null)
                        return;

                    sendBtn.setTextColor(Color.parseColor("#fd6f55"));
                    sendBtn.setText(sendCode);
                    sendBtn.setEnabled(true);
                    break;
            }
        }
    };

    @OnClick(R.id.send)
    private void send(View v) {
        if (!judgePhoneNumber()) {
            ToastUtil.showMessage(R.string.input_mobile_error);
            return;
        }

        WENet.phvcode(mobile, new LNetCallback() {
            @Override
            public void doAction(LRsp rsp) {
                if (rsp.getCode() == LNet.CSC_SUCCESS) {
                    // Stays disabled until the countdown's last tick or message 2 enables it
                    // again.
                    sendBtn.setEnabled(false);
                    mHandler.sendEmptyMessage(1);
                } else {
                    ToastUtil.showMessage(R.string.get_pcode_later);
                    sendBtn.setEnabled(true);
                    // Pending ticks are dropped first so a running countdown cannot overwrite the
                    // label after message 2 resets it.
                    if(mHandler.hasMessages(2)) mHandler.removeMessages(2);
                    if(mHandler.hasMessages(1)) mHandler.removeMessages(1);
                    mHandler.sendEmptyMessage(2);
                }
            }
        });
    }

    @OnClick(R.id.btn_modifyOk)
    private void modifyok(View v) {
        // Checks run phone, code, password and show only the first failure; each check also fills
        // the field the request sends.
        if (!judgePhoneNumber()) {
            ToastUtil.showMessage(R.string.input_mobile_error);
            return;
        }

        if (!judgeCode()) {
            ToastUtil.showMessage(R.string.input_code_error);
            return;
        }

        // A 5- or 21-character password fails judgePassword and shows input_pass_error1.
        if(!judgePassword()) {
            if(pass.length()>= 6 && pass.length() <= 20) {
                ToastUtil.showMessage(R.string.input_pass_error);
            } else {
                ToastUtil.showMessage(R.string.input_pass_error1);
            }
            return;
        }

        int type = 1;
        Log.d(TAG, "忘记参数："+type +"," + mobile);
        WENet.forgotPassword(type, mobile, pcode, pass, new LNetCallback() {
            @Override
            public void doAction(LRsp rsp) {
                Log.d(TAG, "忘记密码 rsp = " + rsp.getCode());
                if(rsp.getCode() == LNet.CSC_SUCCESS){
                    back(null);

                }else{
                    WENetError.showErrorToast(rsp.getWeNetError());
                }
            }
        });
    }

    /*
    判断手机和密码
     */
    private Boolean judgePhoneNumber(){
        mobile = editTelephone.getText().toString().trim();
        // Only the length is checked, so any 11 trimmed characters pass; the field keeps the
        // trimmed text even when the check fails.
        if (TextUtils.isEmpty(mobile) || mobile.length() != 11)
            return false;
        return true;
    }
    private Boolean judgePassword(){
        pass = edit_new_pass.getText().toString().trim();
        // Inclusive bounds: lengths 6 and 20 pass, 5 and 21 fail.
        if (TextUtils.isEmpty(pass) || pass.length() < 6 || pass.length() > 20)
            return false;
        return true;
    }

    private Boolean judgeCode(){
        pcode = edit_pcode.getText().toString().trim();
        // Any code that is non-empty after trimming passes; no length or digit check is made.
        if (TextUtils.isEmpty(pcode))
            return false;
        return true;
    }
    /*
    返回上个页面
     */
    @OnClick(R.id.backImg)
    private void back(View v){
        // Also reached with null after a successful reset, since the argument is unused.
        dismiss();
    }
}
