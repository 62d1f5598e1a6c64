/*
 * Button that swaps its text between normalColor and clickColor while pressed and also reflects
 * the enabled state. It takes over touch handling: setOnClickListener and setOnTouchListener only
 * store the listeners, and one internal touch listener feeds them. A click fires on ACTION_UP only
 * if the finger never left the view's bounds during the gesture.
 */
package com.evvozo.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.evvozo.angleclass.R;

public class BaseButton extends Button {
	public final static String TAG = BaseButton.class.getSimpleName();

	// 按钮普通颜色
	private int normalColor = -1;
	// 按钮点击颜色
	private int clickColor = -1;

	private OnClickListener mListener = null;
	private OnTouchListener mTouchListener = null;

	private boolean isNet = false;
	// 是否滑出范围
	private boolean isOut = false;

	/**
	 * A message with what 0 re-enables the button on this handler's thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				setEnabled(true);
			}
				break;

			default:
				break;
			}
		}
	};

	public BaseButton(Context context) {
		this(context, null);
	}

	/**
	 * Both colors start as the current text color. The BaseButton styleable is read after
	 * BtnClickChangeTextColor, so its values win when both are set.
	 */
	public BaseButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 未设置的颜色沿用按钮自己的文字颜色
		clickColor = normalColor = getCurrentTextColor();
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.BtnClickChangeTextColor);
		if (a != null) {
			final int N = a.getIndexCount();
			for (int i = 0; i < N; ++i) {
				int attr = a.getIndex(i);
				switch (attr) {
				case R.styleable.BtnClickChangeTextColor_clickColor: // 点击颜色
					clickColor = a.getColor(attr, clickColor);
					break;
				case R.styleable.BtnClickChangeTextColor_normalColor: // 普通颜色
					normalColor = a.getColor(attr, normalColor);
					break;
				}
			}
			a.recycle();
			// Applies the colors read so far, which shows clickColor at once if the button starts
			// disabled.
			setClickTextColor();
		}
		TypedArray a1 = context.obtainStyledAttributes(attrs,
				R.styleable.BaseButton);
		if (a1 != null) {
			final int N = a1.getIndexCount();
			for (int i = 0; i < N; ++i) {
				int attr = a1.getIndex(i);
				switch (attr) {
				case R.styleable.BaseButton_clickColor: // 点击颜色
					clickColor = a1.getColor(attr, clickColor);
					break;
				case R.styleable.BaseButton_normalColor: // 普通颜色
					normalColor = a1.getColor(attr, normalColor);
					break;
				}
			}
			a1.recycle();
		}
		initClick();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setClickTextColor();
	}

	/**
	 * 设置点击后的文字颜色
	 */
	private void setClickTextColor() {
		// Either color left at -1 skips the update.
		if (normalColor != -1 && clickColor != -1) {
			setTextColor(isEnabled() ? normalColor : clickColor);
		}
	}

	/**
	 * 设置点击事件
	 */
	public void initClick() {
		// The stored touch listener is called first and its return value is ignored. Returning
		// false lets the view's own touch handling run.
		super.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mTouchListener != null) {
					mTouchListener.onTouch(v, event);
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setTextColor(clickColor);
					isOut = false;
					break;
				// The click comes only from here, since the stored listener is never handed to the
				// view itself.
				case MotionEvent.ACTION_UP:
					setTextColor(normalColor);
					if (mListener != null && !isOut) {
						mListener.onClick(v);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					setTextColor(normalColor);
					break;
				// Once isOut turns true it stays true until the next ACTION_DOWN, so sliding back
				// inside does not restore the click.
				case MotionEvent.ACTION_MOVE:
					if (!isOut) {
						isOut = isMoveOut(event);
					}
					if (isOut) {
						setTextColor(normalColor);
					}
					break;
				}
				return false;
			}
		});
	}

	/**
	 * 控件移出范围
	 * 
	 * @param event
	 * @return
	 */
	private boolean isMoveOut(MotionEvent event) {
		// Coordinates are relative to the view: with width 200, x = -5 or 210 is outside, while 0
		// through 200 counts as inside.
		boolean isOut = false;
		if (event != null) {
			float x = event.getX();
			float y = event.getY();

			if (x < 0 || (x > getWidth()) || y < 0 || y > getHeight()) {
				isOut = true;
			}
		}

		return isOut;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		this.mListener = l;
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		this.mTouchListener = l;
	}

}
