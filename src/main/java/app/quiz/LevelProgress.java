/*
 * Holds one row of per-level progress figures read from a database cursor. Factory.fromCursor
 * builds an instance by reading each column of the cursor's current row through the setters, and
 * the getters then expose the values. Apart from level, which starts at 0, every field starts at
 * -1 and keeps that value until a setter or fromCursor overwrites it.
 */
package app.quiz;

import android.database.Cursor;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LevelProgress {
    /**
     * Shared entry point for building instances; its public constructor only delegates to the
     * private one.
     */
    public static final Factory factory = new Factory(null);

    private int rowId = -1;
    private int level;
    private int averageElo = -1;
    private int endOfLevelScore = -1;
    private int intraLevelHighScore = -1;
    private int totalEndScore = -1;
    private int numberPlayedIL = -1;

    public final int getAverageElo() {
        return averageElo;
    }

    public final int getEndOfLevelScore() {
        return endOfLevelScore;
    }

    public final int getLevel() {
        return level;
    }

    public final int getIntraLevelHighScore() {
        return intraLevelHighScore;
    }

    public final int getNumberPlayedIL() {
        return numberPlayedIL;
    }

    public final int getTotalEndScore() {
        return totalEndScore;
    }

    public final void setAverageElo(int averageElo) {
        this.averageElo = averageElo;
    }

    public final void setEndOfLevelScore(int endOfLevelScore) {
        this.endOfLevelScore = endOfLevelScore;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final void setIntraLevelHighScore(int intraLevelHighScore) {
        this.intraLevelHighScore = intraLevelHighScore;
    }

    public final void setNumberPlayedIL(int numberPlayedIL) {
        this.numberPlayedIL = numberPlayedIL;
    }

    public final void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public final void setTotalEndScore(int totalEndScore) {
        this.totalEndScore = totalEndScore;
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * Reads only the row the cursor is already positioned on and never moves it, so the caller
         * must position it first. getColumnIndexOrThrow throws IllegalArgumentException when a
         * column is missing, so the cursor must carry all seven columns.
         */
        public final LevelProgress fromCursor(Cursor c) {
            Intrinsics.checkNotNullParameter(c, "c");
            LevelProgress l = new LevelProgress();
            l.setRowId(c.getInt(c.getColumnIndexOrThrow("_id")));
            l.setLevel(c.getInt(c.getColumnIndexOrThrow("level")));
            l.setAverageElo(c.getInt(c.getColumnIndexOrThrow("averageElo")));
            l.setIntraLevelHighScore(c.getInt(c.getColumnIndexOrThrow("intraLevelHighScore")));
            l.setEndOfLevelScore(c.getInt(c.getColumnIndexOrThrow("endOfLevelScore")));
            l.setTotalEndScore(c.getInt(c.getColumnIndexOrThrow("totalEndScore")));
            l.setNumberPlayedIL(c.getInt(c.getColumnIndexOrThrow("numberPlayedIL")));
            return l;
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
