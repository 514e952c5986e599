package com.tallevel.voicechanger;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import com.tallevel.consent.ConsentSDK;
import com.tallevel.consent.DialogType;
import com.tallevel.voicechanger.ads.AdManager;
import com.tallevel.voicechanger.ads.AdPersonalization;
import com.bianyin.voice.R;

/**
 * Sets up what the screens expect to be ready, and holds the audio focus while the live voice
 * changer plays.
 */
public class VoiceChangerApplication extends Application {
    private static VoiceChangerApplication instance;

    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    public static VoiceChangerApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        StoragePaths.initPaths(this);
        AppSettings.initDefaults(this);
        EffectUnlocker.loadEffects(this);
        ConsentSDK.init(this, DialogType.YES_AND_NO, getString(R.string.privacy_policy_url),
                getString(R.string.admob_publisher_id), getString(R.string.app_name));
        // Ads stay off until the consent answer is known.
        AdManager.init(this, AdPersonalization.DISABLED, getString(R.string.admob_interstitial_unit_id));
        VoiceToonerPromo.init(this, true);
    }

    @SuppressWarnings("deprecation")
    public void onRealtimeStart() {
        getAudioManager().requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @SuppressWarnings("deprecation")
    public void onRealtimeStop() {
        getAudioManager().abandonAudioFocus(audioFocusListener);
    }

    private AudioManager getAudioManager() {
        return (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }
}
