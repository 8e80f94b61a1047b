/*
 * Maps fine-grained quiz topics onto coarser broad categories, then turns those broad categories
 * into SQL filters, display labels and random picks. TopicCategory names double as the strings
 * compared against the MC_Questions.Category column, so matchesBroadCategory, toBroadCategory and
 * buildClause all encode the same grouping; for example Biology, Animals and Plants all fold into
 * BroadCategory.Biology. Strings come in through parseBroadCategory (topic names) or through
 * fromName and findByName (broad names). The resulting BroadCategory then feeds buildClause for
 * queries, getCategoryLabel for UI text and matchesBroadCategory for in-memory checks. The static
 * helper has no fields, so its methods can be called in any order.
 */
package app.quiz;

import app.util.AppSettings;
import app.util.AppUtils;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

import android.content.Context;

import com.selnevik.quiz.R;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * Constant names are spelled exactly as the category strings compared in matchesBroadCategory and
 * buildClause, so renaming a constant breaks both parsing through valueOf and those string
 * comparisons. General and Custom belong to no broad group and end up as Any.
 */
public enum TopicCategory {
    General,
    History,
    Geography,
    Language,
    Physics,
    Chemistry,
    Biology,
    Science,
    Mathematics,
    Medicine,
    HumanAnatomy,
    Astronomy,
    Animals,
    Plants,
    Philosophy,
    Psychology,
    Economics,
    EarthScience,
    Art,
    Food,
    Architecture,
    Engineering,
    ComputerScience,
    Music,
    Finance,
    Business,
    Technology,
    Politics,
    Culture,
    SocialScience,
    Literature,
    Movies,
    Sports,
    Law,
    Religion,
    Military,
    Custom;

    // Helper class
    public static final CategoryHelper helper = new CategoryHelper();

    /**
     * Stateless holder for the category logic; the private constructor makes the static helper
     * field its only instance.
     */
    public static final class CategoryHelper {
        private CategoryHelper() {
        }

        /**
         * Determine if a category string matches a BroadCategory.
         */
        public final boolean matchesBroadCategory(BroadCategory broadCategory, String category) {
            // A null broadCategory throws here, whereas a null category string is an ordinary
            // no-match and returns false below.
            Intrinsics.checkNotNullParameter(broadCategory, "broadCategory");
            if (category == null) {
                return false;
            }

            // Each branch accepts the same topic names that toBroadCategory folds into that broad
            // category, so the two methods must be edited together; for example the string
            // "Animals" matches BroadCategory.Biology. Region is matched against the literal
            // "Region", which is not a TopicCategory name.
            if (broadCategory == BroadCategory.History) {
                return Intrinsics.areEqual(category, "History");
            } else if (broadCategory == BroadCategory.Geography) {
                return Intrinsics.areEqual(category, "Geography");
            } else if (broadCategory == BroadCategory.Literature) {
                return Intrinsics.areEqual(category, "Literature");
            } else if (broadCategory == BroadCategory.Art) {
                return Intrinsics.areEqual(category, "Art") || Intrinsics.areEqual(category, "Architecture");
            } else if (broadCategory == BroadCategory.Music) {
                return Intrinsics.areEqual(category, "Music");
            } else if (broadCategory == BroadCategory.FilmHistory) {
                return Intrinsics.areEqual(category, "Movies");
            } else if (broadCategory == BroadCategory.Physics) {
                return Intrinsics.areEqual(category, "Physics");
            } else if (broadCategory == BroadCategory.Chemistry) {
                return Intrinsics.areEqual(category, "Chemistry");
            } else if (broadCategory == BroadCategory.Biology) {
                return Intrinsics.areEqual(category, "Biology") || Intrinsics.areEqual(category, "Animals") || Intrinsics.areEqual(category, "Plants");
            } else if (broadCategory == BroadCategory.Medicine) {
                return Intrinsics.areEqual(category, "Medicine") || Intrinsics.areEqual(category, "HumanAnatomy");
            } else if (broadCategory == BroadCategory.EarthScience) {
                return Intrinsics.areEqual(category, "EarthScience");
            } else if (broadCategory == BroadCategory.Astronomy) {
                return Intrinsics.areEqual(category, "Astronomy");
            } else if (broadCategory == BroadCategory.Technology) {
                return Intrinsics.areEqual(category, "Technology")
                        || Intrinsics.areEqual(category, "Engineering")
                        || Intrinsics.areEqual(category, "ComputerScience");
            } else if (broadCategory == BroadCategory.Mathematics) {
                return Intrinsics.areEqual(category, "Mathematics");
            } else if (broadCategory == BroadCategory.Language) {
                return Intrinsics.areEqual(category, "Language");
            } else if (broadCategory == BroadCategory.SocialSciences) {
                return Intrinsics.areEqual(category, "SocialScience")
                        || Intrinsics.areEqual(category, "Politics")
                        || Intrinsics.areEqual(category, "Law")
                        || Intrinsics.areEqual(category, "Culture");
            } else if (broadCategory == BroadCategory.Philosophy) {
                return Intrinsics.areEqual(category, "Philosophy");
            } else if (broadCategory == BroadCategory.Religion) {
                return Intrinsics.areEqual(category, "Religion");
            } else if (broadCategory == BroadCategory.BusinessFinance) {
                return Intrinsics.areEqual(category, "Business")
                        || Intrinsics.areEqual(category, "Finance")
                        || Intrinsics.areEqual(category, "Economics");
            } else if (broadCategory == BroadCategory.Sports) {
                return Intrinsics.areEqual(category, "Sports");
            } else if (broadCategory == BroadCategory.FoodDrink) {
                return Intrinsics.areEqual(category, "Food");
            } else if (broadCategory == BroadCategory.Region) {
                return Intrinsics.areEqual(category, "Region");
            }

            // Any and Other fall through to here, so they match no category string at all, not
            // even their own names.
            return false;
        }

