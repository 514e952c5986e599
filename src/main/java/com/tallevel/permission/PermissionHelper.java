/*
 * Checks runtime permissions, asks only for the ones still missing, and reports the outcome
 * through per-request callbacks. When the platform says a rationale is due, it is shown first as a
 * snackbar, or as a toast when there is no view. A request code links each sent request to the
 * matching onRequestPermissionsResult call, which must be forwarded from the activity. After a
 * denial the helper works out whether the system will ask again; if it will not, it offers a
 * button that opens the app's settings screen.
 */
package com.tallevel.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.tallevel.common.android.snackbar.SnackbarFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PermissionHelper {

    public static class PermissionRequest {
        protected String[] permissions;
        protected String rationale;
        protected int snackbarDuration;
        protected Runnable onGranted;
        protected Runnable onDenied;
        /**
         * Records whether a rationale was due just before the system prompt.
         * onRequestPermissionsResult compares it with the state after the answer to detect a
         * permanent denial.
         */
        protected boolean rationaleBeforeRequest;

        /**
         * Defaults: no rationale, a LENGTH_LONG snackbar, no callbacks, and rationaleBeforeRequest
         * false.
         */
        public PermissionRequest(String[] permissions){
            this.permissions = permissions;
            this.rationale = null;
            this.snackbarDuration = Snackbar.LENGTH_LONG;
            this.onGranted = null;
            this.onDenied = null;
        }

        public PermissionRequest(String permission){
            this(new String[]{permission});
        }

        public void setRationale(String rationale) {
            this.rationale = rationale;
        }

        public void setSnackbarDuration(int snackbarDuration) {
            this.snackbarDuration = snackbarDuration;
        }

        public void setOnGranted(Runnable onGranted) {
            this.onGranted = onGranted;
        }

        public void setOnDenied(Runnable onDenied) {
            this.onDenied = onDenied;
        }

        public String[] getPermissions() {
            return permissions;
        }

        public String getRationale() {
            return rationale;
        }

        public int getSnackbarDuration() {
            return snackbarDuration;
        }

        public Runnable getOnGranted() {
            return onGranted;
        }

        public Runnable getOnDenied() {
            return onDenied;
        }

        /**
         * Whether a rationale should be shown for any of the requested permissions.
         */
        public boolean shouldShowRationale(Activity activity){
            for(String permission : permissions){
                if(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)){
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Holds -1 when no settings button should be offered. The no-argument constructor passes -1,
     * which turns off the permanent-denial prompt.
     */
    protected int buttonTextRes;
    /**
     * When null, the snackbars are replaced by a toast for the rationale and an AlertDialog for
     * the settings prompt.
     */
    protected View view;
    protected Snackbar snackbar;
    /**
     * Holds each sent request until its result arrives. The entry is removed when the result is
     * handled.
     */
    protected Map<Integer, PermissionRequest> pendingRequests = new HashMap<>();
    /**
     * Shared by every instance and starts at 0, so each send gets a new code even across helpers.
     */
    private static int nextRequestCode;

    public PermissionHelper(View view, int buttonText){
        this.view = view;
        buttonTextRes = buttonText;
    }

    public PermissionHelper(){
        this(null, -1);
    }

    public PermissionHelper(int buttonTextRes){
        this(null, buttonTextRes);
    }

    /**
     * Only permissions not yet granted are collected. With two permissions where one is already
     * granted, the system prompt asks for the other one only.
     */
    public void requestPermissions(final Activity activity, final PermissionRequest request){

        final ArrayList<String> missing = new ArrayList<>();
        for(String permission : request.getPermissions()){
            if(ContextCompat.checkSelfPermission(activity,permission) != PackageManager.PERMISSION_GRANTED){
                //Missing permission
                missing.add(permission);
            }
        }

        // When everything is already granted, no prompt is shown and onGranted runs at once. Any
        // rationale snackbar still shown is dismissed first.
        if(missing.size() == 0){
            //Permission had been already granted
            dismissSnackbar();
            if(request.getOnGranted() != null) {
                request.getOnGranted().run();
            }
            return;
        }else if(request.shouldShowRationale(activity) && request.getRationale() != null){
            //A rationale should be shown before requesting the permission
            if(view != null) {
                // Here the request is sent only when OK is tapped. If the snackbar times out or is
                // dismissed, nothing is requested and no callback runs.
                snackbar = SnackbarFactory.make(view, request.getRationale(), request.getSnackbarDuration()).setAction(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendPermissionRequest(activity, request, missing.toArray(new String[missing.size()]));
                    }
                });

                snackbar.show();
            }else{
                // A toast cannot take a tap, so the request goes out right after it.
                Toast.makeText(activity, request.getRationale(), Toast.LENGTH_LONG).show();
                sendPermissionRequest(activity, request, missing.toArray(new String[missing.size()]));
            }
        }else{
            sendPermissionRequest(activity, request, missing.toArray(new String[missing.size()]));
        }
    }

    public void dismissSnackbar() {
        if(snackbar != null){
            snackbar.dismiss();
            snackbar = null;
        }
    }

    /**
     * Compares raw screen coordinates with the snackbar's on-screen rectangle. If the snackbar is
     * not visible at all, getGlobalVisibleRect returns false and nothing is dismissed.
     */
    public void dismissOnTouchOutside(MotionEvent event){
        if(snackbar != null){
            Rect displayRect = new Rect();
            if(snackbar.getView().getGlobalVisibleRect(displayRect)) {
                if(displayRect.contains((int) event.getRawX(), (int) event.getRawY()) == false){
                    dismissSnackbar();
                }
            }
        }
    }

    /**
     * Callback when the user has responded to the permission request.
     */
    public void onRequestPermissionsResult(final Activity activity, int requestCode, String permissions[], int[] grantResults){

        // The entry is removed before the checks, so a code is handled at most once. Empty arrays,
        // such as from an interrupted prompt, or an unknown code end with no callback.
        PermissionRequest request = pendingRequests.remove(requestCode);
        if(permissions.length == 0 || grantResults.length == 0 || request == null){
            return;
        }

        // The first denied result runs onDenied once and ends the method. onGranted runs only when
        // every result is granted.
        for(int result : grantResults){
            if(result != PackageManager.PERMISSION_GRANTED){
                //Permission denied
                if(request.getOnDenied() != null) {
                    request.getOnDenied().run();
                }

                // If a rationale was due before the prompt or is due after it, the system can
                // still ask again. For a blocked permission, both checks are false, because the
                // system refuses without a prompt, so the denial counts as permanent.
                boolean permanentlyDenied = !request.shouldShowRationale(activity) && !request.rationaleBeforeRequest;

                // All three conditions must hold: a permanent denial, a rationale text to show,
                // and a button text resource.
                if(permanentlyDenied && request.getRationale() != null && buttonTextRes > -1){
                    //No rationale can be shown anymore. Offer a button which opens the application settings
                    //so the user can grant the permission there
                    if(view != null) {
                        snackbar = SnackbarFactory.make(view, request.getRationale(), request.getSnackbarDuration()).setAction(activity.getString(buttonTextRes), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openAppSettings(activity);
                            }
                        });

                        snackbar.show();
                    }else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(request.getRationale()).setPositiveButton(buttonTextRes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                openAppSettings(activity);
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                        builder.create().show();
                    }
                }
                // Returns after the first denial, so a later granted result in the same response
                // does not run onGranted.
                return;
            }
        }

        //All permissions granted
        dismissSnackbar();
        if(request.getOnGranted() != null) {
            request.getOnGranted().run();
        }
    }

    /**
     * Opens the system details screen for this app, identified by a package: URI built from its
     * own package name.
     */
    protected void openAppSettings(Context context){
        //Open the application settings
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    public static boolean hasPermission(Context context, String permission){
        return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * The rationale state must be read before requestPermissions, because the user's answer
     * changes it.
     */
    protected void sendPermissionRequest(Activity activity, PermissionRequest request, String[] missing){
        request.rationaleBeforeRequest = request.shouldShowRationale(activity);
        int requestCode = nextRequestCode++;
        // The request is stored before the system call, so the result can always find it by its
        // code.
        pendingRequests.put(requestCode, request);
        ActivityCompat.requestPermissions(activity, missing, requestCode);
    }
}
