/*
 * Base activity that records itself as AppState.currentActivity on create, start and resume, so
 * that shared field points at the most recently active subclass. On create it also initialises the
 * GameManager singleton, and on each resume it stores the screen's longer and shorter pixel sizes.
 */
package com.fenleza.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.fenleza.common.util.GameManager;
import com.fenleza.global.AppState;

public class GameBaseActivity extends Activity {
    protected GameManager gameManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState.currentActivity = this;
        AppState.activityState = 1;
        this.gameManager = GameManager.getInstance();
        this.gameManager.init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppState.currentActivity = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppState.currentActivity = this;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Ordering by size makes the values independent of orientation: a 1080x1920 portrait
        // screen and a 1920x1080 landscape one both give screenLong 1920 and screenShort 1080.
        if (dm.widthPixels > dm.heightPixels) {
            AppState.screenLong = dm.widthPixels;
            AppState.screenShort = dm.heightPixels;
        } else {
            AppState.screenLong = dm.heightPixels;
            AppState.screenShort = dm.widthPixels;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.gameManager = null;
    }

    public void close() {
        finish();
    }
}
