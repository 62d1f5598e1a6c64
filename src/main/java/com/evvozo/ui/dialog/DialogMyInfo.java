/*
 * Edits the signed-in user's profile: nickname, gender, address and head picture. init() fills the
 * views from the UserInfo held by UserInfoModule, and the gender and address panels are toggled
 * open by their buttons. The province and city wheels keep mCurrentProviceName and
 * mCurrentCityName in step, and the confirm button copies them into the address label. The ok
 * button reads the labels back and sends them with modifyMyInfo(); the head picture goes through
 * pick, crop and upload as a chain of activity results.
 */
package com.evvozo.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.evvozo.angleclass.R;
import com.evvozo.core.AppManage;
import com.evvozo.core.BaseWheelDialog;
import com.evvozo.customviews.wheel.widget.OnWheelChangedListener;
import com.evvozo.customviews.wheel.widget.WheelView;
import com.evvozo.customviews.wheel.widget.adapters.ArrayWheelAdapter;
import com.evvozo.module.UserInfoModule;
import com.evvozo.module.bean.UserInfo;
import com.evvozo.net.LNet;
import com.evvozo.net.LNetCallback;
import com.evvozo.net.LRsp;
import com.evvozo.net.WENet;
import com.evvozo.util.BitmapUtil;
import com.evvozo.util.Log;

import java.io.File;

import org.json.JSONException;

/**
 * 	个人信息设置
 */

public class DialogMyInfo extends BaseWheelDialog implements OnWheelChangedListener {
	public static final String TAG = DialogMyInfo.class.getSimpleName();

	@ViewInject(R.id.my_nick)
	private TextView my_nick;

	@ViewInject(R.id.my_address)
	private TextView my_address;

	@ViewInject(R.id.layout_sex)
	private LinearLayout layout_sex;

	@ViewInject(R.id.layout_address)
	private LinearLayout layout_address;

	@ViewInject(R.id.radio1)
	private RadioButton radio1;

	@ViewInject(R.id.radio2)
	private RadioButton radio2;

	@ViewInject(R.id.my_gender)
	private TextView my_gender;

	@ViewInject(R.id.my_head)
	private ImageView my_head;

	/**
	 * 地点选择
	 */
	@ViewInject(R.id.id_province)
	private WheelView mViewProvince;
	@ViewInject(R.id.id_city)
	private WheelView mViewCity;

	@ViewInject(R.id.group_sex)
	private RadioGroup group_sex;

	/**
	 * Read when the dialog object is constructed, so init() shows whatever UserInfoModule held at
	 * that moment.
	 */
	private UserInfo myInfo = UserInfoModule.getInstance().getMyself();

