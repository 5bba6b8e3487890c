/*
 * Launches the game from its launcher intent and checks that the player is dealt seventeen cards
 * and that a fresh install shows its starting bean count.
 */
package com.fenleza.ui.personal;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.enjoyhappy.winlandlord.R;

import org.junit.Test;

public class GameStartTest extends GameTestBase {
    @Test
    public void launcherActivityDealsThePlayerSeventeenCards() {
        startGame();
        assertEquals(17, hand().getChildCount());
        // a new install starts with 20000 beans
        assertEquals("2.0万", ((TextView) activity.findViewById(R.id.presonal_bean)).getText().toString());
    }
}
