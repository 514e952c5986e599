/*
 * Checks settings kept in shared preferences in disguised form: StringCipher's keyed encryption,
 * the ads flag and invite count kept by AppSettings, effects unlocked through EffectUnlocker, and
 * the text format AppSettings uses for locales. Values go through the real app preferences, so
 * each test reads back what its earlier calls stored.
 */
package com.tallevel.voicechanger;

import android.preference.PreferenceManager;

import com.tallevel.voicechanger.utils.Preferences;
import com.tallevel.voicechanger.utils.StringCipher;
import com.bianyin.voice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;
import java.util.Map;

import static com.tallevel.voicechanger.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class StoredSettingsTest {

    /**
     * Treats an effect as locked when EffectUnlocker.getEffects lists it by name resource.
     */
    private static boolean locked(int nameResId) {
        for (Effect effect : EffectUnlocker.getEffects(app())) {
            if (effect.getNameResId() == nameResId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theCipherIsStableReversibleAndKeyed() throws Exception {
        // The same text, key and version give the same output, made only of Base64 characters.
        String encrypted = StringCipher.encrypt(app(), "effect_dragon,effect_fly", "unlocked_effects", 1);
        assertEquals(encrypted, StringCipher.encrypt(app(), "effect_dragon,effect_fly", "unlocked_effects", 1));
        assertTrue(encrypted.matches("[A-Za-z0-9+/=]+"));
        assertEquals("effect_dragon,effect_fly", StringCipher.decrypt(app(), encrypted, "unlocked_effects", 1));
        // Another key string changes the output. Decrypting with that key may either throw or give
        // different text; both are accepted.
        assertNotEquals(encrypted, StringCipher.encrypt(app(), "effect_dragon,effect_fly", "APP-INVITES", 1));
        try {
            assertNotEquals("effect_dragon,effect_fly", StringCipher.decrypt(app(), encrypted, "APP-INVITES", 1));
        } catch (Exception expected) {
        }
        try {
            // Version 2 must throw.
            StringCipher.encrypt(app(), "x", "unlocked_effects", 2);
            fail();
        } catch (Exception expected) {
        }
    }

    @Test
    public void theAdsFlagAndInviteCountAreStoredDisguisedAndReadBack() {
        // Ads show by default, and setting the flag hides them.
        assertTrue(AppSettings.shouldShowAds(app()));
        AppSettings.setAdFlagArb(app(), true);
        AppSettings.setAppInviteCount(app(), 3);
        assertFalse(AppSettings.shouldShowAds(app()));
        assertEquals(3, AppSettings.getAppInviteCount(app()));

        Map<String, ?> stored = PreferenceManager.getDefaultSharedPreferences(app()).getAll();
        // The stored preferences must hold neither the plain key arb nor the plain values true and
        // 3.
        assertFalse(stored.containsKey("arb"));
        assertFalse(stored.containsValue("true"));
        assertFalse(stored.containsValue("3"));

        // A readable value under gappinvs can't be decrypted, so the count falls back to 0.
        Preferences.putString(app(), "gappinvs", "not encrypted");
        assertEquals(0, AppSettings.getAppInviteCount(app()));
    }

    @Test
    public void anUnlockedEffectStaysUnlockedAfterARestart() {
        // Unlocking the same effect twice is allowed.
        EffectUnlocker.unlockEffect(app(), R.string.effect_dragon);
        EffectUnlocker.unlockEffect(app(), R.string.effect_dragon);
        EffectUnlocker.unlockEffect(app(), R.string.effect_fly);
        assertFalse(locked(R.string.effect_dragon));
        assertTrue(locked(R.string.effect_ghost));

        // The next start loads every effect again and drops the stored ones.
        EffectUnlocker.loadEffects(app());
        // Effects unlocked before still count as unlocked after loadEffects, while untouched ones
        // stay locked.
        assertFalse(locked(R.string.effect_dragon));
        assertFalse(locked(R.string.effect_fly));
        assertTrue(locked(R.string.effect_intergalactic));
    }

    @Test
    public void localesAreStoredAsLanguageCountryVariant() {
        // Locales are written as language-country-variant with null for empty parts, so Portuguese
        // in Brazil becomes pt-BR-null.
        assertEquals("pt-BR-null", AppSettings.formatLocale(new Locale("pt", "BR")));
        assertEquals("en-null-null", AppSettings.formatLocale(Locale.ENGLISH));
        assertEquals(new Locale("pt", "BR"), AppSettings.parseLocale("pt-BR-null"));
        assertEquals(Locale.ENGLISH, AppSettings.parseLocale("en-null-null"));
        assertEquals(new Locale("es", "ES", "x"), AppSettings.parseLocale("es-ES-x"));
        // Text that doesn't parse, such as the separator alone or a variant without a country,
        // gives the default locale. A TTS locale that was never stored also gives the default.
        assertEquals(Locale.getDefault(), AppSettings.parseLocale(AppSettings.getLocaleSeparator()));
        assertEquals(Locale.getDefault(), AppSettings.parseLocale("en-null-x"));
        assertEquals(Locale.getDefault(), AppSettings.getTtsLocale(app()));
    }
}
