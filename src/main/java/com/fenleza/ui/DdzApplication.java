/*
 * Exposes the running Application through a static field set in onCreate; getInstance returns null
 * before that.
 */
package com.fenleza.ui;

import android.app.Application;

public class DdzApplication extends Application {
    private static DdzApplication instance;

    public static DdzApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
