/*
 * Shows a QR code for a class, titled as an invite when an invite code is passed. onCreateView
 * injects views, then runs initData before initView. That order matters because initView and
 * getCode read mCourseInfo and inviteCode. initView sets the labels and asks BitmapUtil to load
 * the image from the server's qrcode endpoint, whose data parameter is downloadUrl joined to the
 * JSON from getCode. Copy puts downloadUrl on the clipboard through AppManage, and share calls
 * SharesdkClass.showShare.
 */
package com.evvozo.ui.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evvozo.angleclass.R;
import com.evvozo.core.AppManage;
import com.evvozo.core.BaseDialog;
import com.evvozo.module.bean.CourseInfo;
import com.evvozo.sdk.sharesdk.SharesdkClass;
import com.evvozo.ui.classroom.ClassroomActivity;
import com.evvozo.util.BitmapUtil;
import com.evvozo.util.Tools;

import org.json.JSONObject;

public class DialogQRCode extends BaseDialog {
    public static final String TAG = DialogQRCode.class.getSimpleName();

    // 头部
    @ViewInject(R.id.main_title_text)
    private TextView textTitle;

    // 二维码图片
    @ViewInject(R.id.image_qr)
    private ImageView imgQR;

    // 邀请码标签
    @ViewInject(R.id.text_invite)
    private TextView textInvite;

    // 提示
    @ViewInject(R.id.text_invite_tip)
    private TextView textInviteTip;

    // 当前关联的课程
    private CourseInfo mCourseInfo = null;

    // 当前班级展示邀请码
    private String inviteCode = "";

    /**
     * Base of the text encoded in the QR image and the text the copy button stores.
     */
    String downloadUrl = "http://192.168.1.116/www/index.html";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_qrcode, container, false);
        ViewUtils.inject(this, view);
        initData();
        initView();
        return view;
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.getInt("classid", -1);
            // Null unless the host is a ClassroomActivity, in which case getCode writes id -1.
            mCourseInfo = getCourseInfoFromActivity();
            // A missing "code" gives null, which TextUtils.isEmpty treats like "" and sends
            // initView down its no-invite branch.
            inviteCode = bundle.getString("code");
        }
    }

    private CourseInfo getCourseInfoFromActivity() {
        Activity activity = getActivity();
        return activity instanceof ClassroomActivity ? ((ClassroomActivity) activity).getMCourseInfo() : null;
    }

    /**
     * <p/>
     * Title: DialogQRCode
     * <p/>
     * Description: 接收传输过来相关参数, 其中有无邀请码都显示不同的效果
     * </p>
     */
    private void initView() {
        // With code "A1" the label reads the invite string, a colon, then A1, and the title
        // becomes the invite string.
        if (!TextUtils.isEmpty(inviteCode)) {
            textInvite.setText(getResources().getString(R.string.invite) + ":" + inviteCode);
            textTitle.setText(R.string.invite);
        } else {
            textInvite.setVisibility(View.GONE);
            // GONE drops the invite label's space, while INVISIBLE keeps the tip's space in the
            // layout.
            textInviteTip.setVisibility(View.INVISIBLE);
            textTitle.setText(R.string.class_qr_code);
        }

        String data = getCode();

        // The QR text is <downloadUrl>?{"id":...,"code":...}, URL-encoded as the data parameter.
        String url = com.evvozo.net.WENetConfig.HOST_NAME + "/weclass/tools/qrcode?data=" + java.net.URLEncoder.encode(downloadUrl + "?" + data) + "&size=400";
        // Both listener callbacks do nothing, so anything shown in imgQR depends on BitmapUtil's
        // own handling of the view it is given.
        BitmapUtil.getInstance().getNomalBitmap(url, imgQR, new BitmapUtil.DownLoadImgListener() {
            @Override
            public void onLoading(long total, long current) {
            }

            @Override
            public void onDownLoadSucess(Bitmap bitmap) {
            }
        });

    }

    /**
     * <p/>
     * Title: DialogQRCode
     * <p/>
     * Description: 获取二维码code
     * </p>
     *
     * @return 二维码code
     */
    private String getCode() {
        // For course id 12 and code A1 this yields {"id":12,"code":"A1"}; with no course the id is
        // -1.
        JSONObject jo = new JSONObject();

        // 课程id
        if (mCourseInfo != null) {
            Tools.putJsonValue(jo, "id", mCourseInfo.id);
        } else {
            Tools.putJsonValue(jo, "id", -1);
        }

        // 班级邀请码
        Tools.putJsonValue(jo, "code", inviteCode);

        return jo.toString().trim();
    }

    //@formatter:off
    @OnClick({R.id.img_back, R.id.btn_back})
    private void quit(View v) {
        // Bound to both the back image and the back button.
        dismiss();
    }

    @OnClick(R.id.img_share)
    private void shareClick(View v) {
        SharesdkClass.showShare();
    }

    @OnClick(R.id.img_wx)
    private void wxClick(View v) {

    }

    @OnClick(R.id.img_wx)
    private void wxCircle(View v) {

    }

    @OnClick(R.id.img_qq)
    private void qqClick(View v) {

    }

    @OnClick(R.id.img_wx)
    private void wbClick(View v) {

    }

    @OnClick(R.id.img_copy)
    private void copyClick(View v) {
        // Copies only downloadUrl, without the id and code that the QR text carries.
        AppManage.setTextPlate(downloadUrl);

    }

}
