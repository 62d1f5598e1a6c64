package com.evvozo.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 表情面板：一排 unicode 表情按钮，点击把表情插入输入框的光标处
 */
public class SmileyPanel extends LinearLayout {

	/** Name of the chat footer's default panel, the app panel. */
	public static final String APP_PANEL_NAME_DEFAULT = "default";

	private static final String[] EMOJIS = {"😀", "😂", "😊", "😍", "😢", "😮", "👍", "👏", "🌹", "❤"};

	public SmileyPanel(Context context) {
		super(context);
	}

	public SmileyPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Builds the buttons once; later calls do nothing.
	 *
	 * @param editText the box the emoji go into
	 */
	public void init(final EditText editText) {
		if (getChildCount() > 0) {
			return;
		}
		setOrientation(HORIZONTAL);
		for (final String emoji : EMOJIS) {
			Button btn = new Button(getContext());
			btn.setText(emoji);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int start = Math.max(editText.getSelectionStart(), 0);
					int end = Math.max(editText.getSelectionEnd(), 0);
					editText.getText().replace(Math.min(start, end), Math.max(start, end), emoji);
				}
			});
			addView(btn, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
