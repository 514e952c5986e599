/*
 * Wraps an Android TextToSpeech engine to write a phrase to an audio file and report progress
 * through a TextToWavListener. Callers run init, wait for onInitialized with RESULT_OK, then call
 * synthesize; a synthesize before the engine is ready reports RESULT_ERROR through onFinished.
 * onInit checks the chosen locale and registers a completion callback that judges success by
 * whether the output file exists, while cancel flags the run so that callback reports
 * RESULT_CANCELED. The ready and cancelled flags are shared by these paths and also gate the
 * locale queries, and shutdown releases the engine.
 */
package com.tallevel.voicechanger;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class TextToWavFile implements TextToSpeech.OnInitListener{
    /**
     * onFinished comes either from synthesize when queuing fails or later from the engine's
     * completion callback.
     */
    public interface TextToWavListener {
        public void onStarted(TextToWavFile textToWavFile);
        public void onInitialized(TextToWavFile textToWavFile, int result);
        public void onFinished(TextToWavFile textToWavFile, int result);
    }

    /**
     * This class's own codes, handed to the listener; they are not TextToSpeech constants.
     */
    public final static int RESULT_OK = 0;
    public final static int RESULT_ERROR = 1;
    public final static int RESULT_CANCELED = 2;
    public final static int RESULT_LANGUAGE_DATA_MISSING = 3;
    public final static int RESULT_LANGUAGE_DATA_NOT_SUPPORTED = 4;

    protected TextToSpeech tts;
    protected String outputPath;
    protected TextToWavListener listener;
    protected boolean ready;
    protected boolean cancelled;
    protected Locale locale;
    
    /**
     * Engine construction is asynchronous: the engine later calls onInit on this object. A null
     * locale falls back to the device default.
     */
    public void init( Context context, Locale locale, TextToWavListener listener ){
        if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "TextToWavFile -> init");

        cancelled = false;
        ready = false;
        this.listener = listener;
        this.locale = locale != null ? locale : Locale.getDefault();
        tts = new TextToSpeech(context, this);
    }
    
    public void onInit( int iResult ){
        if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "TextToWavFile -> onInit");

        // Set even when init fails, so later calls still reach the engine instead of
        // short-circuiting.
        ready = true;

        int result = cancelled ? RESULT_CANCELED : ( iResult == TextToSpeech.SUCCESS ? RESULT_OK : RESULT_ERROR );

        if (result == RESULT_OK) {
            // Outside the known availability codes, so a failed check leaves the result untouched
            int languageAvailability = 4;
            try {
                languageAvailability = tts.isLanguageAvailable(this.locale);
            }
            catch (Exception e) {}

            // Only the three available codes apply the locale. Any other value, including the
            // fallback when the check throws, leaves RESULT_OK without calling setLanguage.
            switch(languageAvailability)
            {
                case TextToSpeech.LANG_AVAILABLE:
                case TextToSpeech.LANG_COUNTRY_AVAILABLE:
                case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
                    if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "TextToWavFile -> Language " + this.locale.getDisplayName() + " available");
                    tts.setLanguage(this.locale);
                    break;
                case TextToSpeech.LANG_MISSING_DATA:
                    if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "TextToWavFile -> Language " + this.locale.getDisplayName() + " not installed");
                    result = RESULT_LANGUAGE_DATA_MISSING;
                    break;
                case TextToSpeech.LANG_NOT_SUPPORTED:
                    if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "TextToWavFile -> Language " + this.locale.getDisplayName() + " not supported");
                    result = RESULT_LANGUAGE_DATA_NOT_SUPPORTED;
                    break;
            }
        }

        if (result == RESULT_OK) {
            int setTTSProgessListenerResult;

            // Both registrations classify completion the same way; the newer listener also reports
            // engine errors.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                setTTSProgessListenerResult = tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    public void onDone(String utteranceId) {
                        if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "TextToWavFile -> onDone");
                        // Checked first so a stopped run reports RESULT_CANCELED whatever the
                        // engine says.
                        if (cancelled) {
                            notifyFinished(RESULT_CANCELED);
                        }
                        else if (outputPath != null && new File(outputPath).exists()) {
                            notifyFinished(RESULT_OK);
                        } else {
                            notifyFinished(RESULT_ERROR);
                        }
                    }

                    public void onError(String utteranceId) {
                        if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "TextToWavFile -> onError");
                        if (cancelled) {
                            notifyFinished(RESULT_CANCELED);
                        } else {
                            notifyFinished(RESULT_ERROR);
                        }
                    }

                    public void onStart(String utteranceId) {
                    }
                });
            } else {
                setTTSProgessListenerResult = tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                    public void onUtteranceCompleted(String utteranceId) {
                        if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "TextToWavFile -> OnUtteranceCompleted");
                        if (cancelled) {
                            notifyFinished(RESULT_CANCELED);
                        } else if (outputPath != null && new File(outputPath).exists()) {
                            notifyFinished(RESULT_OK);
                        } else {
                            notifyFinished(RESULT_ERROR);
                        }
                    }
                });
            }

            // Without a registered callback no completion would ever be reported, so init counts
            // as failed.
            if (setTTSProgessListenerResult != TextToSpeech.SUCCESS) {
                result = RESULT_ERROR;
            }
        }

        notifyInitialized(result);
    }

    public void synthesize( String phrase, String outputPath ) {
        if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "TextToWavFile -> start");

        this.outputPath = outputPath;
        int synthResult = TextToSpeech.ERROR;
        // Requires onInit to have run, not just a constructed engine.
        if( this.tts != null && this.ready ) {
            cancelled = false;
            File file = new File(this.outputPath);

            // The stale file is deleted so the existence check in the completion callbacks only
            // sees output from this run.
            file.getParentFile().mkdirs();
            file.delete();

            // The id is the current time in ms; the callbacks ignore its value.
            String utteranceId = Long.toString(Calendar.getInstance().getTimeInMillis());

            // API 21 and later take a File and a Bundle; older engines take a path and a map
            // carrying the utterance id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                synthResult = this.tts.synthesizeToFile(phrase, new Bundle(), file, utteranceId);
                if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "TextToWavFile -> synthesizeToFile => " + synthResult);
            }
            else {
                HashMap<String,String> params = new HashMap<String, String>();
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
                synthResult = this.tts.synthesizeToFile(phrase, params, file.getAbsolutePath());
                if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "TextToWavFile -> synthesizeToFile => " + synthResult);
            }
        }
        // SUCCESS only means the request was queued; the real outcome arrives through the
        // callback.
        if( synthResult == TextToSpeech.SUCCESS ){
            notifyStarted();
        } else{
            notifyFinished(RESULT_ERROR);
        }
    }

    public void cancel(){
        if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "TextToWavFile -> cancel");
        // The !cancelled guard makes repeated calls no-ops, and any completion callback still
        // arriving after stop reports RESULT_CANCELED.
        if (tts != null && this.ready && !cancelled) {
            cancelled = true;
            tts.stop();

            // The partial file is deleted at once, so a synthesis started right after cancel keeps
            // its new file.
            if (outputPath != null) {
                new File(outputPath).delete();
            }
        }
    }
    
    /**
     * Each notify method skips the call when no listener is set.
     */
    protected void notifyInitialized( int result ){
        if (AppConfig.DEBUG)  Log.v("VOICE_CHANGER", "TextToWavFile -> initialized: " + result);
        if( listener != null ) listener.onInitialized( this, result );
    }
    
    protected void notifyStarted(){
    	if (AppConfig.DEBUG)  Log.v("VOICE_CHANGER", "TextToWavFile -> started");
        if( listener != null ) listener.onStarted( this );
    }
    
    protected void notifyFinished( int result ){
    	if (AppConfig.DEBUG)  Log.v("VOICE_CHANGER", "TextToWavFile -> finished: " + result);
        if( listener != null ) listener.onFinished( this, result );
    }

    public void shutdown() {
        if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "TextToWavFile -> shutdown");
        // Cleared first, so afterwards synthesize reports an error, cancel does nothing and
        // getAvailableLocales returns an empty list.
        this.ready = false;
        if ( this.tts != null ) {
            this.tts.shutdown();
            this.tts = null;
        }
    }

    /**
     * For example after RESULT_LANGUAGE_DATA_MISSING, to let the user install voice data.
     */
    public static Intent createInstallDataIntent() {
        Intent installIntent = new Intent();
        installIntent.setAction( TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA );
        return installIntent;
    }

    public static int getMaxInputLength() {
        // Before API 18 the engine exposes no limit, so 4000 characters is assumed.
        return ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ) ? TextToSpeech.getMaxSpeechInputLength() : 4000;
    }

    /**
     * Returns an empty list unless ready and not cancelled. On API 21+ it asks the engine and
     * sorts by display name; if that throws or gives null, it probes each JVM locale through
     * findSupportedLocale instead.
     */
    public List<Locale> getAvailableLocales() {
        List<Locale> availableLocales = new ArrayList<Locale>();
        if ( this.tts != null && this.ready && !cancelled ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Set<Locale> locales = null;
                try {
                    locales = this.tts.getAvailableLanguages();
                }
                catch(Exception e) {}
                if (locales != null) {
                    availableLocales.addAll(locales);

                    Collections.sort(availableLocales, new Comparator<Object>() {
                        public int compare(Object one, Object two) {
                            return compareLocales((Locale) one, (Locale) two);
                        }

                        public int compareLocales(Locale one, Locale two) {
                            return one.getDisplayName().compareTo(two.getDisplayName());
                        }
                    });

                    return availableLocales;
                }
            }

            for (Locale testLocale : Locale.getAvailableLocales())
            {
                // Probing every locale can run long, so a cancel returns the partial list
                // unsorted.
                if (cancelled) {
                    return availableLocales;
                }

                if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "TextToWavFile -> checking support for " + testLocale.getDisplayName());

                Locale supportedLocale = findSupportedLocale(testLocale);

                if (supportedLocale != null) {
                    availableLocales.add(supportedLocale);
                }
            }

            Collections.sort(availableLocales, new Comparator<Object>() {
                public int compare(Object one, Object two) {
                    return compareLocales((Locale) one, (Locale) two);
                }

                public int compareLocales(Locale one, Locale two) {
                    // Within one display language, locales with country or variant sort first.
                    // Example: en_US against en gives -1, so en_US leads; en_US against en_GB
                    // gives 0.
                    int compareValue = one.getDisplayLanguage().compareTo(two.getDisplayLanguage());
                    if (compareValue == 0) {
                        compareValue += one.getCountry() == null || one.getCountry().length() <= 0 ? 0 : -1;
                        compareValue += one.getVariant() == null || one.getVariant().length() <= 0 ? 0 : -1;
                        compareValue += two.getCountry() == null || two.getCountry().length() <= 0 ? 0 : 1;
                        compareValue += two.getVariant() == null || two.getVariant().length() <= 0 ? 0 : 1;
                    }
                    return compareValue;
                }
            });

            // Walks back over neighbours: drops repeats of a display name, which
            // findSupportedLocale produces when it reduces many locales to one, and drops a less
            // specific entry right after a more specific one of the same language, e.g. en after
            // en_US.
            for (int i = availableLocales.size() - 1; i > 0; i--) {
                if (cancelled) {
                    break;
                }

                Locale locale1 = availableLocales.get(i);
                Locale locale0 = availableLocales.get(i - 1);

                if (locale0.getDisplayName().equals(locale1.getDisplayName())) {
                    availableLocales.remove(i);
                }
                else if (locale0.getLanguage().equals(locale1.getLanguage())) {
                    boolean locale1Country = locale1.getCountry() != null
                            && locale1.getCountry().length() > 0;
                    boolean locale1Variant = locale1.getVariant() != null
                            && locale1.getVariant().length() > 0;
                    boolean locale0Country = locale0.getCountry() != null
                            && locale0.getCountry().length() > 0;
                    boolean locale0Variant = locale0.getVariant() != null
                            && locale0.getVariant().length() > 0;

                    if (locale0Country && !locale1Country || locale0Variant && !locale1Variant) {
                        availableLocales.remove(i);
                    }
                }
            }
        }

        return availableLocales;
    }

    /**
     * Reduces a locale to the form the engine reports, e.g. fr_CA with LANG_AVAILABLE becomes fr,
     * then re-checks that form. Missing-data languages are still returned because only
     * LANG_NOT_SUPPORTED on the re-check yields null; a null locale or an unready engine also
     * gives null.
     */
    public Locale findSupportedLocale(Locale locale) {
        Locale supportedLocale = null;

        if ( this.tts != null && this.ready && locale != null) {
            int languageAvailability = TextToSpeech.LANG_NOT_SUPPORTED;
            try {
                languageAvailability = this.tts.isLanguageAvailable(locale);
            }
            catch(Exception e) {}

            Locale testLocale = null;

            switch(languageAvailability)
            {
                case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
                    testLocale = new Locale(locale.getLanguage(), locale.getCountry(), locale.getVariant());
                    break;
                case TextToSpeech.LANG_AVAILABLE:
                    testLocale = new Locale(locale.getLanguage());
                    break;
                case TextToSpeech.LANG_COUNTRY_AVAILABLE:
                    testLocale = new Locale(locale.getLanguage(), locale.getCountry());
                    break;
                case TextToSpeech.LANG_MISSING_DATA:
                    testLocale = new Locale(locale.getLanguage());
                    break;
            }

            int testAvailability = TextToSpeech.LANG_NOT_SUPPORTED;
            try {
                // When no case matched, testLocale is null, so the result is null whatever this
                // check returns.
                testAvailability = testLocale != null ? this.tts.isLanguageAvailable(testLocale) : languageAvailability;
            }
            catch(Exception e) {}

            if (testAvailability != TextToSpeech.LANG_NOT_SUPPORTED) {
                supportedLocale = testLocale;
            }
        }

        return supportedLocale;
    }
}