        /**
         * Map a TopicCategory to a BroadCategory.
         */
        public final BroadCategory toBroadCategory(TopicCategory cat) {
            Intrinsics.checkNotNullParameter(cat, "cat");
            // Several topics share one broad category, for example Engineering and ComputerScience
            // both become Technology. General and Custom reach the default and become Any, and no
            // topic ever yields Other or Region.
            switch (cat) {
                case History:
                    return BroadCategory.History;
                case Geography:
                    return BroadCategory.Geography;
                case Literature:
                    return BroadCategory.Literature;
                case Art:
                case Architecture:
                    return BroadCategory.Art;
                case Music:
                    return BroadCategory.Music;
                case Movies:
                    return BroadCategory.FilmHistory;
                case Physics:
                    return BroadCategory.Physics;
                case Chemistry:
                    return BroadCategory.Chemistry;
                case Biology:
                case Animals:
                case Plants:
                    return BroadCategory.Biology;
                case Medicine:
                case HumanAnatomy:
                    return BroadCategory.Medicine;
                case EarthScience:
                    return BroadCategory.EarthScience;
                case Astronomy:
                    return BroadCategory.Astronomy;
                case Technology:
                case Engineering:
                case ComputerScience:
                    return BroadCategory.Technology;
                case Mathematics:
                    return BroadCategory.Mathematics;
                case Language:
                    return BroadCategory.Language;
                case SocialScience:
                case Politics:
                case Law:
                case Culture:
                    return BroadCategory.SocialSciences;
                case Philosophy:
                    return BroadCategory.Philosophy;
                case Religion:
                    return BroadCategory.Religion;
                case Business:
                case Finance:
                case Economics:
                    return BroadCategory.BusinessFinance;
                case Sports:
                    return BroadCategory.Sports;
                case Food:
                    return BroadCategory.FoodDrink;
                default:
                    return BroadCategory.Any;
            }
        }

        // Parse a string into a broad category
        public final BroadCategory parseBroadCategory(String strCat) {
            Intrinsics.checkNotNullParameter(strCat, "strCat");
            // A string that isNonEmpty rejects goes straight to Any without trying valueOf.
            if (!AppUtils.INSTANCE.isNonEmpty(strCat)) {
                return BroadCategory.Any;
            }

            TopicCategory topic;
            try {
                // valueOf is exact and case-sensitive on TopicCategory names. So "Animals" becomes
                // Biology through toBroadCategory, but "animals", or a broad name such as
                // "FoodDrink", throws and is turned into Any.
                topic = TopicCategory.valueOf(strCat);
            } catch (Exception e) {
                return BroadCategory.Any;
            }

            return toBroadCategory(topic);
        }

