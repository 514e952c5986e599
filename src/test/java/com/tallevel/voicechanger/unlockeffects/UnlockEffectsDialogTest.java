/*
 * Covers the unlock-effects dialog opened from the main menu's fourth row and its three ways to
 * unlock: a rewarded video, app invitations and a purchase. The setup opens the dialog and keeps a
 * copy of the locked effects; helpers pick an option, run the activity the dialog started, and
 * hand that activity's result back to MainActivity, the same order the platform uses. The paid
 * flag for purchases is static, so it is reset after every test.
 */
package com.tallevel.voicechanger.unlockeffects;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.vending.billing.IabHelper;
import com.google.android.gms.ads.MobileAds;
import com.tallevel.consent.ConsentSDK;
import com.tallevel.consent.ConsentStatus;
import com.tallevel.voicechanger.AppSettings;
import com.tallevel.voicechanger.Effect;
import com.tallevel.voicechanger.EffectUnlocker;
import com.tallevel.voicechanger.activities.GoogleAppInvitesActivity;
import com.tallevel.voicechanger.activities.IabPurchaseActivity;
import com.tallevel.voicechanger.activities.MainActivity;
import com.tallevel.voicechanger.ads.AdManager;
import com.bianyin.voice.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.tallevel.voicechanger.TestSupport.app;
import static com.tallevel.voicechanger.TestSupport.latestDialog;
import static com.tallevel.voicechanger.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnlockEffectsDialogTest {
    /**
     * Kept so the purchase test can pause and resume MainActivity around the purchase screen.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private UnlockEffectsDialog dialog;
    /**
     * A copy of the locked effects taken when the dialog opens, so later unlocks do not change
     * what tests compare against.
     */
    private List<Effect> locked;

    /**
     * The menu is used only once consent is settled either way, since ads and the dialog's video
     * option depend on it.
     */
    @Before
    public void openFromTheMenu() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ConsentSDK.getInstance().getStatus() != ConsentStatus.UNKNOWN;
            }
        });
        ListView menu = (ListView) main.findViewById(R.id.menuListView);
        menu.performItemClick(null, 3, 3);
        // Runs the pending transaction so the fragment can be found by its tag.
        main.getSupportFragmentManager().executePendingTransactions();
        dialog = (UnlockEffectsDialog) main.getSupportFragmentManager().findFragmentByTag("unlock_effects");
        // new ArrayList copies the list, so it keeps the state from before any unlock.
        locked = new ArrayList<>(EffectUnlocker.getEffects(app()));
    }

    @After
    public void unpaid() {
        // The paid flag is static and would otherwise carry over into later tests.
        IabHelper.setPaidForTests(false);
    }

    /**
     * Checks the radio button, idles so its check listener runs, then presses OK on the support
     * AlertDialog the unlock dialog uses.
     */
    private void choose(int option) {
        dialog.optionsGroup.check(option);
        shadowOf(getMainLooper()).idle();
        ((android.support.v7.app.AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * For framework AlertDialogs, unlike the support one in choose.
     */
    private static void clickOk(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String message(Dialog dialog) {
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    /** The activity the dialog started for result, run to its end; its result goes back to the dialog. */
    private Activity runStartedForResult(Class<? extends Activity> type) {
        // Asserts the dialog started the expected activity, then builds that activity from the
        // same intent so it sees the same extras.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Whether the main menu, as laid out now, still shows its "Unlock effects" row. */
    private boolean menuShowsUnlockEffects() {
        // Idling lays out the list first; the fourth child counts as the unlock row only if it
        // carries a title view.
        shadowOf(getMainLooper()).idle();
        ListView menu = (ListView) main.findViewById(R.id.menuListView);
        return menu.getChildAt(3).findViewById(R.id.titleTextView) != null;
    }

    private void deliverResult(Activity finished) {
        // Passing the started intent back lets MainActivity match the result to its request, as
        // when a startActivityForResult call returns.
        shadowOf(main).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    @Test
    public void showsEachLockedEffectTheOptionsAndTheCount() {
        assertTrue(dialog.getDialog().isShowing());
        // There is one item per locked effect, in list order, each with its image resource and a
        // tinted background.
        assertEquals(locked.size(), dialog.effectImagesLayout.getChildCount());
        for (int i = 0; i < locked.size(); i++) {
            View item = dialog.effectImagesLayout.getChildAt(i);
            Drawable image = ((ImageView) item.findViewById(R.id.effect_image)).getDrawable();
            assertEquals(locked.get(i).getImageResId(), shadowOf(image).getCreatedFromResId());
            assertNotNull(((ImageView) item.findViewById(R.id.effect_background)).getColorFilter());
        }
        assertEquals(View.VISIBLE, dialog.rewardedVideoButton.getVisibility());
        assertEquals(View.VISIBLE, dialog.inviteButton.getVisibility());
        assertEquals(View.VISIBLE, dialog.buyButton.getVisibility());
        // All three options are offered, with the rewarded video checked by default.
        assertEquals(R.id.rewardedVideoRadioButton, dialog.optionsGroup.getCheckedRadioButtonId());
        assertEquals("Get " + locked.size() + " new effects in one of these ways:", dialog.messageText.getText().toString());
        // The invitation goal of 5 matches the five IDs returned in the invitation test.
        assertEquals("Recommend the app to 5 friends", dialog.inviteButton.getText().toString());
    }

    @Test
    public void aRewardedVideoWithoutFillGivesTheErrorDialog() throws Exception {
        choose(R.id.rewardedVideoRadioButton);
        final Dialog confirmation = latestDialog();
        clickOk(confirmation);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Done once a dialog newer than the confirmation is up and the loading dialog is
                // hidden.
                return ShadowDialog.getLatestDialog() != confirmation && !dialog.loadingDialog.isShowing();
            }
        });
        assertEquals(main.getString(R.string.error_loading_video), message(latestDialog()));
        // A failed video load unlocks nothing.
        assertEquals(locked.size(), EffectUnlocker.getEffects(app()).size());
    }

    @Test
    public void aWatchedRewardedVideoUnlocksTheFirstLockedEffect() throws Exception {
        // With fill the rewarded video completes, which unlocks the first effect of the copy.
        MobileAds.setFillForTests(true);
        final Effect first = locked.get(0);
        choose(R.id.rewardedVideoRadioButton);
        clickOk(latestDialog());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return EffectUnlocker.getEffects(app()).size() < locked.size();
            }
        });
        for (Effect effect : EffectUnlocker.getEffects(app())) {
            // The first effect is compared by name resource, since getEffects returns new lists.
            assertFalse(effect.getNameResId() == first.getNameResId());
        }
        assertEquals(main.getString(first.getNameResId()), message(latestDialog()));
        clickOk(latestDialog());
        // After one unlock the menu still shows its unlock row.
        assertTrue(menuShowsUnlockEffects());
    }

    @Test
    public void invitingWithoutPlayServicesShowsTheirErrorDialog() {
        choose(R.id.inviteRadioButton);
        // Without the Google Play services package nothing is started; the services' own error
        // dialog is shown instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(latestDialog().isShowing());
        assertTrue(message(latestDialog()).contains("Google Play services"));
    }

    @Test
    public void enoughInvitationsUnlockEveryEffect() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Installing a package under that name is what lets the invitation path start.
        shadowOf(app().getPackageManager()).installPackage(playServices);

        choose(R.id.inviteRadioButton);
        Activity invites = runStartedForResult(GoogleAppInvitesActivity.class);
        // The invites activity starts the invitation screen; the test answers it with five
        // invitation IDs.
        Intent invitationScreen = shadowOf(invites).getNextStartedActivity();
        Intent sent = new Intent().putExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS", new String[]{"1", "2", "3", "4", "5"});
        shadowOf(invites).receiveResult(invitationScreen, Activity.RESULT_OK, sent);
        assertTrue(invites.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(invites).getResultCode());
        // The invitation count reaches 5, the goal shown in the dialog.
        assertEquals(5, AppSettings.getAppInviteCount(app()));

        deliverResult(invites);
        assertTrue(EffectUnlocker.getEffects(app()).isEmpty());
        Dialog newEffects = latestDialog();
        // The notice has one line per newly unlocked effect, in list order, each starting with " -
        // " and the name.
        assertEquals(locked.size(), message(newEffects).split("\n").length);
        assertTrue(message(newEffects).startsWith(" - " + main.getString(locked.get(0).getNameResId())));
    }

    @Test
    public void anUnpaidPurchaseUnlocksNothing() {
        choose(R.id.buyRadioButton);
        Activity purchase = runStartedForResult(IabPurchaseActivity.class);
        // Unpaid, the purchase screen finishes as cancelled, shows the error toast, and leaves ads
        // and locks as they were.
        assertTrue(purchase.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(purchase).getResultCode());
        assertEquals(main.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertTrue(AppSettings.shouldShowAds(app()));
        assertEquals(locked.size(), EffectUnlocker.getEffects(app()).size());
    }

    @Test
    public void aPaidPurchaseRemovesTheAdsAndUnlocksEveryEffect() {
        IabHelper.setPaidForTests(true);
        choose(R.id.buyRadioButton);
        // Paused as when the purchase screen covers it, so the result below arrives before resume,
        // as on a device.
        controller.pause();
        Activity purchase = runStartedForResult(IabPurchaseActivity.class);
        assertEquals(Activity.RESULT_OK, shadowOf(purchase).getResultCode());
        assertFalse(AppSettings.shouldShowAds(app()));
        // Buying turns ads off at once, from within the purchase screen, before any result reaches
        // MainActivity.
        assertFalse(AdManager.isEnabled());

        deliverResult(purchase);
        controller.resume();
        // On resume the ad views are hidden, since ads are off now.
        assertEquals(View.GONE, main.findViewById(R.id.adLoadingView).getVisibility());
        assertEquals(View.GONE, ((ViewGroup) main.findViewById(R.id.adContainer)).getChildAt(1).getVisibility());
        assertTrue(EffectUnlocker.getEffects(app()).isEmpty());
        assertEquals(main.getString(R.string.new_effects), shadowOf((AlertDialog) latestDialog()).getTitle().toString());
        clickOk(latestDialog());
        // With nothing left locked, the unlock row is gone from the menu.
        assertFalse(menuShowsUnlockEffects());
    }
}
