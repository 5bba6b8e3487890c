/*
 * Shows the end-of-round result for three seats, with names, scores, landlord heads, the total
 * multiple and a list of multiplier rows, then reports the player's choice to the Handler it was
 * given. setPlayers must supply the results and initViews must run before populate, since populate
 * writes into the views that initViews looks up. The again button sends message 26 and the back
 * button message 25. Both also clear SoundManager.endDialogShown, which fillSelfResult sets.
 */
package com.fenleza.ui.personal;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.enjoyhappy.winlandlord.R;
import com.fenleza.common.util.GameManager;
import com.fenleza.common.util.ResourceLoader;
import com.fenleza.common.util.SoundManager;
import com.fenleza.game.GameUtil;
import com.fenleza.ui.personal.logic.RoundResult;

import java.util.List;

@SuppressLint({"HandlerLeak"})
public class RoundResultDialog extends Dialog implements View.OnClickListener {
    private RelativeLayout topLayout;
    private ImageView head1;
    private ImageView head2;
    private TextView nickname1;
    private TextView nickname2;
    private TextView score1;
    private TextView score2;
    private TextView totalMultiple;
    private TextView baseScore;
    private LinearLayout multipleList;
    private TextView winRate;
    private View loseWinView;
    private View loseWinTopView;
    private TextView continueWin;
    private Button againButton;
    private Button backButton;
    private Context context;
    private Handler handler;
    private List<RoundResult> players = null;
    // populate reapplies both button backgrounds only when buttonBackgroundIds[0] differs from
    // this value, which starts at 0.
    private int backgroundRes;
    private int playerPosition;
    private ImageView head3 = null;
    private TextView nickname3 = null;
    private TextView score3 = null;
    // Counts the rows added by addMultipleItem; indices 0 and 1 reuse cached views, and later
    // indices inflate new rows.
    private int itemIndex = 0;
    private ItemView itemCache0;
    private ItemView itemCache1;

    public RoundResultDialog(Context context, int playerPosition, Handler handler) {
        super(context, R.style.dialog);
        this.context = context;
        this.playerPosition = playerPosition;
        this.handler = handler;
    }

    public void setPlayers(List<RoundResult> players) {
        this.players = players;
    }

    // Returning true consumes every key press before Dialog's own handling, so the back key
    // doesn't cancel the dialog.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    // Clears the flag and notifies the handler before dismissing, the reverse of onAgain, which
    // dismisses first.
    public void onBack() {
        this.resetFlag();
        this.handler.sendEmptyMessage(25);
        this.dismiss();
        Thread.yield();
    }

    public void onAgain() {
        this.dismiss();
        this.resetFlag();
        // Clearing the rows lets the next populate rebuild the multiplier list from empty rather
        // than append to the old rows.
        this.multipleList.removeAllViews();
        this.handler.sendEmptyMessage(26);
    }

    public void initViews() {
        this.setContentView(R.layout.doudizhu_end);
        this.topLayout = (RelativeLayout) this.findViewById(R.id.dzed_top_layout);
        GameManager.getInstance().adjustLayout(this.topLayout);
        this.head1 = (ImageView) this.findViewById(R.id.dzed_head_1);
        this.head2 = (ImageView) this.findViewById(R.id.dzed_head_2);
        this.head3 = (ImageView) this.findViewById(R.id.dzed_head_3);
        this.nickname1 = (TextView) this.findViewById(R.id.dzed_nickname_1);
        this.nickname2 = (TextView) this.findViewById(R.id.dzed_nickname_2);
        this.nickname3 = (TextView) this.findViewById(R.id.dzed_nickname_3);
        this.score1 = (TextView) this.findViewById(R.id.dzed_zhidou_1);
        this.score2 = (TextView) this.findViewById(R.id.dzed_zhidou_2);
        this.score3 = (TextView) this.findViewById(R.id.dzed_zhidou_3);
        this.winRate = (TextView) this.findViewById(R.id.tv_shenglv);
        this.totalMultiple = (TextView) this.findViewById(R.id.dzed_zongbeishu);
        this.baseScore = (TextView) this.findViewById(R.id.dzed_dishu);
        this.multipleList = (LinearLayout) this.findViewById(R.id.ll_beishu);
        this.againButton = (Button) this.findViewById(R.id.dzed_again);
        this.backButton = (Button) this.findViewById(R.id.dzed_back);
        this.bindClick(this.againButton);
        this.bindClick(this.backButton);
        this.loseWinView = this.findViewById(R.id.dzed_lose_win);
        this.loseWinTopView = this.findViewById(R.id.dzed_lose_win_top_iv);
        this.continueWin = (TextView) this.findViewById(R.id.continue_win);
    }

