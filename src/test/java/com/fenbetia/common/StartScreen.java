/*
 * Single test that starts the app from SplashActivity against a StubServer whose ports arrive as
 * system properties. It then builds each screen the app asks to open, in turn, until none is
 * pending, prints the visible texts of the last one, and renders its window into target/start.png.
 */
package com.fenbetia.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbetia.common.ui.splash.SplashActivity;
import com.fenbetia.common.util.ControlUtils;
import com.common.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app from its launcher, follows the screen it opens, prints it and saves target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {
    @Test
    public void start() throws Exception {
        // Reads stub.port and stub.chatPort; if either property is missing, parseInt throws and
        // the test fails here.
        ControlUtils.getInstance().BASEURL = "http://127.0.0.1:" + System.getProperty("stub.port") + "/";
        ControlUtils.getInstance().VIDEO_IP_ADDRESS = "127.0.0.1";
        ControlUtils.getInstance().PUB_PORT = Integer.parseInt(System.getProperty("stub.chatPort"));
        Config.UPDATEAPP_PATH = "http://127.0.0.1:" + System.getProperty("stub.port") + "/app/update.json";
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next;
        // Each screen built may ask for another; the loop stops at the first null, and activity is
        // left as the last screen built.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // The screen class is loaded by the name in the intent's component and built with that
            // intent, so its extras go with it.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        ShadowLooper.idleMainLooper();
        System.out.println("Screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Bitmap.createBitmap rejects a zero width or height, so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint in parentheses; a view with neither prints
            // nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString() : (text.getHint() == null ? "" : "(" + text.getHint() + ")");
            if (!shown.isEmpty()) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
