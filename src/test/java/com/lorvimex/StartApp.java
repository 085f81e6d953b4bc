/*
 * Starts the CMS server and HomeActivity the way a launcher would, waits until the home has
 * loaded, renders its window to a PNG and prints every text on screen; it asserts nothing beyond
 * getting that far.
 */
package com.lorvimex;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvimex.libraryview.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): the CMS stand-in and the app, HomeActivity launched as Android launches a
 * launcher. Waits for the first load, writes target/screens/home.png and prints the screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.startCms();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppTestSupport.launcherIntent()).setup().get();
        // More than three texts on the decor view is taken as the sign that the first load has
        // filled the screen.
        AppTestSupport.waitUntil(() -> AppTestSupport.texts(home.getWindow().getDecorView()).size() > 3);
        View root = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes this draw produce real pixels, so the bitmap shows the
        // screen.
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/home.png");
        // Creates target/screens if needed; the result of mkdirs is not checked.
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            // The quality of 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screen written to " + out + "; texts on screen:");
        for (String text : AppTestSupport.texts(root))
            System.out.println("  " + text);
    }
}
