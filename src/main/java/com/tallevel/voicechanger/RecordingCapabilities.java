package com.tallevel.voicechanger;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Check the supported frequencies for the audio record to improve compatibility.
 */
public class RecordingCapabilities {
    /**
     * Order is preference order; the first rate the device accepts is used.
     */
    private static final int[] sampleRates = new int[] {16000, 22050, 44100, 48000, 11025, 8000};
    private static final String TAG = "RecordingCapabilities";

    /**
     * Search the first supported frequency for the record. If none is
     * available the default one is returned
     * @return A valid frequency
     */
    public static int findSupportedSampleRate() {
        for (int i=0;i<sampleRates.length;i++){
            try{
                // An unsupported rate makes this return an error code, so the constructor throws
                // and the loop moves on.
                int bufferSize = AudioRecord
                        .getMinBufferSize(sampleRates[i],
                                AudioFormat.CHANNEL_IN_MONO,
                                AudioFormat.ENCODING_PCM_16BIT);

                AudioRecord audioRecord = new AudioRecord (
                        MediaRecorder.AudioSource.MIC, sampleRates[i],
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize);

                // The probe is released either way, so the microphone stays free for the real
                // recorder.
                int state = audioRecord.getState();
                audioRecord.release();
                if (state == AudioRecord.STATE_INITIALIZED) {
                    if (AppConfig.DEBUG) Log.d(TAG, "Supported recording frequency: " + sampleRates[i]);
                    return sampleRates[i];
                } else {
                    throw new Exception("AudioRecord initialization failed");
                }
            } catch(Exception e) {
                if (AppConfig.DEBUG) Log.d(TAG, "Unsupported recording frequency: " + sampleRates[i]);
            }
        }

        // Returned unchecked when every rate failed.
        return 44100;
    }

}
