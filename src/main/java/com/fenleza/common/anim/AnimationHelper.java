package com.fenleza.common.anim;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class AnimationHelper {

    // Shows the frames once over ms, then hides the view (unless a newer animation took it over).
    public static void playFrames(final ImageView imageView, Drawable[] frames, long ms) {
        final AnimationDrawable anim = new AnimationDrawable();
        for (Drawable frame : frames) {
            anim.addFrame(frame, (int) (ms / frames.length));
        }
        anim.setOneShot(true);
        imageView.setImageDrawable(anim);
        imageView.setVisibility(View.VISIBLE);
        anim.start();
        imageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (imageView.getDrawable() == anim) {
                    imageView.setVisibility(View.GONE);
                }
            }
        }, ms);
    }

    // Stops the animation and detaches it from its view; its frames (possibly cached) stay usable.
    public static void recycle(AnimationDrawable anim) {
        anim.stop();
        anim.setCallback(null);
    }
}