        /**
         * Build a SQL category condition for a BroadCategory.
         *
         * @param category the BroadCategory (or null)
         * @param addLeadingAnd whether to add a leading " AND " when a condition is produced
         * @return SQL snippet (possibly with leading AND) or a single space when nothing to add
         */
        public final String buildClause(BroadCategory category, boolean addLeadingAnd) {
            // A null category yields the same single space as a category with no filter, so
            // callers can append the result unconditionally.
            if (category == null) {
                return " ";
            }

            String result;

            // Each string compares the MC_Questions.Category column with the topic names that
            // toBroadCategory groups together. Multi-topic groups are wrapped in parentheses so
            // that a leading AND applies to the whole OR list rather than only to its first term.
            switch (category) {
                case History:
                    result = " MC_Questions.Category = 'History' ";
                    break;
                case Geography:
                    result = "  MC_Questions.Category = 'Geography' ";
                    break;
                case Literature:
                    result = " MC_Questions.Category = 'Literature' ";
                    break;
                case Art:
                    result = " ( MC_Questions.Category = 'Art' OR MC_Questions.Category = 'Architecture' ) ";
                    break;
                case Music:
                    result = " MC_Questions.Category = 'Music' ";
                    break;
                case FilmHistory:
                    result = " MC_Questions.Category = 'Movies' ";
                    break;
                case Physics:
                    result = " MC_Questions.Category = 'Physics' ";
                    break;
                case Chemistry:
                    result = " MC_Questions.Category = 'Chemistry' ";
                    break;
                case Biology:
                    result = " (MC_Questions.Category = 'Biology' OR MC_Questions.Category = 'Animals' OR MC_Questions.Category = 'Plants') ";
                    break;
                case Medicine:
                    result = " (MC_Questions.Category = 'Medicine' OR MC_Questions.Category = 'HumanAnatomy') ";
                    break;
                case EarthScience:
                    result = " MC_Questions.Category = 'EarthScience' ";
                    break;
                case Astronomy:
                    result = " MC_Questions.Category = 'Astronomy' ";
                    break;
                case Technology:
                    result = " (MC_Questions.Category = 'Technology' OR MC_Questions.Category = 'Engineering' OR MC_Questions.Category = 'ComputerScience') ";
                    break;
                case Mathematics:
                    result = " MC_Questions.Category = 'Mathematics' ";
                    break;
                case Language:
                    result = " MC_Questions.Category = 'Language' ";
                    break;
                case SocialSciences:
                    result = " (MC_Questions.Category = 'SocialScience' OR MC_Questions.Category = 'Politics' OR MC_Questions.Category = 'Law' OR MC_Questions.Category = 'Culture') ";
                    break;
                case Philosophy:
                    result = " MC_Questions.Category = 'Philosophy' ";
                    break;
                case Religion:
                    result = " MC_Questions.Category = 'Religion' ";
                    break;
                case BusinessFinance:
                    result = " ( MC_Questions.Category = 'Business' OR MC_Questions.Category = 'Finance' OR MC_Questions.Category = 'Economics') ";
                    break;
                case Sports:
                    result = " MC_Questions.Category = 'Sports' ";
                    break;
                case FoodDrink:
                    result = " MC_Questions.Category = 'Food' ";
                    break;
                default:
                    // Any, Other and Region have no case here and leave the result empty, which
                    // means no category filter.
                    result = "";
            }

            if (AppUtils.INSTANCE.isNonEmpty(result)) {
                // Example: Medicine with addLeadingAnd true gives " AND  (MC_Questions.Category =
                // 'Medicine' OR MC_Questions.Category = 'HumanAnatomy')  ", ready to append after
                // an existing condition. With false, the bare condition comes back for use as the
                // first one.
                return addLeadingAnd ? " AND " + result + " " : result;
            }

            // Returned when the switch produced no text; the space keeps string concatenation by
            // the caller well-formed.
            return " ";
        }

