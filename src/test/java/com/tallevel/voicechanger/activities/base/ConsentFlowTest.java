/*
 * Every test sets the SIM country to an EEA one first, so the consent dialog is due. The tests
 * cover the answer being stored and applied, not being asked again after a restart, how
 * EeaDetector orders its country sources, the back key leaving no answer, and a caller that
 * declines to show the dialog. The consent SDK is a singleton whose state comes from the
 * GdprConsent preferences, so restartConsent re-reads that state as a fresh app start would.
 */
package com.tallevel.voicechanger.activities.base;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.tallevel.consent.ConsentSDK;
import com.tallevel.consent.ConsentStatus;
import com.tallevel.consent.DialogType;
import com.tallevel.eea.EeaDetector;
import com.tallevel.voicechanger.activities.MainActivity;
import com.tallevel.voicechanger.ads.AdPersonalization;
import com.bianyin.voice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Locale;
import java.util.concurrent.Callable;

import static com.tallevel.voicechanger.TestSupport.app;
import static com.tallevel.voicechanger.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * First-run consent, from MainActivity: the EEA check, the dialog, the stored answer and the ad
 * personalization it gives.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentFlowTest {

    @Before
    public void inTheEea() {
        // A German SIM puts the device inside the EEA for every test; the detector test overrides
        // it.
        shadowOf((TelephonyManager) app().getSystemService(TelephonyManager.class)).setSimCountryIso("de");
    }

    private static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The latest dialog is null until the SDK shows one, hence the null check before isShowing.
     */
    private static Callable<Boolean> dialogShowing() {
        return new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        };
    }

    /**
     * Re-initialising reloads the singleton from stored preferences, so the next start sees only
     * what was saved.
     */
    private static void restartConsent() {
        ConsentSDK.init(app(), DialogType.YES_AND_NO, "https://example.com/p", "pub-0", "Voice Changer");
    }

    @Test
    public void insideTheEeaTheAnswerIsAskedStoredAndAppliedThenNotAskedAgain() throws Exception {
        MainActivity activity = startMain();
        waitUntil(dialogShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The text opens with the app name and the ads notice, so the user sees what the consent
        // covers.
        assertTrue(((TextView) dialog.findViewById(R.id.dataUsageTextView)).getText().toString().startsWith("Voice Changer shows ads"));
        dialog.findViewById(R.id.noAgreeButton).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });

        assertEquals(ConsentStatus.USER_SAID_NO, ConsentSDK.getInstance().getStatus());
        SharedPreferences stored = app().getSharedPreferences("GdprConsent", 0);
        // The stored value for a NO answer is 2, the same value a declining caller stores in the
        // last test.
        assertEquals(2, stored.getInt("GdprAdMobConsent", 0));
        assertTrue(stored.getBoolean("GdprIsEeaUser", false));
        // The NO answer is applied at once: the activity's ads become non-personalized.
        assertEquals(AdPersonalization.NOT_PERSONALZIED, activity.getPersonalizationState());

        restartConsent();
        ShadowDialog.reset();
        startMain();
        // After a restart the stored answer is used: no dialog appears and the status is still NO.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(ConsentStatus.USER_SAID_NO, ConsentSDK.getInstance().getStatus());
    }

    @Test
    public void withoutTheServiceTheSimThenTheNetworkThenTheLocaleCountryDecides() {
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app().getSystemService(TelephonyManager.class));
        telephony.setSimCountryIso("us");
        telephony.setNetworkCountryIso("fr");
        assertFalse(EeaDetector.detect(app()));
        telephony.setSimCountryIso("");
        assertTrue(EeaDetector.detect(app()));
        telephony.setNetworkCountryIso("");
        Locale.setDefault(Locale.UK);
        assertTrue(EeaDetector.detect(app()));
    }

    @Test
    public void theBackKeyClosesTheDialogWithoutAnAnswer() throws Exception {
        startMain();
        waitUntil(dialogShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A back key down alone leaves the dialog open; it closes on the key up.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // Closing without an answer keeps the status UNKNOWN and stores no answer key.
        assertEquals(ConsentStatus.UNKNOWN, ConsentSDK.getInstance().getStatus());
        assertFalse(app().getSharedPreferences("GdprConsent", 0).contains("GdprAdMobConsent"));
        // The dialog counts as shown, so the settings offer it again.
        assertTrue(ConsentSDK.getInstance().isDialogShown());
    }

    @Test
    public void aCallerThatDeclinesTheDialogStoresNo() throws Exception {
        // A one-slot array lets the anonymous callback hand its status back to the test.
        final ConsentStatus[] answer = new ConsentStatus[1];
        // A plain Activity is used, so no app screen's own consent handling is involved.
        ConsentSDK.getInstance().requestConsent(Robolectric.buildActivity(android.app.Activity.class).setup().get(), new ConsentSDK.DialogCallback() {
            public void onStart() {
            }

            public void onStatus(ConsentStatus status) {
                answer[0] = status;
            }

            public void onFinish() {
            }

            // Returning false tells the SDK not to show its dialog, which it treats as a NO and
            // stores.
            public boolean shouldShowDialog() {
                return false;
            }
        });
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        });
        assertEquals(ConsentStatus.USER_SAID_NO, answer[0]);
        assertEquals(2, app().getSharedPreferences("GdprConsent", 0).getInt("GdprAdMobConsent", 0));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
