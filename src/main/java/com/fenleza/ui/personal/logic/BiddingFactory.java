/*
 * Deals a new round into a BiddingSession: the 54 deck indices are shuffled with the shared
 * GameUtil.random, given out to the seats and the bottom, and a random seat is chosen to bid
 * first.
 */
package com.fenleza.ui.personal.logic;

import com.fenleza.game.GameUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BiddingFactory {
    // Shuffles the 54 deck indices: 17 to each seat (seat order 1, 2, 3), the last 3 to the bottom.
    public static BiddingSession deal(BiddingSession session) {
        List<Integer> deck = new ArrayList<>();
        for (int i = 0; i < 54; i++) {
            deck.add(i);
        }
        Collections.shuffle(deck, GameUtil.random);
        List<SeatState> seats = session.getSeats();
        for (int i = 0; i < seats.size(); i++) {
            // Seat i gets indices i*17 to i*17+16, so three seats take 0..50. The indices are
            // appended to whatever the seat already holds, and each bid starts again at 0.
            seats.get(i).getCards().addAll(deck.subList(i * 17, i * 17 + 17));
            seats.get(i).setBid(0);
        }
        session.getBottomCards().addAll(deck.subList(51, 54));
        // nextInt(3) gives 0..2, so the first bidder is seat 1, 2 or 3.
        session.setFirstSeat(GameUtil.random.nextInt(3) + 1);
        return session;
    }
}
