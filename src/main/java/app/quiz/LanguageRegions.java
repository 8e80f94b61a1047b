/*
 * Maps a three-letter language code to an array of two-letter region codes, keeping one fixed list
 * per language. getRegionsForLanguage picks the list with a string switch and copies it into a new
 * array on each call. Callers can change the returned array without touching the stored lists. Any
 * code that is not matched falls back to the English list.
 */
package app.quiz;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

public final class LanguageRegions {

    public static final LanguageRegions instance = new LanguageRegions();

    /**
     * Every list ends with "OO", so each language, including the fallback, offers that code. Some
     * codes, such as "CH" or "US", appear under several languages.
     */
    private static final ArrayList germanRegions = CollectionsKt.arrayListOf(new String[]{"DE", "AT", "CH", "BE", "LI", "LU", "IT", "OO"});
    private static final ArrayList englishRegions = CollectionsKt.arrayListOf(new String[]{"GB", "US", "AU", "CA", "ZA", "IE", "NZ", "NL", "IN", "OO"});
    private static final ArrayList frenchRegions = CollectionsKt.arrayListOf(new String[]{"FR", "CA", "BE", "CH", "OO"});
    private static final ArrayList spanishRegions = CollectionsKt.arrayListOf(new String[]{"ES", "MX", "AR", "US", "OO"});
    private static final ArrayList italianRegions = CollectionsKt.arrayListOf(new String[]{"IT", "OO"});
    private static final ArrayList russianRegions = CollectionsKt.arrayListOf(new String[]{"RU", "OO"});

    private LanguageRegions() {}

    public final String[] getRegionsForLanguage(String lang) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(lang, "lang");
        switch (lang) {
            case "ger":
                ArrayList<String> de = LanguageRegions.germanRegions;
                return (String[]) de.toArray(new String[0]);
            case "eng":
                ArrayList<String> eng = LanguageRegions.englishRegions;
                return (String[]) eng.toArray(new String[0]);
            case "fra":
                ArrayList<String> fra = LanguageRegions.frenchRegions;
                return (String[]) fra.toArray(new String[0]);
            case "spa":
                ArrayList<String> sp = LanguageRegions.spanishRegions;
                return (String[]) sp.toArray(new String[0]);
            case "ita":
                ArrayList<String> itl = LanguageRegions.italianRegions;
                return (String[]) itl.toArray(new String[0]);
            case "rus":
                ArrayList<String> rs = LanguageRegions.russianRegions;
                return (String[]) rs.toArray(new String[0]);

        }
        // Reached for any unmatched code. For example, "por" or "" returns the same ten codes as
        // "eng".
        ArrayList<String> en = LanguageRegions.englishRegions;
        return (String[]) en.toArray(new String[0]);
    }

}
