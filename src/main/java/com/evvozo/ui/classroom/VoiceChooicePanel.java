/*
 * Provides the voice input panel: a two-page BtnViewPager whose first page holds a hold-to-talk
 * button and whose second holds a record toggle plus send and cancel buttons. The host wires the
 * touch, key and click handlers through setClick. It calls startVoice and endVoice around
 * recording and feeds volumnChange with levels. startVoice binds the count, tips and wave views of
 * whichever page is showing, starts a one-second counter and creates a VoiceAnimationControl for
 * the wave. The record toggle steps through states 0 to 3, which pick its background and whether
 * the send and cancel row is shown.
 */
package com.evvozo.ui.classroom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvozo.angleclass.R;
import com.evvozo.customviews.BtnPageView.BtnViewPager;
import com.evvozo.util.LogUtil;

import java.util.ArrayList;

/**
 * 类描述：语音选择按钮面板
 */
@SuppressLint("ClickableViewAccessibility")
public class VoiceChooicePanel extends FrameLayout implements View.OnClickListener {
    private BtnViewPager btnViewPager;
    private View view1;
    private View view2;
    private Button btn1;
    private Button btn2;
    private Button btnSend;
    private Button btnCancel;
    private TextView textTimecount;
    private TextView textTips;
    private LinearLayout bottomBtnPanel;
    private ImageView divisionLine;
    /**
     * Record toggle state and index into recordBgs, from 0 to 3.
     */
    private int status = 0;
    /**
     * Seconds elapsed since startVoice; the counter shows it before incrementing it.
     */
    private int time = 0;
    private boolean isCancle = false;
    private VoiceAnimationControl animationControl;
    private View animationView;
    private static final int ampIcon[] = {};
    private int[] recordBgs;//录音图标资源
    private OnSend mOnSend;
    public interface OnSend{
        /**
         * @param chooice 0发送 1取消
         */
        public void onSend(int chooice);
    }

    public VoiceChooicePanel(Context context) {
        super(context);
        initView(context);
    }

    public VoiceChooicePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VoiceChooicePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public Button getVoiceRecordBtn() {
        return btn1;
    }

    public Button getRecordBtn() {
        return btn2;
    }

    private void initRes(){
        recordBgs = new int[]{
                R.drawable.selector_btn_sound_record_bg1,
                R.mipmap.btn_sound_record_stop,
                R.mipmap.btn_sound_record_play,
                R.mipmap.btn_sound_record_stop
        };
    }

