/*
 * Settings dialog whose three pairs of toggle buttons act like radio pairs: voice, table
 * background and background music. One checked-change listener updates the state for whichever
 * button fired, then a sync method re-checks both buttons of that pair from the state. Background
 * and music changes go to the activity at once, while the voice choice is held in maleSelected and
 * written to the activity's gender only on dismiss. init() must run before refresh(), which loads
 * the state into the toggles.
 */
package com.fenleza.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.enjoyhappy.winlandlord.R;
import com.fenleza.common.util.GameManager;
import com.fenleza.common.util.ResourceLoader;
import com.fenleza.common.util.SoundManager;
import com.fenleza.game.GameUtil;
import com.fenleza.ui.personal.PersonnalDoudizhuActivity;

public class SettingsDialog extends Dialog implements View.OnClickListener {

	private PersonnalDoudizhuActivity activity;
	private ToggleButton maleVoice;
	private ToggleButton femaleVoice;
	private ToggleButton bgRed;
	private ToggleButton bgBlue;
	private ToggleButton musicOn;
	private ToggleButton musicOff;
	private boolean maleSelected;
	private LinearLayout layout;
	private Button feedbackButton;

	private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton v, boolean checked) {
			switch (v.getId()) {
				case R.id.tb_voice_male:
					if (!maleSelected) {
						maleSelected = true;
					}
					syncVoice();
					break;
				case R.id.tb_voice_female:
					if (maleSelected) {
						maleSelected = false;
					}
					syncVoice();
					break;
				case R.id.tb_bg_red:
					// applyBackground runs only when the value actually changes.
					if (!activity.redBackground) {
						activity.redBackground = true;
						activity.applyBackground();
					}
					syncBackground();
					break;
				case R.id.tb_bg_blue:
					if (activity.redBackground) {
						activity.redBackground = false;
						activity.applyBackground();
					}
					syncBackground();
					break;
				case R.id.tb_music_on:
					activity.bgMusicOn = true;
					syncMusic();
					// Unlike the other pairs, music is set and started or stopped on every event,
					// even when the value is unchanged.
					SoundManager.getInstance().playBackgroundMusic(false);
					break;
				case R.id.tb_music_off:
					activity.bgMusicOn = false;
					syncMusic();
					SoundManager.getInstance().stopBackgroundMusic();
					break;
			}
		}
	};

	public SettingsDialog(Context context) {
		super(context, R.style.dialog);
		this.activity = (PersonnalDoudizhuActivity) context;
	}

	private void syncMusic() {
		// Listeners are detached while the checked states are set so these calls don't re-enter
		// checkListener; they are attached again afterwards.
		musicOn.setOnCheckedChangeListener(null);
		musicOff.setOnCheckedChangeListener(null);
		musicOn.setChecked(activity.bgMusicOn);
		musicOff.setChecked(!activity.bgMusicOn);
		musicOn.setOnCheckedChangeListener(checkListener);
		musicOff.setOnCheckedChangeListener(checkListener);
	}

	public void init() {
		setContentView(R.layout.setting_tip);
		layout = (LinearLayout) findViewById(R.id.setting_tip_layout);
		GameManager.getInstance().register(layout);
		bgRed = (ToggleButton) findViewById(R.id.tb_bg_red);
		bgBlue = (ToggleButton) findViewById(R.id.tb_bg_blue);
		maleVoice = (ToggleButton) findViewById(R.id.tb_voice_male);
		femaleVoice = (ToggleButton) findViewById(R.id.tb_voice_female);
		musicOn = (ToggleButton) findViewById(R.id.tb_music_on);
		musicOff = (ToggleButton) findViewById(R.id.tb_music_off);
		feedbackButton = (Button) findViewById(R.id.bt_feedback);

		bgRed.setOnTouchListener(GameUtil.touchListener);
		bgBlue.setOnTouchListener(GameUtil.touchListener);
		maleVoice.setOnTouchListener(GameUtil.touchListener);
		femaleVoice.setOnTouchListener(GameUtil.touchListener);
		musicOn.setOnTouchListener(GameUtil.touchListener);
		musicOff.setOnTouchListener(GameUtil.touchListener);

		bindClick(findViewById(R.id.tv_quit));
		bindClick(feedbackButton);
	}

	private void bindClick(View button) {
		button.setOnClickListener(this);
		button.setOnTouchListener(GameUtil.touchListener);
	}

	public void refresh() {
		// Only "0" means male; any other gender value, null included, selects female.
		this.maleSelected = "0".equals(activity.gender);
		syncBackground();
		syncMusic();
		syncVoice();
	}

	private void syncVoice() {
		maleVoice.setOnCheckedChangeListener(null);
		femaleVoice.setOnCheckedChangeListener(null);
		maleVoice.setChecked(maleSelected);
		femaleVoice.setChecked(!maleSelected);
		maleVoice.setOnCheckedChangeListener(checkListener);
		femaleVoice.setOnCheckedChangeListener(checkListener);
	}

	private void syncBackground() {
		bgRed.setOnCheckedChangeListener(null);
		bgBlue.setOnCheckedChangeListener(null);
		bgRed.setChecked(activity.redBackground);
		bgBlue.setChecked(!activity.redBackground);
		bgRed.setOnCheckedChangeListener(checkListener);
		bgBlue.setOnCheckedChangeListener(checkListener);
	}

	@Override
	public void dismiss() {
		// Runs before the dialog closes, so a voice change reaches the activity only on dismiss,
		// which the quit view also triggers.
		if (maleSelected) {
			activity.gender = "0";
		} else {
			activity.gender = "1";
		}

		super.dismiss();
		ResourceLoader.recycle(layout.getBackground());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_quit:
				dismiss();
				break;
			case R.id.bt_feedback:
				// Feedback leaves the dialog open.
				activity.sendFeedbackMail();
				break;
		}
	}

}
