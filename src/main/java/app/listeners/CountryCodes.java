package app.listeners;

import java.util.HashMap;
import java.util.Locale;

/**
 * ISO 3166 country codes ("KR") to their English names ("South Korea"), for the caller's country
 * on the incoming-call screen.
 */
public final class CountryCodes {
    public static final HashMap<String, String> names = new HashMap<>();

    static {
        for (String code : Locale.getISOCountries()) {
            names.put(code, new Locale("", code).getDisplayCountry(Locale.ENGLISH));
        }
    }
}
