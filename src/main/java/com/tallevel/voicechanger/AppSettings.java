/*
 * Reads and writes app settings through Preferences: the download folder, two ad flags, the
 * app-invite count and the text-to-speech locale. The ad flags and the invite count go through
 * StringCipher, and any cipher failure is caught and read as unset or zero; shouldShowAds combines
 * the flags with AppConfig.ADS_ENABLED. The locale is kept as a "language-country-variant" string
 * that formatLocale writes and parseLocale reads.
 */
package com.tallevel.voicechanger;

import android.content.Context;
import android.preference.PreferenceManager;

import com.tallevel.voicechanger.utils.Preferences;
import com.tallevel.voicechanger.utils.StringCipher;
import com.bianyin.voice.R;

import java.io.File;
import java.util.Locale;

public class AppSettings {

    public static void initDefaults(Context context) {
        /** Set default preference values */
        PreferenceManager.setDefaultValues(context, R.xml.preferences, true);

        // The null default tells a missing key apart from a saved empty string; only a missing key
        // is filled, with the folder getDownloadDir resolves and creates.
        if (Preferences.getString(context, "downloads", null) == null) {
            Preferences.putString(context, "downloads", getDownloadDir(context));
        }
    }

    public static String getDownloadDir(Context context) {
        // An empty or missing setting falls back to StoragePaths.audioDir, which is null until
        // StoragePaths.initPaths runs, and new File(null) would then throw.
        String dir = Preferences.getString(context, "downloads", "");
        if (dir.isEmpty()) {
            dir = StoragePaths.audioDir;
        }

        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        return dir;
    }

    /**
     * Return if a flag has been set.
     * Do not use directly. Use {@link #shouldShowAds(android.content.Context)} instead
     */
    private static boolean isAdFlagArbSet(Context context) {
        try {
            // The preference key is itself an encrypted form of the flag name, so the lookup finds
            // the value only if encrypt returns the same text for these arguments as in
            // setAdFlagArb.
            String encKey = StringCipher.encrypt(context, "arb", "ads_voice", 1);
            String val = Preferences.getString(context, encKey, "");

            // True only when a value exists and decrypts to "true" in any letter case; any
            // exception counts as unset.
            return !"".equals(val) && Boolean.parseBoolean(StringCipher.decrypt(context, val, "ads_voice", 1));
        } catch(Exception e) {
            return false;
        }
    }

    /**
     * Set the ads flag. The flag is saved as a disguised name and content using cryptography.
     * @param context
     * @param value Ads are removed. True to enable the flag, false to disable.
     */
    public static void setAdFlagArb(Context context, boolean value) {
        try {
            // Key and value use the same cipher tag and version that isAdFlagArbSet reads with;
            // changing either here leaves flags already saved unreadable.
            String adsEnc = StringCipher.encrypt(context, "arb", "ads_voice", 1);
            String valEnc = StringCipher.encrypt(context, String.valueOf(value), "ads_voice", 1);
            Preferences.putString(context, adsEnc, valEnc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Return if a flag has been set.
     * Do not use directly. Use {@link #shouldShowAds(android.content.Context)} instead
     */
    private static boolean isAdFlagAruSet(Context context) {
        try {
            String encKey = StringCipher.encrypt(context, "aru", "ads_voice", 1);
            String val = Preferences.getString(context, encKey, "");

            return !"".equals(val) && Boolean.parseBoolean(StringCipher.decrypt(context, val, "ads_voice", 1));
        } catch(Exception e) {
            return false;
        }
    }   

    public static boolean shouldShowAds(Context context) {
        // Ads show only when AppConfig enables them and neither flag is set; either flag alone
        // hides them.
        return AppConfig.ADS_ENABLED && !isAdFlagArbSet(context) && !isAdFlagAruSet(context);
    }

    /**
     * Retrieve the number of app invites made so far. The value is stored encrypted.
     */
    public static int getAppInviteCount(Context context) {
        String savedValue = Preferences.getString(context, "gappinvs", "");
        // A missing value, failed decryption and non-numeric text all read as zero invites.
        if ("".equals(savedValue)) {
            return 0;
        } else {
            try {
                String decVal = StringCipher.decrypt(context, savedValue, "APP-INVITES", 1);
                return Integer.parseInt(decVal);
            } catch (Exception e) {
                return 0;
            }
        }
    }

    public static void setAppInviteCount(Context context, int value) {
        try {
            String encVal = StringCipher.encrypt(context, Integer.toString(value), "APP-INVITES", 1);
            Preferences.putString(context, "gappinvs", encVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Locale getTtsLocale(Context context) {
        String savedLocaleStr = Preferences.getString(context, "tts_lang", getLocaleSeparator());

        return parseLocale(savedLocaleStr);
    }

    public static Locale parseLocale(String str) {
        Locale result = Locale.getDefault();

        if (str != null) {
            // Expects the three-part form from formatLocale, with "null" for an absent country or
            // variant; any other part count keeps the default locale.
            String[] parts = str.split("-");
            if (parts.length == 3) {
                // Example: "en-null-null" gives Locale("en") and "en-US-null" gives en_US; a
                // "null" country with a real variant matches no branch and keeps the default.
                if (parts[1].equals("null") && parts[2].equals("null")) {
                    result = new Locale(parts[0]);
                } else if (!parts[1].equals("null") && parts[2].equals("null")) {
                    result = new Locale(parts[0], parts[1]);
                } else if (!parts[1].equals("null") && !parts[2].equals("null")) {
                    result = new Locale(parts[0], parts[1], parts[2]);
                }
            }
        }

        return result;
    }

    public static String formatLocale(Locale locale) {
        // Inverse of parseLocale: Locale("fr","CA") becomes "fr-CA-null" and Locale("de") becomes
        // "de-null-null".
        return locale.getLanguage() + "-" +
                (locale.getCountry() != null && locale.getCountry().length() > 0 ? locale.getCountry() : "null") +
                "-" +
                (locale.getVariant() != null && locale.getVariant().length() > 0 ? locale.getVariant() : "null");
    }

    /**
     * Default value of the TTS language setting; it parses to the default locale.
     */
    public static String getLocaleSeparator() {
        return ".";
    }
}
