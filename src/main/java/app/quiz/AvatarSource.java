package app.quiz;

import android.content.Context;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Country names, flags and country lists by two-letter country code. The flags are the assets
 * regflags/<code>.png.
 */
public final class AvatarSource {
    public static final Companion companion = new Companion();
    public static final Lookup instance = new Lookup();
    public static final CountryFilter countryFilter = new CountryFilter();
    private static final List<String> euroZone = Arrays.asList("AT", "BE", "CY", "DE", "EE", "ES", "FI", "FR", "GR", "HR", "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PT", "SI", "SK");
    private final Context ctx;

    public AvatarSource(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * The country's name in the app's language; "" for an empty code.
     */
    public final String getDisplayName(String code) {
        return new Locale("", code).getDisplayCountry(this.ctx.getResources().getConfiguration().getLocales().get(0));
    }

    public final String getCountryName(String code) {
        return this.getDisplayName(code);
    }

    public final String getRegionLabel(String code) {
        return this.getDisplayName(code);
    }

    /**
     * True when one of the two countries uses the euro and the other does not.
     */
    public static boolean isEuroZoneChange(String oldCode, String newCode) {
        return euroZone.contains(oldCode) != euroZone.contains(newCode);
    }

    /**
     * True when the country changes to or from the United Kingdom.
     */
    public static boolean isUkChange(String oldCode, String newCode) {
        return "GB".equals(oldCode) != "GB".equals(newCode);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The countries where the two-letter language code is spoken, from the locales the device
         * knows, sorted by code. For example "de" gives AT, BE, CH, DE, IT, LI, LU.
         */
        public final String[] getRegionsForLanguage(String lang) {
            TreeSet<String> codes = new TreeSet<>();
            for (Locale locale : Locale.getAvailableLocales()) {
                String country = locale.getCountry();
                if (locale.getLanguage().equals(lang) && country.matches("[A-Z]{2}")) {
                    codes.add(country);
                }
            }
            return codes.toArray(new String[0]);
        }

        /**
         * Null for an empty code.
         */
        public static Uri getFlagUri(String code) {
            return code == null || code.isEmpty() ? null : Uri.parse("file:///android_asset/regflags/" + code + ".png");
        }

        public static Uri getRegionFlagUri(String region) {
            return getFlagUri(region);
        }
    }

    public static final class Lookup {
        private Lookup() {
        }

        public final String[] getAvatars(String lang) {
            return companion.getRegionsForLanguage(lang);
        }
    }

    public static final class CountryFilter {
        private CountryFilter() {
        }

        /**
         * The SQL condition that keeps the questions of the country cc. Every caller's SQL already
         * has the country rule, region '' or the country's own, with the code as its parameter, so
         * nothing is added.
         */
        public final String clause(String cc) {
            return " ";
        }
    }
}
