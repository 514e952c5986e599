/*
 * Covers the video screen: playback from the start, sharing the video as a content URI, and
 * deleting it in the background with a media-scanner update or an error toast. Each test gets a
 * fresh empty clip from the setup, which also prepares the file provider so share URIs resolve.
 * The delete helper drives the menu entry and its confirm dialog, the same way in both delete
 * tests.
 */
package com.tallevel.voicechanger.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.commonsware.cwac.provider.StreamProvider;
import com.tallevel.voicechanger.StoragePaths;
import com.bianyin.voice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

import static com.tallevel.voicechanger.TestSupport.app;
import static com.tallevel.voicechanger.TestSupport.grant;
import static com.tallevel.voicechanger.TestSupport.latestDialog;
import static com.tallevel.voicechanger.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    /**
     * A new empty clip for each test, created in the setup.
     */
    private File video;

    @Before
    public void aSavedVideo() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Android creates the manifest's providers when the app starts; Robolectric leaves it to
        // tests, and keeps FileProvider's paths, cached from an earlier test's storage, in one process.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Creates the provider from the authority the package manager resolves, so share URIs
        // built during the test point at a live provider.
        Robolectric.buildContentProvider(StreamProvider.class).create(app().getPackageManager().resolveContentProvider(StoragePaths.getFileProviderAuthority(), 0));
        video = new File(StoragePaths.videoDir, "clip.mp4");
        video.getParentFile().mkdirs();
        // An empty file is enough; createNewFile returning true shows no clip was left over from
        // an earlier test.
        assertTrue(video.createNewFile());
    }

    private VideoActivity start() {
        Intent intent = new Intent(app(), VideoActivity.class).putExtra("extra.VideoActivity.VideoPath", video.getPath());
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    /**
     * Picks delete from the menu and confirms; the deletion itself runs later, which is why
     * callers poll afterwards.
     */
    private static void delete(VideoActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.deleteMenu);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void playsFromTheStartSharesAContentUriAndDeletes() throws Exception {
        final VideoActivity activity = start();
        VideoView videoView = (VideoView) activity.findViewById(R.id.videoView);
        assertEquals(video.getPath(), shadowOf(videoView).getVideoPath());

        activity.findViewById(R.id.playVideoButton).performClick();
        // START with position 0 shows playback starts at the beginning of the clip.
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
        assertEquals(0, videoView.getCurrentPosition());
        assertEquals(View.GONE, activity.findViewById(R.id.playVideoButton).getVisibility());
        // While playing, the play button is hidden and the window keeps the screen on.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        shadowOf(activity).clickMenuItem(R.id.shareMenu);
        // Sharing starts a chooser; the actual SEND intent is carried inside it under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is a content URI under the provider's saved-video path, never a file path.
        assertEquals(Uri.parse("content://com.example.voicechanger.fileprovider/saved_video/clip.mp4"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The read grant lets the receiving app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        delete(activity);
        // The activity finishes only once the background delete has completed, so polling for it
        // also waits for the delete.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertFalse(video.exists());
        // The deleted path is handed to the media scanner so other apps' media indexes can drop
        // it.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(video.getPath()));
    }

    @Test
    public void aFileThatCanNotBeDeletedGivesTheErrorToast() throws Exception {
        final VideoActivity activity = start();
        // Removing the file before confirming makes the activity's delete fail.
        assertTrue(video.delete());
        delete(activity);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        // On failure the screen stays open, with only the toast shown.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutStoragePermissionTheScreenCloses() {
        // The setup has already granted storage, so it is revoked here, before start.
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(start().isFinishing());
        // The screen closes on its own without showing any dialog.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}