    /**
     * The button and bottom-row fields are looked up in the two page layouts rather than in this
     * panel, so they stay valid whichever page is showing.
     */
    private void initView(Context context) {
        View.inflate(context, R.layout.include_voice_module, this);
        btnViewPager = (BtnViewPager) this.findViewById(R.id.btn_view_pager);
        ArrayList<View> items = new ArrayList<View>();


        view1 = View.inflate(context, R.layout.item_viewpage_voicechooice_view1, null);
        view2 = View.inflate(context, R.layout.item_viewpage_voicechooice_view2, null);

        btn1 = (Button) view1.findViewById(R.id.btn);
        btn2 = (Button) view2.findViewById(R.id.checkbox);
        btnCancel = (Button) view2.findViewById(R.id.cancel);
        btnSend = (Button) view2.findViewById(R.id.send);
        divisionLine = (ImageView) view2.findViewById(R.id.division_line);
        bottomBtnPanel = (LinearLayout) view2.findViewById(R.id.bottom_btn_panel);


        items.add(view1);
        items.add(view2);
        btnViewPager.setPagerItems(items);

        initRes();

        btnSend.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    public BtnViewPager getBtnViewPager() {
        return btnViewPager;
    }

    /**
     * Goes 0, 1, 2, 3 and then alternates between 2 and 3, so after the first two presses the send
     * and cancel row stays visible until resetRecordBtn.
     */
    public void refreshRecordBtn() {
        if(status == 3){
            status--;
        }else{
            status++;
        }
        if(status<2){
            hideBottom();
        }else{
            showBottom();
        }
        btn2.setBackgroundResource(recordBgs[status]);
    }

    /**
     * Returns to state 0 and hides the bottom row; the null checks tolerate a call before the
     * views exist.
     */
    public void resetRecordBtn(){
        status = 0;
        hideBottom();
        if(btn2!=null){
            btn2.setBackgroundResource(recordBgs[status]);
        }
    }

    public int getRecordStatus(){
        return status;
    }

    public void showBottom(){
        divisionLine.setVisibility(VISIBLE);
        bottomBtnPanel.setVisibility(VISIBLE);
    }

    public void hideBottom(){
        if(divisionLine!=null){
            divisionLine.setVisibility(INVISIBLE);
        }
        if(bottomBtnPanel!=null){
            bottomBtnPanel.setVisibility(INVISIBLE);
        }
    }


    public void setClick(OnTouchListener ontouch, OnKeyListener keyListener,OnClickListener clickListener,OnSend onsend) {
        btn1.setOnTouchListener(ontouch);
        btn1.setOnKeyListener(keyListener);
        btn2.setOnClickListener(clickListener);
        mOnSend = onsend;
    }

    /**
     * Page 0 shows plain seconds; the other page shows mm:ss, e.g. 75 becomes "01:15" and 600
     * becomes "10:00".
     */
    private void showCount(int time) {
        if(textTimecount!= null){
            if(btnViewPager.getIndex() == 0){
                textTimecount.setText("" + time);
            }else{
                int min = 0;
                int second = 0;
                String minText;
                String secText;
                min = time / 60;
                second = time % 60;
                if(min < 10){
                    minText = "0" + min;
                }else{
                    minText = "" + min;
                }
                if(second < 10){
                    secText = "0" + second;
                }else{
                    secText = "" +second;
                }
                textTimecount.setText(minText + ":" +secText);
            }
        }
    }

    /**
     * Volume below 30 maps to level 0, below 60 to level 1, and above that to level 2, e.g. 45
     * gives 1. It does nothing until startVoice has bound the wave view.
     */
    public void volumnChange(double volumn){
        LogUtil.d("asdfalskdf","音量->"+volumn);
        if(animationView!=null){
            int index = 0;
            if(volumn<30){
                index = 0;
            }else if(volumn<60){
                index = 1;
            }else{
                index = 2;
            }
            animationControl.changeImag(index);
        }
    }

    /**
     * Looks up the views again on each call because the page showing may differ from the last
     * recording, and a new animation controller is built for that page's wave view.
     */
    public void startVoice() {
        View view = btnViewPager.getShowView();
        textTimecount = (TextView) view.findViewById(R.id.text_timecount);
        textTips = (TextView) view.findViewById(R.id.text_press_tips);
        animationView = view.findViewById(R.id.voice_animation);
        animationControl = new VoiceAnimationControl(animationView);
        textTips.setVisibility(GONE);
        animationView.setVisibility(VISIBLE);
        time = 0;
        // Clearing a pending tick stops two counters from running at once when recording restarts.
        if (mHandler.hasMessages(0)) {
            mHandler.removeMessages(0);
        }
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Hiding the wave view also stops the counter, since a tick re-posts itself only while that
     * view is visible.
     */
    public void endVoice(){
        time = 0;
        if (mHandler.hasMessages(0)) {
            mHandler.removeMessages(0);
        }
        if(animationView!=null){
            animationView.setVisibility(GONE);
            textTips.setVisibility(VISIBLE);
        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 0:
                    showCount(time);
                    time++;
                    // This visibility check is what ends the loop after endVoice.
                    if (animationView != null && animationView.getVisibility() == VISIBLE) {
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
            }
        }
    };

    /**
     * Both buttons reset the record toggle first; the host then gets 0 for send and 1 for cancel,
     * or nothing if no callback is set.
     */
    @Override
    public void onClick(View v) {
        resetRecordBtn();
        if(mOnSend!=null){
            switch (v.getId()){
                case R.id.cancel:
                    mOnSend.onSend(1);
                    break;
                case R.id.send:
                    mOnSend.onSend(0);
                    break;
            }
        }
    }
}
