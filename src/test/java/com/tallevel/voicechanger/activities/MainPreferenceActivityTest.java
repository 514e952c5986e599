/*
 * Covers the settings screen: the consent entry that is offered only after the consent dialog has
 * been shown, the toolbar's up arrow, and the text-to-speech language list that loads
 * asynchronously and stores the choice. Every test builds a fresh MainPreferenceActivity; the
 * language test also drives the engine's init callback by hand, since Robolectric's engine never
 * calls it.
 */
package com.tallevel.voicechanger.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;

import com.tallevel.consent.ConsentSDK;
import com.tallevel.consent.DialogType;
import com.tallevel.voicechanger.AppSettings;
import com.tallevel.voicechanger.widgets.preferences.AsyncLoadListPreference;
import com.bianyin.voice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;

import static com.tallevel.voicechanger.TestSupport.app;
import static com.tallevel.voicechanger.TestSupport.latestDialog;
import static com.tallevel.voicechanger.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainPreferenceActivityTest {

    @Test
    public void theConsentEntryReopensTheDialogAndAnAnswerGivesTheRestartNotice() {
        // A first run showed the yes/no dialog (as in the EEA) and the app started again.
        app().getSharedPreferences("GdprConsent", 0).edit().putBoolean("GdprDialogShown", true).commit();
        // Re-initialising makes the SDK read that stored flag, as it would on a fresh app start.
        ConsentSDK.init(app(), DialogType.YES_AND_NO, "https://example.com/p", "pub-0", "Voice Changer");

        MainPreferenceActivity activity = Robolectric.buildActivity(MainPreferenceActivity.class).setup().get();
        // A preference click needs its screen, which is why getPreferenceScreen is passed in.
        activity.findPreference("data_usage_consent").performClick(activity.getPreferenceScreen());
        Dialog consent = latestDialog();
        consent.findViewById(R.id.agreeButton).performClick();

        // Agreeing opens a second dialog instead of reusing the consent one, which assertNotSame
        // checks.
        Dialog notice = latestDialog();
        assertNotSame(consent, notice);
        assertEquals(activity.getString(R.string.gdpr_changes_after_restart), shadowOf((AlertDialog) notice).getMessage().toString());
    }

    @Test
    public void withoutAShownDialogThereIsNoConsentEntryAndTheUpArrowCloses() {
        MainPreferenceActivity activity = Robolectric.buildActivity(MainPreferenceActivity.class).setup().get();
        // With no stored flag that the dialog was shown, the consent entry is taken off the screen
        // altogether.
        assertNull(activity.findPreference("data_usage_consent"));

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals("Settings", toolbar.getTitle().toString());
        // The up arrow is the toolbar's ImageButton child; clicking every ImageButton reaches it
        // without depending on its child index.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theEngineLanguagesLoadAndTheChoiceIsStored() throws Exception {
        // Registers French as a language the engine supports, giving exactly one entry beyond the
        // system default.
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        MainPreferenceActivity activity = Robolectric.buildActivity(MainPreferenceActivity.class).setup().get();
        final AsyncLoadListPreference languages = (AsyncLoadListPreference) activity.findPreference("tts_lang");
        // The list stays disabled until its languages have loaded, which cannot start before the
        // engine reports init.
        assertFalse(languages.isEnabled());

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Reporting SUCCESS to the engine's listener is what starts the language load.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return languages.isLoaded();
            }
        });

        assertTrue(languages.isEnabled());
        // Index 0 is always the system-language entry with value "."; each engine locale follows,
        // with its display name as the visible entry.
        assertEquals(Arrays.asList(".", "fr-FR-null"), Arrays.asList(languages.getEntryValues()));
        assertEquals(Arrays.asList("System language", Locale.FRANCE.getDisplayName()), Arrays.asList(languages.getEntries()));
        // The engine is shut down once its languages are read, so it is held only for the load.
        assertTrue(shadowOf(tts).isShutdown());

        languages.performClick(activity.getPreferenceScreen());
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 picks France, since position 0 is the system-language entry.
        choice.getListView().performItemClick(null, 1, 1);
        // The list posts its dismiss on the dialog's view, which Robolectric does not run here.
        choice.dismiss();
        // Idling the main looper runs the work posted by the click and the dismiss, so the stored
        // locale can be read back afterwards.
        shadowOf(getMainLooper()).idle();
        assertEquals(Locale.FRANCE, AppSettings.getTtsLocale(activity));
    }
}
