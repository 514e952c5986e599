/*
 * Tests TextToWavFile against Robolectric's TextToSpeech shadow, logging the listener's started,
 * initialized and finished callbacks with their result codes. The init helper registers the
 * listener, then fires the engine's init callback with a chosen result. After each synthesize
 * call, the test plays the engine by calling onDone or onError with the expected utterance id; ids
 * number the calls from 1.
 */
package com.tallevel.voicechanger;

import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static com.tallevel.voicechanger.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextToWavFileTest {
    private final List<String> events = new ArrayList<>();
    private final TextToWavFile textToWav = new TextToWavFile();
    private final File output = new File(app().getCacheDir(), "tts/phrase.wav");

    /**
     * Picks up the TextToSpeech created inside init and completes its initialization with
     * engineResult, as the engine would.
     */
    private TextToSpeech init(Locale locale, int engineResult) {
        textToWav.init(app(), locale, new TextToWavFile.TextToWavListener() {
            public void onStarted(TextToWavFile textToWavFile) {
                events.add("started");
            }

            public void onInitialized(TextToWavFile textToWavFile, int result) {
                events.add("initialized " + result);
            }

            public void onFinished(TextToWavFile textToWavFile, int result) {
                events.add("finished " + result);
            }
        });
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(engineResult);
        return tts;
    }

    @Test
    public void synthesizesAPhraseIntoAFile() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        TextToSpeech tts = init(Locale.US, TextToSpeech.SUCCESS);
        // A US locale marked available is set on the engine, and init reports 0.
        assertEquals(Locale.US, shadowOf(tts).getCurrentLanguage());

        textToWav.synthesize("hello", output.getPath());
        assertEquals("hello", shadowOf(tts).getLastSynthesizeToFileText());
        // The file exists as soon as synthesis is requested. onDone for utterance 1 then reports
        // 0.
        assertTrue(output.exists());
        shadowOf(tts).getUtteranceProgressListener().onDone("1");
        assertEquals(Arrays.asList("initialized 0", "started", "finished 0"), events);
    }

    @Test
    public void cancelAndErrorsReportTheirResults() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        TextToSpeech tts = init(Locale.US, TextToSpeech.SUCCESS);

        textToWav.synthesize("hello", output.getPath());
        // Cancelling stops the engine; the later onDone deletes the file and reports 2.
        textToWav.cancel();
        assertTrue(shadowOf(tts).isStopped());
        shadowOf(tts).getUtteranceProgressListener().onDone("1");
        assertFalse(output.exists());

        textToWav.synthesize("again", output.getPath());
        // The file is gone when synthesis is done, so the result is 1.
        assertTrue(output.delete());
        shadowOf(tts).getUtteranceProgressListener().onDone("2");

        textToWav.synthesize("once more", output.getPath());
        // An engine error for utterance 3 also reports 1.
        shadowOf(tts).getUtteranceProgressListener().onError("3");

        textToWav.shutdown();
        // After shutdown, synthesize reports 1 at once, without started.
        textToWav.synthesize("too late", output.getPath());
        assertEquals(Arrays.asList("initialized 0", "started", "finished 2", "started", "finished 1",
                "started", "finished 1", "finished 1"), events);
    }

    @Test
    public void initReportsTheEngineAndLanguageState() {
        // Only US is made available, so Japanese gives 4. An engine that fails to start gives 1
        // whatever the locale.
        init(Locale.JAPAN, TextToSpeech.SUCCESS);
        init(Locale.US, TextToSpeech.ERROR);
        assertEquals(Arrays.asList("initialized 4", "initialized 1"), events);
    }
}
