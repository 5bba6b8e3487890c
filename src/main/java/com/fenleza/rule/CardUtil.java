package com.fenleza.rule;

import com.fenleza.poker.PokeCard;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The rules: hand types (numbered as PlayPattern and playSpecialEffect number them), the value
 * that decides between two hands of a type, and which hand beats which.
 */
public class CardUtil {
    // the order a hand is shown in: value descending, then deck index ascending
    static final Comparator<PokeCard> DISPLAY_ORDER = (a, b) -> a.getValue() != b.getValue()
            ? b.getValue() - a.getValue() : a.getNumber() - b.getNumber();

    public static int[] sortIndices(int[] ids, PokeCard[] deck) {
        if (ids == null) {
            return new int[0];
        }
        List<PokeCard> cards = new ArrayList<>();
        for (int id : ids) {
            cards.add(deck[id]);
        }
        cards.sort(DISPLAY_ORDER);
        int[] sorted = new int[cards.size()];
        for (int i = 0; i < sorted.length; i++) {
            sorted[i] = cards.get(i).getNumber();
        }
        return sorted;
    }

    public static int getCardType(List<PokeCard> cards) {
        int n = cards.size();
        int[] counts = countValues(cards);
        if (n == 2 && counts[16] == 1 && counts[17] == 1) {
            return 13;
        }
        int low = 0;
        int high = 0;
        int kinds = 0;
        boolean same = true;
        for (int v = 3; v <= 17; v++) {
            if (counts[v] > 0) {
                low = kinds == 0 ? v : low;
                high = v;
                kinds++;
                same &= counts[v] == counts[low];
            }
        }
        if (kinds == 1) {
            // single, pair, triple or bomb
            return counts[low] == 4 ? 6 : counts[low];
        }
        // straights, planes and pair runs stay within 3..A
        if (same && high - low == kinds - 1 && high <= 14) {
            if (counts[low] == 1 && kinds >= 5) {
                return 9;
            }
            if (counts[low] == 2 && kinds >= 3) {
                return 14;
            }
            if (counts[low] == 3) {
                return 10;
            }
        }
        int four = highest(counts, 4);
        if (four > 0 && n == 6) {
            return 7;
        }
        if (four > 0 && n == 8) {
            boolean pairs = true;
            for (int v = 3; v <= 17; v++) {
                pairs &= v == four || counts[v] % 2 == 0;
            }
            if (pairs) {
                return 8;
            }
        }
        int triple = highest(counts, 3);
        if (triple > 0 && counts[triple] == 3 && n == 4) {
            return 4;
        }
        if (triple > 0 && counts[triple] == 3 && n == 5 && kinds == 2) {
            return 5;
        }
        if (n >= 8 && n % 4 == 0 && planeTop(counts, n / 4, false) > 0) {
            return 11;
        }
        if (n >= 10 && n % 5 == 0 && planeTop(counts, n / 5, true) > 0) {
            return 12;
        }
        return 0;
    }

    public static int getTypeRank(int type, List<PokeCard> cards) {
        int[] counts = countValues(cards);
        switch (type) {
            case 0:
                return -1;
            case 4:
            case 5:
                return highest(counts, 3);
            case 7:
            case 8:
                return highest(counts, 4);
            case 11:
                return planeTop(counts, cards.size() / 4, false);
            case 12:
                return planeTop(counts, cards.size() / 5, true);
            default:
                // the card of a single, pair, triple or bomb; the top of a run; 17 for the rocket
                return highest(counts, 1);
        }
    }

    public static int getCardsValue(List<PokeCard> cards) {
        return getTypeRank(getCardType(cards), cards);
    }

    public static boolean canBeat(int prevType, int newType, int prevValue, int newValue, int prevCount,
            int newCount) {
        if (newType == 0 || prevType == 13) {
            return false;
        }
        if (newType == 13 || newType == 6 && prevType != 6) {
            return true;
        }
        return newType == prevType && newCount == prevCount && newValue > prevValue;
    }

    private static int[] countValues(List<PokeCard> cards) {
        int[] counts = new int[18];
        for (PokeCard card : cards) {
            counts[card.getValue()]++;
        }
        return counts;
    }

    // the highest value held at least min times, -1 if none
    private static int highest(int[] counts, int min) {
        for (int v = 17; v >= 3; v--) {
            if (counts[v] >= min) {
                return v;
            }
        }
        return -1;
    }

    // the highest top of m consecutive triples (3..A) whose other cards are m singles, or, with
    // pairs, m pairs (no jokers); -1 if none. The caller checks the card count (4m or 5m).
    private static int planeTop(int[] counts, int m, boolean pairs) {
        for (int top = 14; top - m + 1 >= 3; top--) {
            boolean fits = true;
            for (int v = 3; v <= 17; v++) {
                int rest = counts[v] - (v > top - m && v <= top ? 3 : 0);
                fits &= rest >= 0 && (!pairs || rest % 2 == 0);
            }
            if (fits) {
                return top;
            }
        }
        return -1;
    }
}
