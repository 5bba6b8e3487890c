package com.fenleza.common.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.enjoyhappy.winlandlord.R;
import com.fenleza.common.task.DelayedTask;
import com.fenleza.common.task.TaskScheduler;
import com.fenleza.ui.base.GameBaseActivity;
import com.fenleza.ui.view.dialog.OkCancelDialog;

public class UiUtil {

    // Removes, after 1.5 s, the views the layout holds now (a bid or pass bubble); views added
    // later, such as played cards, stay.
    public static void autoHide(final RelativeLayout layout, final Activity activity) {
        final View[] views = new View[layout.getChildCount()];
        for (int i = 0; i < views.length; i++) {
            views[i] = layout.getChildAt(i);
        }
        TaskScheduler.schedule(new DelayedTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (View view : views) {
                            layout.removeView(view);
                        }
                    }
                });
            }
        }, 1500L);
    }

    // OK leaves the game, Cancel stays.
    public static void showExitDialog(final Activity activity) {
        OkCancelDialog dialog = new OkCancelDialog(activity) {
            @Override
            public void onOk() {
                if (activity instanceof GameBaseActivity) {
                    ((GameBaseActivity) activity).close();
                } else {
                    activity.finish();
                }
            }

            @Override
            public void onCancel() {
            }
        };
        dialog.init();
        dialog.applySkin();
        dialog.show();
    }

    // There is one face per role, so the avatar id ("0" is the default face) does not change it.
    public static void setAvatar(ImageView imageView, String avatar, boolean landlord) {
        imageView.setImageDrawable(ResourceLoader.getDrawable(landlord ? R.drawable.dizhu : R.drawable.nongmin, true));
    }
}
