package com.fenleza.common.util;

import android.view.View;

import com.fenleza.ui.personal.ScreenUtil;

/**
 * Fits dialogs and overlays, drawn for 800 x 480, to the screen.
 */
public class GameManager {
    private static final GameManager instance = new GameManager();

    public static GameManager getInstance() {
        return instance;
    }

    // Runs at every activity creation: makes the sound manager early, so the first clip is not late.
    public void init() {
        SoundManager.getInstance();
    }

    // Scales the view's own size and margins and those of all views inside it (once per view).
    public void register(View view) {
        ScreenUtil.scaleLayout(view, true);
    }

    public void adjustLayout(View view) {
        register(view);
    }
}
