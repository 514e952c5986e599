package com.tallevel.voicechanger.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;

import com.tallevel.voicechanger.widgets.LoadingDialog;

/**
 * Builds the app's dialogs; the caller shows them. A null title leaves the dialog without one.
 */
public class DialogHelper {

    /** A message with an OK button. */
    public static AlertDialog createDialog(Context context, String title, int message) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /** A progress dialog. */
    @SuppressWarnings("deprecation")
    public static ProgressDialog createDialog(Context context, String title, String message, boolean indeterminate) {
        return LoadingDialog.create(context, title, message, indeterminate);
    }

    /** A question: OK runs the listener, Cancel closes the dialog. */
    public static AlertDialog createDialog(Context context, String title, int message, DialogInterface.OnClickListener okListener) {
        return createDialog(context, title, context.getString(message), okListener, true);
    }

    /** A question: OK runs the listener, Cancel closes the dialog. */
    public static AlertDialog createDialog(Context context, String title, String message, DialogInterface.OnClickListener okListener, boolean cancelable) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(cancelable)
                .create();
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
