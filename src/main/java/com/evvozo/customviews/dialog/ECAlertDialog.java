package com.evvozo.customviews.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Alert with a message, a "确定" button running the given listener and a "取消" button.
 */
public class ECAlertDialog extends AlertDialog {

    protected ECAlertDialog(Context context) {
        super(context);
    }

    /**
     * @param resId         message string resource
     * @param negativeClick run by "取消" (null only closes the dialog)
     * @param positiveClick run by "确定"
     */
    public static ECAlertDialog buildAlert(Context ctx, int resId, DialogInterface.OnClickListener negativeClick,
                                           DialogInterface.OnClickListener positiveClick) {
        return build(ctx, ctx.getString(resId), negativeClick, positiveClick);
    }

    /**
     * @param positiveClick run by "确定"; "取消" only closes the dialog
     */
    public static ECAlertDialog buildAlert(Context ctx, CharSequence message,
                                           DialogInterface.OnClickListener positiveClick) {
        return build(ctx, message, null, positiveClick);
    }

    private static ECAlertDialog build(Context ctx, CharSequence message, DialogInterface.OnClickListener negativeClick,
                                       DialogInterface.OnClickListener positiveClick) {
        ECAlertDialog dialog = new ECAlertDialog(ctx);
        dialog.setMessage(message);
        dialog.setButton(BUTTON_POSITIVE, "确定", positiveClick);
        dialog.setButton(BUTTON_NEGATIVE, "取消", negativeClick);
        return dialog;
    }
}
