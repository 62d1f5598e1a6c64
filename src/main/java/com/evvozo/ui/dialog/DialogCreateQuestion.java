/*
 * Lets a user write a question, optionally tagged with a child's gender, age and birth choice
 * picked in DialogQuestionPop, and sends it with WENet.createQuestion. The picker opens as soon as
 * the dialog's view is built and again from btn_choose. Its three indexes are kept in baby and
 * turned into labels from string resources when the question is sent. On a successful reply the
 * dialog opens DialogInviteTeachers for the new question id and reloads the question list.
 */
package com.evvozo.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evvozo.angleclass.R;
import com.evvozo.core.BaseDialog;
import com.evvozo.module.QuestionInfoModule;
import com.evvozo.net.LNet;
import com.evvozo.net.LNetBtnCallback;
import com.evvozo.net.LNetCallback;
import com.evvozo.net.LRsp;
import com.evvozo.net.WENet;
import com.evvozo.ui.classroom.chatHelper.MMessage;
import com.evvozo.util.Log;
import com.evvozo.util.Tools;
import com.evvozo.util.Utils;

import org.json.JSONObject;

public class DialogCreateQuestion extends BaseDialog {
    public static final String TAG = DialogCreateQuestion.class.getSimpleName();
    @ViewInject(R.id.edit_ques)
    private EditText editQuestion;

    /**
     * Filled by init() from string resources and indexed by the values stored in baby: age runs
     * 0..5, gender 0..1 and birth 0..1.
     */
    private String[] ages = {};
    private String[] genders = {};
    private String[] births = {};

    /**
     * Null until the picker reports a choice; ok() then puts its labels in front of the question.
     */
    private MMessage.Baby baby;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.dialog_create_question, container, false);
        ViewUtils.inject(this, view);
        initHideSoftKeyboard();
        // Opens the picker before init() fills the arrays; this works because the arrays are read
        // only when the listener fires, after this method has returned.
        initChoose();
        init();
        return view;
    }

    @OnClick(R.id.back_lot)
    private void back(View v) {
         dismiss();
    }

    @OnClick(R.id.btn_choose)
    private void btnChoose(View v) {
        initChoose();
    }

    private void init() {
        ages = new String[]{
                getString(R.string.question_make_age_1),
                getString(R.string.question_make_age_2),
                getString(R.string.question_make_age_3),
                getString(R.string.question_make_age_4),
                getString(R.string.question_make_age_5),
                getString(R.string.question_make_age_6)
        };
        genders = new String[]{
                getString(R.string.male),
                getString(R.string.female)
        };
        births = new String[]{
                getString(R.string.question_make_birth_1),
                getString(R.string.question_make_birth_2)
        };
        editQuestion.getText();
    }

    private void initChoose() {
        DialogQuestionPop dialogQuestionPop = new DialogQuestionPop(new DialogQuestionPop.DialogEventListener() {
            @Override
            public void dialogEvent(int gender, int age, int birth) {
                // Passes gender, birth, age in that order, while the listener receives gender,
                // age, birth.
                baby = new MMessage.Baby(gender, birth, age);
                Log.d(TAG, "宝宝：" + births[baby.birth] + "\n" + ages[baby.age]+"\n"+genders[baby.gender]);
            }
        });
        dialogQuestionPop.show(getActivity().getFragmentManager(), "DialogQuestionPop");
    }

    @OnClick(R.id.ok)
    private void ok(View v) {
        // When a baby is set, the text begins with a label such as "(sex age birth)", so the empty
        // check below looks at the typed question alone.
        String txt = "";
        if(baby!= null){
            String txtsex = genders[baby.gender];
            String txtage = ages[baby.age];
            String txtbir = births[baby.birth];
            // With gender 1, age 2 and birth 0 this gives "(" + genders[1] + " " + ages[2] + " " +
            // births[0] + ")" followed by the typed text.
            txt = "("+txtsex+" "+txtage+" "+txtbir+")"+editQuestion.getText();
        }else{
            txt = editQuestion.getText().toString();
        }
        Log.d(TAG, "问题 ： "+txt);
        if (txt == null || TextUtils.isEmpty(editQuestion.getText()) || txt.length() == 0) {
            Utils.showToast("请输入您的问题");
            return;
        }
        // The first argument is null and the second is a fixed label; the callback runs only after
        // the server replies.
        WENet.createQuestion(null, "宝宝", txt, new LNetBtnCallback(new LNetCallback() {
            @Override
            public void doAction(LRsp rsp) {
                Log.d(TAG, "创建问题 rsp = " + rsp.getCode());
                if (rsp.getCode() == LNet.CSC_SUCCESS) {
                    // A successful reply holds a "question" object whose "id" names the new
                    // question; for example, {"question":{"id":12}} invites teachers for 12.
                    JSONObject json_q = Tools.getJSONObject(rsp.getRoot(), "question");
                    int qid = Tools.getJsonInt(json_q, "id");
                    inviteTeachers(qid);
                    // Clears the cached questions before reloading so the list is rebuilt from the
                    // server.
                    QuestionInfoModule.getInstance().cleanAllQuestion();
                    QuestionInfoModule.getInstance().getHttpQuestionInfoAll();
                }
            }
        }, v));
        // Closes at once, before the reply comes; the callback still runs later and opens the
        // invite dialog from mActivity.
        dismiss();
    }

    private void inviteTeachers(int qid) {
        DialogInviteTeachers dialog = new DialogInviteTeachers();
        dialog.show(mActivity.getFragmentManager(), "DialogInviteTeachers");
        Bundle arg = new Bundle();
        // DialogInviteTeachers gets the question id under the "id" key.
        arg.putInt("id", qid);
        dialog.setArguments(arg);
    }
}
