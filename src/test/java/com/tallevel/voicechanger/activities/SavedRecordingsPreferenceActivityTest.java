/*
 * Covers the saved-recordings settings screen, whose checkbox reflects whether a .nomedia file
 * sits in the download folder. A click creates or deletes that file in a background task behind a
 * progress dialog; the task ends in either a restart notice or an error toast, and dialogOrToast
 * waits for that end. The screen shows the folder instead of the box when another folder is set,
 * and closes when storage permission is missing.
 */
package com.tallevel.voicechanger.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.preference.CheckBoxPreference;

import com.tallevel.voicechanger.AppSettings;
import com.tallevel.voicechanger.utils.Preferences;
import com.bianyin.voice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static com.tallevel.voicechanger.TestSupport.app;
import static com.tallevel.voicechanger.TestSupport.grant;
import static com.tallevel.voicechanger.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedRecordingsPreferenceActivityTest {

    /** The task's end: its progress dialog dismissed, then the notice or the toast. */
    private static Callable<Boolean> dialogOrToast(final SavedRecordingsPreferenceActivity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // While the task runs, the progress dialog is the latest one; once it is hidden,
                // either a newer dialog has replaced it or a toast has appeared.
                return !activity.progressDialog.isShowing()
                        && (ShadowDialog.getLatestDialog() != activity.progressDialog || ShadowToast.getLatestToast() != null);
            }
        };
    }

    @Test
    public void theBoxMirrorsNoMediaAndTicksCreateAndRemoveIt() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File noMedia = new File(AppSettings.getDownloadDir(app()), ".nomedia");
        // createNewFile returns true only if the file was absent, so the test starts from a known
        // state with .nomedia present.
        assertTrue(noMedia.createNewFile());

        SavedRecordingsPreferenceActivity activity = Robolectric.buildActivity(SavedRecordingsPreferenceActivity.class).setup().get();
        CheckBoxPreference box = (CheckBoxPreference) activity.findPreference("hrmp");
        assertTrue(box.isChecked());

        // Clearing the checked box deletes the file; the notice asks for a reboot before the
        // change applies.
        box.performClick(activity.getPreferenceScreen());
        waitUntil(dialogOrToast(activity));
        assertFalse(noMedia.exists());
        assertEquals(activity.getString(R.string.reboot_for_changes),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // Forgets the first round's dialogs, so the wait below can only be ended by dialogs from
        // the second click.
        ShadowDialog.reset();
        box.performClick(activity.getPreferenceScreen());
        waitUntil(dialogOrToast(activity));
        assertTrue(noMedia.exists());
    }

    @Test
    public void aFolderThatCanNotHoldTheFileGivesTheErrorToast() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File downloads = new File(AppSettings.getDownloadDir(app()));
        // Replaces the empty folder with a plain file of the same name, so creating .nomedia
        // inside it must fail; delete would return false on a non-empty folder.
        assertTrue(downloads.delete() && downloads.createNewFile());

        SavedRecordingsPreferenceActivity activity = Robolectric.buildActivity(SavedRecordingsPreferenceActivity.class).setup().get();
        // With no .nomedia the box starts unchecked, so this click tries to create the file and
        // fails.
        activity.findPreference("hrmp").performClick(activity.getPreferenceScreen());
        waitUntil(dialogOrToast(activity));
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherDownloadFolderShowsItInsteadOfTheBox() {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A stored download folder that is not the default replaces the .nomedia box with an entry
        // showing that folder.
        Preferences.putString(app(), "downloads", new File(app().getCacheDir(), "downloads").getPath());

        SavedRecordingsPreferenceActivity activity = Robolectric.buildActivity(SavedRecordingsPreferenceActivity.class).setup().get();
        assertNotNull(activity.findPreference("downloads"));
        assertNull(activity.findPreference("hrmp"));
    }

    @Test
    public void withoutStoragePermissionTheScreenCloses() {
        // No permission is granted here, so the screen closes during setup.
        SavedRecordingsPreferenceActivity activity = Robolectric.buildActivity(SavedRecordingsPreferenceActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
