/*
 * Checks the shared region table: the German code gives a list running from DE to OO, and an
 * unknown code gets one led by GB.
 */
package app.quiz;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageRegionsTest {
    @Test
    public void eachLanguageOffersItsOwnCountriesAndUnknownOnesFallBackToEnglish() {
        String[] german = LanguageRegions.instance.getRegionsForLanguage("ger");
        assertEquals("DE", german[0]);
        assertEquals("OO", german[german.length - 1]);
        assertEquals("GB", LanguageRegions.instance.getRegionsForLanguage("xxx")[0]);
    }
}
