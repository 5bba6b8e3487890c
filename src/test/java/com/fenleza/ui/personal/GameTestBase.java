/*
 * Base class for the Robolectric game tests. startGame seeds GameUtil.random, starts the activity
 * from the package's launch intent and waits for the first deal. The other helpers find views by
 * id and send clicks and touches the way a player would. run is the clock that every wait uses:
 * each 50 ms step sleeps briefly in real time, then advances the main looper. get and set read and
 * write private fields of PersonnalDoudizhuActivity by reflection, so tests can force a game
 * state.
 */
package com.fenleza.ui.personal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.enjoyhappy.winlandlord.R;
import com.fenleza.game.GameUtil;
import com.fenleza.poker.PokeCard;
import com.fenleza.ui.view.TouchRelativeLayout;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the game from the launcher intent and drives it as a player would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public abstract class GameTestBase {
    protected PersonnalDoudizhuActivity activity;

    protected void startGame() {
        // The generator is seeded before the activity is built, so every test's draws from it
        // start from the same state.
        GameUtil.random.setSeed(7);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        activity = (PersonnalDoudizhuActivity) Robolectric.buildActivity(PersonnalDoudizhuActivity.class, intent)
                .setup().get();
        // The test fails if the hand has not reached 17 cards within 3000 ms of game time.
        assertTrue("first deal", waitUntil(() -> hand().getChildCount() == 17, 3000));
    }

    /** Lets the game's clocks run for ms of game time, with real time for its threads. */
    protected void run(long ms) {
        // Time moves in 50 ms slices, so a length that is not a multiple of 50 rounds up: run(120)
        // runs slices at 0, 50 and 100 and idles 150 ms, while run(0) idles nothing.
        for (long t = 0; t < ms; t += 50) {
            try {
                // The real sleep gives threads outside the main looper a chance to post their work
                // before the looper is idled.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    protected boolean waitUntil(BooleanSupplier condition, long maxMs) {
        // The condition is checked before each step and once more after the last step, so a
        // condition that is already true returns without moving the clock, and maxMs 3000 moves it
        // at most 3000 ms.
        for (long t = 0; t < maxMs; t += 50) {
            if (condition.getAsBoolean()) {
                return true;
            }
            run(50);
        }
        return condition.getAsBoolean();
    }

    protected TouchRelativeLayout hand() {
        return activity.findViewById(R.id.play_cards);
    }

    protected PokeCard card(int index) {
        return (PokeCard) hand().getChildAt(index);
    }

    protected boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        // idle runs the tasks the click posted, so assertions see their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger going down at x, moving to toX (and up by dy), then lifting. */
    protected void swipe(float x, float toX, float dy) {
        float y = PokeCard.cardHeight;
        long now = SystemClock.uptimeMillis();
        // Down goes at x; move and up both go at toX and y - dy, so dy 0 makes a sideways sweep
        // and a positive dy drags upward.
        hand().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        hand().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, y - dy, 0));
        hand().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, y - dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void tap(int index) {
        // A tap is a swipe that starts and ends five pixels inside the card's left edge.
        float x = card(index).getLeft() + 5;
        swipe(x, x, 0);
    }

    /** Waits for the player's bid and makes the player the landlord with a bid of 3. */
    protected void becomeLandlord() {
        assertTrue("player's bid", waitUntil(() -> visible(R.id.jiaofenRelative), 20000));
        click(R.id.fen3Button);
        // Twenty cards means the three bottom cards have joined the player's 17.
        assertTrue("landlord's hand", waitUntil(() -> hand().getChildCount() == 20, 3000));
    }

    @SuppressWarnings("unchecked")
    protected <T> T get(String name) {
        try {
            // getDeclaredField sees only fields declared in this class, and a wrong name fails the
            // test with an AssertionError.
            Field field = PersonnalDoudizhuActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected void set(String name, Object value) {
        try {
            Field field = PersonnalDoudizhuActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(activity, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
