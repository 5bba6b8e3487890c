/*
 * Base for two-button confirm dialogs: subclasses supply onOk and onCancel, and either button
 * closes the dialog before its callback runs. init() must be called before applySkin() or showing,
 * because the buttons are looked up there.
 */
package com.fenleza.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.enjoyhappy.winlandlord.R;
import com.fenleza.common.util.GameManager;
import com.fenleza.game.GameUtil;
import com.fenleza.ui.personal.PersonnalDoudizhuActivity;

public abstract class OkCancelDialog extends Dialog implements View.OnClickListener {

	private LinearLayout contentLayout;
	private int skinId;
	private Button okButton;
	private Button cancelButton;

	public OkCancelDialog(Context context) {
		super(context, R.style.dialog);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.dismiss();
		}
		// Back closes the dialog and is reported as handled; other keys go to the default
		// handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void init() {
		setContentView(R.layout.game_dialog);

		contentLayout = (LinearLayout) findViewById(R.id.mm_layout);
		GameManager.getInstance().register(contentLayout);
		okButton = (Button) findViewById(R.id.common_ok);
		cancelButton = (Button) findViewById(R.id.common_cancel);

		bindClick(okButton);
		bindClick(cancelButton);
	}

	public void applySkin() {
		// Only a change in the first id triggers a redraw; skinId starts at 0, so the first call
		// applies any non-zero id. Cancel takes id 0 and OK takes id 1.
		if (PersonnalDoudizhuActivity.buttonBackgroundIds[0] != skinId) {
			skinId = PersonnalDoudizhuActivity.buttonBackgroundIds[0];
			cancelButton.setBackgroundResource(PersonnalDoudizhuActivity.buttonBackgroundIds[0]);
			okButton.setBackgroundResource(PersonnalDoudizhuActivity.buttonBackgroundIds[1]);
		}
	}

	private void bindClick(View button) {
		button.setOnClickListener(this);
		button.setOnTouchListener(GameUtil.touchListener);
	}

	@Override
	public void onClick(View v) {
		// Exceptions from the callbacks are caught and printed, and by then the dialog is already
		// dismissed.
		try {
			switch (v.getId()) {
				case R.id.common_ok:
					dismiss();
					onOk();
					break;
				case R.id.common_cancel:
					dismiss();
					onCancel();
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public abstract void onOk();

	public abstract void onCancel();

}
