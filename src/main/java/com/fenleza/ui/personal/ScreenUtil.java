package com.fenleza.ui.personal;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenleza.global.AppState;
import com.fenleza.ui.DdzApplication;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Scales pixel sizes of the 800 x 480 landscape design to the screen.
 */
public class ScreenUtil {
    // Layout params already scaled, so a view tree met twice is not scaled twice.
    private static final Set<ViewGroup.LayoutParams> scaled =
            Collections.newSetFromMap(new WeakHashMap<ViewGroup.LayoutParams, Boolean>());

    public static int scaleWidth(int x) {
        return Math.round(x * (float) screenSide(true) / 800);
    }

    public static int scaleHeight(int y) {
        return Math.round(y * (float) screenSide(false) / 480);
    }

    // Before onResume has measured the screen, the application's display metrics stand in.
    private static int screenSide(boolean longSide) {
        if (AppState.screenLong != 0) {
            return longSide ? AppState.screenLong : AppState.screenShort;
        }
        DisplayMetrics dm = DdzApplication.getInstance().getResources().getDisplayMetrics();
        return longSide ? Math.max(dm.widthPixels, dm.heightPixels) : Math.min(dm.widthPixels, dm.heightPixels);
    }

    public static RelativeLayout.LayoutParams wrapContentParams(View view) {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Scales the pixel sizes and margins of every view below view; includeRoot also scales view's
     * own layout params (false for an activity's content root, which fills the window).
     */
    public static void scaleLayout(View view, boolean includeRoot) {
        if (includeRoot) {
            scaleParams(view.getLayoutParams());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scaleLayout(group.getChildAt(i), true);
            }
        }
    }

    private static void scaleParams(ViewGroup.LayoutParams lp) {
        if (lp == null || !scaled.add(lp)) {
            return;
        }
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) stay as they are.
        if (lp.width > 0) {
            lp.width = scaleWidth(lp.width);
        }
        if (lp.height > 0) {
            lp.height = scaleHeight(lp.height);
        }
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) lp;
            mp.leftMargin = scaleWidth(mp.leftMargin);
            mp.rightMargin = scaleWidth(mp.rightMargin);
            mp.topMargin = scaleHeight(mp.topMargin);
            mp.bottomMargin = scaleHeight(mp.bottomMargin);
        }
    }
}
