/*
 * Tests FilteredFilePickerFragment by placing it in a bare FragmentActivity over a folder that
 * holds a subfolder and three files, then reading the names its list adapter holds. An extension
 * filter of mp3 and wav is set before the fragment starts, and the mode argument picks files and
 * folders, or folders only. Picking a file and confirming must finish the host with that file's
 * Uri.
 */
package com.tallevel.voicechanger.activities;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.nononsenseapps.filepicker.FilePickerFragment;
import com.bianyin.voice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.tallevel.voicechanger.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilteredFilePickerFragmentTest {
    private final File folder = new File(app().getCacheDir(), "picker");
    private FragmentActivity host;
    private ListView list;

    private List<String> show(int mode) throws Exception {
        // Files are created empty in the cache folder; repeating this is harmless, since
        // createNewFile leaves existing files alone.
        new File(folder, "sub").mkdirs();
        for (String name : new String[]{"song.MP3", "notes.txt", "voice.wav"}) {
            new File(folder, name).createNewFile();
        }

        FilteredFilePickerFragment picker = new FilteredFilePickerFragment();
        picker.setExtensions(Arrays.asList("mp3", "wav"));
        Bundle arguments = new Bundle();
        arguments.putString(FilePickerFragment.KEY_START_PATH, folder.getPath());
        arguments.putInt(FilePickerFragment.KEY_MODE, mode);
        picker.setArguments(arguments);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its list exists when it is looked up below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, picker).commitNow();

        list = (ListView) host.findViewById(R.id.nnf_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are the shown names, as strings.
            shown.add((String) list.getAdapter().getItem(i));
        }
        return shown;
    }

    @Test
    public void onlyFoldersAndFilesWithAListedExtensionAreShown() throws Exception {
        // Extension matching ignores case, so song.MP3 is kept while notes.txt is dropped. The
        // subfolder is listed too.
        assertEquals(Arrays.asList("song.MP3", "sub", "voice.wav"), show(0));
        // The button bar is tinted with the app's primary color.
        assertEquals(app().getResources().getColor(R.color.colorPrimary),
                ((ColorDrawable) host.findViewById(R.id.nnf_button_container).getBackground()).getColor());

        // Picks the first entry, song.MP3, then confirms.
        list.performItemClick(null, 0, 0);
        host.findViewById(R.id.nnf_button_ok).performClick();
        assertTrue(host.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertEquals(Uri.fromFile(new File(folder, "song.MP3")), shadowOf(host).getResultIntent().getData());
    }

    @Test
    public void theFolderModeShowsFoldersOnly() throws Exception {
        // Mode 1 keeps only the subfolder.
        assertEquals(Arrays.asList("sub"), show(1));
    }
}