	/**
	 * 上传头像使用的uri
	 */
	private Uri mDataUri = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = inflater.inflate(R.layout.dialog_my_info, container, false);
		ViewUtils.inject(this, view);
		initHideSoftKeyboard();
		init();
		return view;
	}

	@OnClick(R.id.back_btn)
	private void backBtn(View v) {
		dismiss();
	}

	//性别
	@OnClick(R.id.sex_btn)
	private void sexBtn(View v) {
		// Flips the gender panel between GONE and VISIBLE; an INVISIBLE panel is left as it is.
		Log.d(TAG, "显示情况" + layout_sex.getVisibility());
		// 获得当前View的状态
		if (layout_sex.getVisibility() == View.VISIBLE)
			layout_sex.setVisibility(View.GONE);
		else if (layout_sex.getVisibility() == View.GONE)
			layout_sex.setVisibility(View.VISIBLE);
	}

	//地址
	@OnClick(R.id.address_btn)
	private void addressBtn(View v) {
		// Toggles only between INVISIBLE and VISIBLE; initAddress() starts the panel INVISIBLE so
		// the first click shows it, and cancel reuses this method to hide it.
		if (layout_address.getVisibility() == View.VISIBLE)
			layout_address.setVisibility(View.INVISIBLE);
		else if (layout_address.getVisibility() == View.INVISIBLE)
			layout_address.setVisibility(View.VISIBLE);
	}

	@OnRadioGroupCheckedChange(R.id.group_sex)
	private void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the label changes here; the choice is saved when ok() reads the label back. radio1
		// stands for 1 and radio2 for 2.
		if (checkedId == radio1.getId()) {
			updateSex(1);
		} else if (checkedId == radio2.getId()) {
			updateSex(2);
		}

	}

	private void init() {
		my_nick.setText(myInfo.nickname);
		my_address.setText(myInfo.address == null ? "" : myInfo.address);
		updateSex(myInfo.gender);
		BitmapUtil.getInstance().getBitmap(myInfo.id + "", BitmapUtil.DEFAULT_DOWNLOAD_TYPE, my_head);


		initAddress();
	}

	private void initAddress() {
		layout_address.setVisibility(View.INVISIBLE);

		mViewProvince.addChangingListener(this);
		// 添加change事件
		mViewCity.addChangingListener(this);
		// 初始化数据
		initProvinceDatas();
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(AppManage.getContext(),
				mProvinceDatas));
		// 设置可见条目数量
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		// The following updateAreas() reads the province name that updateCities() sets here.
		updateCities();
		updateAreas();
	}

	@OnClick(R.id.btn_cancle)
	private void cancleClick(View v) {
		addressBtn(null);
	}

	@OnClick(R.id.btn_confirm)
	private void confirmClick(View v) {
		// Joins province and city with no separator and leaves the panel open; for a province with
		// no city list the label is just the province name, since the city is empty.
		my_address.setText(mCurrentProviceName + mCurrentCityName);
	}

	@Override
	public void onChanged(WheelView wheel,int oldValue, int newValue) {
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		}
	}


	/**
	 * Uses the current province name as the key, so mCurrentProviceName must be set first. A
	 * province with no city list gives the same empty city that updateCities() shows.
	 */
	private void updateAreas() {
		int pCurrent = mViewCity.getCurrentItem();
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		mCurrentCityName = cities == null ? "" : cities[pCurrent];
	}

	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		// Picks the province name by wheel position, then rebuilds the city wheel and moves it to
		// index 0, so a province change always lands on its first city.
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			// A one-item list with an empty name keeps the city wheel non-empty for provinces
			// without cities.
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(AppManage.getContext(),
				cities));
		mViewCity.setCurrentItem(0);
		updateAreas();
	}

	/**
	 * Any value other than 1, including 0 for an unset gender, is shown as 女.
	 */
	private void updateSex(int s) {
		//判断当前输入是“男”还是“女”
		my_gender.setText(s == 1 ? "男" : "女");
	}

	//确定修改资料
	@OnClick(R.id.ok_btn1)
	private void ok(View v) {
		String nick = my_nick.getText().toString();
		// Gender is derived from the label, not the radio group: "男" gives 1 and anything else 2,
		// matching updateSex().
		int gen = my_gender.getText().equals("男") ? 1 : 2;
		String  addr = my_address.getText().toString();
		UserInfoModule.getInstance().modifyMyInfo(nick,gen,addr);
		dismiss();
	}

	/**
	 * 选择自己的头像
	 * @param v
	 */
	@OnClick(R.id.my_head)
	private void setMyhead(View v) {
		// 从本地图片选择
		getLocal();
	}

	/**
	 * Saves the camera shot to a file under external storage and keeps its Uri in mDataUri,
	 * because the 2004 result uses that Uri rather than the returned intent.
	 */
	public void getCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(Environment.getExternalStorageDirectory(),
				".chess/tmp.jpg");
		file.getParentFile().mkdirs();
		mDataUri = Uri.fromFile(file);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, mDataUri);

		try {
			startActivityForResult(intent, 2004);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the gallery picker; its result arrives as 2005 with the picked image Uri in the intent
	 * data.
	 */
	public void getLocal() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, 2005);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		// Cancelled or failed results are ignored.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
				// Flow: 2004 (camera) or 2005 (gallery) leads to initCrop(), whose result comes
				// back as 2006 with the cropped bitmap.
				case 2004:
					// 拍照获得头像
					initCrop(mDataUri); // 裁剪头像
					break;
				case 2005:
					if (data != null) {
						if (data.getData() != null) { // 选择本地图片后所获得的资源， 裁剪头像
							initCrop(data.getData());
						}
					}
					break;
				case 2006:
					if (data != null) {
						// The crop activity returns the small bitmap in the "data" extra because
						// initCrop() sets return-data to true.
						Bitmap photo = data.getParcelableExtra("data");
						// 上传到服务器
						try {
							WENet.uploadHead(photo, new LNetCallback() {
								@Override
								public void doAction(LRsp rsp) {
									Log.d(TAG, "上传头像的rsp = " + rsp.getCode());
									if (rsp.getCode() == LNet.CSC_SUCCESS) {
										//如果成功，通知该用户头像更新
										UserInfoModule.getInstance().modifyMyHead();
									}
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (photo != null) {
							if (my_head != null)
								BitmapUtil.fadeInDisplay(my_head, photo, 1); // 显示
						}
					}
					break;
			}
		}
	}

	/**
	 * Asks for a square 1:1 crop scaled to 100 by 100 pixels, returned inline as a bitmap rather
	 * than written to a file.
	 */
	private void initCrop(Uri data) {
		// 跳转至裁剪头像
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);

		try {
			// If no crop activity can be started, the stack trace is only printed, so no 2006
			// result arrives and the head stays unchanged.
			startActivityForResult(intent, 2006);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