    private void bindClick(View v) {
        v.setOnClickListener(this);
        v.setOnTouchListener(GameUtil.touchListener);
    }

    public void populate() {
        for (RoundResult result : this.players) {
            // The own seat is checked first, so if playerPosition is 2 that result fills the first
            // slot. Any seat that is neither the own seat nor 2 goes to the third slot.
            if (result.getSeat() == this.playerPosition) {
                this.fillSelfResult(result);
            } else if (result.getSeat() == 2) {
                this.fillSeatTwoResult(result);
            } else {
                this.fillSeatThreeResult(result);
            }
        }

        this.winRate.setText(PersonnalDoudizhuActivity.localWinRate + "%");
        if (PersonnalDoudizhuActivity.buttonBackgroundIds[0] != this.backgroundRes) {
            this.backgroundRes = PersonnalDoudizhuActivity.buttonBackgroundIds[0];
            this.backButton.setBackgroundResource(PersonnalDoudizhuActivity.buttonBackgroundIds[0]);
            this.againButton.setBackgroundResource(PersonnalDoudizhuActivity.buttonBackgroundIds[1]);
        }

    }

    private void setScoreText(TextView nickname, TextView score, int scoreVal) {
        int colorRes;
        // Negative scores show green, and zero or positive scores show red; for example, -1200 is
        // green and 0 is red.
        if (scoreVal < 0) {
            colorRes = this.context.getResources().getColor(R.color.green);
        } else {
            colorRes = this.context.getResources().getColor(R.color.red);
        }

        nickname.setTextColor(colorRes);
        score.setTextColor(colorRes);
        score.setText(String.valueOf(scoreVal));
    }

    private void fillSelfResult(RoundResult result) {
        this.setScoreText(this.nickname1, this.score1, result.getScore());
        this.nickname1.setText(PersonnalDoudizhuActivity.playerTitleRes);
        // inResultDialog stays true only while this method runs and is cleared at its end, whereas
        // endDialogShown stays set until onBack or onAgain.
        SoundManager.inResultDialog = true;
        SoundManager.endDialogShown = true;
        // Each of these rows appears only when its multiple is at least 2.
        this.addMultipleItem(result.getBid(), R.string.jiaofen);
        this.addMultipleItem(result.getBombMultiple(), R.string.zhadan);
        this.addMultipleItem(result.getSpringMultiple(), R.string.chuntian);
        int multiple = result.getMultiple();
        // Only a strictly positive score counts as a win; a score of 0 takes the lose branch, with
        // its visuals and sound.
        if (result.getScore() > 0) {
            this.loseWinView.setBackgroundDrawable(ResourceLoader.loadDrawable(R.drawable.game_end_dialog_win_text, true));
            this.loseWinTopView.setBackgroundDrawable(ResourceLoader.loadDrawable(R.drawable.iq_grade_dialog_win_bg, true));
            SoundManager.getInstance().play(false, R.raw.win);
            // A streak above 2 shows the count before the label, while a streak of exactly 2 shows
            // the label alone. Both add a x 2 row and double the total.
            if (PersonnalDoudizhuActivity.continueWin > 2L) {
                if (this.continueWin.getVisibility() != View.VISIBLE) {
                    this.continueWin.setVisibility(View.VISIBLE);
                }

                this.continueWin.setText(PersonnalDoudizhuActivity.continueWin + this.context.getString(R.string.continue_win));
                this.addMultipleItem(2, R.string.continue_win);
                multiple *= 2;
            } else if (PersonnalDoudizhuActivity.continueWin > 1L) {
                if (this.continueWin.getVisibility() != View.VISIBLE) {
                    this.continueWin.setVisibility(View.VISIBLE);
                }

                this.continueWin.setText(R.string.continue_win);
                this.addMultipleItem(2, R.string.continue_win);
                multiple *= 2;
            }

            // The flag is cleared after one use, so this doubling applies to one win only. For
            // example, getMultiple 6 with a streak of 3 and the flag set gives 6 x 2 x 2 = 24.
            if (PersonnalDoudizhuActivity.rewardedVideoWatched) {
                this.addMultipleItem(2, R.string.watchads);
                multiple *= 2;
                PersonnalDoudizhuActivity.rewardedVideoWatched = false;
            }
        } else {
            this.loseWinView.setBackgroundDrawable(ResourceLoader.loadDrawable(R.drawable.game_end_dialog_lose_text, true));
            this.loseWinTopView.setBackgroundDrawable(ResourceLoader.loadDrawable(R.drawable.iq_grade_dialog_lose_bg, true));
            SoundManager.getInstance().play(false, R.raw.lose);
            if (this.continueWin.getVisibility() != View.GONE) {
                this.continueWin.setVisibility(View.GONE);
            }
        }

        this.totalMultiple.setText(String.valueOf(multiple));
        // The base score shown is fixed text, not taken from the result.
        this.baseScore.setText("600");
        this.setPanelVisible(this.head1, result.isLandlord());
        SoundManager.inResultDialog = false;
    }

