/*
 * Full-screen drop-down popup for choosing a gender, an age band and a birth option, anchored to a
 * CompoundButton that it unchecks when it closes. Each choice group is a set of buttons in which
 * the chosen one is disabled and the rest are enabled. The disabled button marks the choice, and
 * its index is kept in gender, age or birth. Confirm hands the three indexes to the
 * DialogEventListener and closes; cancel or a tap on the root closes without calling it.
 * showPopupWindow must be called before any dismiss, since dismiss uses the anchor it stores.
 */
package com.evvozo.ui.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evvozo.angleclass.R;
import com.evvozo.customviews.BtnClickChangeTextColor;

public class DialogFilterPop extends PopupWindow {
    public static final String TAG = DialogFilterPop.class.getSimpleName();
    private View conentView;
    private Activity activity;
    @ViewInject(R.id.btn_gender1)
    private BtnClickChangeTextColor btnGender1;
    @ViewInject(R.id.btn_gender2)
    private BtnClickChangeTextColor btnGender2;
    @ViewInject(R.id.btn_age1)
    private BtnClickChangeTextColor btnAge1;
    @ViewInject(R.id.btn_age2)
    private BtnClickChangeTextColor btnAge2;
    @ViewInject(R.id.btn_age3)
    private BtnClickChangeTextColor btnAge3;
    @ViewInject(R.id.btn_age4)
    private BtnClickChangeTextColor btnAge4;
    @ViewInject(R.id.btn_age5)
    private BtnClickChangeTextColor btnAge5;
    @ViewInject(R.id.btn_age6)
    private BtnClickChangeTextColor btnAge6;
    @ViewInject(R.id.btn_birth1)
    private BtnClickChangeTextColor btnBirth1;
    @ViewInject(R.id.btn_birth2)
    private BtnClickChangeTextColor btnBirth2;

    /**
     * Anchor toggle set by showPopupWindow; dismiss() unchecks it, so it must be set before the
     * popup can close.
     */
    private CompoundButton parent;

    private BtnClickChangeTextColor[] birthBtns;
    private BtnClickChangeTextColor[] genderBtns;
    private BtnClickChangeTextColor[] ageBtns;

    /**
     * These start at -1, but initView sets all three to 0, so the listener gets an index in range:
     * age 0..5, gender and birth 0..1.
     */
    private int age = -1;
    private int gender = -1;
    private int birth = -1;


    private DialogEventListener mDialogEventListener;

    public DialogFilterPop(Activity context,DialogEventListener mDialogEventListener) {
        this.mDialogEventListener = mDialogEventListener;

        this.activity = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.dialog_filter_pop, null);
        // 设置弹出窗体的View
        setContentView(conentView);
        // Injection must follow inflation and come before initView(), which reads the button
        // fields.
        ViewUtils.inject(this, conentView);
        // 设置弹出窗体的宽
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        setFocusable(true);
        // Focusable plus outside-touchable lets a touch outside the popup close it.
        setOutsideTouchable(true);
        // 刷新状态
        update();
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x99000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // Selects the first button of each group by default.
        initView();
    }

    /**
     * 显示popupWindow
     */
    public void showPopupWindow(CompoundButton parent) {

        this.parent = parent;

        // Works as a toggle: a second call while the popup is showing closes it instead.
        if (!this.isShowing()) {
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent);
        } else {
            // Sets the activity window's alpha back to fully opaque before closing.
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.alpha = 1f;
            activity.getWindow().setAttributes(params);

            this.clickDismiss(null);
        }
    }

    @OnClick(R.id.root)
    private void clickDismiss(View v) {
        this.dismiss();
    }


    @Override
    public void dismiss() {
        // Unchecks the anchor on every close path, including confirm and cancel, which both go
        // through clickDismiss.
        parent.setChecked(false);
        super.dismiss();
    }

    private void initView() {

        // Each array lists its group's buttons in index order, matching the values set in the
        // click handlers.
        birthBtns = new BtnClickChangeTextColor[]{btnBirth1, btnBirth2};
        genderBtns = new BtnClickChangeTextColor[]{btnGender1, btnGender2};
        ageBtns = new BtnClickChangeTextColor[]{btnAge1, btnAge2, btnAge3, btnAge4, btnAge5, btnAge6};

        resetAgeBtn();
        resetGenderBtn();
        resetBirthBtn();
        setBtn(btnAge1);
        setBtn(btnGender1);
        setBtn(btnBirth1);
        // Matches the buttons just disabled, so the stored indexes and the visible choice agree
        // from the start.
        age = 0;
        gender = 0;
        birth = 0;
    }

    @OnClick({R.id.btn_birth1, R.id.btn_birth2})
    private void chooiceBirth(View v) {
        // Enabling the whole group first leaves exactly one disabled button once setBtn runs.
        resetBirthBtn();
        BtnClickChangeTextColor btn = (BtnClickChangeTextColor) v;
        setBtn(btn);
        switch (v.getId()) {
            case R.id.btn_birth1:
                birth = 0;
                break;
            case R.id.btn_birth2:
                birth = 1;
                break;
            default:
                break;
        }
    }

    @OnClick({R.id.btn_gender1, R.id.btn_gender2})
    private void chooiceGender(View v) {
        resetGenderBtn();
        BtnClickChangeTextColor btn = (BtnClickChangeTextColor) v;
        setBtn(btn);
        switch (v.getId()) {
            case R.id.btn_gender1:
                gender = 0;
                break;
            case R.id.btn_gender2:
                gender = 1;
                break;
            default:
                break;
        }
    }

    @OnClick({R.id.btn_age1, R.id.btn_age2, R.id.btn_age3, R.id.btn_age4, R.id.btn_age5, R.id.btn_age6})
    private void chooiceAge(View v) {
        // Same pattern as birth: btn_age1..btn_age6 map to 0..5, so tapping btn_age4 sets age to
        // 3.
        resetAgeBtn();
        BtnClickChangeTextColor btn = (BtnClickChangeTextColor) v;
        setBtn(btn);
        switch (v.getId()) {
            case R.id.btn_age1:
                age = 0;
                break;
            case R.id.btn_age2:
                age = 1;
                break;
            case R.id.btn_age3:
                age = 2;
                break;
            case R.id.btn_age4:
                age = 3;
                break;
            case R.id.btn_age5:
                age = 4;
                break;
            case R.id.btn_age6:
                age = 5;
                break;
            default:
                break;
        }
    }

    private void resetAgeBtn() {
        for (BtnClickChangeTextColor btn : ageBtns) {
            resetBtn(btn);
        }
    }

    private void resetGenderBtn() {
        for (BtnClickChangeTextColor btn : genderBtns) {
            resetBtn(btn);
        }
    }

    private void resetBirthBtn() {
        for (BtnClickChangeTextColor btn : birthBtns) {
            resetBtn(btn);
        }
    }

    private void resetBtn(Button btn) {
        // Skips null entries in the button arrays.
        if (btn != null) btn.setEnabled(true);
    }

    private void setBtn(Button btn) {
        // A disabled button means a selected one.
        btn.setEnabled(false);
    }

    @OnClick(R.id.confirm)
    private void sendQuestion(View v) {
        // Reports the current indexes, which are the defaults if nothing was tapped, then closes.
        mDialogEventListener.dialogEvent(gender, age, birth);
        clickDismiss(null);
    }

    @OnClick(R.id.dialog_cancel)
    private void cancel(View v) {
        clickDismiss(null);
    }

    public interface DialogEventListener{
        public void dialogEvent(int gender,int age,int birth);
    }

}
