/*
 * Declares the contract a game screen uses to drive its background blob layer: adding blobs by
 * difficulty or a single dark blob, removing or resetting them, reading the count, and receiving
 * lifecycle, level and state events.
 */
package app.quiz.ui2;

import app.quiz.GameState;

import com.selnevik.quiz.MGame.GameLogic;

public interface BlobController {

    enum BlobSize {
        Big,
        Medium,
        Small,
        Tiny
    }

    void addBlobByDifficulty(GameLogic.Difficulty difficulty, int i);

    void addDarkBlob();

    void applyBackground();

    int getBlobCount();

    void onBlobCountChanged(int i);

    void onLevelChanged(int i);

    void onPause();

    void onStart();

    void onStateChanged(GameState gameState);

    void onStop();

    void removeAllBlobs();

    void removeLastBlob();

    void resetBlobs();

    void setPaused(boolean z);

}
