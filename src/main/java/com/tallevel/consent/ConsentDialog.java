/*
 * Builds and shows a modal consent dialog whose content and buttons depend on the DialogType, and
 * records which choice closed it. The constructor inflates and wires the view at once, so
 * setOnDismissListener and show can be called right after construction. The agree and disagree
 * buttons write status before dismissing, so a dismiss listener reads the final choice through
 * getStatus. Closing with the back key dismisses without touching status, which leaves it UNKNOWN.
 */
package com.tallevel.consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public class ConsentDialog {

    private Dialog dialog;
    private String appName;
    private String privacyPolicyUrl;
    private DialogType dialogType;

    /**
     * Sets status before dismiss() so that the dismiss listener, which fires on dismissal, already
     * sees USER_SAID_YES.
     */
    private View.OnClickListener agreeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            status = ConsentStatus.USER_SAID_YES;
            dialog.dismiss();
        }
    };

    private View.OnClickListener disagreeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            status = ConsentStatus.USER_SAID_NO;
            dialog.dismiss();
        }
    };

    /**
     * Needed because setCancelable(false) blocks the normal back-key cancel. This listener still
     * lets back close the dialog, but without choosing a status.
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            // Acting only on ACTION_UP keeps the key-down event from being consumed, so the
            // dismissal happens once per press.
            if(keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                dialogInterface.dismiss();
                return  true;
            }
            return false;
        }
    };

    /**
     * Stays UNKNOWN until a button is pressed, and also after a back-key dismissal.
     */
    private ConsentStatus status = ConsentStatus.UNKNOWN;

    public ConsentDialog(Activity activity, String appName, String privacyPolicyUrl, DialogType dialogType){
        this.appName = appName;
        this.privacyPolicyUrl = privacyPolicyUrl;
        this.dialogType = dialogType;
        createDialog(activity);
    }

    private void createDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.GdprConsentDialogStyle);
        builder.setView(buildView(activity));

        builder.setCancelable(false);

        dialog = builder.create();
        // Tapping outside must not close the dialog, so only a button or the back key can end it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(keyListener);
    }

    private View buildView(Activity activity){
        View view;

        if(dialogType == DialogType.YES_AND_NO){
            view = activity.getLayoutInflater().inflate(R.layout.consent_dialog_2_buttons, null);

            // For two buttons, the policy link is appended as an HTML anchor after the usage text,
            // using the URL as the href.
            String dataUsageText = activity.getString(R.string.gdpr_data_usage, appName) + " <a href=\"" + privacyPolicyUrl +"\">" + activity.getString(R.string.gdpr_privacy_policy_link) + "</a>";

            TextView dataUsageTextView = (TextView) view.findViewById(R.id.dataUsageTextView);
            dataUsageTextView.setText(toSpanned(dataUsageText));
            // Without LinkMovementMethod the anchor would render but taps would not open it.
            dataUsageTextView.setMovementMethod(LinkMovementMethod.getInstance());

            view.findViewById(R.id.agreeButton).setOnClickListener(agreeListener);

            view.findViewById(R.id.noAgreeButton).setOnClickListener(disagreeListener);
        }else{
            // The single-button layout has no disagree button, so USER_SAID_NO is never set on
            // this path.
            view = activity.getLayoutInflater().inflate(R.layout.consent_dialog_1_button, null);

            TextView dataUsageTextView = (TextView) view.findViewById(R.id.dataUsageTextView);
            dataUsageTextView.setText(activity.getString(R.string.gdpr_1btn_data_usage, appName));

            // Turns the [link]…[/link] marker into a bold anchor. For example, "Read the
            // [link]policy[/link]." becomes "Read the <a href="URL"><b>policy</b></a>.". Because
            // (.*) is greedy, it spans up to the last [/link]. If there is no marker, the text
            // stays unchanged.
            String acceptPPText = activity.getString(R.string.gdpr_1btn_accept_privacy_policy, appName).replaceFirst("\\[link](.*)\\[/link]", "<a href=\"" + privacyPolicyUrl +"\"><b>$1</b></a>");

            TextView acceptPrivacyPolicyTextView = (TextView) view.findViewById(R.id.acceptPrivacyPolicyTextView);
            acceptPrivacyPolicyTextView.setText(toSpanned(acceptPPText));
            acceptPrivacyPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());

            view.findViewById(R.id.agreeButton).setOnClickListener(agreeListener);
        }
        return view;
    }

    /**
     * On API 24 and later the mode argument is required, and LEGACY matches how the older
     * one-argument call parses.
     */
    private static Spanned toSpanned(String html){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    /**
     * Replaces any earlier dismiss listener. It fires after a button sets status or after a
     * back-key dismissal.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener){
        dialog.setOnDismissListener(onDismissListener);
    }

    public ConsentStatus getStatus() {
        return status;
    }

    public void show(){
        dialog.show();
    }
}
