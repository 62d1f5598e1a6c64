/*
 * Wraps the ShareSDK calls the app makes. showShare fills a one-key share dialog with fixed title,
 * text, image and links, then opens it. Three per-platform callbacks start a login for Sina Weibo,
 * QQ or WeChat. Each callback goes on to login only when Tool.canGetUserInfo accepts the platform,
 * and login passes just the platform name to LoginApi. Every call uses the application context
 * from AppManage, so AppManage must be set up first.
 */
package com.evvozo.sdk.sharesdk;

import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.login.LoginApi;
import cn.sharesdk.login.OnLoginListener;
import cn.sharesdk.login.Tool;
import cn.sharesdk.login.UserInfo;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.evvozo.angleclass.R;
import com.evvozo.core.AppManage;

import java.util.HashMap;

public class SharesdkClass {

    private static final String TAG = SharesdkClass.class.getSimpleName();
    private static LoginPlatformActionListener loginPlatformActionListener
            = new LoginPlatformActionListener();

    public static void showShare() {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        // 标题的内容
        oks.setTitle("分享标题--Title");
        // 标题的链接
        oks.setTitleUrl("http://mob.com");
        // text是分享文本，所有平台都需要这个字段
        oks.setText("好东西就要分享");
        oks.setImageUrl("http://f1.sharesdk.cn/imgs/2014/02/26/owWpLZo_638x960.jpg");
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl("http://sharesdk.cn");
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment("我是测试评论文本");
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(AppManage.getContext().getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl("http://sharesdk.cn");
        // 启动分享GUI
        oks.show(AppManage.getContext());
    }

    public static void weiboCallBack() {
        // Weibo gets a new platform instance built from the context, while QQ and WeChat fetch
        // theirs from ShareSDK by name; in every case only getName reaches login.
        SinaWeibo pf = new SinaWeibo(AppManage.getContext());
        if (Tool.canGetUserInfo(pf)) {
            login(pf.getName());
        }
    }

    public static void qqCallBack() {
        Platform pf = ShareSDK.getPlatform(QQ.NAME);
        if (Tool.canGetUserInfo(pf)) {
            login(pf.getName());
        }
    }

    public static void weixinCallBack() {
        Platform pf = ShareSDK.getPlatform(AppManage.getContext(), Wechat.NAME);
        if (Tool.canGetUserInfo(pf)) {
            login(pf.getName());
        }
    }

    private static void login(String platform) {
        // A new LoginApi is built per call; the platform and the listener must be set before login
        // runs.
        LoginApi api = new LoginApi();
        //设置登陆的平台后执行登陆的方法
        api.setPlatform(platform);
        // Both callbacks return true, so every login result and every registration step is
        // accepted without checking the returned map or user info.
        api.setOnLoginListener(new OnLoginListener() {
            @Override
            public boolean onLogin(String platform, HashMap<String, Object> res) {
                // 此处全部返回true
                return true;
            }

            @Override
            public boolean onRegister(UserInfo info) {
                // 此处全部给回成功
                return true;
            }
        });
        api.login(AppManage.getContext());
    }

    /**
     * Only logs the completion, failure or cancellation of a platform action at warning level;
     * nothing is passed back to a caller.
     */
    private static class LoginPlatformActionListener implements PlatformActionListener {
        @Override
        public void onComplete(Platform platform, int i,
                               HashMap<String, Object> hashMap) {
            Log.w(TAG, "登录成功了，准备回调吧");
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            Log.w(TAG, "登录失败了");
        }

        @Override
        public void onCancel(Platform platform, int i) {
            Log.w(TAG, "登录取消了");
        }
    }
}
