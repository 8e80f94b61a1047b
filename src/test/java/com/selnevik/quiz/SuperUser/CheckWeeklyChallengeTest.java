package com.selnevik.quiz.SuperUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.util.AppDatabase;
import com.selnevik.quiz.R;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The weekly planner: the weeks' challenge questions and the number of questions a week has. */
@RunWith(RobolectricTestRunner.class)
public class CheckWeeklyChallengeTest extends AdminTestBase {

    /** How many questions the server's challenge of this week has. */
    private static int serverWeek() {
        String page = post("fetch_questions.php", "language", "eng", "lastFetchDate", "", "fromId", "0", "weekly", "1");
        return page.split("weeklyChallengeDate", -1).length - 1;
    }

    private static void setSize(CheckWeeklyChallenge planner, String size) {
        EditText field = planner.findViewById(R.id.edNrOfQuestions);
        field.setText(size);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(300);
    }

    @Test
    public void plannerListsTheWeekAndKeepsTheWeeklySize() {
        openDashboard();
        CheckWeeklyChallenge planner = open(CheckWeeklyChallenge.class, new Intent());
        assertEquals("20", text(planner, R.id.edNrOfQuestions));
        // opening it loads the weekly data: the server's week (to the coming Sunday, or today on a
        // Sunday); the planner starts at the Sunday after today
        Calendar sunday = Calendar.getInstance();
        while (sunday.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) sunday.add(Calendar.DATE, 1);
        String date = String.format(Locale.US, "%tF", sunday);
        int week = serverWeek();
        AppDatabase db = new AppDatabase(planner).open();
        assertTrue(week > 0);
        assertTrue(waitFor(() -> db.questionsForWeekly(date, "eng").size() == week, 5000));
        planner.findViewById(R.id.btnNext).performClick();
        planner.findViewById(R.id.btnPrev).performClick();
        if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) planner.findViewById(R.id.btnPrev).performClick();
        assertEquals("TOT: " + week, text(planner, R.id.txtNumber));

        // a size from 10 up is kept and sent to the server; a smaller one is ignored
        setSize(planner, "12");
        assertEquals("New Size: 12", ShadowToast.getTextOfLatestToast());
        assertTrue(waitFor(() -> serverWeek() == 12, 3000));
        setSize(planner, "9");
        assertEquals("12", text(open(CheckWeeklyChallenge.class, new Intent()), R.id.edNrOfQuestions));
        assertEquals(12, serverWeek());
    }
}
