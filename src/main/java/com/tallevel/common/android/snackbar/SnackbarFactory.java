package com.tallevel.common.android.snackbar;

import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Makes the snackbars of the app.
 */
public class SnackbarFactory {

    public static Snackbar make(View view, CharSequence text, int duration) {
        return Snackbar.make(view, text, duration);
    }
}
