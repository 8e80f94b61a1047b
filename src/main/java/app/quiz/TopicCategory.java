package app.quiz;

import app.util.AppSettings;
import app.util.AppUtils;

import S1.o_2;

import T1.F_2;

import android.content.Context;

import java.util.Map;

import f2.k_2;

/**
 * The constant names double as the Category strings compared in matchesBroadCategory and in
 * buildCategorySql, and as the input accepted by parseBroadCategory.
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
     * The private constructor leaves the shared helper field as the only instance.
     */
    public static final class CategoryHelper {
        private CategoryHelper() {
        }

        /**
         * Determine if a category string matches a BroadCategory.
         */
        public final boolean matchesBroadCategory(BroadCategory broadCategory, String category) {
            // A null category string never matches any broad category.
            k_2.e(broadCategory, "broadCategory");
            if (category == null) {
                return false;
            }

            // The groupings here must stay in step with toBroadCategory and buildCategorySql. For
            // example, Art covers both "Art" and "Architecture" in all three.
            if (broadCategory == BroadCategory.History) {
                return k_2.a(category, "History");
            } else if (broadCategory == BroadCategory.Geography) {
                return k_2.a(category, "Geography");
            } else if (broadCategory == BroadCategory.Literature) {
                return k_2.a(category, "Literature");
            } else if (broadCategory == BroadCategory.Art) {
                return k_2.a(category, "Art") || k_2.a(category, "Architecture");
            } else if (broadCategory == BroadCategory.Music) {
                return k_2.a(category, "Music");
            } else if (broadCategory == BroadCategory.FilmHistory) {
                return k_2.a(category, "Movies");
            } else if (broadCategory == BroadCategory.Physics) {
                return k_2.a(category, "Physics");
            } else if (broadCategory == BroadCategory.Chemistry) {
                return k_2.a(category, "Chemistry");
            } else if (broadCategory == BroadCategory.Biology) {
                return k_2.a(category, "Biology") || k_2.a(category, "Animals") || k_2.a(category, "Plants");
            } else if (broadCategory == BroadCategory.Medicine) {
                return k_2.a(category, "Medicine") || k_2.a(category, "HumanAnatomy");
            } else if (broadCategory == BroadCategory.EarthScience) {
                return k_2.a(category, "EarthScience");
            } else if (broadCategory == BroadCategory.Astronomy) {
                return k_2.a(category, "Astronomy");
            } else if (broadCategory == BroadCategory.Technology) {
                return k_2.a(category, "Technology")
                        || k_2.a(category, "Engineering")
                        || k_2.a(category, "ComputerScience");
            } else if (broadCategory == BroadCategory.Mathematics) {
                return k_2.a(category, "Mathematics");
            } else if (broadCategory == BroadCategory.Language) {
                return k_2.a(category, "Language");
            } else if (broadCategory == BroadCategory.SocialSciences) {
                return k_2.a(category, "SocialScience")
                        || k_2.a(category, "Politics")
                        || k_2.a(category, "Law")
                        || k_2.a(category, "Culture");
            } else if (broadCategory == BroadCategory.Philosophy) {
                return k_2.a(category, "Philosophy");
            } else if (broadCategory == BroadCategory.Religion) {
                return k_2.a(category, "Religion");
            } else if (broadCategory == BroadCategory.BusinessFinance) {
                return k_2.a(category, "Business")
                        || k_2.a(category, "Finance")
                        || k_2.a(category, "Economics");
            } else if (broadCategory == BroadCategory.Sports) {
                return k_2.a(category, "Sports");
            } else if (broadCategory == BroadCategory.FoodDrink) {
                return k_2.a(category, "Food");
            } else if (broadCategory == BroadCategory.Region) {
                // Region is checked against the literal "Region", which is not a TopicCategory
                // name.
                return k_2.a(category, "Region");
            }

            // Any and Other match no category string.
            return false;
        }

        /**
         * Map a TopicCategory to a BroadCategory.
         */
        public final BroadCategory toBroadCategory(TopicCategory cat) {
            k_2.e(cat, "cat");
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
                // General and Custom map to Any. Region and Other are never produced by this
                // mapping.
                default:
                    return BroadCategory.Any;
            }
        }

        // Parse a string into a broad category
        public final BroadCategory parseBroadCategory(String strCat) {
            k_2.e(strCat, "strCat");
            // An empty string maps to Any without attempting to parse it.
            if (!AppUtils.INSTANCE.isNonEmpty(strCat)) {
                return BroadCategory.Any;
            }

            TopicCategory topic;
            try {
                // This parses TopicCategory names, not BroadCategory names, and valueOf is
                // case-sensitive. For example, "Movies" yields FilmHistory, while "FilmHistory" or
                // "history" fall through to Any.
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
        public final String buildCategorySql(BroadCategory category, boolean addLeadingAnd) {
            // A null category adds no condition and yields the same single space as Any.
            if (category == null) {
                return " ";
            }

            String result;

            // Grouped categories are wrapped in parentheses so that a leading " AND " applies to
            // the whole OR group and not only to its first term.
            switch (category) {
                case History:
                    // The quoted values are TopicCategory names, so renaming a TopicCategory
                    // constant changes which stored Category values match.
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
                // Any, Other and Region produce no condition, so they end up as the single-space
                // result and do not filter by category.
                default:
                    result = "";
            }

            // Every returned string begins and ends with a space, so it can be appended straight
            // into a larger query. For example, Music with addLeadingAnd gives " AND
            // MC_Questions.Category = 'Music'  ".
            if (AppUtils.INSTANCE.isNonEmpty(result)) {
                return addLeadingAnd ? " AND " + result + " " : result;
            }

            return " ";
        }

        // Return display label for a broad category
        public final String getCategoryLabel(Context ctx, BroadCategory cat) {
            k_2.e(ctx, "ctx");
            // Region is handled before the null check. Its label comes from the stored country
            // code rather than from a string resource.
            if (cat == BroadCategory.Region) {
                AvatarSource av = new AvatarSource(ctx);
                return av.getRegionLabel(AppSettings.instance.getCountryCode());
            }
            // A null category yields an empty label.
            if (cat == null) {
                return "";
            }
            switch (cat) {
                case History:
                    String s2 = ctx.getString(R.string.History);
                    k_2.d(s2, "ctx.getString(R.string.History)");
                    return s2;
                case Geography:
                    String s3 = ctx.getString(R.string.Geography);
                    k_2.d(s3, "ctx.getString(R.string.Geography)");
                    return s3;
                case Literature:
                    String s4 = ctx.getString(R.string.Literature);
                    k_2.d(s4, "ctx.getString(R.string.Literature)");
                    return s4;
                case Art:
                    String s5 = ctx.getString(R.string.Art);
                    k_2.d(s5, "ctx.getString(R.string.Art)");
                    return s5;
                case Music:
                    String s6 = ctx.getString(R.string.Music);
                    k_2.d(s6, "ctx.getString(R.string.Music)");
                    return s6;
                case FilmHistory:
                    String s12 = ctx.getString(R.string.Film);
                    k_2.d(s12, "ctx.getString(R.string.Film)");
                    return s12;
                case Physics:
                    String s7 = ctx.getString(R.string.Physics);
                    k_2.d(s7, "ctx.getString(R.string.Physics)");
                    return s7;
                case Chemistry:
                    String s8 = ctx.getString(R.string.Chemistry);
                    k_2.d(s8, "ctx.getString(R.string.Chemistry)");
                    return s8;
                case Biology:
                    String s13 = ctx.getString(R.string.Biology);
                    k_2.d(s13, "ctx.getString(R.string.Biology)");
                    return s13;
                case Medicine:
                    String s9 = ctx.getString(R.string.Medicine);
                    k_2.d(s9, "ctx.getString(R.string.Medicine)");
                    return s9;
                case EarthScience:
                    String s10 = ctx.getString(R.string.EarthScience);
                    k_2.d(s10, "ctx.getString(R.string.EarthScience)");
                    return s10;
                case Astronomy:
                    String s14 = ctx.getString(R.string.Astronomy);
                    k_2.d(s14, "ctx.getString(R.string.Astronomy)");
                    return s14;
                case Technology:
                    String s11 = ctx.getString(R.string.Technology);
                    k_2.d(s11, "ctx.getString(R.string.Technology)");
                    return s11;
                case Mathematics:
                    String s15 = ctx.getString(R.string.Mathematics);
                    k_2.d(s15, "ctx.getString(R.string.Mathematics)");
                    return s15;
                case Language:
                    String s16 = ctx.getString(R.string.Language);
                    k_2.d(s16, "ctx.getString(R.string.Language)");
                    return s16;
                case SocialSciences:
                    String s17 = ctx.getString(R.string.SocialSciences);
                    k_2.d(s17, "ctx.getString(R.string.SocialSciences)");
                    return s17;
                case Philosophy:
                    String s18 = ctx.getString(R.string.Philosophy);
                    k_2.d(s18, "ctx.getString(R.string.Philosophy)");
                    return s18;
                case Religion:
                    String s19 = ctx.getString(R.string.Religion);
                    k_2.d(s19, "ctx.getString(R.string.Religion)");
                    return s19;
                case BusinessFinance:
                    String s20 = ctx.getString(R.string.BusinessFinance);
                    k_2.d(s20, "ctx.getString(R.string.BusinessFinance)");
                    return s20;
                case Sports:
                    String s21 = ctx.getString(R.string.Sports);
                    k_2.d(s21, "ctx.getString(R.string.Sports)");
                    return s21;
                case FoodDrink:
                    String s22 = ctx.getString(R.string.FoodDrink);
                    k_2.d(s22, "ctx.getString(R.string.FoodDrink)");
                    return s22;
                // Any and Other have their own labels even though they match no questions.
                case Any:
                    String s23 = ctx.getString(R.string.Any);
                    k_2.d(s23, "ctx.getString(R.string.Any)");
                    return s23;
                case Other:
                    String s24 = ctx.getString(R.string.Other);
                    k_2.d(s24, "ctx.getString(R.string.Other)");
                    return s24;
                default:
                    return "";
            }
        }

        // Weighted broad category picker
        public final BroadCategory pickWeightedCategory() {
            Map<BroadCategory, Integer> weights = F_2.i(new S1.k_2[]{
                    o_2.a(BroadCategory.Geography, 1597),
                    o_2.a(BroadCategory.Any, 1500),
                    o_2.a(BroadCategory.History, 1447),
                    o_2.a(BroadCategory.Biology, 1193),
                    o_2.a(BroadCategory.Other, 835),
                    o_2.a(BroadCategory.Medicine, 816),
                    o_2.a(BroadCategory.Technology, 643),
                    o_2.a(BroadCategory.Literature, 535),
                    o_2.a(BroadCategory.Music, 433),
                    o_2.a(BroadCategory.Chemistry, 428),
                    o_2.a(BroadCategory.Language, 417),
                    o_2.a(BroadCategory.Physics, 407),
                    o_2.a(BroadCategory.SocialSciences, 381),
                    o_2.a(BroadCategory.EarthScience, 349),
                    o_2.a(BroadCategory.Art, 319),
                    o_2.a(BroadCategory.Sports, 260),
                    o_2.a(BroadCategory.FoodDrink, 251),
                    o_2.a(BroadCategory.Astronomy, 242),
                    o_2.a(BroadCategory.FilmHistory, 235),
                    o_2.a(BroadCategory.Religion, 233),
                    o_2.a(BroadCategory.BusinessFinance, 185),
                    o_2.a(BroadCategory.Philosophy, 185)
            });

            // The weights are summed into cumulative as the entries are visited, and rand is
            // compared against those running sums, so changing any weight or adding an entry
            // changes which rand values land on each category. For example, if Geography (1597) is
            // visited first and then Any (1500), a rand of 1600 falls past 1597 but under 3097 and
            // picks Any.
            int total = 11755;
            int rand = AppUtils.INSTANCE.randomInRange(1, total);
            int cumulative = 0;

            for (Map.Entry<BroadCategory, Integer> entry : weights.entrySet()) {
                cumulative += entry.getValue();
                if (rand < cumulative) {
                    BroadCategory chosen = entry.getKey();
                    // Other is never returned by this picker. Its band is folded into Any, so when
                    // both are reachable Any's share is 1500 + 835.
                    if (chosen == BroadCategory.Other) {
                        chosen = BroadCategory.Any;
                    }
                    return chosen;
                }
            }

            // This is reached only when rand is not below any cumulative sum, and it yields Any.
            return BroadCategory.Any; // fallback
        }

        // Convert a string name to BroadCategory
        public final BroadCategory fromName(String str) {
            k_2.e(str, "str");
            // This compares against each constant's name, since BroadCategory does not override
            // toString. An unknown or differently cased name falls back to Any.
            for (BroadCategory c : BroadCategory.values()) {
                if (k_2.a(str, c.toString())) {
                    return c;
                }
            }
            return BroadCategory.Any;
        }

        public final BroadCategory findByName(String str) {
            k_2.e(str, "str");
            // This scan is the same as in fromName, except that an unknown name returns null, so
            // callers can tell "not found" apart from Any.
            for (BroadCategory cat : BroadCategory.values()) {
                if (k_2.a(str, cat.toString())) {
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
        /**
         * Every constant except Other, Any and Region corresponds to one or more TopicCategory
         * values through toBroadCategory.
         */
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
        Any,
        Region;
    }
}
