package com.fenleza.rule;

import com.fenleza.cards.CardGroup;
import com.fenleza.cards.PlayPattern;
import com.fenleza.poker.PokeCard;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Cuts a hand into plays (groupBySplit or groupByCombine) and lists plays from it, weakest first.
 * Every play holds the hand's own cards in display order and passes CardUtil's checks.
 */
public class CardGrouper {
    private List<PokeCard> hand;
    // the hand's cards by value, index 0..17
    private CardGroup[] groups;
    // the current cut, one play per entry
    private List<List<PokeCard>> cut = new ArrayList<>();

    // bombs and the rocket last, then by deciding value, longer plays first
    public static final Comparator<List<PokeCard>> WEAKEST_FIRST = (a, b) -> {
        if (isBomb(a) != isBomb(b)) {
            return isBomb(a) ? 1 : -1;
        }
        int rankA = CardUtil.getCardsValue(a);
        int rankB = CardUtil.getCardsValue(b);
        return rankA != rankB ? rankA - rankB : b.size() - a.size();
    };

    public static boolean isBomb(List<PokeCard> play) {
        int type = CardUtil.getCardType(play);
        return type == 6 || type == 13;
    }

    public CardGrouper(List<PokeCard> hand) {
        this.hand = hand;
        this.groups = rankGroups();
    }

    // rocket and bombs, then the longest straights, planes and pair runs, even when they break up
    // cards of one rank; the rest as triples, pairs and singles
    public void groupBySplit() {
        CardGroup[] pool = startCut();
        takeRuns(pool, 1, 5, false);
        takeRuns(pool, 3, 2, false);
        takeRuns(pool, 2, 3, false);
        takeRest(pool);
    }

    // rocket and bombs, then runs of whole triples and whole pairs, straights only from ranks
    // held once; the rest as triples, pairs and singles
    public void groupByCombine() {
        CardGroup[] pool = startCut();
        takeRuns(pool, 3, 2, true);
        takeRuns(pool, 2, 3, true);
        takeRuns(pool, 1, 5, true);
        takeRest(pool);
    }

    // plays for a free lead: each group of the cut, and its triples and planes with the cut's
    // singles or pairs as kickers
    public List<List<PokeCard>> getAllGroups() {
        List<List<PokeCard>> plays = new ArrayList<>();
        for (List<PokeCard> group : cut) {
            offer(plays, new ArrayList<>(group), null);
            int type = CardUtil.getCardType(group);
            if (type == 3 || type == 10) {
                offer(plays, withKickers(group, 1, group.size() / 3, false), null);
                offer(plays, withKickers(group, 2, group.size() / 3, false), null);
            }
        }
        plays.sort(WEAKEST_FIRST);
        return plays;
    }

    // the plays of toBeat's shape and length that beat it, lowest first, then bombs, then the rocket
    public List<List<PokeCard>> getBeatingGroups(List<PokeCard> toBeat) {
        List<List<PokeCard>> plays = new ArrayList<>();
        int type = CardUtil.getCardType(toBeat);
        int rank = CardUtil.getCardsValue(toBeat);
        int n = toBeat.size();
        switch (type) {
            case 0:
                return plays;
            case 1:
            case 2:
            case 3:
                addRuns(plays, toBeat, type, 1, rank, 0, 0);
                break;
            case 4:
            case 5:
                addRuns(plays, toBeat, 3, 1, rank, type - 3, 1);
                break;
            case 6:
                addRuns(plays, toBeat, 4, 1, rank, 0, 0);
                break;
            case 7:
            case 8:
                addRuns(plays, toBeat, 4, 1, rank, type - 6, 2);
                break;
            case 9:
                addRuns(plays, toBeat, 1, n, rank, 0, 0);
                break;
            case 10:
                addRuns(plays, toBeat, 3, n / 3, rank, 0, 0);
                break;
            case 11:
                addRuns(plays, toBeat, 3, n / 4, rank, 1, n / 4);
                break;
            case 12:
                addRuns(plays, toBeat, 3, n / 5, rank, 2, n / 5);
                break;
            case 14:
                addRuns(plays, toBeat, 2, n / 2, rank, 0, 0);
                break;
            default:
                break;
        }
        if (type != 6) {
            addRuns(plays, toBeat, 4, 1, 0, 0, 0);
        }
        PlayPattern rocket = new PlayPattern(0, 6);
        rocket.addGroup(groups[16]);
        rocket.addGroup(groups[17]);
        offer(plays, rocket.findHintCards(), toBeat);
        return plays;
    }

