package com.fenleza.global;

import android.app.Activity;

public class AppState {
    public static Activity currentActivity;
    public static int activityState;
    // Screen size in pixels, longer and shorter side; 0 until an activity's onResume measured it.
    public static int screenLong;
    public static int screenShort;
}
