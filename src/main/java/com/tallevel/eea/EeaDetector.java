package com.tallevel.eea;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Offline guess of whether the user is in the European Economic Area (or the United Kingdom), used
 * when the consent service does not answer.
 */
public class EeaDetector {

    private static final List<String> EEA_COUNTRIES = Arrays.asList(
            "at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "fr", "de", "gr", "hu", "ie", "it",
            "lv", "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es", "se",
            "is", "li", "no",
            "gb");

    /**
     * The first country known decides: the SIM's, else the network's, else the locale's.
     */
    public static boolean detect(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = null;
        if (telephony != null) {
            country = telephony.getSimCountryIso();
            if (country == null || country.isEmpty()) {
                country = telephony.getNetworkCountryIso();
            }
        }
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        return EEA_COUNTRIES.contains(country.toLowerCase(Locale.US));
    }
}
