/*
 * Shows the strings of an array resource as rows of a ListView that fills the dialog. A tap passes
 * the dialog and the row position to the listener set by setOnDialogItemClickListener, then closes
 * the dialog. The click handler reads the listener field at tap time, so the listener can be set
 * or replaced at any point before a tap.
 */
package com.evvozo.customviews.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Dialog listing the strings of an array resource. Tapping a row reports its position to the
 * OnDialogItemClickListener and closes the dialog.
 */
public class ECListDialog extends Dialog {

    private OnDialogItemClickListener mListener;

    public ECListDialog(Context context, int arrayResId) {
        super(context);
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                context.getResources().getStringArray(arrayResId)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, a tap only closes the dialog.
                if (mListener != null) {
                    mListener.onDialogItemClick(ECListDialog.this, position);
                }
                dismiss();
            }
        });
        setContentView(listView);
    }

    public void setOnDialogItemClickListener(OnDialogItemClickListener listener) {
        mListener = listener;
    }

    /**
     * 列表项点击的回调
     */
    public interface OnDialogItemClickListener {
        void onDialogItemClick(Dialog d, int position);
    }
}
