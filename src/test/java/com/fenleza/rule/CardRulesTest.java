/*
 * Tests CardUtil's hand typing, ranking and beat rules, and CardGrouper's search for plays that
 * beat a given hand. It also tests PlayPattern's beating and hint searches on groups that are
 * short of cards. All checks use real cards from CardFactory's deck. Hands are built by value
 * through cards(), so each case reads as the card values it uses.
 */
package com.fenleza.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenleza.cards.CardFactory;
import com.fenleza.cards.CardGroup;
import com.fenleza.cards.PlayPattern;
import com.fenleza.poker.PokeCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class CardRulesTest {
    private PokeCard[] deck;

    @Before
    public void setUp() {
        // A fresh deck is made for each test, and creating it needs the Robolectric application.
        deck = CardFactory.createDeck(RuntimeEnvironment.getApplication());
    }

    @Test
    public void recognisesHandTypes() {
        // expected type, then the card values
        int[][] cases = {
                {1, 3}, {2, 5, 5}, {3, 7, 7, 7}, {4, 7, 7, 7, 3}, {5, 7, 7, 7, 3, 3}, {6, 9, 9, 9, 9},
                {7, 9, 9, 9, 9, 3, 4}, {8, 9, 9, 9, 9, 3, 3, 4, 4}, {9, 10, 11, 12, 13, 14},
                {10, 5, 5, 5, 6, 6, 6}, {11, 5, 5, 5, 6, 6, 6, 3, 9}, {12, 5, 5, 5, 6, 6, 6, 3, 3, 9, 9},
                {13, 16, 17}, {14, 3, 3, 4, 4, 5, 5},
                // near misses: straights with a 2 or a joker, four plus one, a broken pair run, 4-card straight
                {0, 11, 12, 13, 14, 15}, {0, 12, 13, 14, 15, 16}, {0, 9, 9, 9, 9, 3}, {0, 3, 3, 4, 4, 6, 6},
                {0, 3, 4, 5, 6}};
        // Two traces through getCardType. For 5,5,5,6,6,6,3,9: n is 8, no four exists, and the
        // triple count fails n 4 or 5. planeTop with m 2 then finds top 6 with 3 and 9 left as
        // singles, giving type 11. For 3,4,5,6: the four kinds form a run but kinds is under 5,
        // and nothing else matches, giving 0.
        for (int[] c : cases) {
            int[] values = Arrays.copyOfRange(c, 1, c.length);
            assertEquals(Arrays.toString(values), c[0], CardUtil.getCardType(cards(values)));
        }
        // A single 2 ranks 15, its own value, through highest(counts, 1).
        assertEquals(15, CardUtil.getTypeRank(1, cards(15)));
        assertEquals(5, CardUtil.getTypeRank(2, cards(5, 5)));
        // A triple with a kicker ranks by the triple's value, 7, not by the ace kicker's 14.
        assertEquals(7, CardUtil.getTypeRank(4, cards(7, 7, 7, 14)));
    }

    @Test
    public void canBeat() {
        // The arguments are previous type, new type, previous value, new value, previous count,
        // new count.
        assertTrue(CardUtil.canBeat(1, 1, 5, 6, 1, 1));
        assertFalse(CardUtil.canBeat(1, 1, 6, 5, 1, 1));
        // A six-card straight cannot beat a five-card straight, because counts must match even
        // when the value is higher.
        assertFalse(CardUtil.canBeat(9, 9, 7, 10, 5, 6));
        // A bomb beats any non-bomb, so four 3s beat a pair of aces.
        assertTrue(CardUtil.canBeat(2, 6, 14, 3, 2, 4));
        assertTrue(CardUtil.canBeat(6, 6, 5, 9, 4, 4));
        assertTrue(CardUtil.canBeat(6, 13, 15, 17, 4, 2));
        assertFalse(CardUtil.canBeat(13, 6, 17, 15, 2, 4));
    }

    @Test
    public void grouperFindsBeatingPlays() {
        List<PokeCard> pair = cards(5, 5);
        // The hand holds pairs of 4, 6, 8 and 13, three 8s, four 10s and both jokers.
        List<PokeCard> hand = cards(3, 4, 4, 6, 6, 8, 8, 8, 10, 10, 10, 10, 13, 13, 16, 17);
        List<List<PokeCard>> plays = new CardGrouper(hand).getBeatingGroups(pair);
        assertFalse(plays.isEmpty());
        // The first play is the pair of 6s, the lowest pair above the 5s, since the 4s are too
        // low.
        assertEquals(2, CardUtil.getCardType(plays.get(0)));
        assertEquals(6, CardUtil.getCardsValue(plays.get(0)));
        for (List<PokeCard> play : plays) {
            assertTrue(hand.containsAll(play));
            int type = CardUtil.getCardType(play);
            // Each play must come from the hand and pass canBeat against the pair of 5s, using its
            // own type, rank and size.
            assertTrue(play.toString(), CardUtil.canBeat(2, type, 5, CardUtil.getTypeRank(type, play), 2, play.size()));
        }
        // The rocket is expected last among the beating plays.
        assertEquals(13, CardUtil.getCardType(plays.get(plays.size() - 1)));

        // Against a pair of 2s, this hand has no higher pair, no four of a kind and only one
        // joker. The result must be an empty list, not null.
        List<List<PokeCard>> none = new CardGrouper(cards(3, 5, 5, 14, 14, 16)).getBeatingGroups(cards(15, 15));
        assertTrue(none != null && none.isEmpty());
    }

    @Test
    public void patternsWithAShortRankFindNothing() {
        // a plane of 5s and 6s with two 6s, a pair run of 3s and 4s with one 4, a straight with no 5
        PlayPattern plane = pattern(10, cards(5, 5, 5), cards(6, 6));
        // The plane's 6s group holds only two cards, so neither search may offer anything.
        assertTrue(plane.findBeatingCards().isEmpty());
        assertTrue(plane.findHintCards().isEmpty());
        PlayPattern pairs = pattern(14, cards(3, 3), cards(4));
        assertTrue(pairs.findBeatingCards().isEmpty());
        assertTrue(pairs.findHintCards().isEmpty());
        PlayPattern straight = pattern(9, cards(3), cards(4), cards(), cards(6), cards(7));
        assertTrue(straight.findHintCards().isEmpty());
        // With all three 6s, the same plane gives a six-card hint.
        assertEquals(6, pattern(10, cards(5, 5, 5), cards(6, 6, 6)).findHintCards().size());
    }

    @SafeVarargs
    private static PlayPattern pattern(int type, List<PokeCard>... groups) {
        PlayPattern pattern = new PlayPattern(0, type);
        for (List<PokeCard> cards : groups) {
            // Each group is keyed by its first card's value. An empty list, like the missing 5 in
            // the straight, gets key 0.
            CardGroup group = new CardGroup(cards.isEmpty() ? 0 : cards.get(0).getValue());
            for (PokeCard card : cards) {
                group.tryAddCard(card);
            }
            pattern.addGroup(group);
        }
        return pattern;
    }

    // the first deck card of each value not already picked in this call
    private List<PokeCard> cards(int... values) {
        List<PokeCard> picked = new ArrayList<>();
        for (int v : values) {
            for (PokeCard card : deck) {
                // The contains check makes repeated values pick distinct deck cards. If the deck
                // runs out of a value, the list simply comes back shorter.
                if (card.getValue() == v && !picked.contains(card)) {
                    picked.add(card);
                    break;
                }
            }
        }
        return picked;
    }
}
