/*
 * Collects a name, description and cover image for a new discussion group, then creates the group
 * on the server and uploads the cover to it. The cover comes through a chain of activity results:
 * tapping the icon opens the gallery (getCamera opens the camera instead), the chosen image goes
 * through a 1:1 crop, and the cropped bitmap is kept in photo and shown in the icon view. Pressing
 * create checks the fields and calls GroupInfoModule.createRoom. It then reads the new group id
 * from the response's "tg" object, uploads photo under that id and refreshes the user's group
 * list.
 */
package com.evvozo.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evvozo.angleclass.R;
import com.evvozo.core.BaseDialog;
import com.evvozo.module.GroupInfoModule;
import com.evvozo.module.UserInfoModule;
import com.evvozo.net.LNet;
import com.evvozo.net.LNetBtnCallback;
import com.evvozo.net.LNetCallback;
import com.evvozo.net.LRsp;
import com.evvozo.net.WENet;
import com.evvozo.util.BitmapUtil;
import com.evvozo.util.Log;
import com.evvozo.util.Tools;
import com.evvozo.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogCreateDiscussion extends BaseDialog {
    public static final String TAG = DialogCreateDiscussion.class.getSimpleName();
    @ViewInject(R.id.cou_speak)
    private EditText cou_speak;
    @ViewInject(R.id.icon_img)
    private ImageView iconimg;
    @ViewInject(R.id.cou_name)
    private EditText cou_name;
    @ViewInject(R.id.cou_desc)
    private EditText cou_desc;
    /**
     * Cropped cover bitmap, set by the 2006 crop result; next() will not create a group while it
     * is null.
     */
    private Bitmap photo = null;
    private String arg_name = "";
    private int arg_userid = 0;
    private String arg_desc = "";
    /**
     * Fixed address value sent with every createRoom call; nothing in the dialog changes it.
     */
    private String arg_address = "广东";
    /**
     * Filled by init() from UserInfoModule and not read anywhere else in the dialog.
     */
    private List<String> teaList = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * File URI the camera writes to; getCamera() sets it and the 2004 result reads it back, so
     * getCamera must run before that result arrives.
     */
    private Uri mDataUri = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the dialog's content is set, so it comes ahead of inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        view = inflater.inflate(R.layout.dialog_talk_info, container, false);
        // Binds the @ViewInject fields and @OnClick handlers to the inflated view; init() below
        // uses cou_speak, so this must come first.
        ViewUtils.inject(this, view);
        initHideSoftKeyboard();

        init();
        return view;
    }

    @OnClick(R.id.back_lot)
    private void back(View v) {
        dismiss();
    }

    private void init() {
        teaList = UserInfoModule.getInstance().getTeachersIdList();
        // Shows the current user's id in the cou_speak field; the + "" turns the number into text.
        cou_speak.setText(UserInfoModule.getInstance().getMyself().id + "");
    }

    private void getArgs() throws Exception {
        arg_name = cou_name.getText().toString();
        arg_desc = cou_desc.getText().toString();
        // Taken from the logged-in user, not from any field.
        arg_userid = UserInfoModule.getInstance().getMyself().id.intValue();
    }

    @OnClick(R.id.create_cou)
    private void next(View v) {
        try {
            getArgs();
            // Each check returns before any network call, so a missing name, description or cover
            // only shows a toast.
            if (arg_name == null || arg_name.length() == 0 || TextUtils.isEmpty(arg_name)) {
                Utils.showToast("群组名称不能为空");
                return;
            }
            if (arg_desc == null || arg_desc.length() == 0 || TextUtils.isEmpty(arg_desc)) {
                Utils.showToast("群组描述不能为空");
                return;
            }

            if(photo == null){
                Utils.showToast("请上传群封面");
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // LNetBtnCallback wraps the callback together with the pressed view v.
        GroupInfoModule.getInstance().createRoom(arg_name, arg_address, arg_desc, new LNetBtnCallback(new LNetCallback() {
            @Override
            public void doAction(LRsp rsp) throws Exception {
                // The response root is expected to hold a "tg" object with the new group's "id";
                // for example, {"tg":{"id":57}} leads to uploadImg(57).
                JSONObject json_tg = Tools.getJSONObject(rsp.getRoot(), "tg");
                int id = Tools.getJsonInt(json_tg, "id");

                uploadImg(id);
                // Refreshes the group list at once; the upload callback refreshes it again after
                // the cover is stored.
                GroupInfoModule.getInstance().getHttpMyGroupInfo(null);
            }
        }, v));
    }

    private void uploadImg(int id) {
        Log.d(TAG, "上传讨论组图片id = " + id + "\n图片 = " + photo);
        // With no photo nothing is uploaded and the dialog stays open.
        if (photo != null) {
            try {
                // The first argument 3 and the label are passed to WENet.uploadClassImg unchanged.
                WENet.uploadClassImg(3, id, "photo image", photo, new LNetCallback() {
                    @Override
                    public void doAction(LRsp rsp) {
                        Log.d(TAG, "上传icon的rsp = " + rsp.getCode());
                        if (rsp.getCode() == LNet.CSC_SUCCESS) {
                            GroupInfoModule.getInstance().getHttpMyGroupInfo(null);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs as soon as the upload starts, not when it ends, so the callback can still
            // refresh the list after the dialog is gone.
            dismiss();
        }
    }

    @OnClick(R.id.icon_img)
    private void setIconBtn(View v) {
        getLocal();
    }


    public void getCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Hidden folder on external storage; mkdirs creates it on first use so the camera has a
        // place to write.
        File file = new File(Environment.getExternalStorageDirectory(), ".chess/tmp.jpg");
        file.getParentFile().mkdirs();
        mDataUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mDataUri);
        try {
            // Started through the root fragment so the result reaches onActivityResult; request
            // code 2004 marks a camera shot.
            getRootFragment().startActivityForResult(intent, 2004);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getLocal() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Request code 2005 marks a gallery pick; the picked URI comes back in data.getData().
            getRootFragment().startActivityForResult(intent, 2005);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void goDismiss() {
        super.goDismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled pick, shot or crop leaves photo as it was.
        switch (resultCode) {
            case Activity.RESULT_OK:

                switch (requestCode) {
                    case 2004:
                        // The camera result carries no URI here, so the file given in EXTRA_OUTPUT
                        // is the one cropped.
                        initCrop(mDataUri);
                        break;
                    case 2005:
                        if (data != null) {
                            if (data.getData() != null) {
                                initCrop(data.getData());
                            }
                        }
                        break;
                    case 2006:
                        if (data != null) {
                            // The crop asked for return-data, so the bitmap comes back in the
                            // "data" extra rather than as a file.
                            photo = data.getParcelableExtra("data");
                            // If iconimg is null the bitmap is still kept in photo but not shown.
                            if (photo != null && iconimg != null) {
                                BitmapUtil.fadeInDisplay(iconimg, photo, 1);
                            }
                        }
                }
                break;
        }
    }

    private void initCrop(Uri data) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");

        intent.putExtra("noFaceDetection", true);
        intent.putExtra("crop", "true");

        // Aspect 1:1 with a 100x100 output gives a small square bitmap, returned inside the result
        // Intent because return-data is true.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);

        intent.putExtra("return-data", true);
        try {
            // Request code 2006 sends the cropped bitmap back to the third case in
            // onActivityResult.
            getRootFragment().startActivityForResult(intent, 2006);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
