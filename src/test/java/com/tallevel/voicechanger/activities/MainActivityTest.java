/*
 * Checks that starting the main screen sets up storage and the effect list, settles consent
 * without asking, turns ads on, and wires each of the four menu rows to its screen or dialog. The
 * single test runs its steps in order: app defaults are read before any activity exists, then the
 * activity is built with permissions already granted, then the test waits for consent, and only
 * then are the menu rows read and clicked.
 */
package com.tallevel.voicechanger.activities;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.tallevel.consent.ConsentSDK;
import com.tallevel.consent.ConsentStatus;
import com.tallevel.voicechanger.AppSettings;
import com.tallevel.voicechanger.EffectUnlocker;
import com.tallevel.voicechanger.StoragePaths;
import com.tallevel.voicechanger.ads.AdManager;
import com.bianyin.voice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static com.tallevel.voicechanger.TestSupport.app;
import static com.tallevel.voicechanger.TestSupport.grant;
import static com.tallevel.voicechanger.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startSetsTheAppUpAndEachMenuEntryOpensItsScreen() throws Exception {
        // Read straight from the application before any activity runs: the download folder
        // defaults to the audio directory, and the unlocker's effect list is not empty, which the
        // unlock row clicked at the end relies on.
        assertEquals(StoragePaths.audioDir, AppSettings.getDownloadDir(app()));
        assertFalse(EffectUnlocker.getEffects(app()).isEmpty());

        // Granted before the activity is built, so setup runs with microphone and storage access
        // already held.
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Outside the EEA the consent is YES without asking, and the ads follow it.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ConsentSDK.getInstance().getStatus() == ConsentStatus.USER_SAID_YES;
            }
        });
        // No dialog was ever recorded, so the YES came without user input, and the ads being
        // enabled shows they took it up.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(AdManager.isEnabled());

        ListView menu = (ListView) activity.findViewById(R.id.menuListView);
        // Each title is read by asking the adapter for a fresh row view (null convertView), so the
        // test does not depend on which rows the ListView has laid out.
        String[] titles = new String[menu.getAdapter().getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.titleTextView)).getText().toString();
        }
        assertEquals(Arrays.asList("Live voice changer", "Saved recordings", "Settings", "Unlock effects"), Arrays.asList(titles));

        // Rows 0 to 2 start activities in this order; row 3 is checked apart because it opens a
        // dialog fragment instead of an activity.
        Class<?>[] screens = {RealtimeActivity.class, SavedRecordingsPreferenceActivity.class, MainPreferenceActivity.class};
        for (int i = 0; i < screens.length; i++) {
            menu.performItemClick(null, i, i);
            // getNextStartedActivity takes the intent off Robolectric's queue, so each pass sees
            // only the intent from its own click.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        menu.performItemClick(null, 3, 3);
        // The dialog fragment is added by a pending transaction; without running it here,
        // findFragmentByTag would return null.
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("unlock_effects");
        assertTrue(dialog.getDialog().isShowing());
    }
}
