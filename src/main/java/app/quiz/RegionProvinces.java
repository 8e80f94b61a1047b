/*
 * Holds fixed tables of subdivision codes and display names for twelve countries and answers
 * lookups by two-letter region code. getProvinceMap is the single place that picks a table.
 * hasProvinces, getProvinceNames, getFlagUri and getProvinceName all build on it. The province
 * code "__" stands for the whole region rather than a subdivision, and getSkipLabel supplies its
 * text from the app's language setting. The tables are static and shared through the single
 * instance.
 */
package app.quiz;

import app.util.AppSettings;
import app.util.AppUtils;

import android.net.Uri;

import java.util.Collection;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class RegionProvinces {

    /**
     * The constructor is private, so this field is the only instance.
     */
    public static final RegionProvinces instance = new RegionProvinces();

    /**
     * mapOf with several pairs yields a LinkedHashMap, so keys keep the order written here.
     * getProvinceNames returns them in that order.
     */
    private static final Map austrianStates = MapsKt.mapOf(
        new Pair("BU", "Burgenland"),
        new Pair("KA", "Kärnten"),
        new Pair("NI", "Niederösterreich"),
        new Pair("OB", "Oberösterreich"),
        new Pair("SA", "Salzburg"),
        new Pair("ST", "Steiermark"),
        new Pair("TI", "Tirol"),
        new Pair("VO", "Vorarlberg"),
        new Pair("WI", "Wien")
    );


    /**
     * Codes are only unique within one table. "BE" here, in germanStates and as a region code
     * means three different things, so every lookup goes through the region first.
     */
    private static final Map swissCantons = MapsKt.mapOf(
            new Pair("ZH", "Zürich"),
            new Pair("BE", "Bern"),
            new Pair("LU", "Luzern"),
            new Pair("UR", "Uri"),
            new Pair("SZ", "Schwyz"),
            new Pair("OW", "Obwalden"),
            new Pair("NW", "Nidwalden"),
            new Pair("GL", "Glarus"),
            new Pair("ZG", "Zug"),
            new Pair("FR", "Fribourg"),
            new Pair("SO", "Solothurn"),
            new Pair("BS", "Basel-Stadt"),
            new Pair("BL", "Basel-Landschaft"),
            new Pair("SH", "Schaffhausen"),
            new Pair("AR", "Appenzell Ausserrhoden"),
            new Pair("AI", "Appenzell Innerrhoden"),
            new Pair("SG", "St. Gallen"),
            new Pair("GR", "Graubünden"),
            new Pair("AG", "Aargau"),
            new Pair("TG", "Thurgau"),
            new Pair("TI", "Ticino"),
            new Pair("VD", "Vaud"),
            new Pair("VS", "Valais"),
            new Pair("NE", "Neuchâtel"),
            new Pair("GE", "Genève"),
            new Pair("JU", "Jura")

    );

    /**
     * Sixteen entries. "NI", "ST" and "SH" also occur in the Austrian or Swiss table with
     * different names.
     */
    private static final Map germanStates = MapsKt.mapOf(
            new Pair("BW", "Baden-Württemberg"),
            new Pair("BY", "Bayern"),
            new Pair("BE", "Berlin"),
            new Pair("BB", "Brandenburg"),
            new Pair("HB", "Bremen"),
            new Pair("HH", "Hamburg"),
            new Pair("HE", "Hessen"),
            new Pair("MV", "Mecklenburg-Vorpommern"),
            new Pair("NI", "Niedersachsen"),
            new Pair("NW", "Nordrhein-Westfalen"),
            new Pair("RP", "Rheinland-Pfalz"),
            new Pair("SL", "Saarland"),
            new Pair("SN", "Sachsen"),
            new Pair("ST", "Sachsen-Anhalt"),
            new Pair("SH", "Schleswig-Holstein"),
            new Pair("TH", "Thüringen")
    );

    private static final Map ukCountries = MapsKt.mapOf(
        new Pair("EN", "England"),
        new Pair("WA", "Wales"),
        new Pair("SC", "Scotland")
    );

    /**
     * Every name in this table starts with a space, and getProvinceName returns it unchanged. For
     * example, region "US" with province "TX" gives " Texas".
     */
    private static final Map usStates = MapsKt.mapOf(
            new Pair("AL", " Alabama"),      //Alabama
            new Pair("AK", " Alaska"),       //Alaska
            new Pair("AZ", " Arizona"),      //Arizona
            new Pair("AR", " Arkansas"),     //Arkansas
            new Pair("CA", " California"),   //California
            new Pair("CO", " Colorado"),     //Colorado
            new Pair("CT", " Connecticut"),  //Connecticut
            new Pair("DE", " Delaware"),     //Delaware
            new Pair("FL", " Florida"),      //Florida
            new Pair("GA", " Georgia"),      //Georgia
            new Pair("HI", " Hawaii"),       //Hawaii
            new Pair("ID", " Idaho"),        //Idaho
            new Pair("IL", " Illinois"),     //Illinois
            new Pair("IN", " Indiana"),      //Indiana
            new Pair("IA", " Iowa"),         //Iowa
            new Pair("KS", " Kansas"),       //Kansas
            new Pair("KY", " Kentucky"),     //Kentucky
            new Pair("LA", " Louisiana"),    //Louisiana
            new Pair("ME", " Maine"),        //Maine
            new Pair("MD", " Maryland"),     //Maryland
            new Pair("MA", " Massachusetts"),//Massachusetts
            new Pair("MI", " Michigan"),     //Michigan
            new Pair("MN", " Minnesota"),    //Minnesota
            new Pair("MS", " Mississippi"),  //Mississippi
            new Pair("MO", " Missouri"),     //Missouri
            new Pair("MT", " Montana"),      //Montana
            new Pair("NE", " Nebraska"),     //Nebraska
            new Pair("NV", " Nevada"),       //Nevada
            new Pair("NH", " New Hampshire"),//New Hampshire
            new Pair("NJ", " New Jersey"),   //New Jersey
            new Pair("NM", " New Mexico"),   //New Mexico
            new Pair("NY", " New York"),     //New York
            new Pair("NC", " North Carolina"),//North Carolina
            new Pair("ND", " North Dakota"), //North Dakota
            new Pair("OH", " Ohio"),         //Ohio
            new Pair("OK", " Oklahoma"),     //Oklahoma
            new Pair("OR", " Oregon"),       //Oregon
            new Pair("PA", " Pennsylvania"), //Pennsylvania
            new Pair("RI", " Rhode Island"), //Rhode Island
            new Pair("SC", " South Carolina"),//South Carolina
            new Pair("SD", " South Dakota"), //South Dakota
            new Pair("TN", " Tennessee"),    //Tennessee
            new Pair("TX", " Texas"),        //Texas
            new Pair("UT", " Utah"),         //Utah
            new Pair("VT", " Vermont"),      //Vermont
            new Pair("VA", " Virginia"),     //Virginia
            new Pair("WA", " Washington"),   //Washington
            new Pair("WV", " West Virginia"),//West Virginia
            new Pair("WI", " Wisconsin"),    //Wisconsin
            new Pair("WY", " Wyoming"),
            new Pair("DC", " District of Columbia"), //Washington
            new Pair("AS", " American Samoa"),
            new Pair("GU", " Guam"),
            new Pair("MP", " Northern Mariana Islands"),
            new Pair("PR", " Puerto Rico"),
            new Pair("UM", " U.S. Minor Outlying Islands"),
            new Pair("VI", " Virgin Islands")

    );

    /**
     * Names here also carry a leading space, unlike the Spanish, German and other tables.
     */
    private static final Map italianRegions = MapsKt.mapOf(
            new Pair("AB", " Abruzzo"),
            new Pair("BA", " Basilicata"),
            new Pair("CA", " Calabria"),
            new Pair("CM", " Campania"),
            new Pair("AR", " Emilia-Romagna"),
            new Pair("LA", " Lazio"),
            new Pair("LI", " Liguria"),
            new Pair("LO", " Lombardia"),
            new Pair("MA", " Marche"),
            new Pair("MO", " Molise"),
            new Pair("PI", " Piemonte"),
            new Pair("PU", " Puglia"),
            new Pair("TO", " Toscana"),
            new Pair("UM", " Umbria"),
            new Pair("VE", " Veneto")

    );

    private static final Map spanishRegions = MapsKt.mapOf(
            new Pair("AN", "Andalucía"),
            new Pair("AR", "Aragón"),
            new Pair("AS", "Asturias"),
            new Pair("CN", "Canarias"),
            new Pair("CB", "Cantabria"),
            new Pair("CL", "Castilla y León"),
            new Pair("CM", "Castilla-La Mancha"),
            new Pair("CT", "Cataluña"),
            new Pair("CE", "Ceuta"),
            new Pair("EX", "Extremadura"),
            new Pair("GA", "Galicia"),
            new Pair("IB", "Islas Baleares"),
            new Pair("RI", "La Rioja"),
            new Pair("MD", "Madrid"),
            new Pair("ML", "Melilla"),
            new Pair("MC", "Murcia"),
            new Pair("NC", "Navarra"),
            new Pair("PV", "País Vasco"),
            new Pair("VC", "Valenciana")

    );

    private static final Map canadianProvinces = MapsKt.mapOf(
            new Pair("AB", "Alberta"),
            new Pair("BC", "British Columbia"),
            new Pair("MB", "Manitoba"),
            new Pair("NB", "New Brunswick"),
            new Pair("NL", "Newfoundland and Labrador"),
            new Pair("NS", "Nova Scotia"),
            new Pair("ON", "Ontario"),
            new Pair("PE", "Prince Edward Island"),
            new Pair("QC", "Quebec"),
            new Pair("SK", "Saskatchewan"),
            new Pair("NT", "Northwest Territories"),
            new Pair("NU", "Nunavut"),
            new Pair("YT", "Yukon")
    );

    /**
     * Keys here are doubled letters. getFlagUri puts them into asset paths exactly as written.
     */
    private static final Map irishProvinces = MapsKt.mapOf(
            new Pair("CC","Connaught"),
            new Pair("LL","Leinster"),
            new Pair("MM","Munster"),
            new Pair("UU","Ulster")
    );

    /**
     * Codes mix two and three letters ("SA", "NSW"), and every method here accepts them as
     * written.
     */
    private static final Map australianStates = MapsKt.mapOf(
            new Pair("NSW","New South Wales"),
            new Pair("QLD","Queensland"),
            new Pair("SA","South Australia"),
            new Pair("TAS","Tasmania"),
            new Pair("VIC","Victoria"),
            new Pair("WA","Western Australia"),
            new Pair("ACT","Australian Capital Territory"),
            new Pair("NT","Northern Territory")
    );

    private static final Map dutchProvinces = MapsKt.mapOf(
            new Pair("DR","Drenthe"),
            new Pair("FL","Flevoland"),
            new Pair("FR","Friesland"),
            new Pair("GE","Gelderland"),
            new Pair("GR","Groningen"),
            new Pair("LI","Limburg"),
            new Pair("NB","Noord-Brabant"),
            new Pair("NH","Noord-Holland"),
            new Pair("OV","Overijssel"),
            new Pair("UT","Utrecht"),
            new Pair("ZE","Zeeland"),
            new Pair("ZH","Zuid-Holland")
    );

    /**
     * Three-letter codes, so a Belgian flag path ends in regflags/BE/BRU.png.
     */
    private static final Map belgianRegions = MapsKt.mapOf(
            new Pair("BRU", "Bruxelles"),
            new Pair("VLG", "Vlaams Gewest"),
            new Pair("WAL", "Wallonie")

    );

    private RegionProvinces() {}

    /**
     * True exactly for the twelve codes matched in getProvinceMap, such as "DE". False for others,
     * such as "FR" or "OO".
     */
    public final boolean hasProvinces(String region) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(region, "region");
        return getProvinceMap(region) != null; //if non-null
    }

    /**
     * Returns the table's codes, not its display names. For example, "GB" gives {"EN","WA","SC"}.
     * A region without a table gives an empty array. A new array is built on each call.
     */
    public final String[] getProvinceNames(String region) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(region, "region");
        Map prov = getProvinceMap(region);
        if (prov == null) {
            return new String[] {};
        } else {
            Collection keys = prov.keySet();
            return (String[]) ((Collection) keys).toArray(new String[0]);

        }
    }

    public final Uri getFlagUri(String region, String province) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(region, "region");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(province, "province");
        if (!AppUtils.INSTANCE.isNonEmpty(region) || !AppUtils.INSTANCE.isNonEmpty(province)) {
            return null;
        } else {
            if (kotlin.jvm.internal.Intrinsics.areEqual(region, "OO")) {
                return null;
            }
            Map result = getProvinceMap(region); //if non-null
            // Province "__" is only honoured for regions that have a table; for others this null
            // is returned first.
            if (result == null) {
                return null;
            } else if (kotlin.jvm.internal.Intrinsics.areEqual(province, "__")) {
                // "__" stands for the whole region
                return AvatarSource.Companion.getRegionFlagUri(region);
            } else {
                // The province code is not looked up in the table here, so a code absent from it
                // still yields a path.
                return Uri.parse("file:///android_asset/regflags/" + region + "/" + province + ".png");
            }
        }
    }

    /**
     * A string switch written as a switch on hashCode plus equals. For a two-letter code the hash
     * is 31 times the first char plus the second, so "AT" is 65·31 + 84 = 2099. The equals check
     * stops another string with the same hash from matching. Anything unmatched, including
     * lowercase codes, returns null.
     */
    public final Map getProvinceMap(String region) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(region, "region");
        switch (region.hashCode()) {
            case 2099:
                if (region.equals("AT")) {
                    return RegionProvinces.austrianStates;
                }
                break;
            case 2100:
                if (region.equals("AU")) {
                    return RegionProvinces.australianStates;
                }
                break;
            case 2115:
                if (region.equals("BE")) {
                    return RegionProvinces.belgianRegions;
                }
                break;
            case 2142:
                if (region.equals("CA")) {
                    return RegionProvinces.canadianProvinces;
                }
                break;
            case 2149:
                if (region.equals("CH")) {
                    return RegionProvinces.swissCantons;
                }
                break;
            case 2177:
                if (region.equals("DE")) {
                    return RegionProvinces.germanStates;
                }
                break;
            case 2222:
                if (region.equals("ES")) {
                    return RegionProvinces.spanishRegions;
                }
                break;
            case 2267:
                if (region.equals("GB")) {
                    return RegionProvinces.ukCountries;
                }
                break;
            case 2332:
                if (region.equals("IE")) {
                    return RegionProvinces.irishProvinces;
                }
                break;
            case 2347:
                if (region.equals("IT")) {
                    return RegionProvinces.italianRegions;
                }
                break;
            case 2494:
                if (region.equals("NL")) {
                    return RegionProvinces.dutchProvinces;
                }
                break;
            // The last case has no break, but control leaves the switch either way and reaches the
            // null return.
            case 2718:
                if (region.equals("US")) {
                    return RegionProvinces.usStates;
                }
        }

        return null;
    }

    /**
     * The label is chosen from the app language settings alone, tested in the order below.
     * "(Skip)" is returned when none of them matches.
     */
    public final String getSkipLabel(String region) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(region, "region");
        AppSettings settings = AppSettings.instance;
        if (settings.isEnglish()) {
            return "(Skip this step)";
        } else if (settings.isGerman()) {
            return "(Überspringen)";
        } else if (settings.isSpanish()) {
            return "(Saltar)";
        } else if (settings.isFrench()) {
            return "(Ignorer)";
        } else if (settings.isItalian()) {
            return "(Nessuno)";
        } else if (settings.isRussian()) {
            return "(Пропустить)";
        } else {
            return "(Skip)";
        }

    }
    /**
     * "__" is handled before the table lookup, so it gives the skip label, or "" when showSkip is
     * false, even for regions without a table. Otherwise an unknown region or code gives "", and a
     * known code gives its name as stored, leading space included.
     */
    public final String getProvinceName(String region, String province, boolean showSkip) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(region, "region");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(province, "province");
        if (kotlin.jvm.internal.Intrinsics.areEqual(province, "__")) {
            if (showSkip) {
                return getSkipLabel(region);
            } else {
                return "";
            }
        }
        Map prov = getProvinceMap(region);

        if (prov == null) {
            return "";
        } else if (prov.containsKey(province)) {
            return prov.get(province).toString();
        } else {
            return "";
        }
    }

}
