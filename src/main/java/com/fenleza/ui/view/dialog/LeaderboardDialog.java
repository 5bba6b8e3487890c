/*
 * Dialog that shows the player's best coin total, win rate and longest win streak, read from
 * static fields of the personal activity each time it is shown. init() must run before show() or
 * dismiss(), since both use views it looks up; the quit view closes the dialog, and closing
 * recycles the layout background.
 */
package com.fenleza.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.enjoyhappy.winlandlord.R;
import com.fenleza.common.util.GameManager;
import com.fenleza.common.util.ResourceLoader;
import com.fenleza.game.GameUtil;
import com.fenleza.ui.personal.PersonnalDoudizhuActivity;

public class LeaderboardDialog extends Dialog implements View.OnClickListener{

	private PersonnalDoudizhuActivity activity;
	private LinearLayout layout;
	private TextView bestCoinText;
	private TextView winRateText;
	private TextView bestWinText;

	public LeaderboardDialog(Context context) {
		super(context, R.style.dialog);
		// Throws ClassCastException unless the context is that activity, whose strings the dialog
		// uses.
		this.activity = (PersonnalDoudizhuActivity) context;
	}

	public void init() {
		setContentView(R.layout.leaderboards);
		layout = (LinearLayout) findViewById(R.id.setting_tip_layout);
		GameManager.getInstance().register(layout);

		bindClick(findViewById(R.id.tv_quit));

		bestCoinText = (TextView) findViewById(R.id.tv_best_coin);
		winRateText = (TextView) findViewById(R.id.tv_shenglv);
		bestWinText = (TextView) findViewById(R.id.tv_best_continue_win);
	}

	private void bindClick(View button) {
		button.setOnClickListener(this);
		button.setOnTouchListener(GameUtil.touchListener);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		ResourceLoader.recycle(layout.getBackground());
	}

	@Override
	public void show() {
		super.show();
		// Texts are set after super.show() and on every show, so they reflect the statistics at
		// that moment; the coin value is shown through a string resource chosen by GameUtil.
		bestCoinText.setText(activity.getString(R.string.zuigaojinbi) + activity.getString(GameUtil.getCoinResId(PersonnalDoudizhuActivity.bestCoin)));
		winRateText.setText(activity.getString(R.string.shenglv) + PersonnalDoudizhuActivity.localWinRate + "%");
		bestWinText.setText(activity.getString(R.string.best_continue_win) + PersonnalDoudizhuActivity.bestContinueWin);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_quit) {
			dismiss();
		}
	}

}
