/*
 * Checks two shared services while Robolectric's main looper is paused. The first check is that a
 * repeating DelayedTask stops after either of two ways of cancelling it. The second is that
 * ResourceLoader.recycle leaves alone the bitmap of a drawable still shown in an ImageView. Time
 * only moves through idle, so task runs can be counted exactly.
 */
package com.fenleza.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.enjoyhappy.winlandlord.R;
import com.fenleza.common.task.DelayedTask;
import com.fenleza.common.task.TaskScheduler;
import com.fenleza.common.util.ResourceLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonServicesTest {

    @Test
    public void cancelledTaskNeverRunsAgain() {
        // Slot 0 counts runs of the task stopped with cancel, and slot 1 counts runs of the task
        // stopped with setCancelled. An array lets the anonymous classes change the counts.
        int[] counts = new int[2];
        DelayedTask cancelled = new DelayedTask() {
            @Override
            public void run() {
                counts[0]++;
            }
        };
        DelayedTask flagged = new DelayedTask() {
            @Override
            public void run() {
                counts[1]++;
            }
        };
        TaskScheduler.scheduleRepeating(cancelled, 100);
        TaskScheduler.scheduleRepeating(flagged, 100);
        // With a 100 ms period, 250 ms of looper time gives runs at 100 and 200, which is two
        // each.
        idle(250);
        assertEquals(2, counts[0]);
        assertEquals(2, counts[1]);
        // The two tasks are stopped by two different calls. A further 1000 ms, room for ten more
        // runs, must leave both counts at 2.
        cancelled.cancel(true);
        flagged.setCancelled(true);
        idle(1000);
        assertEquals(2, counts[0]);
        assertEquals(2, counts[1]);
    }

    @Test
    public void recycleKeepsAShownCachedDrawable() {
        Drawable shown = ResourceLoader.getDrawable(R.drawable.card_0, true);
        // Putting the drawable in an ImageView makes it shown before recycle is called.
        new ImageView(RuntimeEnvironment.getApplication()).setImageDrawable(shown);
        ResourceLoader.recycle(shown);
        // Both the recycled instance and a fresh lookup are drawn. A recycled bitmap would fail
        // here under native graphics. Drawables that are not BitmapDrawables only have to draw.
        for (Drawable d : new Drawable[]{shown, ResourceLoader.getDrawable(R.drawable.card_0, true)}) {
            d.setBounds(0, 0, 70, 96);
            d.draw(new Canvas(Bitmap.createBitmap(70, 96, Bitmap.Config.ARGB_8888)));
            if (d instanceof BitmapDrawable) {
                assertFalse(((BitmapDrawable) d).getBitmap().isRecycled());
            }
        }
    }

    private static void idle(long ms) {
        // idleFor runs every main-looper task that falls due within the given span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
