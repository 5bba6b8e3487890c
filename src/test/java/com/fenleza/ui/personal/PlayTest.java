/*
 * Plays cards through the hand's sweep, tap and upward-drag gestures and through the play and hint
 * buttons, then checks which cards are raised, which ones leave the hand, and when the hint
 * passes. raisedCards collects, in hand order, the cards whose raised flag is set.
 */
package com.fenleza.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.enjoyhappy.winlandlord.R;
import com.fenleza.poker.PokeCard;
import com.fenleza.rule.CardUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class PlayTest extends GameTestBase {
    private List<PokeCard> raisedCards() {
        List<PokeCard> raised = new ArrayList<>();
        for (int i = 0; i < hand().getChildCount(); i++) {
            if (card(i).raised) {
                raised.add(card(i));
            }
        }
        return raised;
    }

    @Test
    public void cardsSelectedBySweepAndTapArePlayedByDraggingUp() {
        startGame();
        becomeLandlord();
        // A sweep over cards 0 to 2 raises all three, and the same sweep again lowers them.
        swipe(card(0).getLeft() + 5, card(2).getLeft() + 5, 0);
        assertEquals(3, raisedCards().size());
        swipe(card(0).getLeft() + 5, card(2).getLeft() + 5, 0);
        assertEquals(0, raisedCards().size());

        // The view is kept because indices shift once it leaves the hand; 19 is the last of the
        // landlord's 20.
        PokeCard lowest = card(19);
        tap(19);
        assertTrue(lowest.raised);
        // A raised card's top margin is 0, unlike the defaultTopMargin checked in the bidding
        // test.
        assertEquals(0, lowest.cardParams.topMargin);
        // A 60-pixel upward drag on the raised card plays it: the hand drops to 19 and
        // play1_pass_card gets children.
        swipe(lowest.getLeft() + 5, lowest.getLeft() + 5, 60);
        assertEquals(19, hand().getChildCount());
        assertEquals(-1, hand().indexOfChild(lowest));
        assertTrue(((ViewGroup) activity.findViewById(R.id.play1_pass_card)).getChildCount() > 0);
    }

    @Test
    public void cardsRaisedWhileBiddingAreLoweredByTheBid() {
        startGame();
        assertTrue(waitUntil(() -> visible(R.id.jiaofenRelative), 20000));
        tap(0);
        click(R.id.bujiaoButton);
        // The bid lowers a card raised during bidding and restores its default margin.
        assertFalse(card(0).raised);
        assertEquals(PokeCard.defaultTopMargin, card(0).cardParams.topMargin);
    }

    @Test
    public void invalidSelectionStaysInTheHand() {
        startGame();
        becomeLandlord();
        // the highest and the lowest card never make a valid pair of two
        tap(0);
        tap(19);
        click(R.id.chupai_button);
        // After the rejected play all 20 cards stay in the hand, the selection stays raised, a
        // toast shows and the play buttons remain.
        assertEquals(20, hand().getChildCount());
        assertTrue(card(0).raised);
        assertNotNull(ShadowToast.getLatestToast());
        assertTrue(visible(R.id.play_choice));
    }

    @Test
    public void hintRaisesOnePlayAfterAnotherAndPassesWhenNothingBeats() {
        startGame();
        becomeLandlord();
        click(R.id.tishi_button);
        List<PokeCard> first = raisedCards();
        // Each hint must form a play that CardUtil.getCardType rates nonzero, and a second hint
        // must differ from the first.
        assertNotEquals(0, CardUtil.getCardType(first));
        click(R.id.tishi_button);
        List<PokeCard> second = raisedCards();
        assertNotEquals(0, CardUtil.getCardType(second));
        assertNotEquals(first, second);
        click(R.id.chupai_button);
        // Playing the second hint removes exactly its cards from the 20.
        assertEquals(20 - second.size(), hand().getChildCount());

        // the player's next turn, now following the rocket, which nothing beats: the hint passes
        assertTrue(waitUntil(() -> visible(R.id.play_choice), 10000));
        set("pendingCardIds", new int[]{52, 53});
        // With pendingCardIds forced, the hint plays nothing: play_choice hides and the hand size
        // stays the same.
        click(R.id.tishi_button);
        assertFalse(visible(R.id.play_choice));
        assertEquals(20 - second.size(), hand().getChildCount());
    }
}
