/*
 * Holds what the deal produces for the bidding phase: the seats with their dealt indices and bids,
 * the three bottom cards, and the seat that bids first. BiddingFactory.deal fills all of these.
 */
package com.fenleza.ui.personal.logic;

import java.util.ArrayList;
import java.util.List;

public class BiddingSession {
    private List<SeatState> seats = new ArrayList<>();
    private final List<Integer> bottomCards = new ArrayList<>();
    /**
     * Stays 1 until deal picks a random seat.
     */
    private int firstSeat = 1;

    public List<SeatState> getSeats() {
        return seats;
    }

    public void setSeats(List<SeatState> seats) {
        this.seats = seats;
    }

    // the three cards the landlord takes up
    public List<Integer> getBottomCards() {
        return bottomCards;
    }

    // the seat that bids first
    public int getFirstSeat() {
        return firstSeat;
    }

    public void setFirstSeat(int firstSeat) {
        this.firstSeat = firstSeat;
    }
}
