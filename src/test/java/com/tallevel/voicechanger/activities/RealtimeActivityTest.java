/*
 * Checks that the live screen starts audio capture on resume and releases it on pause.
 * Robolectric's AudioRecord reads from a test source that counts samples, so the test can see
 * audio really flowing from a background reader, and the audio manager shadow records the focus
 * request and its release.
 */
package com.tallevel.voicechanger.activities;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static com.tallevel.voicechanger.TestSupport.app;
import static com.tallevel.voicechanger.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RealtimeActivityTest {

    @Test
    public void resumeStartsRecorderAndEngineSamplesFlowAndPauseReleasesBoth() throws Exception {
        final AtomicInteger samplesRead = new AtomicInteger();
        // Every read is reported as full, with no errors and no short counts, and the requested
        // size is added to the counter so the test can see reads happen.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                samplesRead.addAndGet(sizeInShorts);
                return sizeInShorts;
            }
        });
        ShadowAudioManager audio = shadowOf((AudioManager) app().getSystemService(Context.AUDIO_SERVICE));

        ActivityController<RealtimeActivity> controller = Robolectric.buildActivity(RealtimeActivity.class).setup();
        RealtimeActivity activity = controller.get();
        // setup drives the activity through resume, so recording has already begun and audio focus
        // has been requested.
        assertTrue(activity.recording);
        assertNotNull(audio.getLastAudioFocusRequest());
        // The FMOD stand-in has no native recording path, so the activity feeds it the microphone.
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, activity.audioRecord.getRecordingState());
        // Samples are read off the main thread, so the test polls until at least one read has been
        // counted.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return samplesRead.get() > 0;
            }
        });

        // Pausing must clear the flag, leave the AudioRecord uninitialized (released), and abandon
        // the focus it requested.
        controller.pause();
        assertFalse(activity.recording);
        assertEquals(AudioRecord.STATE_UNINITIALIZED, activity.audioRecord.getState());
        assertNotNull(audio.getLastAbandonedAudioFocusListener());
    }
}
