/*
 * Shows the registration hint layout as a dialog; tapping the OK button or the hint_root view
 * dismisses it, while the handler bound to hint_main does nothing.
 */
package com.evvozo.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evvozo.angleclass.R;
import com.evvozo.core.BaseDialog;

public class DialogRegistHint extends BaseDialog {

    public static final String TAG = DialogRegistHint.class.getSimpleName();

    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dialog_register_hint, container, false);
        // Binds the @OnClick methods to views inside mView, so it must run after the inflate.
        ViewUtils.inject(this, mView);
        return mView;
    }

    @OnClick(R.id.hint_ok)
    private void hintok(View v) {
        dismiss();
    }

    @OnClick(R.id.hint_root)
    private void root(View v) {
        dismiss();
    }

    @OnClick(R.id.hint_main)
    private void hintmain(View v) {

    }
}
