/*
 * Renders the main screen with native graphics at 360 by 640 dp and xhdpi, once the home list has
 * rows and its pictures have had time to load. It then draws the decor view into an ARGB bitmap
 * and saves that bitmap as a PNG. The backend runs only inside the test and is stopped in finally.
 */
package com.solratra.auction.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.solratra.auction.R;
import com.solratra.auction.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.Backend;

/**
 * Starts the app against the stand-in and writes a picture of its first screen to
 * target/first-screen.png (run it with -Dtest=FirstScreen, see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FirstScreen {

    @Test
    public void writeThePicture() throws Exception {
        Backend backend = Backend.start();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            HomeFragment home = MainActivityTest.fragment(main, HomeFragment.class);
            Wait.until("the home list", () -> MainActivityTest.rows(home.getView(), R.id.recycler) > 0);
            // One second of wall-clock time for pictures to load, then one more pass of the wait
            // before drawing.
            Thread.sleep(1000);
            Wait.until("the pictures", () -> true);
            View root = main.getWindow().getDecorView();
            // Sized to the decor view's laid-out width and height, so the whole window is drawn.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
                // PNG is lossless, so the quality argument of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            backend.stop();
        }
    }
}
