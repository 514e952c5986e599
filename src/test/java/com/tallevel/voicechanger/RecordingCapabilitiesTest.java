/*
 * Checks RecordingCapabilities.findSupportedSampleRate against a shadowed AudioRecord whose
 * acceptance of each sample rate the test controls. The shadow gives every rate the same minimum
 * buffer size and reports uninitialized for any rate in rejected. It also counts releases, so the
 * test sees both the chosen rate and that every probe gives the microphone back.
 */
package com.tallevel.voicechanger;

import android.media.AudioRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingCapabilitiesTest.Microphone.class)
public class RecordingCapabilitiesTest {

    /** A microphone that can't record at the rates in rejected. */
    @Implements(AudioRecord.class)
    public static class Microphone {
        /**
         * These fields are static, so they outlive test instances; the test resets them before
         * use.
         */
        static final Set<Integer> rejected = new HashSet<>();
        static int released;
        @RealObject
        private AudioRecord audioRecord;

        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            // Every rate gets the same size, so only getState tells rates apart.
            return 2048;
        }

        @Implementation
        protected int getState() {
            return rejected.contains(audioRecord.getSampleRate()) ? AudioRecord.STATE_UNINITIALIZED : AudioRecord.STATE_INITIALIZED;
        }

        @Implementation
        protected void release() {
            released++;
        }
    }

    @Test
    public void theFirstRateTheRecorderAcceptsElse44100() {
        Microphone.rejected.clear();
        Microphone.rejected.add(16000);
        Microphone.released = 0;
        // With 16000 rejected, 22050 is chosen after exactly two probes, so 16000 is tried just
        // before it.
        assertEquals(22050, RecordingCapabilities.findSupportedSampleRate());
        // Both probes, the rejected one and the accepted one, give the microphone back.
        assertEquals(2, Microphone.released);

        Microphone.rejected.addAll(Arrays.asList(22050, 44100, 48000, 11025, 8000));
        // Once every rate tried is rejected, the result falls back to 44100, even though the
        // shadow rejects that rate too.
        assertEquals(44100, RecordingCapabilities.findSupportedSampleRate());
    }
}
