package com.fenleza.ui.personal.logic;

import java.util.ArrayList;
import java.util.List;

public class SeatState {
    private int seat;
    private int bid;
    private final List<Integer> cards = new ArrayList<>();

    public int getSeat() {
        return seat;
    }

    public void setSeat(int seat) {
        this.seat = seat;
    }

    // deck indices 0..53 dealt to this seat
    public List<Integer> getCards() {
        return cards;
    }

    public int getBid() {
        return bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    // offline seats have no picture of their own; "0" is the default avatar
    public String getAvatar() {
        return "0";
    }
}
