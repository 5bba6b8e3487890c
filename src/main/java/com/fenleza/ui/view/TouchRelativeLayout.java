package com.fenleza.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenleza.common.listener.CardTouchListener;
import com.fenleza.poker.PokeCard;

/**
 * The player's hand: PokeCards laid left to right, distance pixels apart. A tap toggles a card, a
 * sweep toggles every card passed, and dragging the hand upward hands over to onTouchFinished.
 */
public class TouchRelativeLayout extends RelativeLayout {
    // how far the finger must move up for a drag to play the cards
    private static final int DRAG_UP = 30;

    private CardTouchListener listenner;
    private int distance;
    private int downIndex = -1;
    private int lastIndex = -1;
    private float downY;
    private boolean sweeping;

    public TouchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListenner(CardTouchListener listenner) {
        this.listenner = listenner;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void resetTouch() {
        downIndex = -1;
        lastIndex = -1;
        sweeping = false;
        for (int i = 0; i < getChildCount(); i++) {
            ((PokeCard) getChildAt(i)).clearTouch();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = indexAt(event.getX());
        boolean draggedUp = downY - event.getY() > DRAG_UP;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                resetTouch();
                downIndex = index;
                lastIndex = index;
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (index >= 0 && downIndex >= 0) {
                    sweeping |= index != downIndex;
                    lastIndex = index;
                }
                showSweep(sweeping && !draggedUp);
                break;
            case MotionEvent.ACTION_UP:
                if (draggedUp) {
                    if (listenner != null) {
                        listenner.onTouchFinished();
                    }
                } else if (sweeping) {
                    for (int i = Math.min(downIndex, lastIndex); i <= Math.max(downIndex, lastIndex); i++) {
                        toggle((PokeCard) getChildAt(i));
                    }
                } else if (index >= 0 && index == downIndex) {
                    PokeCard card = (PokeCard) getChildAt(index);
                    if (listenner == null || !listenner.onCardTouched(card, event.getAction())) {
                        toggle(card);
                    }
                }
                resetTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                resetTouch();
                break;
            default:
                break;
        }
        return true;
    }

    // the card under x: the last one whose left edge (index * distance) is at or before x
    private int indexAt(float x) {
        int count = getChildCount();
        if (count == 0 || x < 0 || x >= (count - 1) * distance + PokeCard.cardWidth) {
            return -1;
        }
        return distance > 0 ? Math.min((int) (x / distance), count - 1) : count - 1;
    }

    // shows the overlay on the cards between the first and the current one
    private void showSweep(boolean show) {
        for (int i = 0; i < getChildCount(); i++) {
            boolean passed = show && i >= Math.min(downIndex, lastIndex) && i <= Math.max(downIndex, lastIndex);
            ((PokeCard) getChildAt(i)).getInnerLayout().setVisibility(passed ? View.VISIBLE : View.GONE);
        }
    }

    private static void toggle(PokeCard card) {
        card.raised = !card.raised;
        card.cardParams.topMargin = card.raised ? 0 : PokeCard.defaultTopMargin;
        card.setLayoutParams(card.cardParams);
    }
}
