package com.solbetro.cherywatch;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.solbetro.cherywatch.activity.SplashActivity;
import com.solbetro.cherywatch.stubs.watch.Watch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (the README's start command; not part of the test suite): the launcher created and
 * resumed under Robolectric, as Android would, with the server stand-in running and the app
 * pointed at it, and the watch stand-in in range. The first screen it opens is written to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Server stand-in: " + TestSupport.server().getBaseUrl());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Constructing the watch is enough to put it in range; the reference is not needed.
        new Watch("chery-W1", "C0:11:22:33:44:55");
        // The service must be registered before the splash screen starts, so that its bindService
        // receives the real service.
        TestSupport.leService();

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen only starts the next activity, which Robolectric records but does not
        // launch. It is built here from that intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity first = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // Runs the tasks posted during setup so the first screen holds its content before it is
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View root = first.getWindow().getDecorView();
        // The window is measured, laid out and drawn by hand at 1080x1920, the same size as the
        // bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + first.getClass().getSimpleName() + "; first screen: " + png);
    }
}
