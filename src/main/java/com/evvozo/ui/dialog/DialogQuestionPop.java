/*
 * A filter popup with three single-choice groups: six age buttons, two gender buttons and two
 * birth buttons, each mapped to an index. The chosen button is the disabled one. A click
 * re-enables every button in its group, disables the clicked one and stores its index. initView
 * builds the group arrays and preselects the first button of each group with index 0. Confirm
 * reports gender, age and birth to the listener and closes, while the outside area and the back
 * button close without reporting.
 */
package com.evvozo.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evvozo.angleclass.R;
import com.evvozo.core.BaseDialog;
import com.evvozo.customviews.BtnClickChangeTextColor;

/**
 * 问题分组弹窗
 */
public class DialogQuestionPop extends BaseDialog {
    public static final String TAG = DialogQuestionPop.class.getSimpleName();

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

    @ViewInject(R.id.btn_gender1)
    private BtnClickChangeTextColor btnGender1;

    @ViewInject(R.id.btn_gender2)
    private BtnClickChangeTextColor btnGender2;

    @ViewInject(R.id.btn_birth1)
    private BtnClickChangeTextColor btnBirth1;

    @ViewInject(R.id.btn_birth2)
    private BtnClickChangeTextColor btnBirth2;

    /**
     * Built in initView; the reset loops rely on them, so clicks are only handled after
     * onCreateView.
     */
    private BtnClickChangeTextColor[] birthBtns, genderBtns, ageBtns;

    /**
     * Stay -1 until initView sets all three to 0.
     */
    private int age = -1, gender = -1, birth = -1;

    private DialogEventListener mDialogEventListener;

    /**
     * The system recreates the dialog with this one, without a listener; its confirm only closes.
     */
    public DialogQuestionPop() {
    }

    public DialogQuestionPop(DialogEventListener listener) {
        mDialogEventListener = listener;
    }

    //@formatter:off
    @OnClick({R.id.btn_birth1, R.id.btn_birth2})
    private void chooiceBirth(View v) {
        resetBirthBtn();
        BtnClickChangeTextColor btn = (BtnClickChangeTextColor) v;
        setBtn(btn);

        // btn_birth1 gives 0 and btn_birth2 gives 1.
        switch (v.getId()) {
            case R.id.btn_birth1: birth = 0; break;
            case R.id.btn_birth2: birth = 1; break;
        }
    }

    @OnClick({R.id.btn_gender1, R.id.btn_gender2})
    private void chooiceGender(View v) {
        resetGenderBtn();
        BtnClickChangeTextColor btn = (BtnClickChangeTextColor) v;
        setBtn(btn);

        switch (v.getId()) {
            case R.id.btn_gender1: gender = 0; break;
            case R.id.btn_gender2: gender = 1; break;
        }
    }

    @OnClick({R.id.btn_age1, R.id.btn_age2, R.id.btn_age3, R.id.btn_age4, R.id.btn_age5, R.id.btn_age6})
    private void chooiceAge(View v) {
        resetAgeBtn();
        BtnClickChangeTextColor btn = (BtnClickChangeTextColor) v;
        setBtn(btn);

        switch (v.getId()) {
            // Indexes follow button order, from btn_age1 as 0 to btn_age6 as 5.
            case R.id.btn_age1: age = 0; break;
            case R.id.btn_age2: age = 1; break;
            case R.id.btn_age3: age = 2; break;
            case R.id.btn_age4: age = 3; break;
            case R.id.btn_age5: age = 4; break;
            case R.id.btn_age6: age = 5; break;
        }
    }

    private void resetAgeBtn() {
        for(BtnClickChangeTextColor btn : ageBtns) {
            resetBtn(btn);
        }
    }

    private void resetGenderBtn() {
        for(BtnClickChangeTextColor btn : genderBtns) {
            resetBtn(btn);
        }
    }

    private void resetBirthBtn() {
        for(BtnClickChangeTextColor btn : birthBtns) {
            resetBtn(btn);
        }
    }

    private void resetBtn(Button btn) {
        if(btn != null) {
            btn.setEnabled(true);
        }
    }

    private void setBtn(Button btn) {
        // A disabled button receives no clicks, so tapping the current choice again does nothing.
        btn.setEnabled(false);
    }

    @OnClick(R.id.question_sure)
    private void sendQuestion(View v) {
        // Passes the indexes in the order gender, age, birth, as DialogEventListener declares
        // them.
        if (mDialogEventListener != null)
            mDialogEventListener.dialogEvent(gender, age, birth);
        dismiss();
    }

    @OnClick(R.id.main_outside_layout)
    private void outsideQuestion(View v) {
        dismiss();
    }

    /**
     * Registering a handler makes the inner layout clickable, so taps inside it are consumed and
     * do not reach main_outside_layout, which would dismiss.
     */
    @OnClick(R.id.question_layout_inside)
    private void insideQuestion(View v) { }

    @OnClick(R.id.btn_back)
    private void cancel(View v) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_question_pop, container, false);
        ViewUtils.inject(this, view);
        initView();
        return view;
    }

    private void initView() {
        birthBtns = new BtnClickChangeTextColor[] { btnBirth1, btnBirth2 };
        genderBtns = new BtnClickChangeTextColor[] { btnGender1, btnGender2 };
        ageBtns = new BtnClickChangeTextColor[] { btnAge1, btnAge2, btnAge3, btnAge4, btnAge5, btnAge6 };

        resetAgeBtn();
        resetGenderBtn();
        resetBirthBtn();

        setBtn(btnAge1);
        setBtn(btnGender1);
        setBtn(btnBirth1);

        age = 0; gender = 0; birth = 0;
    }

    public interface DialogEventListener {
        public void dialogEvent(int gender, int age, int birth);
    }

}
