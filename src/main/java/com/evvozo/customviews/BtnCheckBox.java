/*
 * A FrameLayout that inflates a layout of two buttons and two labels, then shows one button at a
 * time to mark which of two sides is chosen. A click on the whole control flips the status between
 * 0 and 1, which swaps the visible button, and then passes the click on to any listener the caller
 * set. The buttons are disabled and not clickable, so touches reach the container instead.
 */
package com.evvozo.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvozo.angleclass.R;

/**
 * 两区码选择控件 显示按钮 触发后位置改变颜色改变
 *
 */
@SuppressLint({ "ClickableViewAccessibility" }) public class BtnCheckBox extends FrameLayout {

    // 内部文字文字颜色
    private int bigTextColor;
    private int smallTextColor;

    private int leftText;
    private int rightText;

    private float textTextSize; // 中间文字大小
    private float btnTextSize; // 按键文字大小

    private int btnSize; // 按键尺寸
    private int btnDrawable; // 按键背景

    private Button btn1; // 区码1
    private Button btn2; // 区码2
    private TextView text1; // 文字1
    private TextView text2; // 文字2

    private int mStatus; // 状态

    Handler handler = new Handler();
    private OnClickListener mClickListener = null;

    public BtnCheckBox(Context context) {
        super(context);
        initView(context, null);
        initClick();
    }

    public BtnCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
        initClick();
    }

    public BtnCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
        initClick();
    }

    private void initView(Context context, AttributeSet attrs) {

        // Inflating with this as the root attaches the layout's views directly to this control.
        View layout = View.inflate(context, R.layout.btn_check_box, this);
        btn1 = (Button) layout.findViewById(R.id.btn1);
        btn2 = (Button) layout.findViewById(R.id.btn2);
        text1 = (TextView) layout.findViewById(R.id.text_left);
        text2 = (TextView) layout.findViewById(R.id.text_right);
        // Turning off the buttons' enabled and clickable flags lets taps fall through to the
        // container's own listener.
        btn1.setEnabled(false);
        btn2.setEnabled(false);
        btn1.setClickable(false);
        btn2.setClickable(false);

        // 自定义属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BtnClickChangeTextColor);
        // Colors and the drawable are stored as resource IDs with defaults and resolved with
        // getColor or as backgrounds below.
        bigTextColor = a.getResourceId(R.styleable.BtnClickChangeTextColor_bigTextColor, R.color.main_color);
        smallTextColor = a.getResourceId(R.styleable.BtnClickChangeTextColor_smallTextColor, R.color.white);
        // setWidth and setHeight take pixels, so the default 40 gives 40-pixel square buttons. The
        // two text sizes are fixed and set in scaled pixels.
        btnSize = a.getInt(R.styleable.BtnClickChangeTextColor_btnSize, 40);
        textTextSize = (float) 12;
        btnTextSize = (float) 15;
        btnDrawable = a.getResourceId(R.styleable.BtnClickChangeTextColor_btnDrawable, R.drawable.shape_round_white_stake);
        // The two label strings are read from positions 0 and 1 of the styled array, whichever
        // attributes the styleable declares there.
        leftText = a.getResourceId(0, R.string.app_panel_bo1);
        rightText = a.getResourceId(1, R.string.app_panel_bo2);
        a.recycle();
        getResources().getString(rightText);

        btn1.setBackgroundResource(btnDrawable);
        btn2.setBackgroundResource(btnDrawable);
        btn1.setTextSize(btnTextSize);
        btn2.setTextSize(btnTextSize);
        btn1.setText(leftText);
        btn2.setText(rightText);
        text1.setText(leftText);
        text2.setText(rightText);
        btn1.setWidth(btnSize);
        btn1.setHeight(btnSize);
        btn2.setWidth(btnSize);
        btn2.setHeight(btnSize);
        btn1.setTextColor(getResources().getColor(bigTextColor));
        btn2.setTextColor(getResources().getColor(bigTextColor));
        text1.setTextColor(getResources().getColor(smallTextColor));
        text2.setTextColor(getResources().getColor(smallTextColor));

        text1.setTextSize(textTextSize);
        text2.setTextSize(textTextSize);

        setStatus(0);

    }

    private void initClick() {
        // Registers the toggle on the superclass directly, because this class overrides
        // setOnClickListener to only store the caller's listener.
        super.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                changeStatus();
                if (mClickListener != null) {
                    mClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * 返回状态
     * 
     * @return
     */
    public int getStatus() {
        return mStatus;
    }

    public void changeStatus() {
        // Any status other than 0 flips to 0, so a stored 5 becomes 0.
        setStatus(mStatus == 0 ? 1 : 0);
    }

    public void setStatus(int status) {
        mStatus = status;
        refreshView();
    }

    private void refreshView() {
        // A status other than 0 or 1 is stored, but the visibility of both buttons stays as it
        // was.
        switch (mStatus) {
        case 0:
            btn1.setVisibility(VISIBLE);
            btn2.setVisibility(INVISIBLE);

            break;
        case 1:
            btn2.setVisibility(VISIBLE);
            btn1.setVisibility(INVISIBLE);
            break;
        default:
            break;
        }
    }

    // The caller's listener does not replace the toggle. It is called after changeStatus, so
    // getStatus inside it already returns the new value.
    @Override
    public void setOnClickListener(OnClickListener l) {
        mClickListener = l;
    }

}
