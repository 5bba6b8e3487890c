/*
 * Shared game helpers: a random source for the computer players' names, press feedback for
 * buttons, compact number formatting, and lookup of title and coin-tier strings from a count
 * through one shared level table.
 */
package com.fenleza.game;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.enjoyhappy.winlandlord.R;

import java.util.Random;

public class GameUtil {
    public static final Random random = new Random();

    public static final int[] namePrefixIds = {R.string.name_prefix_1, R.string.name_prefix_2,
            R.string.name_prefix_3, R.string.name_prefix_4, R.string.name_prefix_5, R.string.name_prefix_6,
            R.string.name_prefix_7, R.string.name_prefix_8};
    public static final int[] nameSuffixIds = {R.string.name_suffix_1, R.string.name_suffix_2,
            R.string.name_suffix_3, R.string.name_suffix_4, R.string.name_suffix_5, R.string.name_suffix_6,
            R.string.name_suffix_7, R.string.name_suffix_8};

    private static final int[] titleIds = {R.string.title_1, R.string.title_2, R.string.title_3,
            R.string.title_4, R.string.title_5, R.string.title_6};
    /**
     * Both tables hold six entries, one for each level 0..5 that level() can return; the five
     * bounds give six levels.
     */
    private static final int[] coinIds = {R.string.coin_1, R.string.coin_2, R.string.coin_3,
            R.string.coin_4, R.string.coin_5, R.string.coin_6};
    // Lower bounds of levels 2..6 for titles and coin tiers.
    private static final long[] levels = {50000L, 100000L, 200000L, 500000L, 1000000L};

    // Press feedback: dims the view while pressed; returns false so clicks still fire.
    public static final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.6f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1f);
                    break;
            }
            return false;
        }
    };

    // Below 10000 the plain number, else ten-thousands with one decimal cut off: 123456 -> "12.3万".
    public static String formatCount(long beans, Context context) {
        if (beans < 10000L) {
            return String.valueOf(beans);
        }
        // Integer division drops the rest without rounding: 10000 gives "1.0万", 99999 gives 9 and
        // 9999 / 1000 = 9, so "9.9万".
        return beans / 10000L + "." + beans % 10000L / 1000L + context.getString(R.string.wan);
    }

    private static int level(long count) {
        int i = 0;
        // Counts the bounds the value reaches, scanning in ascending order: 49999 gives 0, 50000
        // gives 1, 1000000 and above give 5.
        while (i < levels.length && count >= levels[i]) {
            i++;
        }
        return i;
    }

    public static int getTitleRes(long beans) {
        return titleIds[level(beans)];
    }

    public static int getCoinResId(long coins) {
        return coinIds[level(coins)];
    }

    // {prefix for seat 2, prefix for seat 3, suffix for seat 2, suffix for seat 3}; the prefixes differ.
    public static int[] randomNameIndices() {
        int first = random.nextInt(namePrefixIds.length);
        // Adds an offset of 1..length-1 to first, modulo length, so second can never equal first;
        // with eight prefixes, first 7 and offset 0 give (7 + 1 + 0) % 8 = 0.
        int second = (first + 1 + random.nextInt(namePrefixIds.length - 1)) % namePrefixIds.length;
        return new int[]{first, second, random.nextInt(nameSuffixIds.length), random.nextInt(nameSuffixIds.length)};
    }
}
