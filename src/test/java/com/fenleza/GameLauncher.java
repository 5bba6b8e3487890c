/*
 * Drives the app through one start-up under Robolectric. It resolves the launch activity from the
 * package manager and builds it through its lifecycle. It then runs the paused main looper for
 * three seconds of game time and reads back the hand view and the turn timers. Finally it draws
 * the window's decor view into a bitmap for the PNG. The qualifiers in the Config give the 800 x
 * 480 landscape screen the layouts are scaled for.
 */
package com.fenleza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.enjoyhappy.winlandlord.R;
import com.fenleza.poker.PokeCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the game as the launcher would: the manifest's launch activity inside Robolectric, the
 * game's own timers running for a few seconds. Prints the player's hand and writes
 * target/screen.png. Run with: mvn -q test -Dtest=GameLauncher
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameLauncher {
    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The intent is null when the manifest has no launch activity, and getComponent then
        // throws.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the activity through create, start, post-create, resume and becoming
        // visible.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Sixty steps of 50 ms advance the looper by 3000 ms. The real sleep keeps wall-clock time
        // moving in step with the idled looper time.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The cast on each child assumes the hand view holds only PokeCards.
        ViewGroup hand = activity.findViewById(R.id.play_cards);
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < hand.getChildCount(); i++) {
            values.append(((PokeCard) hand.getChildAt(i)).getValue()).append(' ');
        }
        System.out.println("Your hand (" + hand.getChildCount() + " cards): " + values.toString().trim());
        // Timer ids are indexed by seat - 1. Every visible timer prints a line, so more than one
        // line can appear.
        int[] timers = {R.id.play1Time, R.id.play2Time, R.id.play3Time};
        for (int seat = 1; seat <= 3; seat++) {
            if (activity.findViewById(timers[seat - 1]).getVisibility() == View.VISIBLE) {
                System.out.println("Turn: " + (seat == 1 ? "you (seat 1)" : "computer seat " + seat));
            }
        }
        View screen = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view was never laid out and has zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }
}