        // Return display label for a broad category
        public final String getCategoryLabel(Context ctx, BroadCategory cat) {
            Intrinsics.checkNotNullParameter(ctx, "ctx");
            // Region is handled before both the null check and the switch. Its label is not a
            // string resource but comes from AvatarSource for the country code stored in
            // AppSettings, so it changes with that setting.
            if (cat == BroadCategory.Region) {
                AvatarSource av = new AvatarSource(ctx);
                return av.getRegionLabel(AppSettings.instance.getCountryCode());
            }
            // A null category gets an empty label rather than an error.
            if (cat == null) {
                return "";
            }
            // Every other BroadCategory has a string resource here; FilmHistory uses R.string.Film
            // rather than a resource of the same name. Since Region returns earlier, the default
            // branch covers no current value.
            switch (cat) {
                case History:
                    String s2 = ctx.getString(R.string.History);
                    Intrinsics.checkNotNullExpressionValue(s2, "ctx.getString(R.string.History)");
                    return s2;
                case Geography:
                    String s3 = ctx.getString(R.string.Geography);
                    Intrinsics.checkNotNullExpressionValue(s3, "ctx.getString(R.string.Geography)");
                    return s3;
                case Literature:
                    String s4 = ctx.getString(R.string.Literature);
                    Intrinsics.checkNotNullExpressionValue(s4, "ctx.getString(R.string.Literature)");
                    return s4;
                case Art:
                    String s5 = ctx.getString(R.string.Art);
                    Intrinsics.checkNotNullExpressionValue(s5, "ctx.getString(R.string.Art)");
                    return s5;
                case Music:
                    String s6 = ctx.getString(R.string.Music);
                    Intrinsics.checkNotNullExpressionValue(s6, "ctx.getString(R.string.Music)");
                    return s6;
                case FilmHistory:
                    String s12 = ctx.getString(R.string.Film);
                    Intrinsics.checkNotNullExpressionValue(s12, "ctx.getString(R.string.Film)");
                    return s12;
                case Physics:
                    String s7 = ctx.getString(R.string.Physics);
                    Intrinsics.checkNotNullExpressionValue(s7, "ctx.getString(R.string.Physics)");
                    return s7;
                case Chemistry:
                    String s8 = ctx.getString(R.string.Chemistry);
                    Intrinsics.checkNotNullExpressionValue(s8, "ctx.getString(R.string.Chemistry)");
                    return s8;
                case Biology:
                    String s13 = ctx.getString(R.string.Biology);
                    Intrinsics.checkNotNullExpressionValue(s13, "ctx.getString(R.string.Biology)");
                    return s13;
                case Medicine:
                    String s9 = ctx.getString(R.string.Medicine);
                    Intrinsics.checkNotNullExpressionValue(s9, "ctx.getString(R.string.Medicine)");
                    return s9;
                case EarthScience:
                    String s10 = ctx.getString(R.string.EarthScience);
                    Intrinsics.checkNotNullExpressionValue(s10, "ctx.getString(R.string.EarthScience)");
                    return s10;
                case Astronomy:
                    String s14 = ctx.getString(R.string.Astronomy);
                    Intrinsics.checkNotNullExpressionValue(s14, "ctx.getString(R.string.Astronomy)");
                    return s14;
                case Technology:
                    String s11 = ctx.getString(R.string.Technology);
                    Intrinsics.checkNotNullExpressionValue(s11, "ctx.getString(R.string.Technology)");
                    return s11;
                case Mathematics:
                    String s15 = ctx.getString(R.string.Mathematics);
                    Intrinsics.checkNotNullExpressionValue(s15, "ctx.getString(R.string.Mathematics)");
                    return s15;
                case Language:
                    String s16 = ctx.getString(R.string.Language);
                    Intrinsics.checkNotNullExpressionValue(s16, "ctx.getString(R.string.Language)");
                    return s16;
                case SocialSciences:
                    String s17 = ctx.getString(R.string.SocialSciences);
                    Intrinsics.checkNotNullExpressionValue(s17, "ctx.getString(R.string.SocialSciences)");
                    return s17;
                case Philosophy:
                    String s18 = ctx.getString(R.string.Philosophy);
                    Intrinsics.checkNotNullExpressionValue(s18, "ctx.getString(R.string.Philosophy)");
                    return s18;
                case Religion:
                    String s19 = ctx.getString(R.string.Religion);
                    Intrinsics.checkNotNullExpressionValue(s19, "ctx.getString(R.string.Religion)");
                    return s19;
                case BusinessFinance:
                    String s20 = ctx.getString(R.string.BusinessFinance);
                    Intrinsics.checkNotNullExpressionValue(s20, "ctx.getString(R.string.BusinessFinance)");
                    return s20;
                case Sports:
                    String s21 = ctx.getString(R.string.Sports);
                    Intrinsics.checkNotNullExpressionValue(s21, "ctx.getString(R.string.Sports)");
                    return s21;
                case FoodDrink:
                    String s22 = ctx.getString(R.string.FoodDrink);
                    Intrinsics.checkNotNullExpressionValue(s22, "ctx.getString(R.string.FoodDrink)");
                    return s22;
                case Any:
                    String s23 = ctx.getString(R.string.Any);
                    Intrinsics.checkNotNullExpressionValue(s23, "ctx.getString(R.string.Any)");
                    return s23;
                case Other:
                    String s24 = ctx.getString(R.string.Other);
                    Intrinsics.checkNotNullExpressionValue(s24, "ctx.getString(R.string.Other)");
                    return s24;
                default:
                    return "";
            }
        }

