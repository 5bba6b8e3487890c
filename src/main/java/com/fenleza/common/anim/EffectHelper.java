package com.fenleza.common.anim;

import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.enjoyhappy.winlandlord.R;

public class EffectHelper {

    // Bombs (6) and the rocket (13) shake the table; other hand types show nothing here.
    public static void showEffect(int type, RelativeLayout layout) {
        if (type == 6 || type == 13) {
            layout.startAnimation(AnimationUtils.loadAnimation(layout.getContext(), R.anim.shake));
        }
    }
}
