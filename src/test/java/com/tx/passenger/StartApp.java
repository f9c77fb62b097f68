/*
 * Drives the app from its launch screen through each activity it goes on to open, on a device
 * sized 360x640dp at xhdpi with native graphics. The final screen can then be read as text and as
 * an image. The test asserts nothing; it only reports what it reached.
 */
package com.tx.passenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tx.passenger.ui.activities.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The host for the README's start command (`mvn -q test -Dtest=StartApp`): a device with Play
 * services that starts LaunchActivity against the stub server, follows the screens the app opens,
 * then prints the screen reached and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Runs before the activity is built: it clears leftover croutons, starts the stub server
        // on 8089 and installs the Play services package.
        Tests.device();
        Activity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Polls for five seconds of wall time, idling the main looper every 50 ms. Each activity
        // the current one starts is built and set up in turn, so at the end `activity` is the last
        // screen opened. Starts made during a new activity's setup are picked up on later passes.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                // The component's class name selects the activity class, and the intent itself is
                // passed so its extras reach the new screen.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
        }
        // The decor view covers the whole window, so the printed text and the picture include
        // everything drawn in it.
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        print(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The quality argument of 100 has no effect on PNG, which is lossless.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Prints the non-empty text of each visible TextView, depth first in child order. The
     * visibility check returns before the recursion, so a hidden or gone view hides its whole
     * subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
