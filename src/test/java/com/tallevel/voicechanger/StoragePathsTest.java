/*
 * Tests StoragePaths: the folder paths it derives, and the TempFileCleaner that moves an old temp
 * folder's content into the new one. Cleanups run either from MainActivity's start, behind a
 * LoadingDialog, or directly through a cleaner whose start, done and cancelled callbacks are
 * logged into reported. The legacy folder is filled with empty files in each test and deleted
 * afterwards. Outcomes are judged by what stays behind in it.
 */
package com.tallevel.voicechanger;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;

import com.tallevel.voicechanger.activities.MainActivity;
import com.tallevel.voicechanger.utils.FileUtils;
import com.tallevel.voicechanger.widgets.LoadingDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.tallevel.voicechanger.TestSupport.app;
import static com.tallevel.voicechanger.TestSupport.grant;
import static com.tallevel.voicechanger.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoragePathsTest {
    private final File legacy = new File(StoragePaths.legacyTempDir);
    private final List<String> reported = new ArrayList<>();

    @After
    public void removeTheLegacyFolder() {
        // Removes the legacy folder after each test so one test's files don't turn up in the next.
        FileUtils.deleteFile(legacy);
    }

    /**
     * Creates an empty file and its folders. The assertion fails if the file already exists, so
     * each name is written once while the folder exists.
     */
    private static void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
    }

    private StoragePaths.TempFileCleaner cleaner() {
        return new StoragePaths.TempFileCleaner() {
            protected void onCleanupStart() {
                reported.add("start");
            }

            protected void onCleanupDone() {
                reported.add("done");
            }

            protected void onCleanupCancelled() {
                reported.add("cancelled");
            }
        };
    }

    @Test
    public void theFoldersComeFromTheFilePaths() {
        File storage = Environment.getExternalStorageDirectory();
        // Audio and video folders sit under external storage, while the temp recording lives under
        // .tmp in the app's own external files folder.
        assertEquals(new File(storage, "VoiceChangerWithEffects/audio").getPath(), StoragePaths.audioDir);
        assertEquals(new File(storage, "VoiceChangerWithEffects/video").getPath(), StoragePaths.videoDir);
        assertEquals(new File(app().getExternalFilesDir(null), ".tmp/record.wav").getPath(), StoragePaths.recordWavPath);
    }

    @Test
    public void theStartMovesAnOldTempFolderKeepingTheRecordingAndTheSavedMp3s() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        write(new File(legacy, "record.wav"));
        write(new File(legacy, "voice-changer-1.mp3"));
        write(new File(legacy, "voice.wav"));
        write(new File(legacy, "frames/frame.jpg"));

        // With permission granted, starting the activity starts the cleanup, which shows a
        // LoadingDialog until it ends.
        Robolectric.buildActivity(MainActivity.class).setup();
        final Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !loading.isShowing();
            }
        });

        // record.wav ends up at the new recording path, and the new temp folder gets a .nomedia
        // file. The saved mp3 stays in the legacy folder while the other files and the frames
        // folder leave it.
        assertTrue(new File(StoragePaths.recordWavPath).exists());
        assertTrue(new File(StoragePaths.tempDir, ".nomedia").exists());
        assertEquals(Arrays.asList("voice-changer-1.mp3"), Arrays.asList(legacy.list()));
    }

    @Test
    public void anEmptiedOldFolderIsRemovedAndEachRunReportsItsEnd() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        write(new File(legacy, "voice.wav"));
        cleaner().startCleanup(app());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return reported.contains("cancelled");
            }
        });
        // A run that moves files reports start and done, then cancelled as well, so cancelled
        // marks the end of every run. The emptied legacy folder is deleted.
        assertEquals(Arrays.asList("start", "done", "cancelled"), reported);
        assertFalse(legacy.exists());

        // Once the new temp folder exists, nothing more is moved.
        reported.clear();
        write(new File(legacy, "voice.wav"));
        // There is no wait here. With the new temp folder present, the run reports cancelled at
        // once and touches nothing.
        cleaner().startCleanup(app());
        assertEquals(Arrays.asList("cancelled"), reported);
        assertTrue(legacy.exists());
    }

    @Test
    public void withoutStoragePermissionNothingIsMoved() throws Exception {
        write(new File(legacy, "voice.wav"));
        cleaner().startCleanup(app());
        // Without write permission the run ends at once with only cancelled and leaves the files
        // in place.
        assertEquals(Arrays.asList("cancelled"), reported);
        assertTrue(legacy.exists());
    }
}
