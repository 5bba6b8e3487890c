/*
 * Carries one seat's outcome. During play it holds the cards the seat played, the cards still to
 * beat and the seat that moves next. When the round ends it holds the seat's score, whether it was
 * landlord, its bid and its multiples. All values are stored exactly as set; nothing here is
 * derived from another field.
 */
package com.fenleza.ui.personal.logic;

import com.fenleza.poker.PokeCard;

import java.util.List;

// One seat's turn outcome during play, and its score line when the round ends.
public class RoundResult {
    private int seat;
    /**
     * Boxed so it can stay null until set, while the int fields start at 0.
     */
    private Integer nextSeat;
    private List<PokeCard> playedCards;
    private List<PokeCard> followCards;
    /**
     * Count of cards the seat still holds after this turn.
     */
    private int cardsLeft;
    private int score;
    private boolean landlord;
    /**
     * The three multiples are kept separately from score; no code here combines them.
     */
    private int multiple;
    private int springMultiple;
    private int bombMultiple;
    /**
     * The bid this seat made during bidding, kept for the score line.
     */
    private int bid;

    public int getSeat() {
        return seat;
    }

    public void setSeat(int seat) {
        this.seat = seat;
    }

    public Integer getNextSeat() {
        return nextSeat;
    }

    public void setNextSeat(Integer nextSeat) {
        this.nextSeat = nextSeat;
    }

    public List<PokeCard> getPlayedCards() {
        return playedCards;
    }

    public void setPlayedCards(List<PokeCard> playedCards) {
        this.playedCards = playedCards;
    }

    // the cards still to beat after this seat passed
    public List<PokeCard> getFollowCards() {
        return followCards;
    }

    public void setFollowCards(List<PokeCard> followCards) {
        this.followCards = followCards;
    }

    public int getCardsLeft() {
        return cardsLeft;
    }

    public void setCardsLeft(int cardsLeft) {
        this.cardsLeft = cardsLeft;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean isLandlord() {
        return landlord;
    }

    public void setLandlord(boolean landlord) {
        this.landlord = landlord;
    }

    public int getMultiple() {
        return multiple;
    }

    public void setMultiple(int multiple) {
        this.multiple = multiple;
    }

    public int getSpringMultiple() {
        return springMultiple;
    }

    public void setSpringMultiple(int springMultiple) {
        this.springMultiple = springMultiple;
    }

    public int getBombMultiple() {
        return bombMultiple;
    }

    public void setBombMultiple(int bombMultiple) {
        this.bombMultiple = bombMultiple;
    }

    public int getBid() {
        return bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }
}
