package com.tallevel.consent;

/**
 * The user's answer to the consent dialog; UNKNOWN until one is given.
 */
public enum ConsentStatus {
    UNKNOWN,
    USER_SAID_YES,
    USER_SAID_NO
}
