/*
 * Shows the signed-in user's profile: level, balances, id, nickname and avatar, taken from
 * UserInfoModule. onCreateView registers the fragment as an Observer, asks for fresh user data and
 * fills the views from the cached user. Later "myNick", "myHead" and "myBean" notices redraw only
 * their part. The buttons open profile dialogs, or fetch an invite code and show it in a QR
 * dialog.
 */
package com.evvozo.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evvozo.angleclass.R;
import com.evvozo.core.BaseFragment;
import com.evvozo.module.UserInfoModule;
import com.evvozo.module.bean.UserInfo;
import com.evvozo.net.LNet;
import com.evvozo.net.LNetCallback;
import com.evvozo.net.LRsp;
import com.evvozo.net.WENet;
import com.evvozo.ui.dialog.DialogMyBean;
import com.evvozo.ui.dialog.DialogMyCourse;
import com.evvozo.ui.dialog.DialogMyInfo;
import com.evvozo.ui.dialog.DialogMySetting;
import com.evvozo.ui.dialog.DialogQRCode;
import com.evvozo.util.BitmapUtil;
import com.evvozo.util.Tools;
import com.evvozo.util.Utils;

import java.util.Observable;
import java.util.Observer;

public class MainSelfTab extends BaseFragment implements Observer {

    public static final String TAG = MainSelfTab.class.getSimpleName();
    // 找到控件
    @ViewInject(R.id.my_head)
    private ImageView my_head;
    @ViewInject(R.id.my_nick)
    private TextView my_nick;
    @ViewInject(R.id.my_id)
    private TextView my_id;

    @ViewInject(R.id.my_lv_txt)
    private TextView my_lv_txt;
    @ViewInject(R.id.my_invite_txt)
    private TextView my_invite_txt;
    @ViewInject(R.id.my_money_txt)
    private TextView my_money_txt;
    @ViewInject(R.id.my_bean_txt)
    private TextView my_bean_txt;

    //数据
    private UserInfo myInfo = UserInfoModule.getInstance().getMyself();

    private View mView;
    /**
     * Kept from the last successful reply, read from the "icode" field of its root.
     */
    private String inviteCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_myself, container, false);
        // 注入view
        ViewUtils.inject(this, mView); // 注入
        // Registering before the request means the notice for its answer reaches update.
        // Registering again on a later onCreateView is harmless, because java.util.Observable does
        // not add the same observer twice.
        UserInfoModule.getInstance().addObserver(this);
        //更新数据
        UserInfoModule.getInstance().getHttpUserInfo();
        //初始化
        init();
        return mView;
    }

    @Override
    public void onDestroy() {
        // Removed in onDestroy so the singleton module stops calling into a destroyed fragment.
        super.onDestroy();
        // 销毁时取消注册
        UserInfoModule.getInstance().deleteObserver(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    // 获得邀请码
    private void getInviteCode() {
        WENet.getInviteCode(new LNetCallback() {
            @Override
            public void doAction(LRsp rsp) {
                // On success, shows the code in a QR dialog and a toast. On failure, or once the
                // tab has left its activity, nothing is shown.
                if (rsp.getCode() == LNet.CSC_SUCCESS && getActivity() != null) {
                    inviteCode = Tools.getJsonString(rsp.getRoot(), "icode");
                    DialogQRCode dialogQRCode = new DialogQRCode();
                    Bundle arg = new Bundle();
                    arg.putString("code", inviteCode);
                    dialogQRCode.setArguments(arg);
                    dialogQRCode.show(getActivity().getFragmentManager(), DialogQRCode.TAG);

                    Utils.showToast("邀请码：" + inviteCode);
                }

            }
        });
    }

    /**
     * my_btn3, my_btn4, my_btn7 and my_btn9 are bound here but reach the default case and do
     * nothing.
     */
    @OnClick({R.id.my_info_btn, R.id.my_btn2, R.id.my_btn3
            , R.id.my_btn4, R.id.my_btn5, R.id.my_btn6, R.id.my_btn7, R.id.my_btn8, R.id.my_btn9})
    public void btnClick(View v) {
        switch (v.getId()) {
            case R.id.my_info_btn: // my_info_btn
                //dialogMyInfo
                DialogMyInfo dialogMyInfo = new DialogMyInfo();
                dialogMyInfo.show(getActivity().getFragmentManager(), "DialogMyInfo");
                break;
            case R.id.my_btn2: // my_btn2
                //dialogMyCourse
                DialogMyCourse dialogMyCourse = new DialogMyCourse();
                dialogMyCourse.show(getActivity().getFragmentManager(), "DialogMyCourse");
                break;
            case R.id.my_btn5:
                //dialogMyBean
                DialogMyBean dialogMyBean = new DialogMyBean();
                dialogMyBean.show(getActivity().getFragmentManager(), "DialogMyBean");
                break;
            case R.id.my_btn6: // my_btn6
                getInviteCode();
                break;
            case R.id.my_btn8:
                //dialogMySetting
                DialogMySetting dialogMySetting = new DialogMySetting();
                dialogMySetting.show(getActivity().getFragmentManager(), "DialogMySetting");
                break;
            default:
                break;
        }
    }

    public void init() {
        // The level is shown as "Lv." followed by exp, so exp 3 shows "Lv.3"; the money and bean
        // values go through Utils.saveOneDecimal.
        my_lv_txt.setText("Lv." + myInfo.exp);
        my_money_txt.setText(Utils.saveOneDecimal(myInfo.rmb));
        my_bean_txt.setText(Utils.saveOneDecimal(myInfo.wbean));
        my_id.setText(getString(R.string.my_id) + myInfo.id);

        updateMyNick();
        updateMyHead();

    }

    /**
     * 灵豆刷新
     */
    private void updateMyBean() {
        my_bean_txt.setText(Utils.saveOneDecimal(myInfo.wbean));
    }

    private void updateMyNick() {
        my_nick.setText(myInfo.nickname);
    }

    private void updateMyHead() {
        // The avatar is requested by the user id as a string, with DEFAULT_DOWNLOAD_TYPE.
        BitmapUtil.getInstance().getBitmap(myInfo.id + "", BitmapUtil.DEFAULT_DOWNLOAD_TYPE,
                my_head);
    }

    // 回调更新界面
    @Override
    public void update(Observable observable, Object o) {
        // Notices that arrive before the view exists are ignored. "myHead" does not reload myInfo,
        // since the avatar only needs the id.
        if (observable instanceof UserInfoModule && mView != null) {
            // 通知我的姓名更新
            if (o.equals("myNick")) {
                myInfo = UserInfoModule.getInstance().getMyself();
                updateMyNick();
            }
            // 通知我的头像更新
            else if (o.equals("myHead")) {
                updateMyHead();
            }
            // 通知我的灵豆
            else if (o.equals("myBean")){
                myInfo = UserInfoModule.getInstance().getMyself();
                updateMyBean();
            }
        }
    }

}
