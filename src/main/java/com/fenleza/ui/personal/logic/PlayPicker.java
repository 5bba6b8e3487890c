/*
 * Picks the cards one computer seat plays. It works on its own copy of the hand, which removeCards
 * shrinks. Before each choosePlay, the caller sets the landlord seat, this seat, the last seat to
 * play and the card counts. choosePlay collects candidate plays from two CardGrouper groupings of
 * the hand. If any candidate empties the hand, it is played. On a lead the seat plays the weakest
 * non-bomb combination of two or more cards. On a reply it plays the weakest play that beats the
 * cards on the table, and bombs are held back unless the enemy is nearly out.
 */
package com.fenleza.ui.personal.logic;

import com.fenleza.poker.PokeCard;
import com.fenleza.rule.CardGrouper;
import com.fenleza.rule.CardUtil;

import java.util.ArrayList;
import java.util.List;

// The computer player of one seat: picks a lead or a reply from its own hand.
public class PlayPicker {
    public List<PokeCard> playedCards = new ArrayList<>();
    private final List<PokeCard> hand;
    private int landlordSeat;
    private int seat;
    private int lastPlaySeat;
    /**
     * Defaults match a fresh deal: the landlord has 17 cards plus the 3 bottom cards, and each
     * farmer has 17.
     */
    private int landlordCardCount = 20;
    private int opponentCardCount = 17;

    public PlayPicker(List<PokeCard> hand) {
        // The hand is copied, so removeCards never changes the caller's list.
        this.hand = new ArrayList<>(hand);
    }

    public void setLandlordSeat(int landlordSeat) {
        this.landlordSeat = landlordSeat;
    }

    public void setSeat(int seat) {
        this.seat = seat;
    }

    public int getSeat() {
        return seat;
    }

    public void setLastPlaySeat(int lastPlaySeat) {
        this.lastPlaySeat = lastPlaySeat;
    }

    public void setLandlordCardCount(int landlordCardCount) {
        this.landlordCardCount = landlordCardCount;
    }

    public void setOpponentCardCount(int opponentCardCount) {
        this.opponentCardCount = opponentCardCount;
    }

    public void removeCards(List<PokeCard> cards) {
        // removeAll drops every element equal to any card in the given list.
        hand.removeAll(cards);
    }

    public int getCardCount() {
        return hand.size();
    }

    // toBeat null: a free lead. Returns the cards to play; an empty list passes.
    public List<PokeCard> choosePlay(List<PokeCard> toBeat, int passedType) {
        List<PokeCard> none = new ArrayList<>();
        if (hand.isEmpty()) {
            return none;
        }
        // On a free lead, a hand that already forms one valid type is played out at once.
        if (toBeat == null && CardUtil.getCardType(hand) != 0) {
            return new ArrayList<>(hand);
        }
        List<List<PokeCard>> plays = findPlays(toBeat);
        for (List<PokeCard> play : plays) {
            // This check covers replies as well, so a beating play that uses every remaining card
            // ends the hand even if it is a bomb.
            if (play.size() == hand.size()) {
                return new ArrayList<>(play);
            }
        }
        List<PokeCard> best = null;
        if (toBeat == null) {
            // weakest combination of two or more cards that is not a bomb; else the lowest single
            for (List<PokeCard> play : plays) {
                if (play.size() > 1 && !CardGrouper.isBomb(play)
                        && (best == null || CardGrouper.WEAKEST_FIRST.compare(play, best) < 0)) {
                    best = play;
                }
            }
            if (best == null) {
                // Fallback when no multi-card non-bomb exists: the first card of lowest value wins
                // ties.
                PokeCard low = hand.get(0);
                for (PokeCard card : hand) {
                    if (card.getValue() < low.getValue()) {
                        low = card;
                    }
                }
                best = new ArrayList<>();
                best.add(low);
            }
            return new ArrayList<>(best);
        }
        // a farmer lets its fellow farmer's play stand
        if (seat != landlordSeat && lastPlaySeat != landlordSeat) {
            return none;
        }
        // The enemy count is the farmers' count as seen by the landlord, or the landlord's count
        // as seen by a farmer.
        int enemyCards = seat == landlordSeat ? opponentCardCount : landlordCardCount;
        // Bombs come into play only when the enemy holds 5 or fewer cards and this seat did not
        // last pass on this same type. For example, with the landlord at 4 cards and passedType
        // -1, no type matches, so bombs are allowed.
        boolean bombAllowed = enemyCards <= 5 && passedType != CardUtil.getCardType(toBeat);
        for (List<PokeCard> play : plays) {
            if ((bombAllowed || !CardGrouper.isBomb(play))
                    && (best == null || CardGrouper.WEAKEST_FIRST.compare(play, best) < 0)) {
                best = play;
            }
        }
        // The chosen play is copied so the caller never holds a list owned by a grouper.
        return best == null ? none : new ArrayList<>(best);
    }

    private List<List<PokeCard>> findPlays(List<PokeCard> toBeat) {
        List<List<PokeCard>> plays = new ArrayList<>();
        // Two separate groupings of the same hand are tried. Candidates from both are pooled, and
        // the best is picked by CardGrouper.WEAKEST_FIRST.
        CardGrouper split = new CardGrouper(hand);
        split.groupBySplit();
        CardGrouper combine = new CardGrouper(hand);
        combine.groupByCombine();
        if (toBeat == null) {
            plays.addAll(split.getAllGroups());
            plays.addAll(combine.getAllGroups());
        } else {
            plays.addAll(split.getBeatingGroups(toBeat));
            plays.addAll(combine.getBeatingGroups(toBeat));
        }
        return plays;
    }
}
