/*
 * Checks a round from bid to settlement: the landlord bid, the computer seat's delay before
 * replying, a whole round played by never bidding and always taking hints, the bomb multiplier,
 * the settled scores, and the effect of a rewarded video. Several tests set private fields with
 * set and call the private-access methods playCards and settleScores by reflection. A renamed
 * field or method therefore fails with an AssertionError or a NoSuchMethodException. text parses a
 * TextView's text as an int.
 */
package com.fenleza.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.enjoyhappy.winlandlord.R;
import com.fenleza.poker.PokeCard;
import com.fenleza.ui.personal.logic.PlayPicker;
import com.fenleza.ui.personal.logic.RoundResult;
import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoundTest extends GameTestBase {
    private int text(int id) {
        return Integer.parseInt(((TextView) activity.findViewById(id)).getText().toString());
    }

    @Test
    public void bidOfThreeMakesThePlayerLandlordWithTwentyCards() {
        startGame();
        becomeLandlord();
        // A bid of 3 puts 3 in tv_beishu and three cards in dizhucard, while seat 2 still holds
        // 17.
        assertEquals(3, text(R.id.tv_beishu));
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.dizhucard)).getChildCount());
        assertTrue(visible(R.id.play_choice));
        assertEquals(17, text(R.id.play2_surplus_count));
    }

    @Test
    public void computerSeatAnswersAPlayAfterItsDelay() {
        startGame();
        becomeLandlord();
        tap(19);
        click(R.id.chupai_button);
        ViewGroup seat2Area = activity.findViewById(R.id.play2pass_card);
        // Seat 2 has not played at 1800 ms but has by 2200 ms, so its reply delay falls between
        // the two.
        run(1800);
        assertEquals(0, seat2Area.getChildCount());
        run(400);
        assertTrue(seat2Area.getChildCount() > 0);
    }

    @Test
    public void wholeRoundEndsInTheResultDialogAndAgainDealsAnew() {
        startGame();
        // Loops at most 2000 times, 500 ms of game time each, until the latest dialog is a
        // RoundResultDialog. Each loop the player declines the bid, takes a hint while the play
        // button shows and plays it, or passes once the play button is hidden.
        for (int i = 0; i < 2000 && !(ShadowDialog.getLatestDialog() instanceof RoundResultDialog); i++) {
            if (visible(R.id.jiaofenRelative)) {
                click(R.id.bujiaoButton);
            } else if (visible(R.id.play_choice)) {
                if (visible(R.id.chupai_button)) {
                    click(R.id.tishi_button);
                }
                if (visible(R.id.chupai_button)) {
                    click(R.id.chupai_button);
                } else if (visible(R.id.play_choice)) {
                    click(R.id.pass_button);
                }
            }
            run(500);
        }
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result instanceof RoundResultDialog && result.isShowing());
        // localGameCount and beanCount are static, so they are read from the class.
        assertEquals(1, PersonnalDoudizhuActivity.localGameCount);
        // The bean count equals 20000 plus the score the player was given.
        assertEquals(20000 + activity.seat1Result.getScore(), PersonnalDoudizhuActivity.beanCount);
        result.findViewById(R.id.dzed_again).performClick();
        assertFalse(result.isShowing());
        // dzed_again closes the dialog; the new deal shows 17 cards with the result text hidden.
        assertTrue(waitUntil(() -> hand().getChildCount() == 17 && !visible(R.id.play1_winners_or_losers_tv), 5000));
    }

    @Test
    public void aBombThatEndsTheRoundDoublesTheResult() throws Exception {
        startGame();
        becomeLandlord();
        List<PokeCard> bomb = new ArrayList<>();
        List<PokeCard> pair = new ArrayList<>();
        // Every card of value 9 goes into the bomb, and the first two of value 5 make the pair to
        // beat.
        for (PokeCard card : (PokeCard[]) get("allCards")) {
            if (card.getValue() == 9) {
                bomb.add(card);
            } else if (card.getValue() == 5 && pair.size() < 2) {
                pair.add(card);
            }
        }
        // the player answers a pair of 5s with the last four cards, a bomb
        set("handCards", new ArrayList<>(bomb));
        set("pendingCardIds", new int[]{pair.get(0).getNumber(), pair.get(1).getNumber()});
        set("comparisonCards", pair);
        set("canPlayCards", false);
        Method play = PersonnalDoudizhuActivity.class.getDeclaredMethod("playCards", boolean.class, List.class);
        play.setAccessible(true);
        play.invoke(activity, false, bomb);
        // The bomb doubles the bid-3 multiplier to 6 and records a bomb multiple of 2.
        assertEquals(6, (int) get("multiplier"));
        assertEquals(2, activity.seat1Result.getBombMultiple());
    }

    private List<PokeCard> cards(int count) {
        // Lists of nulls of the given length set each hand's card count.
        return new ArrayList<>(Collections.nCopies(count, (PokeCard) null));
    }

    /**
     * Forces the end of a round: bid level 1, multiplier 2, landlord and last-playing seats from 1
     * to 3, firstPlayRemaining 19 and each hand's size. It then settles as if the last play left 0
     * cards.
     */
    private void settle(int landlord, int lastPlaySeat, int seat1Cards, int seat2Cards, int seat3Cards) throws Exception {
        set("maxBidLevel", 1);
        set("multiplier", 2);
        set("landlordSeat", landlord);
        set("lastPlaySeat", lastPlaySeat);
        set("firstPlayRemaining", 19);
        set("handCards", cards(seat1Cards));
        set("player2Picker", new PlayPicker(cards(seat2Cards)));
        set("player3Picker", new PlayPicker(cards(seat3Cards)));
        Method settle = PersonnalDoudizhuActivity.class.getDeclaredMethod("settleScores", RoundResult.class);
        settle.setAccessible(true);
        RoundResult last = new RoundResult();
        last.setCardsLeft(0);
        settle.invoke(activity, last);
    }

    @Test
    public void settleScoresByTheRules() throws Exception {
        startGame();
        // the player wins as landlord; a farmer has played, so no spring
        settle(1, 1, 0, 12, 17);
        // The landlord's 1200 is the two farmers' 600 each added together.
        assertEquals(1200, activity.seat1Result.getScore());
        assertEquals(-600, activity.seat2Result.getScore());
        assertEquals(2, activity.seat1Result.getBombMultiple());
        // spring: both farmers still hold 17 cards; the first win made a streak, which doubles
        settle(1, 1, 0, 17, 17);
        assertEquals(2, activity.seat1Result.getSpringMultiple());
        // 4800 = 1200 × 2 for spring × 2 for the streak, and each farmer pays half, 2400.
        assertEquals(4800, activity.seat1Result.getScore());
        assertEquals(-2400, activity.seat3Result.getScore());
        // the player wins as a farmer against landlord seat 2, with the streak
        settle(2, 3, 5, 4, 0);
        // The streak doubles only the player's farmer share, 600 to 1200; the landlord pays 1800,
        // the sum of 1200 and seat 3's 600.
        assertEquals(1200, activity.seat1Result.getScore());
        assertEquals(-1800, activity.seat2Result.getScore());
        assertEquals(600, activity.seat3Result.getScore());
        // the player loses as a farmer: the streak ends
        settle(3, 3, 5, 4, 0);
        // The losing farmer pays 600, and landlord seat 3 takes 1200 from both farmers;
        // continueWin drops to 0.
        assertEquals(-600, activity.seat1Result.getScore());
        assertEquals(1200, activity.seat3Result.getScore());
        assertEquals(0, PersonnalDoudizhuActivity.continueWin);
        // beanCount adds up every score seat 1 was given in the four settlements.
        assertEquals(20000 + 1200 + 4800 + 1200 - 600, PersonnalDoudizhuActivity.beanCount);
    }

    @Test
    public void completedVideoDoublesTheNextWinAndASkippedOneShowsATip() throws Exception {
        startGame();
        run(100);
        set("adStage", 5);
        set("lastRoundWon", false);
        // UnityAds.show reports this state once and then resets its next outcome to SKIPPED.
        UnityAds.finishNextShowWith(UnityAds.FinishState.SKIPPED);
        activity.showAdIfNeeded();
        // A skipped video shows the tip_skip toast and leaves rewardedVideoWatched false.
        assertEquals(activity.getString(R.string.tip_skip), ShadowToast.getTextOfLatestToast());
        assertFalse(PersonnalDoudizhuActivity.rewardedVideoWatched);

        set("pendingAdSuppression", 0);
        set("adStage", 5);
        UnityAds.finishNextShowWith(UnityAds.FinishState.COMPLETED);
        activity.showAdIfNeeded();
        assertTrue(PersonnalDoudizhuActivity.rewardedVideoWatched);
        settle(1, 1, 0, 12, 17);
        // After a completed video the same win that settles at 1200 in settleScoresByTheRules
        // settles at 2400.
        assertEquals(2400, activity.seat1Result.getScore());
    }
}
