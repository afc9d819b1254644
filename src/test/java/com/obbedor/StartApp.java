/*
 * Renders the login activity's whole window offscreen with Robolectric's native graphics, at a
 * fixed 480x800 size, and saves the pixels as a lossless PNG.
 */
package com.obbedor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obbedor.Activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here (run by start.sh, not by the tests): opens the launcher screen under
 * Robolectric and draws it to target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup() drives the activity through create, start and resume, so its views exist before
        // the window is read.
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View screen = launcher.getWindow().getDecorView();
        // EXACTLY specs force the decor view to 480x800 whatever its content wants; without
        // measure and layout first, the view would draw at zero size.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The relative path resolves against the working directory, and a missing target folder
        // makes the stream fail.
        File png = new File("target/launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Launcher screen drawn to " + png.getAbsolutePath());
    }
}