        // Weighted broad category picker
        public final BroadCategory pickWeightedCategory() {
            // Relative weights for the random pick; Mathematics and Region have no entry and so
            // are never chosen. mapOf with several pairs keeps the listed order, so the cumulative
            // walk below visits entries from top to bottom.
            Map<BroadCategory, Integer> weights = MapsKt.mapOf(new kotlin.Pair[]{
                    TuplesKt.to(BroadCategory.Geography, 1597),
                    TuplesKt.to(BroadCategory.Any, 1500),
                    TuplesKt.to(BroadCategory.History, 1447),
                    TuplesKt.to(BroadCategory.Biology, 1193),
                    TuplesKt.to(BroadCategory.Other, 835),
                    TuplesKt.to(BroadCategory.Medicine, 816),
                    TuplesKt.to(BroadCategory.Technology, 643),
                    TuplesKt.to(BroadCategory.Literature, 535),
                    TuplesKt.to(BroadCategory.Music, 433),
                    TuplesKt.to(BroadCategory.Chemistry, 428),
                    TuplesKt.to(BroadCategory.Language, 417),
                    TuplesKt.to(BroadCategory.Physics, 407),
                    TuplesKt.to(BroadCategory.SocialSciences, 381),
                    TuplesKt.to(BroadCategory.EarthScience, 349),
                    TuplesKt.to(BroadCategory.Art, 319),
                    TuplesKt.to(BroadCategory.Sports, 260),
                    TuplesKt.to(BroadCategory.FoodDrink, 251),
                    TuplesKt.to(BroadCategory.Astronomy, 242),
                    TuplesKt.to(BroadCategory.FilmHistory, 235),
                    TuplesKt.to(BroadCategory.Religion, 233),
                    TuplesKt.to(BroadCategory.BusinessFinance, 185),
                    TuplesKt.to(BroadCategory.Philosophy, 185)
            });

            // Must equal the sum of every weight above (1597 + 1500 + … + 185 = 12891). Changing a
            // weight without updating it shifts every later range, and a smaller total leaves the
            // last entries with part or all of their range cut off.
            int total = 12891; // the sum of the weights
            int rand = AppUtils.INSTANCE.randomInRange(1, total);
            int cumulative = 0;

            // Each entry owns the range just above the previous cumulative sum. Example: a draw of
            // 1597 stops at Geography (1597), 3000 passes Geography and stops at Any (3097), and
            // 6000 lands in Other's range of 5738 to 6572.
            for (Map.Entry<BroadCategory, Integer> entry : weights.entrySet()) {
                cumulative += entry.getValue();
                if (rand <= cumulative) {
                    BroadCategory chosen = entry.getKey();
                    // Other is never returned; its draws become Any, so Any in effect owns 1500 +
                    // 835 = 2335 of the 12891 values.
                    if (chosen == BroadCategory.Other) {
                        chosen = BroadCategory.Any;
                    }
                    return chosen;
                }
            }

            // This is reached only when rand is above every cumulative sum, and it yields Any.
            return BroadCategory.Any; // fallback
        }

        // Convert a string name to BroadCategory
        public final BroadCategory fromName(String str) {
            Intrinsics.checkNotNullParameter(str, "str");
            // Matches against constant names, since BroadCategory does not override toString, and
            // the comparison is exact and case-sensitive. Unlike parseBroadCategory this takes
            // broad names: "FoodDrink" gives FoodDrink, while "Food" gives Any here but FoodDrink
            // there.
            for (BroadCategory c : BroadCategory.values()) {
                if (Intrinsics.areEqual(str, c.toString())) {
                    return c;
                }
            }
            return BroadCategory.Any;
        }

        /**
         * Same lookup as fromName, but an unknown name returns null instead of Any, letting
         * callers tell a missing name apart from an explicit "Any".
         */
        public final BroadCategory findByName(String str) {
            Intrinsics.checkNotNullParameter(str, "str");
            for (BroadCategory cat : BroadCategory.values()) {
                if (Intrinsics.areEqual(str, cat.toString())) {
                    return cat;
                }
            }
            return null;
        }
    }

    // Broad category enum
    public enum BroadCategory {
        // Core
        History,
        Geography,
        Literature,
        Art,
        Music,
        FilmHistory,
        // Science
        Physics,
        Chemistry,
        Biology,
        Medicine,
        EarthScience,
        Astronomy,
        Technology,
        Mathematics,
        // Culture & Society
        Language,
        SocialSciences,
        Philosophy,
        Religion,
        // People & Lifestyle
        BusinessFinance,
        Sports,
        FoodDrink,
        // Misc
        Other,
        /**
         * Fallback result of toBroadCategory, parseBroadCategory and fromName; like Other, it
         * produces no SQL filter.
         */
        Any,
        /**
         * Produced only by fromName or findByName, since no topic maps to it; its label depends on
         * the stored country code.
         */
        Region;
    }
}
