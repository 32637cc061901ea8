/*
 * Builds MainActivity through full create, start and resume, then reads its decor view twice: once
 * for the texts it holds and once for its pixels. The GraphicsMode and Config qualifiers fix
 * native rendering at a 360x640dp xhdpi screen, so the PNG always has the same size.
 */
package com.jalribex.limicampus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jalribex.limicampus.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start (see README): the stub server, then MainActivity launched as the app
 * launches it; prints the texts on screen and writes target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppHarness {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition is already true, so this call is made for waitFor's own processing before
        // the screen is read, not to wait for a change.
        waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== On screen: " + texts);

        // The bitmap takes the decor view's laid-out size, so it relies on setup() having measured
        // and laid out the window first.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path resolves against the working directory; if the target folder is missing,
        // FileOutputStream throws and the test fails.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: " + png.getAbsolutePath());
    }
}
