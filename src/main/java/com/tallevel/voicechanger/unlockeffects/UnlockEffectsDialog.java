/*
 * Dialog that offers ways to unlock the effects returned by EffectUnlocker.getEffects: a rewarded
 * video, app invites or a purchase. onCreateDialog adds one thumbnail per effect, shows only the
 * available options and preselects the first of them; the positive button then runs
 * optionClickListener for the checked option. Invites and purchases copy the effect list into
 * pendingEffects and start an activity with request code 100 or 200, and onActivityResult later
 * compares that copy with the current list. A rewarded video instead ends in newEffectsNotifier,
 * which unlocks one effect.
 */
package com.tallevel.voicechanger.unlockeffects;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tallevel.common.utils.text.StringUtils;
import com.tallevel.voicechanger.AppConfig;
import com.tallevel.voicechanger.AppSettings;
import com.tallevel.voicechanger.Effect;
import com.tallevel.voicechanger.EffectUnlocker;
import com.tallevel.voicechanger.VoiceChangerApplication;
import com.tallevel.voicechanger.ads.BaseAdManager;
import com.tallevel.voicechanger.ads.RewardCallback;
import com.tallevel.voicechanger.activities.GoogleAppInvitesActivity;
import com.tallevel.voicechanger.activities.IabPurchaseActivity;
import com.tallevel.voicechanger.activities.base.BaseActivity;
import com.tallevel.voicechanger.dialogs.BaseDialogFragment;
import com.tallevel.voicechanger.utils.DialogHelper;
import com.tallevel.voicechanger.utils.InviteGate;
import com.tallevel.voicechanger.widgets.LoadingDialog;
import com.bianyin.voice.R;

import java.util.ArrayList;

/**
 * Fields are filled in onCreateDialog, and onResume and onDestroyView read inviteButton and
 * loadingDialog, so both rely on it having run first.
 */
public class UnlockEffectsDialog extends BaseDialogFragment {
    protected RadioGroup optionsGroup;
    protected RadioButton rewardedVideoButton, inviteButton, buyButton;
    protected LinearLayout effectImagesLayout;
    protected TextView messageText;
    protected BaseAdManager activityHelper;
    protected LoadingDialog loadingDialog;

