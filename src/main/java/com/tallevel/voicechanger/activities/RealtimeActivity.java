/*
 * Sends microphone audio to native code through the cBegin, cUpdate and cEnd calls. onResume
 * starts the engine. If cBegin returns true, pollTask calls cUpdate with no samples on the main
 * thread about every 5 ms. If it returns false, a background thread reads 16-bit mono PCM from an
 * AudioRecord and passes each block to cUpdate. onPause undoes this: it stops either the polling
 * or the recording, releases the recorder under the shared lock, then ends the engine. The
 * recording flag gates every native update and keeps cBegin and cEnd paired.
 */
package com.tallevel.voicechanger.activities;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.WindowManager;

import com.tallevel.voicechanger.AppConfig;
import com.tallevel.voicechanger.VoiceChangerApplication;
import com.tallevel.voicechanger.activities.base.BaseActivity;
import com.bianyin.voice.R;

public class RealtimeActivity extends BaseActivity {

    static {
        // The native methods below resolve against these libraries, which load once when the class
        // initialises, before onCreate calls cSetDebug.
        System.loadLibrary("fmod");
        System.loadLibrary("fmod_realtime");
    }

    protected Toolbar toolbar;
    protected Handler handler;
    protected AudioManager audioManager;
    protected AudioRecord audioRecord;
    /**
     * Set to true before cBegin runs, so it stays true even when cBegin returns false. The
     * fallback thread's pushes therefore still reach cUpdate until stopEngine clears it.
     */
    protected boolean recording = false;
    protected int sampleRate = 48000;
    protected short[] audioBuffer;
    /**
     * Shared by the capture thread's read and onPause's release, so the recorder cannot be
     * released in the middle of a read.
     */
    protected final Object lock = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realtime);

        cSetDebug(AppConfig.DEBUG);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        handler = new Handler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean lowLatency = false;
        // The returned minimum size is in bytes but is used here as a count of shorts. The
        // AudioRecord gets that same number as its byte buffer size, while each read asks for
        // twice as many bytes. A negative error code from getMinBufferSize makes the array
        // allocation throw.
        int minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioBuffer = new short[minSize];
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, audioBuffer.length);

        if (AppConfig.DEBUG) {
            Log.v("VOICE_CHANGER", "AudioRecord created. Buffer = " + audioBuffer.length);
        }

        ((VoiceChangerApplication)getApplication()).onRealtimeStart();

        // cBegin is asked for 5 ms latency with rawPath 0, since lowLatency is always false here.
        // A true result uses native polling; a false result falls back to the Java capture thread.
        if (startEngine(sampleRate, 1, lowLatency)) {
            pollTask.run();
        }
        else {
            audioRecord.startRecording();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop ends once onPause calls stop. A negative error code from read is
                    // passed on unchanged as the length.
                    while (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        synchronized (lock) {
                            int read = audioRecord.read(audioBuffer, 0, audioBuffer.length);
                            pushAudio(audioBuffer, read);
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onPause() {
        // The recorder is started only in the fallback branch, so a stopped state means polling
        // was used and its pending callback must be removed.
        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
            handler.removeCallbacks(pollTask);
        }
        else {
            audioRecord.stop();
        }

        // Waits for any read in progress on the capture thread to finish before the recorder is
        // released.
        synchronized (lock) {
            audioRecord.release();
        }
        // stopEngine clears recording before cEnd, so any later pollTask run returns without
        // posting itself again.
        stopEngine();

        ((VoiceChangerApplication)getApplication()).onRealtimeStop();

        super.onPause();
    }

    protected Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            final long start = System.currentTimeMillis();
            pushAudio(null, 0);

            // The task stops rescheduling itself once the flag is cleared, even if one callback
            // got past removeCallbacks.
            if (recording == false) return;

            int elapsedMS = (int)(System.currentTimeMillis() - start);
            // If the update took 2 ms, the next run is posted 3 ms later; if it took 7 ms, the
            // delay clamps to 0.
            int delayms = Math.max(0, (5) - elapsedMS);
            handler.postDelayed(this, delayms); // next update about 5 ms after this one started
        }
    };

    /**
     * A second call while recording returns true without calling cBegin again.
     */
    private boolean startEngine(int sampleRate, int channels, boolean lowLatency) {
        if (recording == false) {
            recording = true;
            return cBegin(5, sampleRate, channels, lowLatency ? 1 : 0);
        }
        return true;
    }

    private void pushAudio(short[] pcm16mono, int length) {
        if (recording) {
            cUpdate(pcm16mono, length);
        }
    }

    private void stopEngine() {
        if (recording) {
            recording = false;
            cEnd();
        }
    }


    private native void cSetDebug(boolean debug);

    private native boolean cBegin(int latencyMS, int sampleRate, int channels, int rawPath);

    private native void cUpdate(short[] pcm16mono, int length);

    private native void cEnd();
}
