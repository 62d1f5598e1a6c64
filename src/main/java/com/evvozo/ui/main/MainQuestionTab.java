/*
 * Hosts the question pages: two buttons switch between an "all" and a "mine" child fragment, a
 * filter popup and an ENTER search box narrow the "all" page, and a button opens the
 * create-question dialog. The index field ties these together. It picks which page refreshBtn
 * shows, and the filter and search only act while it is not 1. Both the filter and the search
 * first clear the module's question filter and then call allFragment.filterList.
 */
package com.evvozo.ui.main;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.evvozo.angleclass.R;
import com.evvozo.core.BaseFragment;
import com.evvozo.module.QuestionInfoModule;
import com.evvozo.ui.dialog.DialogCreateQuestion;
import com.evvozo.ui.dialog.DialogFilterPop;

public class MainQuestionTab extends BaseFragment {

    public static final String TAG = MainQuestionTab.class.getSimpleName();
    // 找到控件
    @ViewInject(R.id.btn_all)
    private Button chooice1;
    @ViewInject(R.id.btn_me)
    private Button chooice2;
    @ViewInject(R.id.edit_check)
    private EditText editCheck;

    // 分页
    private QuestionAllFragment allFragment;
    private QuestionMineFragment mineFragment;

    // 分配
    private int index = 0;
    /**
     * Empty until init fills them; dialogEvent indexes them directly, so the popup's indexes must
     * follow this order: six ages, two genders, two births.
     */
    private String[] ages = new String[]{};
    private String[] genders = new String[]{};
    private String[] births = new String[]{};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载布局
        mView = inflater.inflate(R.layout.fragment_question, container, false);
        ViewUtils.inject(this, mView);

        // 隐藏输入法
        initHideSoftKeyboard();

        init();
        return mView;
    }

    private void init() {
        // Runs first so the "all" page (index 0) is shown as soon as the view is built.
        refreshBtn();

        ages = new String[]{getString(R.string.question_make_age_1), getString(R.string.question_make_age_2), getString(R.string.question_make_age_3)
                , getString(R.string.question_make_age_4), getString(R.string.question_make_age_5), getString(R.string.question_make_age_6)};
        genders = new String[]{getString(R.string.male), getString(R.string.female)};
        births = new String[]{getString(R.string.question_make_birth_1), getString(R.string.question_make_birth_2)};

        listenEditTextChange();
    }

    // 筛选栏
    @OnClick({R.id.btn_all, R.id.btn_me})
    private void chooiceClick(View view) {
        // Any other id leaves index as it was, and the refresh redraws the same page.
        switch (view.getId()) {
            case R.id.btn_all:
                index = 0;
                break;
            case R.id.btn_me:
                index = 1;
                break;
        }
        // 切換顯示
        refreshBtn();
    }

    /**
     * Resets both buttons to dark green and enabled, then whitens and disables the current one so
     * it cannot be clicked again.
     */
    private void refreshBtn() {
        chooice1.setTextColor(getResources().getColor(R.color.dark_green));
        chooice2.setTextColor(getResources().getColor(R.color.dark_green));

        chooice1.setEnabled(true);
        chooice2.setEnabled(true);

        switch (index) {
            case 0:
                chooice1.setTextColor(getResources().getColor(R.color.white));
                chooice1.setEnabled(false);
                changeFragment(0);
                break;
            case 1:
                chooice2.setTextColor(getResources().getColor(R.color.white));
                chooice2.setEnabled(false);
                changeFragment(1);
                break;
        }
    }

    // 变化视图
    private void changeFragment(int page) {
        // Starts from allFragment so the replace below has a target even if page matches neither
        // case.
        BaseFragment to = allFragment;
        switch (page) {
            case 0: // all
                if (allFragment == null) allFragment = new QuestionAllFragment();
                to = allFragment;
                break;
            case 1: // me
                if (mineFragment == null) mineFragment = new QuestionMineFragment();
                to = mineFragment;
                break;
        }
        // The chosen page replaces whatever sits in fragment_container, under the tag "fragment",
        // with a fade.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, to, "fragment")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    // 数据筛选
    @OnCompoundButtonCheckedChange(R.id.btn_filter)
    private void btnFilter(CompoundButton compoundButton, boolean isChecked) {
        Log.d(TAG, "筛选" + isChecked);
        // Checking the button on the "all" page keeps it checked and shows the popup; on the
        // "mine" page nothing is shown.
        if (isChecked) {
            if (index != 1) {
                compoundButton.setChecked(true);
                DialogFilterPop dialogFilterPop = new DialogFilterPop(mActivity, new DialogFilterPop.DialogEventListener() {

                    @Override
                    public void dialogEvent(int genderIndex, int ageIndex, int birthIndex) {
                        String gender, age, birth;
                        // -1 means no choice and becomes null, which is left out of the query, so
                        // choosing only a gender sends "<gender>".
                        gender = (genderIndex == -1) ? null : genders[genderIndex];
                        age = (ageIndex == -1) ? null : ages[ageIndex];
                        birth = (birthIndex == -1) ? null : births[birthIndex];

                        Log.d(TAG, "宝宝：" + gender + "\n" + age + "\n" + birth);

                        // The filter only applies once the "all" page exists, and the old filter
                        // is cleared first. With only an age chosen, "" + age + " " + "" trims to
                        // just the age; with gender and birth, it is "<gender> <birth>".
                        if (allFragment != null) {
                            QuestionInfoModule.getInstance().cleanAllQuestionFilter();

                            allFragment.filterList(((gender == null ? "" : gender + " ") + (age == null ? "" : age + " ")
                                    + (birth == null ? "" : birth)).trim());
                        }

                    }
                });
                dialogFilterPop.showPopupWindow(compoundButton);
            }
        } else {
            compoundButton.setChecked(false);
        }
    }

    // 提问
    @OnClick(R.id.btn_create)
    private void btnCreate(View view) {
        DialogCreateQuestion dialog = new DialogCreateQuestion();
        dialog.show(getActivity().getFragmentManager(), "DialogCreateQuestion");
    }

    private void listenEditTextChange() {
        editCheck.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode,
                                 KeyEvent event) {

                // Only the ENTER key-down runs the search and is consumed by returning true; other
                // keys and the ENTER key-up pass on to the EditText.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // The text is sent as typed, untrimmed and possibly empty, and only while the
                    // "all" page exists and is current.
                    if (allFragment != null && index != 1) {
                        // 清除现有数据
                        QuestionInfoModule.getInstance().cleanAllQuestionFilter();
                        // 筛选请求内容
                        allFragment.filterList(editCheck.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
    }

}
