package com.qualerio.vendeur;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start of the app here (scripts/start.sh), not a test: Robolectric hosts the app, the
 * company-server stand-in runs on this machine and the address settings point at it. "main" opens
 * the login screen; "home" logs the stand-in's seller in, then opens home behind the expiry check,
 * which the stand-in's login always fails, and lets its sync run. The screen is saved as a PNG.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost extends AppTestBase {

    @Test
    public void start() throws Exception {
        startStandIn();
        Activity activity;
        if ("home".equals(System.getProperty("host.start"))) {
            login();
            home home = Robolectric.buildActivity(home.class).setup().get();
            waitUntil(() -> !home.still);
            activity = home;
        } else {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + activity.getClass().getSimpleName() + ".png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + png);
    }
}
