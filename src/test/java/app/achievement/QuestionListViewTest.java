/*
 * Checks the stats screen that ScreenTest.playAndOpenStats reaches after answering questions with
 * the first answer. It covers the rating label, the rows of played questions and the charts behind
 * the screen's three tabs. Each test plays, taps a tab and idles a second so the tab's chart is
 * set up. The private draw helpers then measure that chart and draw it into a 600 by 300 bitmap.
 * Two tests overwrite the stored rating distribution through settings() before tapping the
 * all-players tab, so what that tab shows comes from rows the test chose.
 */
package app.achievement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import app.dialog.ScreenTest;
import app.quiz.QuizQuestion;
import app.util.AppSettings;
import com.selnevik.quiz.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The stats screen after a few answered questions. */
@RunWith(RobolectricTestRunner.class)
public class QuestionListViewTest extends ScreenTest {
    @Test
    public void statsScreenListsThePlayedQuestionsNewestFirstWithTheRatingAndItsCharts() {
        // played keeps the questions in the order asked, while the rows list them newest first. So
        // row i holds played[2 - i]: row 0 is the third question and row 2 the first.
        List<QuizQuestion> played = playAndOpenStats(3);
        assertEquals(AppSettings.instance.formatRating(AppSettings.instance.getUserRating()), text(game.getWindow().getDecorView(), R.id.lblPercent));
        LinearLayout rows = game.findViewById(R.id.questions_container);
        assertEquals(3, rows.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(played.get(2 - i).getQuestion(), text(rows.getChildAt(i), R.id.lblQuestion));
            assertEquals(played.get(2 - i).getCorrectAnswer(), text(rows.getChildAt(i), R.id.lblAnswer));
        }
        // each tab shows its own chart, drawn from the answers logged, the levels and all players' ratings
        int[][] tabs = {{R.id.levels, R.id.chartViewAllLevels}, {R.id.allplayers, R.id.gaussianView}, {R.id.current, R.id.ratingChart}};
        // After each tap exactly one chart is VISIBLE, the tab's own, and the other two are not.
        // Drawing it then runs its drawing code on real data.
        for (int[] tab : tabs) {
            tap(game.findViewById(tab[0]));
            idle(1000);
            for (int chart : new int[]{R.id.chartViewAllLevels, R.id.gaussianView, R.id.ratingChart}) {
                assertEquals(chart == tab[1], game.findViewById(chart).getVisibility() == View.VISIBLE);
            }
            draw(game.findViewById(tab[1]));
        }
        // The percentage depends on the stored distribution, so the text is only matched against
        // its pattern.
        tap(game.findViewById(R.id.allplayers));
        idle(1000);
        assertTrue(text(game.getWindow().getDecorView(), R.id.ratingScreenPercentText).matches("You are better than \\d+% of all players"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void levelsChartDrawnOnANarrowViewKeepsItsPoints() {
        playAndOpenStats(3);
        tap(game.findViewById(R.id.levels));
        idle(1000);
        View chart = game.findViewById(R.id.chartViewAllLevels);
        // The wide bitmap drawn before is compared with a wide one drawn after a narrow draw. They
        // must match pixel for pixel, so drawing narrow must not drop points for later draws.
        Bitmap before = draw(chart, 600);
        // 30 px leave the labels less than 10 dp apart even for a single level
        draw(chart, 30);
        assertTrue("the levels chart still shows all its points", before.sameAs(draw(chart, 600)));
    }

    @Test
    public void allPlayersTabShowsZeroPercentWhenTheStoredDistributionCountsNoPlayers() {
        playAndOpenStats(1);
        // Every rating row counts 0 players, and the screen must then still read 0%.
        settings().setRatingDistribution(new int[][]{{1000, 0}, {1500, 0}, {2000, 0}});
        tap(game.findViewById(R.id.allplayers));
        idle(1000);
        assertEquals("You are better than 0% of all players", text(game.getWindow().getDecorView(), R.id.ratingScreenPercentText));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void allPlayersChartShowsTheBarOfTheHighestRating() {
        playAndOpenStats(1);
        settings().setRatingDistribution(new int[][]{{1000, 10}, {1500, 10}, {2000, 10}});
        tap(game.findViewById(R.id.allplayers));
        idle(1000);
        // three rows of equal counts: the last bar fills the right third as the first fills the left one
        Bitmap chart = draw(game.findViewById(R.id.gaussianView), 600);
        // Pixel (100,150) lies in the left third of the 600 px bitmap and (550,150) in the right
        // third. The first must be painted, not transparent 0, and the last bar must have the same
        // colour there.
        assertNotEquals(0, chart.getPixel(100, 150));
        assertEquals(chart.getPixel(100, 150), chart.getPixel(550, 150));
    }

    /**
     * Draws at the default 600 px width and discards the bitmap, for checks where only drawing the
     * chart matters.
     */
    private static void draw(View chart) {
        draw(chart, 600);
    }

    private static Bitmap draw(View chart, int width) {
        chart.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, width, 300);
        // The bitmap stays 600 px wide whatever width the view was laid out at. A narrow draw
        // leaves the rest transparent, and bitmaps from different widths can still be compared
        // with sameAs.
        Bitmap bitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        return bitmap;
    }
}
