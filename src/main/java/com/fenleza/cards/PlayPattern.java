/*
 * Holds the card groups for one seat and pattern type and turns them into a concrete card list.
 * findBeatingCards draws only non-joker cards, while findHintCards draws any card, but both apply
 * the same shape per type. Types 1 to 3 take that many cards from the first group. Types 9, 10 and
 * 14 take one, three or two cards from every group. Type 6 accepts either one group of exactly
 * four or two groups of exactly one, and type 15 accepts only the first of those shapes. An unmet
 * shape or an unlisted type yields an empty list, never a partial one.
 */
package com.fenleza.cards;

import com.fenleza.poker.PokeCard;

import java.util.ArrayList;
import java.util.List;

public class PlayPattern {
    private List<CardGroup> groups = new ArrayList<>();
    private int seatIndex;
    /**
     * Package-visible, unlike the other fields; it selects the branch in both finder methods.
     */
    int patternType;

    public PlayPattern(int seat, int type) {
        this.seatIndex = seat;
        this.patternType = type;
    }

    public List<CardGroup> getGroups() {
        return this.groups;
    }

    public int getSeatIndex() {
        return this.seatIndex;
    }

    public void addGroup(CardGroup group) {
        this.groups.add(group);
    }

    public List<PokeCard> findBeatingCards() {
        List<PokeCard> cards = new ArrayList<>();
        // Types 1 to 3 call groups.get(0) without a size check, so at least one group must have
        // been added for them.
        switch (this.patternType) {
            case 1:
                if (this.groups.get(0).countRegular() >= 1) {
                    return this.groups.get(0).takeRegular(1);
                }
                return new ArrayList<>();
            case 2:
                if (this.groups.get(0).countRegular() >= 2) {
                    return this.groups.get(0).takeRegular(2);
                }
                return new ArrayList<>();
            case 3:
                if (this.groups.get(0).countRegular() >= 3) {
                    return this.groups.get(0).takeRegular(3);
                }
                return new ArrayList<>();
            case 6:
                // The counts must be exactly 4 or exactly 1, not at least: a single group holding
                // five regular cards fails both tests.
                if (this.groups.size() == 1 && this.groups.get(0).countRegular() == 4) {
                    return this.groups.get(0).takeRegular(4);
                }
                if (this.groups.size() == 2 && this.groups.get(0).countRegular() == 1 && this.groups.get(1).countRegular() == 1) {
                    cards.add(this.groups.get(0).firstRegularCard());
                    cards.add(this.groups.get(1).firstRegularCard());
                    return cards;
                }
                return new ArrayList<>();
            case 9:
                for (CardGroup grp : this.groups) {
                    PokeCard c = grp.firstRegularCard();
                    // A group with no regular card makes the whole result empty, discarding the
                    // cards already collected from earlier groups.
                    if (c == null) {
                        return new ArrayList<>();
                    }
                    cards.add(c);
                }
                return cards;
            case 10:
                for (CardGroup grp : this.groups) {
                    // For example, two groups holding 3 and 2 regular cards give an empty list,
                    // even though the first group was satisfied.
                    List<PokeCard> added = grp.takeRegular(3);
                    if (added.size() < 3) {
                        return new ArrayList<>();
                    }
                    cards.addAll(added);
                }
                return cards;
            case 14:
                for (CardGroup grp : this.groups) {
                    List<PokeCard> added = grp.takeRegular(2);
                    if (added.size() < 2) {
                        return new ArrayList<>();
                    }
                    cards.addAll(added);
                }
                return cards;
            case 15:
                if (this.groups.size() == 1 && this.groups.get(0).countRegular() == 4) {
                    return this.groups.get(0).takeRegular(4);
                }
                return new ArrayList<>();
            default:
                return new ArrayList<>();
        }
    }

    /**
     * Mirrors findBeatingCards with jokers counted: getCardCount and takeAny replace countRegular
     * and takeRegular. So a group of one regular card plus one joker satisfies type 2 here but not
     * there.
     */
    public List<PokeCard> findHintCards() {
        List<PokeCard> cards = new ArrayList<>();
        switch (this.patternType) {
            case 1:
                if (this.groups.get(0).getCardCount() >= 1) {
                    return this.groups.get(0).takeAny(1);
                }
                return new ArrayList<>();
            case 2:
                if (this.groups.get(0).getCardCount() >= 2) {
                    return this.groups.get(0).takeAny(2);
                }
                return new ArrayList<>();
            case 3:
                if (this.groups.get(0).getCardCount() >= 3) {
                    return this.groups.get(0).takeAny(3);
                }
                return new ArrayList<>();
            case 6:
                if (this.groups.size() == 1 && this.groups.get(0).getCardCount() == 4) {
                    return this.groups.get(0).takeAny(4);
                }
                if (this.groups.size() == 2 && this.groups.get(0).getCardCount() == 1 && this.groups.get(1).getCardCount() == 1) {
                    // The first card of each group is used even if it is a joker, whereas
                    // findBeatingCards picks the first regular card.
                    cards.add(this.groups.get(0).getCards().get(0));
                    cards.add(this.groups.get(1).getCards().get(0));
                    return cards;
                }
                return new ArrayList<>();
            case 9:
                for (CardGroup grp : this.groups) {
                    List<PokeCard> added = grp.takeAny(1);
                    if (added.size() < 1) {
                        return new ArrayList<>();
                    }
                    cards.addAll(added);
                }
                return cards;
            case 10:
                for (CardGroup grp : this.groups) {
                    List<PokeCard> added = grp.takeAny(3);
                    if (added.size() < 3) {
                        return new ArrayList<>();
                    }
                    cards.addAll(added);
                }
                return cards;
            case 14:
                for (CardGroup grp : this.groups) {
                    List<PokeCard> added = grp.takeAny(2);
                    if (added.size() < 2) {
                        return new ArrayList<>();
                    }
                    cards.addAll(added);
                }
                return cards;
            case 15:
                if (this.groups.size() == 1 && this.groups.get(0).getCardCount() == 4) {
                    return this.groups.get(0).takeAny(4);
                }
                return new ArrayList<>();
            default:
                return new ArrayList<>();
        }
    }
}
