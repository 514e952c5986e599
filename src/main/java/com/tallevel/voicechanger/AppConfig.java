package com.tallevel.voicechanger;

/**
 * Build settings.
 */
public class AppConfig {
    public static final boolean DEBUG = false;
    public static final boolean DEBUG_LOGS = false;
    public static final boolean ADS_ENABLED = true;
    public static final boolean COLORED_EFFECTS = true;
    public static final boolean FAMILY_MODE = false;
    public static final boolean KIDS_FONT = false;
    public static final boolean INVITES_ENABLED = true;
    public static final boolean PURCHASES_ENABLED = true;
    /** Invitations that unlock every effect. */
    public static final int REQUIRED_APP_INVITES = 5;
    /** Retry a failed interstitial after 15 s instead of 1 s. */
    public static final boolean SLOW_RETRY = false;
}
