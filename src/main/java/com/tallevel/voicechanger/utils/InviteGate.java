package com.tallevel.voicechanger.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Store links, and the check that app invitations can be sent.
 */
public class InviteGate {

    /**
     * Invitations need Google Play services. Without them their error dialog is shown, for
     * result with requestCode, and the answer is false.
     */
    public static boolean isInviteAllowed(Activity activity, int requestCode) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int result = availability.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            availability.getErrorDialog(activity, result, requestCode).show();
            return false;
        }
        return true;
    }

    /**
     * Opens the store page of an app: the market link, or the web page when nothing handles it.
     */
    public static void open(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