    private void fillSeatThreeResult(RoundResult result) {
        this.setScoreText(this.nickname3, this.score3, result.getScore());
        this.nickname3.setText(PersonnalDoudizhuActivity.player3Name);
        this.setPanelVisible(this.head3, result.isLandlord());
    }

    private void fillSeatTwoResult(RoundResult result) {
        this.setScoreText(this.nickname2, this.score2, result.getScore());
        this.nickname2.setText(PersonnalDoudizhuActivity.player2Name);
        this.setPanelVisible(this.head2, result.isLandlord());
    }

    // A hidden head is INVISIBLE, so it keeps its space in the layout. The check skips redundant
    // setVisibility calls.
    private void setPanelVisible(View panel, boolean visible) {
        if (visible) {
            if (panel.getVisibility() != View.VISIBLE) {
                panel.setVisibility(View.VISIBLE);
            }
        } else if (panel.getVisibility() != View.INVISIBLE) {
            panel.setVisibility(View.INVISIBLE);
        }

    }

    private void resetFlag() {
        SoundManager.endDialogShown = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dzed_again:
                this.onAgain();
                break;
            case R.id.dzed_back:
                this.onBack();
                break;
            default:
                break;
        }

    }

    // Inflates one multiplier row without a parent; addMultipleItem attaches it to multipleList.
    private ItemView createItemView() {
        ItemView itemView = new ItemView();
        itemView.view = View.inflate(this.context, R.layout.game_end_dialog_left_list_item, null);
        itemView.icon = (ImageView) itemView.view.findViewById(R.id.iv_icon);
        itemView.ratio = (TextView) itemView.view.findViewById(R.id.tv_ratio);
        return itemView;
    }

    // Index 0 and index 1 each reuse one cached row, so those views keep whatever was last written
    // into them. Index 2 and above get a new row on every call.
    private ItemView getItemView(int index) {
        switch (index) {
            case 0:
                if (this.itemCache0 == null) {
                    this.itemCache0 = this.createItemView();
                }

                return this.itemCache0;
            case 1:
                if (this.itemCache1 == null) {
                    this.itemCache1 = this.createItemView();
                }

                return this.itemCache1;
            default:
                return this.createItemView();
        }
    }

    private void addMultipleItem(int multiple, int ratioTextResId) {
        // Multiples below 2 add nothing, so a multiple of 1 leaves no row. For example, multiple 4
        // with the bomb label sets the bomb icon and the text label, two spaces, then x 4.
        if (multiple >= 2) {
            ItemView itemView = this.getItemView(this.itemIndex++);
            switch (ratioTextResId) {
                case R.string.chuntian:
                    itemView.icon.setImageResource(R.drawable.game_end_spring);
                    this.setIconVisible(itemView.icon, true);
                    break;
                case R.string.jiaofen:
                    itemView.icon.setImageResource(R.drawable.game_end_jiaofen);
                    this.setIconVisible(itemView.icon, true);
                    break;
                case R.string.zhadan:
                    itemView.icon.setImageResource(R.drawable.game_end_zhadan);
                    this.setIconVisible(itemView.icon, true);
                    break;
                // Labels without their own icon, such as the streak and ad rows, hide the icon;
                // INVISIBLE keeps its space in the row.
                default:
                    this.setIconVisible(itemView.icon, false);
                    break;
            }

            String text = this.context.getString(ratioTextResId) + "  x " + multiple;
            itemView.ratio.setText(text);
            this.multipleList.addView(itemView.view);
        }
    }

    // Same skip-if-unchanged visibility toggle as setPanelVisible, applied to a row icon.
    private void setIconVisible(View icon, boolean visible) {
        if (visible) {
            if (icon.getVisibility() != View.VISIBLE) {
                icon.setVisibility(View.VISIBLE);
            }
        } else if (icon.getVisibility() != View.INVISIBLE) {
            icon.setVisibility(View.INVISIBLE);
        }

    }

    // Holds one inflated row and the two child views that addMultipleItem fills.
    class ItemView {
        View view;
        ImageView icon;
        TextView ratio;
    }
}
