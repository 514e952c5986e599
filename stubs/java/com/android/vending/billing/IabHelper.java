package com.android.vending.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play in-app billing (not served). Billing is unavailable, so every purchase
 * is answered unpaid, later on the main thread. Only a test's own call to setPaidForTests makes it
 * answer paid.
 */
public class IabHelper {
    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(boolean paid);
    }

    private static boolean paid;

    public static void setPaidForTests(boolean paid) {
        IabHelper.paid = paid;
    }

    public void launchPurchaseFlow(Activity activity, String sku, final OnPurchaseFinishedListener listener) {
        // Unlike the real helper, this starts no Google Play purchase and answers with the flag as
        // read at call time.
        final boolean answer = paid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(answer);
            }
        });
    }
}
