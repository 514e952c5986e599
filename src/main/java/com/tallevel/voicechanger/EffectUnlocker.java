/*
 * Keeps two shared static effect lists and a persisted set of unlocked effects. loadEffects fills
 * availableEffects and then drops each effect already unlocked, and unlockEffect records a new
 * name and drops it the same way. Unlocked effects are saved as one comma-separated list of string
 * resource entry names, encrypted through StringCipher under the preference key uleffnam and
 * mapped back to ids on each read. getEffects picks a list from the invite count and the ad state.
 */
package com.tallevel.voicechanger;

import android.content.Context;
import android.util.Log;

import com.tallevel.voicechanger.utils.Preferences;
import com.tallevel.voicechanger.utils.StringCipher;
import com.bianyin.voice.R;

import java.util.ArrayList;
import java.util.Arrays;

public class EffectUnlocker {
    
    private static final ArrayList<Effect> availableEffects = new ArrayList<>();
    private static final ArrayList<Effect> extendedEffects = new ArrayList<>();

    public static void loadEffects(Context context) {
        // Appends to the static list without clearing it, so a second call adds the effects again;
        // the colored set has four effects, the plain set five.
        if (AppConfig.COLORED_EFFECTS) {
            /** Effects with colors **/
            availableEffects.addAll(Arrays.asList(new Effect[]{
                    new Effect(R.string.effect_intergalactic, R.drawable.icon_intergalactic, 0xff2196f3),
                    new Effect(R.string.effect_dragon, R.drawable.icon_dragon, 0xff4caf50),
                    new Effect(R.string.effect_fly, R.drawable.icon_fly, 0xfffdd835),
                    new Effect(R.string.effect_ghost, R.drawable.icon_ghost, 0xffff5722)
            }));
        } else {
            /** Effects without colors **/
            availableEffects.addAll(Arrays.asList(new Effect[]{
                    new Effect(R.string.effect_intergalactic, R.drawable.icon_intergalactic),
                    new Effect(R.string.effect_dragon, R.drawable.icon_dragon),
                    new Effect(R.string.effect_fly, R.drawable.icon_fly),
                    new Effect(R.string.effect_ghost, R.drawable.icon_ghost),
                    new Effect(R.string.effect_jigsaw, R.drawable.icon_jigsaw)
            }));
        }
        removeUnlocked(context);
    }

    /**
     * Return the list of effects available for the user. This list may vary depending of invitations made by the user.
     */
    public static ArrayList<Effect> getEffects(Context context) {
        // Returns extendedEffects once invites reach AppConfig.REQUIRED_APP_INVITES or ads are
        // off, otherwise availableEffects.
        return AppSettings.getAppInviteCount(context) >= AppConfig.REQUIRED_APP_INVITES || !AppSettings.shouldShowAds(context) ? extendedEffects : availableEffects;
    }

    /**
     * Unlock the given effect.
     * @param id The exact string resource of the effect to be unlocked. Information about the possible resource can be found at
     *           res\values-XX\strings.xml
     */
    public static void unlockEffect(Context context, int id) {
        // Saving first lets removeUnlocked read the new name back.
        saveUnlocked(context, id);
        removeUnlocked(context);
    }

    private static void removeUnlocked(Context context) {
        ArrayList<Integer> unloks = getUnlockedIds(context);
        // Walks backwards so that removing index i does not shift the entries still to be checked.
        for (int i=availableEffects.size()-1;i>=0;i--) {
            if (unloks.contains(availableEffects.get(i).getNameResId())) {
                availableEffects.remove(i);
            }
        }
    }

    private static ArrayList<Integer> getUnlockedIds(Context context) {
        ArrayList<Integer> ids = new ArrayList<>();

        String savedEncryptedUnloks = Preferences.getString(context, "uleffnam", "");
        if (!"".equals(savedEncryptedUnloks)) {
            try {
                String savedUnloks = StringCipher.decrypt(context, savedEncryptedUnloks, "unlocked_effects", 1);
                String[] names = savedUnloks.split(",");
                for (String name : names) {
                    try {
                        // getIdentifier returns 0 for a name with no matching string resource, so
                        // a stale name becomes id 0 and matches no effect.
                        ids.add(context.getResources().getIdentifier(name, "string", context.getPackageName()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        return ids;
    }

    private static void saveUnlocked(Context context, int id) {
        String newName;
        try {
            newName = context.getResources().getResourceEntryName(id);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        String savedEncryptedUnloks = Preferences.getString(context, "uleffnam", "");
        String savedUnloks = "";
        try {
            // If decryption fails, savedUnloks stays empty and the stored list is rewritten with
            // only the new name.
            savedUnloks = StringCipher.decrypt(context, savedEncryptedUnloks, "unlocked_effects", 1);
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Example: a saved "effect_dragon" plus effect_fly gives "effect_dragon,effect_fly"; names
        // are not checked for duplicates.
        String unloks = savedUnloks + (savedUnloks.length() > 0 ? "," : "") + newName;
        try {
            Preferences.putString(context, "uleffnam", StringCipher.encrypt(context, unloks, "unlocked_effects", 1));
            if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "New effect unlocked: " + newName + " => " + unloks);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
