/*
 * Shows a full-screen wait screen whose four card-suit images animate in turn. start() schedules a
 * repeating task that steps a shared frame counter from 1 to 5 and posts one message per step. The
 * Handler animates one suit for each of steps 1 to 4 and puts all four still images back on step
 * 5. stop() cancels the task, drops queued messages, and restores and recycles every animation
 * that was started.
 */
package com.fenleza.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.enjoyhappy.winlandlord.R;
import com.fenleza.common.anim.AnimationHelper;
import com.fenleza.common.task.DelayedTask;
import com.fenleza.common.task.TaskScheduler;
import com.fenleza.common.util.GameManager;
import com.fenleza.common.util.ResourceLoader;

@SuppressLint("ViewConstructor")
public class LoadingView extends LinearLayout {

	private LayoutInflater inflater = null;
	private View waitView = null;
	private ImageView image1;
	private ImageView image2;
	private ImageView image3;
	private ImageView image4;

	// 牌四花色动画
	private AnimationDrawable anim1;
	private AnimationDrawable anim2;
	private AnimationDrawable anim3;
	private AnimationDrawable anim4;

	private Handler handler;
	private int frame;
	/**
	 * Repeating task created by start(); it is null while stopped, which is how start() and stop()
	 * tell whether one is running.
	 */
	private DelayedTask ticker = null;

	/**
	 * Must be built on a thread with a Looper, because the no-argument Handler below binds to the
	 * current thread's Looper.
	 */
	@SuppressLint("HandlerLeak")
	public LoadingView(Activity context) {
		super(context);

		inflater = LayoutInflater.from(context);
		waitView = inflater.inflate(R.layout.game_wait, null);
		// Setting even a null click listener marks the view clickable, so taps on the wait screen
		// are consumed instead of reaching views behind it.
		waitView.setOnClickListener(null);

		GameManager.getInstance().register(waitView);
		image1 = (ImageView) waitView.findViewById(R.id.puke_huase_1);
		image2 = (ImageView) waitView.findViewById(R.id.puke_huase_2);
		image3 = (ImageView) waitView.findViewById(R.id.puke_huase_3);
		image4 = (ImageView) waitView.findViewById(R.id.puke_huase_4);

		image1.setImageDrawable(ResourceLoader.loadDrawable(R.drawable.wait10, true, true));
		image2.setImageDrawable(ResourceLoader.loadDrawable(R.drawable.wait20, true, true));
		image3.setImageDrawable(ResourceLoader.loadDrawable(R.drawable.wait30, true, true));
		image4.setImageDrawable(ResourceLoader.loadDrawable(R.drawable.wait40, true, true));

		int[] location = new int[2];
		TranslateAnimation animation = new TranslateAnimation(location[0], location[0], location[1] - 20, location[1] + 20);
		// duration already holds 800 here: field initializers run right after super(), before the
		// rest of this body, even though the field is declared at the end of the class.
		animation.setDuration(duration);
		animation.setRepeatCount(-1);
		animation.setRepeatMode(Animation.REVERSE);
		this.addView(waitView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Runs on the Handler's thread, so image changes happen there whichever thread the
				// ticker runs on.
				switch (msg.what) {
					case 0x2711:
						image1.setImageResource(R.drawable.wait_anim1);
						anim1 = (AnimationDrawable) image1.getDrawable();
						// Stopping first makes start() restart the animation from its first frame,
						// even if the drawable still counts as running.
						anim1.stop();
						anim1.start();
						break;
					case 0x2712:
						image2.setImageResource(R.drawable.wait_anim2);
						anim2 = (AnimationDrawable) image2.getDrawable();
						anim2.stop();
						anim2.start();
						break;
					case 0x2713:
						image3.setImageResource(R.drawable.wait_anim3);
						anim3 = (AnimationDrawable) image3.getDrawable();
						anim3.stop();
						anim3.start();
						break;
					case 0x2714:
						image4.setImageResource(R.drawable.wait_anim4);
						anim4 = (AnimationDrawable) image4.getDrawable();
						anim4.stop();
						anim4.start();
						break;
					case 0x2715:
						image1.setImageDrawable(ResourceLoader.loadDrawable(R.drawable.wait10, true, true));
						image2.setImageDrawable(ResourceLoader.loadDrawable(R.drawable.wait20, true, true));
						image3.setImageDrawable(ResourceLoader.loadDrawable(R.drawable.wait30, true, true));
						image4.setImageDrawable(ResourceLoader.loadDrawable(R.drawable.wait40, true, true));
						break;

				}
				super.handleMessage(msg);
			}
		};

		frame = 1;

	}

	public void start() {
		// Stopping first keeps at most one ticker posting steps; frame is not reset, so the cycle
		// resumes after the last step sent.
		if (ticker != null) {
			stop();
		}

		ticker = new DelayedTask() {

			@Override
			public void run() {
				switch (frame) {
					case 1:
						handler.sendEmptyMessage(0x2711);
						break;
					case 2:
						handler.sendEmptyMessage(0x2712);
						break;
					case 3:
						handler.sendEmptyMessage(0x2713);
						break;
					case 4:
						handler.sendEmptyMessage(0x2714);
						break;
					case 5:
						handler.sendEmptyMessage(0x2715);
						break;
				}
				// Wraps after step 5: frame 5 posts the reset message, becomes 6, and is set back
				// to 1.
				frame++;
				if (frame == 6) {
					frame = 1;
				}
			}

		};
		TaskScheduler.schedule(ticker, 20, 1500);

	}

	public void stop() {
		if (ticker != null) {
			ticker.cancel(true);
			ticker = null;
		}
		// Drops messages the ticker already queued, so none can start an animation after this
		// point.
		handler.removeCallbacksAndMessages(null);

		// Each animation field is set only once its step has run, so suits that never animated are
		// skipped here.
		if (anim1 != null) {
			anim1.stop();
			image1.setImageDrawable(ResourceLoader.loadDrawable(R.drawable.wait10, true, true));
			AnimationHelper.recycle(anim1);
		}

		if (anim2 != null) {
			anim2.stop();
			image2.setImageDrawable(ResourceLoader.loadDrawable(R.drawable.wait20, true, true));
			AnimationHelper.recycle(anim2);
		}

		if (anim3 != null) {
			anim3.stop();
			image3.setImageDrawable(ResourceLoader.loadDrawable(R.drawable.wait30, true, true));
			AnimationHelper.recycle(anim3);
		}

		if (anim4 != null) {
			anim4.stop();
			image4.setImageDrawable(ResourceLoader.loadDrawable(R.drawable.wait40, true, true));
			AnimationHelper.recycle(anim4);
		}

	}

	private int duration = 800;// 上下移动动画的时长

}
