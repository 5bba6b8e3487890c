/*
 * Checks the activity's side services: the settings dialog's voice, table and music switches, the
 * leaderboard texts, the exit dialog on the back key, preferences read at start, and the bid
 * clock's timeout. tableColor samples the top-left pixel of the table background bitmap, so the
 * red and blue tables can be told apart.
 */
package com.fenleza.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.TextView;

import com.enjoyhappy.winlandlord.R;
import com.fenleza.common.util.PrefsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ServicesTest extends GameTestBase {
    private int tableColor() {
        BitmapDrawable table = (BitmapDrawable) activity.findViewById(R.id.doudizhugame_relative).getBackground();
        return table.getBitmap().getPixel(0, 0);
    }

    @Test
    public void settingsChangeVoiceTableAndMusic() {
        startGame();
        int red = tableColor();
        click(R.id.game_set);
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.tb_voice_female).performClick();
        settings.findViewById(R.id.tb_bg_blue).performClick();
        settings.findViewById(R.id.tb_music_off).performClick();
        assertFalse(activity.redBackground);
        assertNotEquals(red, tableColor());
        // In the ARGB int the low byte is blue and bits 16 to 23 are red, so blue must exceed red.
        assertTrue((tableColor() & 0xff) > ((tableColor() >> 16) & 0xff));
        assertFalse(activity.bgMusicOn);
        settings.findViewById(R.id.tv_quit).performClick();
        assertFalse(settings.isShowing());
        // The female voice switch leaves gender at "1", which stays after tv_quit closes the
        // dialog.
        assertEquals("1", activity.gender);
    }

    @Test
    public void leaderboardShowsTheRecords() {
        startGame();
        // The static records are set before the board opens, and it shows each one as its label
        // followed by the value.
        PersonnalDoudizhuActivity.bestContinueWin = 4;
        PersonnalDoudizhuActivity.localWinRate = 75;
        click(R.id.ib_leaderboard);
        Dialog board = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.shenglv) + "75%", ((TextView) board.findViewById(R.id.tv_shenglv)).getText().toString());
        assertEquals(activity.getString(R.string.best_continue_win) + "4", ((TextView) board.findViewById(R.id.tv_best_continue_win)).getText().toString());
        assertTrue(((TextView) board.findViewById(R.id.tv_best_coin)).getText().toString().startsWith(activity.getString(R.string.zuigaojinbi)));
    }

    @Test
    public void exitDialogLeavesOnOkAndStaysOnCancel() {
        startGame();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Cancel leaves the activity running; a second back press with ok finishes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_cancel).performClick();
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.common_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedPreferencesShowAtStart() {
        // These are committed before startGame, so the activity reads them on creation: 123456
        // beans show as 12.3万, just as 20000 shows as 2.0万.
        PrefsManager.getInstance().getEditor().putLong("gamebeancount", 123456L).putString("strGender", "1")
                .putBoolean("isBgRed", false).commit();
        startGame();
        assertEquals("12.3万", ((TextView) activity.findViewById(R.id.presonal_bean)).getText().toString());
        assertEquals("1", activity.gender);
        assertFalse(activity.redBackground);
    }

    @Test
    public void bidClockCountsDownAndBidsNothingAtTimeout() {
        startGame();
        assertTrue(waitUntil(() -> visible(R.id.jiaofenRelative), 20000));
        // After 5000 ms the play1Time clock reads 15; at 19000 ms the bid panel still shows, and
        // within 1500 ms more it hides.
        run(5000);
        assertEquals("15", ((TextView) activity.findViewById(R.id.play1Time)).getText().toString());
        run(14000);
        assertTrue(visible(R.id.jiaofenRelative));
        assertTrue(waitUntil(() -> !visible(R.id.jiaofenRelative), 1500));
    }
}
