/*
 * A reply box for one question. onCreate stores the "id" argument in qid. ok sends the typed text
 * as an answer through WENet.answerQuestion and dismisses right away without waiting for the
 * response. On a successful response, questUpdateReply requests the question detail again and
 * hands its answers array to AnswerInfoModule, whose observers, such as the details dialog's list
 * adapter, then refresh. Both callbacks may run after the dialog is closed; they use only qid and
 * the module.
 */
package com.evvozo.ui.dialog;

import android.os.Bundle;
import android.util.Log;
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
import com.evvozo.module.AnswerInfoModule;
import com.evvozo.net.LNet;
import com.evvozo.net.LNetCallback;
import com.evvozo.net.LRsp;
import com.evvozo.net.WENet;
import com.evvozo.util.Tools;

import org.json.JSONArray;

/**
 * 回复问题
 */
public class DialogQuestionReply extends BaseDialog {
    public static final String TAG = DialogQuestionReply.class.getSimpleName();
    // 问题编号
    private int qid = 0;

    // 内容
    @ViewInject(R.id.edit_ques)
    private EditText editQuestion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化界面入参
        Bundle bundle = getArguments();
        // Arguments must be set before onCreate runs; a missing id defaults to 0.
        int id = bundle.getInt("id", 0);
        qid = id;
        Log.d(TAG, "问题id = " + id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Stores the inflated layout in the inherited view field.
        view = inflater.inflate(R.layout.dialog_question_reply, container, false);
        ViewUtils.inject(this, view);

        initHideSoftKeyboard();
        init();

        return view;
    }

    @OnClick(R.id.title_btn_left)
    private void back(View v) {
        this.dismiss();
    }

    private void init() {
        editQuestion.getText();
    }

    @OnClick(R.id.title_btn_ok)
    private void ok(View v) {
        String txt = editQuestion.getText().toString();
        com.evvozo.util.Log.d(TAG, "回复 ： " + editQuestion.getText());

        // The text is sent exactly as typed, including an empty string.
        WENet.answerQuestion(qid, null, txt, new LNetCallback() {
            @Override
            public void doAction(LRsp rsp) {
                com.evvozo.util.Log.d(TAG, "问题" + qid + ",回复 rsp = " + rsp.getCode());
                if (rsp.getCode() == LNet.CSC_SUCCESS) {
                    questUpdateReply();
                }
            }
        });
        // Closes without waiting, so a failed reply gives no feedback here.
        this.dismiss();

    }

    // 刷新详情内容
    private void questUpdateReply() {
        // Reads root.question.answers, the same path the details dialog uses for its first load.
        WENet.questionDetail(qid, new LNetCallback() {
            @Override
            public void doAction(LRsp rsp) {
                Log.d(TAG, "刷新问题详情 rsp = " + rsp.getCode());
                JSONArray jsarr = Tools.getJsonArray(Tools.getJSONObject(rsp.getRoot(), "question"), "answers");
                AnswerInfoModule.getInstance().getJsonAnswer(jsarr);
            }
        });
    }
}
