/*
 * Exercises the two list adapters by binding rows with getView and reading back the bound views.
 * DrawerAdapter rows are checked for which optional parts show, and hidden items are checked to
 * bind to a bare tagged view. SavedRecordingsAdapter rows are checked for play or stop state, seek
 * bar progress derived from counter and level, callbacks fired from row buttons and seeking, the
 * one-time highlight of a new row and the selection-mode icon. Rows are often rebound into the
 * same convertView to prove that every part is reset on rebind.
 */
package com.tallevel.voicechanger;

import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bianyin.voice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.tallevel.voicechanger.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    /**
     * Passed only as the parent to every getView call; it never holds the rows.
     */
    private final ListView parent = new ListView(app());

    /**
     * Reads a TextView's text by id; a missing id fails with a NullPointerException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void drawerRowsShowTheirPartsAndHiddenItemsTakeNoRow() {
        // The first item has a badge and no subtitle, the second uses the four-argument
        // constructor with a subtitle, and the third is hidden.
        DrawerAdapter adapter = new DrawerAdapter(app(), Arrays.asList(
                new DrawerItem(R.string.settings, R.drawable.icon_fly).setNewBadge(true),
                new DrawerItem(R.string.realtime, R.string.video, R.drawable.icon_ghost, true),
                new DrawerItem(R.string.unlock_effects, R.drawable.icon_dragon).setVisible(false)));

        View plain = adapter.getView(0, null, parent);
        assertEquals("Settings", text(plain, R.id.titleTextView));
        assertEquals(R.drawable.icon_fly, shadowOf(((ImageView) plain.findViewById(R.id.iconImageView)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, visibility(plain, R.id.subtitleTextView));
        assertEquals(View.GONE, visibility(plain, R.id.separatorView));
        assertEquals(View.VISIBLE, visibility(plain, R.id.newTextView));

        // Row 1 is bound into row 0's view, so each optional part must be switched on as well as
        // off. The subtitle and separator appear and the badge goes.
        View full = adapter.getView(1, plain, parent);
        assertEquals("Video", text(full, R.id.subtitleTextView));
        assertEquals(View.VISIBLE, visibility(full, R.id.subtitleTextView));
        assertEquals(View.VISIBLE, visibility(full, R.id.separatorView));
        assertEquals(View.GONE, visibility(full, R.id.newTextView));

        // A hidden item yields a bare view tagged "hidden" with no title. Passing it back as
        // convertView for a visible item must still give a full row with its title.
        View hidden = adapter.getView(2, full, parent);
        assertEquals("hidden", hidden.getTag());
        assertNull(hidden.findViewById(R.id.titleTextView));
        assertEquals("Settings", text(adapter.getView(0, hidden, parent), R.id.titleTextView));
    }

    @Test
    public void aSelectedRecordingShowsStopAndItsProgressAndRowsReachTheirListeners() {
        SelectableItem playing = new SelectableItem("/music/one.mp3", "One");
        playing.select();
        playing.setLevel(120);
        playing.setCounter(30);
        SelectableItem idle = new SelectableItem("/music/two.mp3", "Two");
        SavedRecordingsAdapter adapter = new SavedRecordingsAdapter(app(), Arrays.asList(playing, idle));
        final List<String> actions = new ArrayList<>();
        adapter.setPlayListener(new SavedRecordingsAdapter.OnRowActionListener() {
            public void onItemAction(SelectableItem item) {
                actions.add("play " + item.getLabel());
            }
        });
        adapter.setStopListener(new SavedRecordingsAdapter.OnRowActionListener() {
            public void onItemAction(SelectableItem item) {
                actions.add("stop " + item.getLabel());
            }
        });
        adapter.setMoreListener(new SavedRecordingsAdapter.OnRowActionListener() {
            public void onItemAction(SelectableItem item) {
                actions.add("more " + item.getLabel());
            }
        });
        adapter.setSeekListener(new SavedRecordingsAdapter.OnSeekFinishedListener() {
            public void onSeekFinished(SelectableItem item) {
                actions.add("seek " + item.getCounter());
            }
        });

        View row = adapter.getView(0, null, parent);
        SeekBar seekBar = (SeekBar) row.findViewById(R.id.seekBar);
        assertEquals(View.GONE, visibility(row, R.id.playButtonLayout));
        assertEquals(View.VISIBLE, visibility(row, R.id.stopButtonLayout));
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        // Progress is the counter as a percentage of the level: 30 of 120 gives 25.
        assertEquals(25, seekBar.getProgress());
        assertEquals(View.GONE, visibility(row, R.id.subtitleTextView));

        row.findViewById(R.id.stopImageButton).performClick();
        row.findViewById(R.id.moreImageButton).performClick();
        // Moving the bar to 50 and ending the touch writes the counter back from the percentage.
        // 50% of 120 is 60, which the seek listener reports.
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);

        View other = adapter.getView(1, null, parent);
        assertEquals(View.VISIBLE, visibility(other, R.id.playButtonLayout));
        assertEquals(View.GONE, visibility(other, R.id.seekBar));
        // A row that isn't selected shows the file name from the end of the path instead of the
        // seek bar.
        assertEquals("two.mp3", text(other, R.id.subtitleTextView));
        other.findViewById(R.id.playImageButton).performClick();

        // Listeners fire in click order, and each gets the item of its own row.
        assertEquals(Arrays.asList("stop One", "more One", "seek 60", "play Two"), actions);
    }

    @Test
    public void theProgressIsClampedAndLeftAloneWhileSeeking() {
        SelectableItem item = new SelectableItem("/music/one.mp3", "One");
        item.select();
        SavedRecordingsAdapter adapter = new SavedRecordingsAdapter(app(), Arrays.asList(item));
        View row = adapter.getView(0, null, parent);
        SeekBar seekBar = (SeekBar) row.findViewById(R.id.seekBar);
        // Before any level or counter is set, the bar reads 0.
        assertEquals(0, seekBar.getProgress());

        item.setLevel(120);
        item.setCounter(500);
        adapter.getView(0, row, parent);
        // Counter 500 over level 120 would be about 416 percent; the bar is clamped to 100.
        assertEquals(100, seekBar.getProgress());

        // Once dragging starts, a rebind must leave the thumb where the user put it instead of
        // reapplying counter and level.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        seekBar.setProgress(10);
        adapter.getView(0, row, parent);
        assertEquals(10, seekBar.getProgress());

        // A negative level hides the bar entirely.
        item.setLevel(-1);
        adapter.getView(0, row, parent);
        assertEquals(View.GONE, seekBar.getVisibility());
    }

    @Test
    public void aNewRowFlashesOnceAndSelectionModeShowsTheSelectIcon() {
        SelectableItem item = new SelectableItem("/music/one.mp3", "One");
        item.setEnabled(true);
        SavedRecordingsAdapter adapter = new SavedRecordingsAdapter(app(), new ArrayList<>(Arrays.asList(item)));

        View row = adapter.getView(0, null, parent);
        // The first bind of an enabled item gives the row a TransitionDrawable background and
        // clears the item's enabled flag. The second bind of the same item therefore gets a plain
        // background.
        assertTrue(row.getBackground() instanceof TransitionDrawable);
        assertFalse(item.isEnabled());
        assertFalse(adapter.getView(0, row, parent).getBackground() instanceof TransitionDrawable);

        ImageView more = (ImageView) row.findViewById(R.id.moreImageView);
        assertEquals(R.drawable.more_options_row, shadowOf(more.getDrawable()).getCreatedFromResId());
        // Selection mode swaps the more icon for the select icon, which shows only after getView
        // runs again.
        adapter.setSelectionMode(true);
        adapter.getView(0, row, parent);
        assertEquals(R.drawable.select_row, shadowOf(more.getDrawable()).getCreatedFromResId());
    }
}
