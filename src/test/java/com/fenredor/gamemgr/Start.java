package com.fenredor.gamemgr;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric: MainApplication and MainActivity come up, then, as the JS side
 * would, a few registered modules are called by name and what they answer is printed. The screen
 * is saved as target/screen.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static void show(String call, Object answer) {
        System.out.println("JS> " + call + " -> " + answer);
    }

    private static void save(View view, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + path);
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("started " + activity.getClass().getName() + " under " + activity.getApplication().getClass().getName());
        View screen = activity.getWindow().getDecorView();
        save(screen, "target/screen-splash.png");

        show("EncryptModule.encryptData(\"hello\")", Host.value(Host.call("EncryptModule", "encryptData", "hello")).toString().trim());
        show("BiometricModule.isFingerPrintAvailable()", Host.value(Host.call("BiometricModule", "isFingerPrintAvailable")));
        show("BiometricModule.isFingerPrintEnable()", Host.value(Host.call("BiometricModule", "isFingerPrintEnable")));
        Host.call("SplashModule", "hideSplash");
        show("SplashModule.hideSplash()", "splash removed");
        save(screen, "target/screen.png");
    }
}
