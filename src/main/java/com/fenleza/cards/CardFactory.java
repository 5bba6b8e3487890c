/*
 * Builds a new 54-card PokeCard array for a Context. It has four runs of 13 cards, each run with
 * its own style code, then two cards with style 5. Each card's number equals its array index, and
 * its image is CardImages.bitmapResIds at that same index. Within each run, values rank the first
 * card 14, the second 15 and the rest 3 through 13.
 */
package com.fenleza.cards;

import android.content.Context;

import com.fenleza.poker.CardImages;
import com.fenleza.poker.PokeCard;

public class CardFactory {
    public static PokeCard[] createDeck(Context context) {
        PokeCard[] deck = new PokeCard[54];
        try {
            PokeCard card;
            int i;
            for (i = 0; i < 13; i++) {
                card = new PokeCard(context);
                card.setStyle(4);
                card.setNumber(i);
                // i = 0 gives 14 and i = 1 gives 15, while i = 2 gives 3 and i = 12 gives 13, so
                // the first two positions outrank the rest of the run.
                if (i == 0) {
                    card.setValue(i + 14);
                } else if (i == 1) {
                    card.setValue(i + 14);
                } else {
                    card.setValue(i + 1);
                }
                card.setBitpamResID(CardImages.bitmapResIds[i]);
                deck[i] = card;
            }
            for (i = 13; i < 26; i++) {
                card = new PokeCard(context);
                card.setStyle(3);
                card.setNumber(i);
                // Same scheme shifted by 13: i = 13 gives 14, i = 14 gives 15 and i = 20 gives 8.
                if (i == 13) {
                    card.setValue(i - 13 + 14);
                } else if (i == 14) {
                    card.setValue(15);
                } else {
                    card.setValue(i - 13 + 1);
                }
                card.setBitpamResID(CardImages.bitmapResIds[i]);
                deck[i] = card;
            }
            for (i = 26; i < 39; i++) {
                card = new PokeCard(context);
                card.setStyle(2);
                card.setNumber(i);
                if (i == 26) {
                    card.setValue(i - 26 + 14);
                } else if (i == 27) {
                    card.setValue(15);
                } else {
                    card.setValue(i - 26 + 1);
                }
                card.setBitpamResID(CardImages.bitmapResIds[i]);
                deck[i] = card;
            }
            for (i = 39; i < 52; i++) {
                card = new PokeCard(context);
                card.setStyle(1);
                card.setNumber(i);
                if (i == 39) {
                    card.setValue(i - 39 + 14);
                } else if (i == 40) {
                    card.setValue(15);
                } else {
                    card.setValue(i - 39 + 1);
                }
                card.setBitpamResID(CardImages.bitmapResIds[i]);
                deck[i] = card;
            }
            for (i = 52; i < 54; i++) {
                card = new PokeCard(context);
                card.setStyle(5);
                card.setNumber(i);
                // i = 52 gives 16 and i = 53 gives 17, above every card in the four runs.
                card.setValue((i - 52) + 16);
                card.setBitpamResID(CardImages.bitmapResIds[i]);
                deck[i] = card;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deck;
    }
}
