/*
 * Starts the game once under Robolectric with native graphics on a phone-sized configuration,
 * prints the question and its four answers, and saves the drawn window as a PNG. text returns an
 * empty string for an id that is missing from the layout, and screenshot renders the decor view
 * into a bitmap the size of the screen.
 */
package com.selnevik.quiz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs Game under Robolectric with the quiz server stand-in, as the launcher
 * starts it on a first start, prints the question shown and saves a screenshot of the screen under
 * target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class Start extends AppTest {
    @Test
    public void start() throws Exception {
        startGame();
        System.out.println("Question: " + text(R.id.txtQuestion));
        int[] answers = {R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3, R.id.btnAnswer4};
        for (int i = 0; i < answers.length; i++) {
            System.out.println("  " + (i + 1) + ". " + text(answers[i]));
        }
        System.out.println("Screenshot: " + screenshot("game"));
        // Takes the activity through pause, stop and destroy, so its shutdown callbacks also run
        // in this test.
        controller.pause().stop().destroy();
    }

    protected String text(int id) {
        TextView view = game.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    private File screenshot(String name) throws Exception {
        View root = game.getWindow().getDecorView().getRootView();
        // Sized from the laid-out root view; at w411dp and h891dp with xhdpi (scale 2) this gives
        // 822 by 1782 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Only native graphics mode draws real pixels, so without it the PNG would hold no
        // rendered screen.
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        // The path is relative to the test's working directory, and an existing directory is left
        // as it is.
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The absolute path is returned so the printed line shows exactly where the file was
        // written.
        return file.getAbsoluteFile();
    }
}