    // len consecutive ranks of need cards each (len 1: any rank, else within 3..A), topped above
    // `above`, lowest first, each with kickerCount kickers of kickerSize cards when asked
    private void addRuns(List<List<PokeCard>> plays, List<PokeCard> toBeat, int need, int len, int above,
            int kickerSize, int kickerCount) {
        int shape = len == 1 ? (need == 4 ? 6 : need) : (need == 1 ? 9 : need == 2 ? 14 : 10);
        for (int top = Math.max(above + 1, len + 2); top <= (len == 1 ? 17 : 14); top++) {
            PlayPattern pattern = new PlayPattern(0, shape);
            for (int v = top - len + 1; v <= top; v++) {
                pattern.addGroup(groups[v]);
            }
            List<PokeCard> play = pattern.findHintCards();
            if (play.size() == need * len) {
                offer(plays, kickerSize == 0 ? play : withKickers(play, kickerSize, kickerCount, true), toBeat);
            }
        }
    }

    // main plus count kickers of size cards, one rank each and none of main's ranks: the cut's own
    // singles (or pairs) first, then, with anyRank, cards of any other rank; null when short
    private List<PokeCard> withKickers(List<PokeCard> main, int size, int count, boolean anyRank) {
        boolean[] used = new boolean[18];
        for (PokeCard card : main) {
            used[card.getValue()] = true;
        }
        List<PokeCard> play = new ArrayList<>(main);
        int wanted = main.size() + size * count;
        for (int pass = 0; pass < (anyRank ? 2 : 1); pass++) {
            for (int v = 3; v <= 17 && play.size() < wanted; v++) {
                List<PokeCard> kicker = pass == 0 ? cutGroup(v, size) : groups[v].takeAny(size);
                if (!used[v] && kicker != null && kicker.size() == size) {
                    play.addAll(kicker);
                    used[v] = true;
                }
            }
        }
        return play.size() == wanted ? play : null;
    }

    // the cut's single (size 1) or pair (size 2) of value v, or null
    private List<PokeCard> cutGroup(int v, int size) {
        for (List<PokeCard> group : cut) {
            if (group.size() == size && CardUtil.getCardType(group) == size && group.get(0).getValue() == v) {
                return group;
            }
        }
        return null;
    }

    // adds play when it is a legal hand and, with toBeat, beats it
    private static void offer(List<List<PokeCard>> plays, List<PokeCard> play, List<PokeCard> toBeat) {
        if (play == null) {
            return;
        }
        int type = CardUtil.getCardType(play);
        if (type == 0 || toBeat != null && !CardUtil.canBeat(CardUtil.getCardType(toBeat), type,
                CardUtil.getCardsValue(toBeat), CardUtil.getTypeRank(type, play), toBeat.size(), play.size())) {
            return;
        }
        play.sort(CardUtil.DISPLAY_ORDER);
        plays.add(play);
    }

    private CardGroup[] rankGroups() {
        CardGroup[] result = new CardGroup[18];
        for (int v = 0; v < 18; v++) {
            result[v] = new CardGroup(v);
        }
        for (PokeCard card : hand) {
            result[card.getValue()].tryAddCard(card);
        }
        return result;
    }

    // starts a new cut with the rocket and the bombs; returns the cards left, by value
    private CardGroup[] startCut() {
        cut.clear();
        CardGroup[] pool = rankGroups();
        if (pool[16].getCardCount() > 0 && pool[17].getCardCount() > 0) {
            List<PokeCard> rocket = take(pool[16], 1);
            rocket.addAll(take(pool[17], 1));
            cut.add(rocket);
        }
        for (int v = 3; v <= 15; v++) {
            if (pool[v].getCardCount() == 4) {
                cut.add(take(pool[v], 4));
            }
        }
        return pool;
    }

    // takes out the longest run of ranks within 3..A holding need cards (exactly need, when
    // exact) while it is at least minLen ranks long
    private void takeRuns(CardGroup[] pool, int need, int minLen, boolean exact) {
        while (true) {
            int bestTop = 0;
            int bestLen = 0;
            int len = 0;
            for (int v = 3; v <= 14; v++) {
                int count = pool[v].getCardCount();
                len = (exact ? count == need : count >= need) ? len + 1 : 0;
                if (len > bestLen) {
                    bestLen = len;
                    bestTop = v;
                }
            }
            if (bestLen < minLen) {
                return;
            }
            List<PokeCard> run = new ArrayList<>();
            for (int v = bestTop - bestLen + 1; v <= bestTop; v++) {
                run.addAll(take(pool[v], need));
            }
            cut.add(run);
        }
    }

    private void takeRest(CardGroup[] pool) {
        for (int v = 3; v <= 17; v++) {
            if (pool[v].getCardCount() > 0) {
                cut.add(take(pool[v], pool[v].getCardCount()));
            }
        }
    }

    private static List<PokeCard> take(CardGroup group, int count) {
        List<PokeCard> taken = group.takeAny(count);
        group.getCards().removeAll(taken);
        return taken;
    }
}
