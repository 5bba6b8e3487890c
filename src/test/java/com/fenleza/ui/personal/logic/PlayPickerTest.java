/*
 * Tests PlayPicker's choice of a reply or a lead, and BiddingFactory's deal, using cards from a
 * real deck built by CardFactory. cards takes one deck card per requested value, so repeated
 * values get different cards.
 */
package com.fenleza.ui.personal.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.fenleza.cards.CardFactory;
import com.fenleza.poker.PokeCard;
import com.fenleza.rule.CardUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PlayPickerTest {
    private PokeCard[] deck;

    @Before
    public void setUp() {
        deck = CardFactory.createDeck(RuntimeEnvironment.getApplication());
    }

    @Test
    public void repliesToASingle() {
        PlayPicker picker = new PlayPicker(cards(3, 6, 8, 8, 8, 8, 14));
        // Landlord seat and own seat are both 1, so the picker plays as the landlord.
        picker.setLandlordSeat(1);
        picker.setSeat(1);
        // Against a single 5 it answers with the 6, the lowest card above 5 in the hand.
        List<PokeCard> play = picker.choosePlay(cards(5), -1);
        assertEquals(1, play.size());
        assertEquals(6, play.get(0).getValue());
        // nothing beats the rocket
        assertTrue(picker.choosePlay(cards(16, 17), -1).isEmpty());
    }

    @Test
    public void leads() {
        List<PokeCard> hand = cards(3, 4, 4, 7, 9, 9, 9, 12, 14);
        // A null play to answer means the picker leads.
        List<PokeCard> play = new PlayPicker(hand).choosePlay(null, -1);
        assertFalse(play.isEmpty());
        assertTrue(hand.containsAll(play));
        assertNotEquals(0, CardUtil.getCardType(play));

        List<PokeCard> last = cards(5, 5, 5, 8, 8);
        // The whole hand, three 5s with a pair of 8s, is played at once.
        List<PokeCard> all = new PlayPicker(last).choosePlay(null, -1);
        assertEquals(5, all.size());
        assertTrue(all.containsAll(last));
    }

    @Test
    public void dealsTheDeck() {
        BiddingSession session = new BiddingSession();
        List<SeatState> seats = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            seats.add(new SeatState());
        }
        session.setSeats(seats);
        // The deal fills each SeatState with 17 ids and the session's bottom with 3.
        BiddingFactory.deal(session);
        Set<Integer> ids = new HashSet<>(session.getBottomCards());
        assertEquals(3, session.getBottomCards().size());
        for (SeatState seat : seats) {
            assertEquals(17, seat.getCards().size());
            ids.addAll(seat.getCards());
        }
        // 3 + 3 × 17 = 54 ids collapsing to no fewer than 54 shows that no id is dealt twice.
        assertEquals(54, ids.size());
        for (int id : ids) {
            assertTrue(id >= 0 && id <= 53);
        }
        // The first seat to act falls between 1 and 3.
        assertTrue(session.getFirstSeat() >= 1 && session.getFirstSeat() <= 3);
    }

    // the first deck card of each value not already picked in this call
    private List<PokeCard> cards(int... values) {
        List<PokeCard> picked = new ArrayList<>();
        for (int v : values) {
            for (PokeCard card : deck) {
                // contains skips cards already picked, so cards(8, 8) yields two different 8s; a
                // value with no unpicked card left adds nothing, and the list comes out shorter.
                if (card.getValue() == v && !picked.contains(card)) {
                    picked.add(card);
                    break;
                }
            }
        }
        return picked;
    }
}
