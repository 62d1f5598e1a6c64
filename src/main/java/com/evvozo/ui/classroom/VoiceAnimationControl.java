/*
 * Drives a six-bar voice level animation inside a given view by swapping each bar's background
 * among three images. changeImag posts a level to a main-thread Handler; each tick shifts the
 * levels outward one pair and repaints, then re-posts itself every 500 ms with no level, which
 * counts as 0. Ticking stops once the wave has moved out and the levels it checks are zero. A null
 * view makes every method return without doing anything.
 */
package com.evvozo.ui.classroom;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.evvozo.angleclass.R;

import java.util.ArrayList;

/**
 * 类描述：声音波浪动画控制器
 */
public class VoiceAnimationControl {
    public static final String TAG = VoiceAnimationControl.class.getSimpleName();
    View mView = null;
    /**
     * Bar views in the order their levels are stored: entries 0 and 1 take a new level, 2 and 3
     * the next pair, 4 and 5 the outer pair.
     */
    private int[] apms = new int[]{R.id.apm3, R.id.apm4, R.id.apm2, R.id.apm5, R.id.apm1, R.id.apm6};
    private int[] images = new int[]{R.mipmap.voice_amp1, R.mipmap.voice_amp2, R.mipmap.voice_amp3};
    /**
     * Each entry indexes images, so it must stay in the range 0 to 2.
     */
    private int[] status = new int[]{0, 0, 0, 0, 0, 0};
    private boolean isContinue = false;
    private ArrayList<View> animViews = new ArrayList<>();

    public VoiceAnimationControl(View view) {
        if (view == null) return;
        mView = view;
        for (int i = 0; i < apms.length; i++) {
            animViews.add(view.findViewById(apms[i]));
        }
        init();
    }

    private void init() {
        apms = new int[]{R.id.apm3, R.id.apm4, R.id.apm2, R.id.apm5, R.id.apm1, R.id.apm6};
        images = new int[]{R.mipmap.voice_amp1, R.mipmap.voice_amp2, R.mipmap.voice_amp3};
        status = new int[]{0, 0, 0, 0, 0, 0};
        refreshStatus();
    }

    /**
     * Moves the pairs outward (2,3 into 4,5, then 0,1 into 2,3) and puts the new level into 0,1.
     * Starting from all zeros, level 2 gives [2,2,0,0,0,0]; the following ticks give
     * [0,0,2,2,0,0], then [0,0,0,0,2,2], then all zeros with isContinue false.
     */
    private void setStatus(Integer statu) {
        if (mView == null) return;
        Integer st = statu == null ? 0 : statu;
        isContinue = false;
        for (int i = 0; i < 2; i++) {
            status[5 - i * 2] = status[3 - i * 2];
            status[5 - (i * 2 + 1)] = status[3 - (i * 2 + 1)];
            if (status[5 - i] != 0 || status[5 - (i * 2 + 1)] != 0 || st != 0)
                isContinue = true;
        }
        status[0] = st;
        status[1] = st;
    }

    private void refreshStatus() {
        if (mView == null) return;
        for (int i = 0; i < status.length; i++) {
            int statu = status[i];
            View view = animViews.get(i);
            view.setBackgroundResource(images[statu]);
        }
    }

    /**
     * Drops any pending tick first, so a new level restarts the cycle instead of queueing behind
     * old ticks.
     */
    public void changeImag(int status) {
        if (mView == null) return;
        if (mHandler.hasMessages(0)) {
            mHandler.removeMessages(0);
        }
        Message msg = new Message();
        msg.what = 0;
        msg.obj = status;
        mHandler.sendMessage(msg);
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    setStatus((Integer) msg.obj);
                    refreshStatus();
                    if (isContinue) {
                        // Delayed ticks carry no object, so setStatus receives null and feeds 0,
                        // letting the wave drain outward.
                        this.sendEmptyMessageDelayed(0, 500);
                    }
            }
        }
    };

}
