/*
 * Gives access to the game's single private preferences file, opened through the application
 * object on every call, so it needs the application to exist first.
 */
package com.fenleza.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenleza.ui.DdzApplication;

/**
 * The game's one preferences file.
 */
public class PrefsManager {
    private static final String FILE = "doudizhu";
    private static final PrefsManager instance = new PrefsManager();

    public static PrefsManager getInstance() {
        return instance;
    }

    public SharedPreferences getPreferences() {
        return DdzApplication.getInstance().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor getEditor() {
        // Each call returns a new editor, so changes are written only when that editor is
        // committed or applied.
        return getPreferences().edit();
    }
}
