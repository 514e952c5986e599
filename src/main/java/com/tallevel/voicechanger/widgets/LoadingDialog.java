package com.tallevel.voicechanger.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A progress dialog that the user can't close unless it is shown cancelable.
 */
@SuppressWarnings("deprecation")
public class LoadingDialog extends ProgressDialog {

    protected LoadingDialog(Context context) {
        super(context);
    }

    public static LoadingDialog create(Context context, String title, String message, boolean indeterminate) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Shows the dialog so that back or a touch outside cancels it, calling the listener.
     */
    public void showCancelable(DialogInterface.OnCancelListener cancelListener) {
        setCancelable(true);
        setOnCancelListener(cancelListener);
        show();
    }

    /**
     * Closes the dialog; cancel also calls its cancel listener.
     */
    public void close(boolean cancel) {
        if (cancel) {
            cancel();
        } else {
            dismiss();
        }
    }
}
