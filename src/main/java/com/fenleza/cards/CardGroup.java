/*
 * Collects cards that all share one value, the rank passed at construction, and picks subsets of
 * them. Selection walks the list in insertion order and builds new lists without removing
 * anything, so repeated calls return the same cards. A regular card is one whose isJoker is false.
 */
package com.fenleza.cards;

import com.fenleza.poker.PokeCard;

import java.util.ArrayList;
import java.util.List;

public class CardGroup {
    private List<PokeCard> cards = new ArrayList<>();
    private int rank;

    public CardGroup(int rank) {
        this.rank = rank;
    }

    /**
     * Any card whose value differs from rank is rejected, so every stored card has a value equal
     * to getRank().
     */
    public boolean tryAddCard(PokeCard card) {
        if (card.getValue() != this.rank) {
            return false;
        }
        this.cards.add(card);
        return true;
    }

    public int getRank() {
        return this.rank;
    }

    /**
     * Returns the live list, so a caller's changes alter the group.
     */
    public List<PokeCard> getCards() {
        return this.cards;
    }

    public int getCardCount() {
        return this.cards.size();
    }

    public int countRegular() {
        int result = 0;
        for (PokeCard card : this.cards) {
            if (!card.isJoker()) {
                result++;
            }
        }
        return result;
    }

    public PokeCard firstRegularCard() {
        for (PokeCard card : this.cards) {
            if (!card.isJoker()) {
                return card;
            }
        }
        return null;
    }

    /**
     * Returns up to count non-joker cards. For example, a group with 2 regular cards and count 3
     * yields only 2.
     */
    public List<PokeCard> takeRegular(int count) {
        List<PokeCard> result = new ArrayList<>();
        for (PokeCard card : this.cards) {
            if (!card.isJoker()) {
                result.add(card);
            }
            if (result.size() == count) {
                break;
            }
        }
        return result;
    }

    public List<PokeCard> takeAny(int count) {
        List<PokeCard> result = new ArrayList<>();
        for (PokeCard card : this.cards) {
            result.add(card);
            if (result.size() == count) {
                break;
            }
        }
        return result;
    }
}