    /**
     * Copy of the effect list taken when an invite or purchase starts. The rewarded path leaves it
     * null, and onActivityResult treats null as nothing to report.
     */
    protected ArrayList<Effect> pendingEffects;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_fragment_unlock_effects, null);

        optionsGroup = (RadioGroup)view.findViewById(R.id.radioGroup);
        rewardedVideoButton = (RadioButton)view.findViewById(R.id.rewardedVideoRadioButton);
        inviteButton = (RadioButton)view.findViewById(R.id.inviteRadioButton);
        buyButton = (RadioButton)view.findViewById(R.id.buyRadioButton);
        effectImagesLayout = (LinearLayout)view.findViewById(R.id.effectImagesLayout);
        messageText = (TextView) view.findViewById(R.id.textView);

        // The helper is taken from the host only when the host is a BaseActivity; with any other
        // host it stays null and the rewarded option is hidden below.
        if (getActivity() instanceof BaseActivity) {
            activityHelper = ((BaseActivity) getActivity()).getActivityHelper();
        } else {
            activityHelper = null;
        }

        // Created once here, so onDestroyView can test isShowing without a null check.
        loadingDialog = LoadingDialog.create(getActivity(), null, getString(R.string.loading) + "...", true);

        final ArrayList<Effect> effectsList = EffectUnlocker.getEffects(getContext());
        for (Effect effect : effectsList){
            // Inflating with a root attaches the item and returns the root, so the new item is
            // fetched afterwards as the last child.
            LayoutInflater.from(getContext()).inflate(R.layout.dialog_fragment_unlock_effects_effect, effectImagesLayout);

            ImageView effectImage = (ImageView) effectImagesLayout.getChildAt(effectImagesLayout.getChildCount() - 1).findViewById(R.id.effect_image);
            effectImage.setImageResource(effect.getImageResId());

            // -1 means the effect has no tint color
            if (effect.getFilterColor() != -1){
                ImageView effectBackgroundImage = (ImageView) effectImagesLayout.getChildAt(effectImagesLayout.getChildCount() - 1).findViewById(R.id.effect_background);
                effectBackgroundImage.setColorFilter(effect.getFilterColor(), PorterDuff.Mode.MULTIPLY);
            }
        }

        // The rewarded option is visible only with a non-null helper, which is why the click
        // handler can use activityHelper without a null check.
        rewardedVideoButton.setVisibility(activityHelper != null && activityHelper.isRewardedAvailable() ? View.VISIBLE : View.GONE);
        inviteButton.setVisibility(AppConfig.INVITES_ENABLED ? View.VISIBLE : View.GONE);
        buyButton.setVisibility(AppConfig.PURCHASES_ENABLED ? View.VISIBLE : View.GONE);

        // Preselects the first visible option in the order rewarded, invite, buy. Buy is the
        // fallback and is checked even when purchases are disabled and its button is GONE.
        if (rewardedVideoButton.getVisibility() == View.VISIBLE)
            optionsGroup.check(rewardedVideoButton.getId());
        else if (inviteButton.getVisibility() == View.VISIBLE)
            optionsGroup.check(inviteButton.getId());
        else
            optionsGroup.check(buyButton.getId());

        // When the fallback is buy, at most one option exists, so the group is hidden and the
        // message switches to the remove-ads text. Either string receives the effect count, for
        // example 3 when three effects are listed.
        optionsGroup.setVisibility(optionsGroup.getCheckedRadioButtonId() != buyButton.getId() ? View.VISIBLE : View.GONE);
        messageText.setText(StringUtils.formatText(String.format(getString(optionsGroup.getCheckedRadioButtonId() == buyButton.getId() ?
                R.string.get_x_new_effects_remove_ads : R.string.get_x_new_effects_actions), effectsList.size())));

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(R.string.continue_action, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //Nothing to do
                    }
                })
                .create();

        // Setting the listener on the button itself after show replaces AlertDialog's default
        // handling, so pressing continue runs the chosen option without closing this dialog.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                AlertDialog alertDialog = (AlertDialog) dialogInterface;
                Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(optionClickListener);
            }
        });

        return dialog;
    }

    /**
     * Refreshes the invite label each time the dialog comes back to the front, for example after
     * the invite activity. With REQUIRED_APP_INVITES at 5 and 2 invites recorded, the label shows
     * 3.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Show how many invites are still needed
        inviteButton.setText(String.format(getString(R.string.recommend_to_x_friends), AppConfig.REQUIRED_APP_INVITES - AppSettings.getAppInviteCount(getActivity())));
    }

    @Override
    public void onDestroyView() {
        // A loading dialog still left from the rewarded flow is closed before super.onDestroyView().
        if (loadingDialog.isShowing()){
            loadingDialog.close(false);
        }

        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the invite (100) and purchase (200) requests are handled. resultCode is not read;
        // the outcome is judged from the effect list instead.
        if (requestCode == 100 || requestCode == 200){
            if (pendingEffects != null && pendingEffects.size() > 0) {
                // Only a change in list size produces the notice. Example: 4 effects were copied
                // and 0 are listed now, so the sizes differ and the notice names all 4 copied
                // entries, one per line with a leading dash.
                if (pendingEffects.size() != EffectUnlocker.getEffects(getContext()).size()) {
                    String message = "";

                    for (int i = 0; i < pendingEffects.size(); i++) {
                        message += (message.length() == 0 ? "" : "\n") + " - " + getString(pendingEffects.get(i).getNameResId());
                    }

                    DialogHelper.createDialog(getActivity(), getString(R.string.new_effects), message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closing the notice also closes this unlock dialog.
                            dismiss();
                        }
                    }, false).show();
                }
            }
        }
    }

    /**
     * Acts on whichever radio is checked at the moment of the click, not on the preselection.
     */
    protected View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (optionsGroup.getCheckedRadioButtonId()){
                case R.id.rewardedVideoRadioButton:
                    // A confirmation dialog comes first, and only its positive button starts
                    // loading the video.
                    DialogHelper.createDialog(getContext(), null, getString(R.string.one_video_one_effect),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling the loader asks the helper to clear the pending
                                    // reward callback passed to loadRewarded below.
                                    loadingDialog.showCancelable(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            activityHelper.clearRewardCallback();
                                        }
                                    });
                                    activityHelper.loadRewarded(new RewardCallback() {
                                        @Override
                                        public void onResult(boolean result) {
                                            // The loader is dismissed on either outcome. On
                                            // success the video is shown with newEffectsNotifier
                                            // as the runnable handed to showRewarded.
                                            loadingDialog.dismiss();

                                            if (result){
                                                activityHelper.showRewarded(newEffectsNotifier);
                                            }else{
                                                DialogHelper.createDialog(getContext(), null, R.string.error_loading_video).show();
                                            }
                                        }
                                    });
                                }
                            }, false).show();
                    break;
                case R.id.inviteRadioButton:
                    // The copy is taken before launching so onActivityResult can compare sizes; it
                    // is taken even when InviteGate refuses and nothing is started.
                    pendingEffects = new ArrayList<>(EffectUnlocker.getEffects(getContext()));
                    if (InviteGate.isInviteAllowed(getActivity(), 300))
                        startActivityForResult(new Intent(getActivity(), GoogleAppInvitesActivity.class), 100);
                    break;
                case R.id.buyRadioButton:
                    pendingEffects = new ArrayList<>(EffectUnlocker.getEffects(getContext()));

                    Intent intent = new Intent(getActivity(), IabPurchaseActivity.class);
                    intent.putExtra("IabPurchaseActivity.extra.item", "IabPurchaseActivity.item.removeAds");
                    startActivityForResult(intent, 200);
                    break;
            }
        }
    };

    /**
     * Unlocks only the first listed effect, so one video unlocks one effect. The list and the
     * unlock both go through the application instance, so the unlock still happens when the
     * fragment is no longer added; only the notice is skipped.
     */
    private Runnable newEffectsNotifier = new Runnable() {
        @Override
        public void run(){
            VoiceChangerApplication app = VoiceChangerApplication.getInstance();

            ArrayList<Effect> effectsList = EffectUnlocker.getEffects(app);

            if (effectsList.size() > 0) {
                if (isAdded()) {
                    String message = getActivity().getString(effectsList.get(0).getNameResId());

                    DialogHelper.createDialog(getActivity(), getString(R.string.new_effects), message,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dismiss();
                                }
                            }, false).show();
                }

                // The unlock is keyed by the effect's name resource id, and it runs whether or not
                // the notice was shown.
                EffectUnlocker.unlockEffect(app, effectsList.get(0).getNameResId());
            }
        }
    };
}
