package com.fenleza.common.listener;

import com.fenleza.poker.PokeCard;

public interface CardTouchListener {
    // a tap on a card; true when the listener raised a whole play itself
    boolean onCardTouched(PokeCard card, int action);

    // the hand was dragged upward and let go
    void onTouchFinished();
}
