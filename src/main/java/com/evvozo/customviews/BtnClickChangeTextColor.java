/*
 * A button that shows one text colour while pressed or disabled and another at rest. It fires its
 * click only when a touch is released without having left the view. The constructor reads both
 * colours from XML attributes and installs a single internal touch listener. That listener drives
 * the colour changes and the click dispatch, while the overridden setters only store the caller's
 * listeners for it to forward to.
 */
package com.evvozo.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.evvozo.angleclass.R;

@SuppressLint("ClickableViewAccessibility")
public class BtnClickChangeTextColor extends Button {

    /**
     * Stored by setOnClickListener and called only from the internal touch listener on ACTION_UP,
     * not through the button's own click handling.
     */
    private View.OnClickListener mListener = null;
    private View.OnTouchListener mTouchListener = null;
    /**
     * Set once a move leaves the bounds and cleared on the next ACTION_DOWN, so a press dragged
     * out and back in before release still does not click.
     */
    private boolean isOut = false;
    private int clickColor;
    private int normalColor;

    public BtnClickChangeTextColor(Context context) {
        this(context, null);
    }

    public BtnClickChangeTextColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BtnClickChangeTextColor);
        // A colour left out keeps the button's own text colour.
        clickColor = typedArray.getColor(R.styleable.BtnClickChangeTextColor_clickColor, getCurrentTextColor());
        normalColor = typedArray.getColor(R.styleable.BtnClickChangeTextColor_normalColor, getCurrentTextColor());
        // The starting colour follows the same rule as setEnabled: normal when enabled, pressed
        // colour when disabled.
        setTextColor(isEnabled() ? normalColor : clickColor);

        initClick();
        typedArray.recycle();

    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            setTextColor(normalColor);
        } else {
            // A disabled button reuses the pressed colour.
            setTextColor(clickColor);
        }
    }

    /**
     * 设置touch监听和click监听
     */
    public void initClick() {
        super.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The caller's listener runs first, but its return value is not used, so the
                // colour handling below always runs.
                if (mTouchListener != null) {
                    mTouchListener.onTouch(v, event);
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setTextColor(clickColor);
                        isOut = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        setTextColor(normalColor);
                        if (mListener != null && !isOut) {
                            mListener.onClick(v);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Once out, the flag stays set until the next press; for example, x = -5
                        // on a 100 px wide view counts as out.
                        if (!isOut) isOut = isMoveOut(event);
                        if (isOut) {
                            setTextColor(normalColor);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        setTextColor(normalColor);
                        break;
                }


                // Returning false lets the Button's default touch processing continue after these
                // colour changes.
                return false;
            }
        });
    }

    /**
     * 判断left，top，right，bottom，只要有一个大于或者小于就返回true，代表已经移出去了
     */
    private boolean isMoveOut(MotionEvent event) {
        boolean isMoveOut = false;
        if (event != null) {

            float x = event.getX();
            float y = event.getY();

            // Coordinates are relative to the view, so the edges count as inside; on a 200x80
            // view, y = 80 is in and y = 81 is out.
            if (x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
                isMoveOut = true;
            }
        }
        return isMoveOut;
    }


    @Override
    public void setOnClickListener(OnClickListener l) {
        // Super is not called, so the listener is reached only through the touch handler.
        mListener = l;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        mTouchListener = l;
    }

}
