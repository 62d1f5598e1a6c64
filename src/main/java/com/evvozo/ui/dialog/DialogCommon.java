/*
 * Shows a two-button prompt whose texts are picked by the "type" and "bean" arguments, and reports
 * the pressed button to an IDialogEventListener. onCreateView injects the views and the sub_type
 * resource before init reads the arguments, so init depends on that order. The left button reports
 * 1 and the right reports 2, each then dismissing the dialog; a tap on the outside view dismisses
 * without reporting.
 */
package com.evvozo.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.ResType;
import com.lidroid.xutils.view.annotation.ResInject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evvozo.angleclass.R;
import com.evvozo.core.BaseDialog;
import com.evvozo.ui.main.MainActivity;

public class DialogCommon extends BaseDialog implements View.OnClickListener {
    public static final String TAG = DialogCommon.class.getSimpleName();

    @ViewInject(R.id.btn_left)
    private Button btn_left;
    @ViewInject(R.id.btn_right)
    private Button btn_right;
    @ViewInject(R.id.hint_txt)
    private TextView hintTxt;

    @ViewInject(R.id.inside)
    private LinearLayout inside;
    @ResInject(id = R.string.sub_type, type = ResType.String)
    private String subType;

    /**
     * Optional: until setListener is called, the buttons only dismiss.
     */
    private IDialogEventListener mDialogEventListener;
    /**
     * Each array holds the hint, left button text and right button text, in the order init reads
     * them at 0, 1 and 2.
     */
    private int[] subTxts = new int[]{R.string.sub_type,R.string.sub_type_txt1,R.string.sub_type_txt2};
    private int[] enterTxts = new int[]{R.string.enter_hint,R.string.enter_left,R.string.enter_right};

    public interface SendLabelCallback {
        public void clickOk(String str);
    }

    public interface IDialogEventListener {
        public void dialogEvent(int index);
    }

    public void setListener(IDialogEventListener mDialogEventListener) {
        this.mDialogEventListener = mDialogEventListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_common, container, false);
        ViewUtils.inject(this, view);

        init();
        return view;
    }

    private MainActivity getChatActivity() {
        // Returns null rather than throwing when the host activity is not a MainActivity.
        return getActivity() instanceof MainActivity ? (MainActivity) getActivity()
                : null;
    }

    @Override
    public void onClick(View v) {
    }

    // Type 0 shows the formatted bean hint, any other type uses the enter texts
    private void init() {
        Bundle bundle = getArguments();
        // With no arguments, the texts stay as the layout defines them.
        if(bundle!=null){
            // A missing "type" reads as 0 and a missing "bean" as 0.0, so an empty bundle gives
            // the sub_type prompt with a zero amount; type 1 gives enter_hint with enter_left and
            // enter_right.
            int type = bundle.getInt("type");
            float bean = bundle.getFloat("bean");
            // sub_type is used as a format string taking the bean amount. Only type 0 shows the
            // result, so subTxts[0] itself is never shown.
            String txts = String.format(subType,bean);
            int[] txt;
            if(type==0){
                txt = subTxts;
            }else{
                txt = enterTxts;
            }
            if(type==0){
                hintTxt.setText(txts);
            }else{
                hintTxt.setText(txt[0]);
            }
            btn_left.setText(txt[1]);
            btn_right.setText(txt[2]);
        }

    }

    @OnClick(R.id.btn_left)
    private void btnLeft(View v){
        if(mDialogEventListener!=null){
            mDialogEventListener.dialogEvent(1);
        }
        dismiss();
    }

    @OnClick(R.id.btn_right)
    private void btnRight(View v){
        if(mDialogEventListener!=null){
            mDialogEventListener.dialogEvent(2);
        }
        dismiss();
    }

    @OnClick(R.id.outside)
    private void outside(View v) {
        dismiss();
    }
    @OnClick(R.id.inside)
    private void inside(View v) {
    }
}
