/*
 * Returns a country code with three fallbacks and upper-cases it.
 */
package utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class CountryUtils {

    /**
     * The SIM's country, else the network's, else the locale's, in upper case.
     */
    public static String getCountryCode(Context context) {
        String country = null;
        try {
            // A failure reading telephony, such as a missing service, falls through to the locale.
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            country = manager.getSimCountryIso();
            if (country == null || country.isEmpty()) {
                country = manager.getNetworkCountryIso();
            }
        } catch (Throwable t) {
        }
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        // The locale's country can also be empty, so "" is a possible result. Locale.US keeps the
        // upper-casing independent of the device language, for example "us" becomes "US".
        return country.toUpperCase(Locale.US);
    }
}
