/*
 * Runs a three-seat card game on one device. Seat 1 is the local player, and seats 2 and 3 are
 * played by PlayPicker objects; the code covers dealing, bidding, play, scoring and the result
 * dialog. Most flow passes through gameHandler. Delayed tasks on TaskScheduler post numbered
 * messages: 0 starts a deal, 1 carries an AI bid, 2 names the landlord, 3 carries an AI play, 4
 * shows results, and 5 and 6 are timer ticks. The handler cases call methods such as handleTurnEnd
 * or applyPlayResult, which schedule the next task. Card views come from the shared allCards array
 * indexed by card number, so one view moves between the hand, played-card areas and result areas.
 * Per-deal state is cleared in resetForNextDeal, while balances, streaks, win rate and ad state
 * live in static fields loaded from and saved to SharedPreferences.
 */
package com.fenleza.ui.personal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.enjoyhappy.winlandlord.R;
import com.fenleza.poker.PokeCard;
import com.fenleza.common.anim.AnimationHelper;
import com.fenleza.common.anim.EffectHelper;
import com.fenleza.common.listener.CardTouchListener;
import com.fenleza.common.task.DelayedTask;
import com.fenleza.common.task.TaskScheduler;
import com.fenleza.common.util.PrefsManager;
import com.fenleza.common.util.ResourceLoader;
import com.fenleza.common.util.SoundManager;
import com.fenleza.common.util.UiUtil;
import com.fenleza.game.GameUtil;
import com.fenleza.cards.CardFactory;
import com.fenleza.rule.CardGrouper;
import com.fenleza.rule.CardUtil;
import com.fenleza.ui.base.GameBaseActivity;
import com.fenleza.ui.personal.logic.BiddingFactory;
import com.fenleza.ui.personal.logic.BiddingSession;
import com.fenleza.ui.personal.logic.HandRecord;
import com.fenleza.ui.personal.logic.PlayPicker;
import com.fenleza.ui.personal.logic.RoundResult;
import com.fenleza.ui.personal.logic.SeatState;
import com.fenleza.ui.view.LoadingView;
import com.fenleza.ui.view.TouchRelativeLayout;
import com.fenleza.ui.view.dialog.LeaderboardDialog;
import com.fenleza.ui.view.dialog.SettingsDialog;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 斗地主主界面
 */
@SuppressLint({"HandlerLeak", "UseSparseArrays"})
public class PersonnalDoudizhuActivity extends GameBaseActivity implements View.OnClickListener, CardTouchListener {
    // Bean balance of the local player. settleScores adds seat 1's score to it, and it is saved
    // under "gamebeancount" with a default of 20000 when nothing is stored.
    public static long beanCount;
    // Percentage of wins over the last recorded games, recomputed by recordGameResult from the
    // characters of winRateData.
    public static long localWinRate;
    // Total finished games. Below 11 at start-up, adStage begins at -1 instead of 0, and a best
    // win rate is only recorded once this reaches 100.
    public static long localGameCount;
    // These three flags are set true by updateBestCoin, recordGameResult and updateContinueWin
    // when a new best is reached; in this class they are otherwise only loaded and saved.
    public static boolean bestCoinRecorded;
    public static boolean bestWinRateRecorded;
    public static boolean bestContinueWinRecorded;
    public static long bestCoin;
    public static long bestWinRate;
    public static long bestContinueWin;
    // Set once a rewarded video completes. While true, settleScores doubles seat 1's winning
    // score, and both showAdIfNeeded and initAds stop before touching the ad service. It is
    // persisted under "isRewarded".
    public static boolean rewardedVideoWatched;
    // Current win streak. settleScores reads it before recordGameResult updates it, so a streak
    // from earlier games doubles this round's winning score.
    public static long continueWin;
    // String resource for seat 1's title, chosen from beanCount by GameUtil.getTitleRes each time
    // updatePlayerNames runs.
    public static int playerTitleRes;
    // Display names for seats 2 and 3, rebuilt from random prefix and suffix resources at every
    // deal.
    public static String player2Name;
    public static String player3Name;
    // One character per finished game, '1' for a win and '0' for a loss, trimmed by
    // recordGameResult to the newest 100 characters and saved as "shenglvData".
    private static String winRateData;

    // Voice clips for single-card plays, one row per voice: row 1 is used when gender is "1", row
    // 0 otherwise. The column is rank minus 3, so the 15 columns cover ranks 3 to 17;
    // playSpecialEffect skips any rank outside that range.
    public static int[][] singleSoundIds = new int[][]{{R.raw.m_1_3, R.raw.m_1_4, R.raw.m_1_5,
        R.raw.m_1_6, R.raw.m_1_7, R.raw.m_1_8, R.raw.m_1_9, R.raw.m_1_10, R.raw.m_1_11,
            R.raw.m_1_12, R.raw.m_1_13, R.raw.m_1_14, R.raw.m_1_15, R.raw.m_1_16, R.raw.m_1_17},
        {R.raw.w_1_3, R.raw.w_1_4, R.raw.w_1_5, R.raw.w_1_6, R.raw.w_1_7, R.raw.w_1_8, R.raw.w_1_9,
            R.raw.w_1_10, R.raw.w_1_11, R.raw.w_1_12, R.raw.w_1_13, R.raw.w_1_14, R.raw.w_1_15,
            R.raw.w_1_16, R.raw.w_1_17}};

    // Voice clips for pairs, laid out like singleSoundIds but with 13 columns for ranks 3 to 15.
    // For example, a pair of rank 10 plays column 7.
    public static int[][] pairSoundIds = new int[][]{{R.raw.m_2_3, R.raw.m_2_4, R.raw.m_2_5,
        R.raw.m_2_6, R.raw.m_2_7, R.raw.m_2_8, R.raw.m_2_9, R.raw.m_2_10, R.raw.m_2_11, R.raw.m_2_12,
            R.raw.m_2_13, R.raw.m_2_14, R.raw.m_2_15},
        {R.raw.w_2_3, R.raw.w_2_4, R.raw.w_2_5, R.raw.w_2_6, R.raw.w_2_7, R.raw.w_2_8, R.raw.w_2_9,
            R.raw.w_2_10, R.raw.w_2_11, R.raw.w_2_12, R.raw.w_2_13, R.raw.w_2_14, R.raw.w_2_15}};

    // The two button backgrounds. Index 0 goes to no-bid, pass and hint, and index 1 goes to the
    // three bid buttons and play. The array is static, so a swap made by randomizeButtonTheme
    // stays in effect for later deals and later instances.
    public static int[] buttonBackgroundIds = new int[]{R.drawable.bt_0, R.drawable.bt_1};

    // Seat 1's hand. It reports touches back through CardTouchListener, and its distance setting
    // is kept in step with cardSpacing.
    private TouchRelativeLayout playCardsLayout;
    private ImageView dizhuTipIcon;
    private RelativeLayout gameRootLayout;
    private RelativeLayout gameContentLayout;
    private LinearLayout playChoiceLayout;
    private LinearLayout bidLayout;
    private Button playButton;
    private Button hintButton;
    // The single running countdown, either a bid timer or a play timer. startTurnClock and
    // startSeatCountdown cancel the previous one before storing a new one, so at most one of these
    // tasks ticks at a time.
    private DelayedTask pendingTask;
    private Button noBidButton;
    private Button bid1Button;
    private Button bid2Button;
    private Button bid3Button;
    private TextView player3CardsLeft;
    // Sorted indices from the latest dealCards or idsToCards call. Each call overwrites it, so it
    // only describes the most recent list sorted.
    private int[] displayCardIndices;
    private RelativeLayout player1PassLayout;
    private RelativeLayout player2PassLayout;
    private RelativeLayout player3PassLayout;
    private ImageView bombImage;
    private ImageView rocketImage;
    private ImageView straightImage;
    private ImageView planeImage;
    // Played-card area of the seat whose result applyPlayResult is showing. It is null when that
    // seat is 1, because getPassLayout maps only seats 2 and 3.
    private RelativeLayout currentPassLayout;
    // Seat whose bid turn comes next. handleTurnEnd sets it to the seat after the one that just
    // acted, and BidNotifyTask sends it as the message's seat when it runs.
    private int currentSeat;
    // Card views held by seats 3 and 2. They are built in startRound, get the three bottom cards
    // if that seat becomes landlord, and shrink in schedulePlayResult as the seat plays.
    private List<PokeCard> player3Hand;
    private List<PokeCard> player2Hand;
    // AI move choosers, created in showDealtCards once the landlord is known. Every card played by
    // another seat is added to their playedCards lists.
    private PlayPicker player3Picker;
    private PlayPicker player2Picker;
    // Delayed task that will deliver the next AI result. schedulePlayResult cancels any earlier
    // one before storing a new one, so two AI moves are never queued at once from here.
    private DelayedTask playResultTask;
    private TextView player1Timer;
    private TextView player3Timer;
    private ImageView player1Avatar;
    private ImageView player3Avatar;
    private TextView multiplierText;
    private TextView dizhuText;
    private ImageView player1Mask;
    private ImageView player3Mask;
    private LeaderboardDialog leaderboardDialog;
    private TextView player1NameText;
    private TextView player3NameText;
    private TextView player1ScoreText;
    private TextView player2ScoreText;
    private TextView player3ScoreText;
    // One small badge view placed after the landlord's latest played cards. Each placement first
    // detaches it from its current parent, because an Android View can have only one parent.
    private PokeCard landlordMarkCard;
    private boolean isLandlordSelf;
    // Keeps ScreenUtil.scaleLayout from scaling the root layout a second time.
    private boolean screenScaled;
    // AI seat whose move schedulePlayResult computes next. It is set to 2 after seat 1 acts, to
    // the landlord seat when an AI wins the bidding, and it is advanced by PlayResultTask. At 1,
    // schedulePlayResult schedules nothing.
    private int pendingSeat;
    // Seat of the latest non-pass play, 0 before the first play of a deal. settleScores treats it
    // as the seat that emptied its hand.
    private int lastPlaySeat;
    private TextView beanCountText;
    private boolean processingBid;
    // Created on the first result and reused for every later deal.
    private RoundResultDialog resultDialog;
    private IUnityAdsListener adsListener;
    // Step counter for the ad schedule. showAdIfNeeded increments it per result, and the ad
    // listener resets it to -1 or 0.
    private int adStage;
    private BiddingSession biddingSession;
    private View seat1Indicator;
    private View seat2Indicator;
    private View seat3Indicator;
    // Chooses gamebg2 when true and gamebg otherwise. It is read from "isBgRed", defaulting to
    // true, and saved back in savePreferences.
    public boolean redBackground;
    public boolean bgMusicOn;
    // Code for the handler message that sets up the ad listener and the ad service on the UI
    // thread.
    private final int initAdsMessageCode = 888;
    // "1" selects the row-1 or "nv_" voice clips, and any other value selects the others. It is
    // loaded from "strGender".
    public String gender = "0";
    // True while seat 1 faces a play it cannot beat. The play timer then passes for seat 1 when it
    // runs out, and the shake warning at five seconds is skipped.
    private boolean autoPassOnTimeout = false;
    private Handler gameHandler = null;
    // Every card view, indexed by card number, so getNumber() on any card finds its view here.
    // CardFactory builds it once in initViews.
    private PokeCard[] allCards = null;
    // Seat 1's dealt card numbers, written as a side effect of toIntArray before message 0 deals
    // them.
    private int[] dealtCardIds = null;
    private Button passButton = null;
    private Button bid3ButtonPlaceholder;
    private TextView player2CardsLeft = null;
    // Seat 1's hand in display order. dealCards appends to it, and showPlayedCards removes from
    // it.
    private List<PokeCard> handCards = new ArrayList<>();
    private List<PokeCard> selectedCards = new ArrayList<>();
    private List<PokeCard> playingCards = new ArrayList<>();
    // The cards seat 1 must beat, sorted. getHandTypeFromIds refills it before each comparison or
    // grouping.
    private List<PokeCard> comparisonCards = new ArrayList<>();
    // Numbers of the play seat 1 must beat. Null means seat 1 may lead any valid combination.
    // applyPlayResult sets it from AI plays or carried follow cards, and playCards clears it after
    // a valid play.
    private int[] pendingCardIds = null;
    // Type and rank of seat 1's latest attempted play, as computed by CardUtil. Type 0 means the
    // selection is not a valid combination.
    private int lastPlayType = 0;
    private int lastPlayRank = -1;
    private int lastHandType = 0;
    private int playerSeat = 1;
    // Unscaled gap between hand cards. The value 37 fits 20 cards across 710 units, because 710 /
    // 19 gives 37.
    private int cardSpacing = 37;
    // When false, seat 1's next play must beat pendingCardIds. playCards turns it back to true
    // whenever pendingCardIds is null, so a free lead is never blocked.
    private boolean canPlayCards = true;
    private TextView player2Timer = null;
    private ImageView player2Avatar = null;
    private ImageView player2Mask = null;
    // Seat that won the bidding, 0 until handleBidMessage sets it.
    private int landlordSeat = 0;
    private SettingsDialog settingsDialog = null;
    private TextView player2NameText = null;
    private RelativeLayout landlordCardsLayout = null;
    private Activity gameActivity = null;
    private LoadingView loadingView = null;
    private boolean isMyTurn = true;
    // Seats 2 and 3 whose card counts have already turned red at three cards or fewer. It keeps
    // the warning to once per deal and tells resetForNextDeal which colours to restore.
    private Map<Integer, Boolean> warnedSeats = new HashMap<>();
    // Starts at the winning bid and doubles for each type-6 or type-13 play. For example, a bid of
    // 2 and one bomb gives 4.
    private int multiplier = 1;
    // Position in candidatePlays of the hint now raised. -1 means no hint has been shown yet this
    // turn.
    private int candidateIndex = -1;
    // Result of BiddingFactory.deal. Its seats are held in seat order at indices 0 to 2 and carry
    // cards and bids, and it also holds the bottom cards and the first bidding seat.
    private BiddingSession biddingResult = null;
    private HandRecord player3Record = new HandRecord();
    private HandRecord player2Record = new HandRecord();
    // firstPlayRemaining holds the landlord's card count after its first play (20 minus the cards
    // played). settleScores compares against it to spot a farmers' spring; firstPlayRecorded
    // ensures it is set once per deal.
    private boolean firstPlayRecorded = false;
    private int firstPlayRemaining = 0;
    // Number of bid turns taken this deal. handleTurnEnd decides the landlord on the call that
    // takes it past 3.
    private int turnCount = 0;
    // Highest bid so far this deal. A bid that does not exceed it is recorded as 0.
    private int maxBidLevel = 0;
    // The three reusable SeatState objects, shared with biddingSession so startRound can clear
    // their cards before each deal.
    private List<SeatState> seatStates = new ArrayList<>();
    // Lets only the first onResume start a deal; later resumes just restore music.
    private boolean needsInitialStart = true;
    // Set when an ad finishes, so the resume that follows the ad returns before touching music or
    // starting a deal.
    private boolean skipNextResume = false;
    private boolean backgroundSwapped = false;
    // Whether seat 1 won the last settled round. Ad stage 2 shows an ad only after a loss; the
    // default true counts as a win.
    private boolean lastRoundWon = true;
    // Displays count-up steps posted from showScoreAnimation's worker thread on the UI thread.
    // arg1 picks the seat's text, arg2 is the number shown, and what holds the final score, whose
    // sign picks "+" or "-".
    private Handler scoreHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.arg1) {
                case 1:
                    if (message.what > 0) {
                        player1ScoreText.setText("+" + message.arg2);
                        break;
                    }
                    player1ScoreText.setText("-" + message.arg2);
                    break;
                case 2:
                    if (message.what > 0) {
                        player2ScoreText.setText("+" + message.arg2);
                        break;
                    }
                    player2ScoreText.setText("-" + message.arg2);
                    break;
                case 3:
                    if (message.what > 0) {
                        player3ScoreText.setText("+" + message.arg2);
                        break;
                    }
                    player3ScoreText.setText("-" + message.arg2);
                    break;
                default:
                    break;
            }
        }
    };
    // Cached hint candidates for the current turn; null means showHint rebuilds them.
    // hideActionButtons sets it to null, so each turn starts from fresh groups.
    private List<List<PokeCard>> candidatePlays = null;
    private String unityGameId = "YOUR_UNITY_GAME_ID";
    // Placement name passed to UnityAds.isReady and UnityAds.show.
    private String rewardedPlacement = "rewardedVideo";
    private int adWatchCount = 0;
    // Number of upcoming results for which showAdIfNeeded shows no ad, counted down by halving.
    // See showAdIfNeeded for the arithmetic.
    private int pendingAdSuppression = 0;
    // Numbers of the cards that were raised when hint was pressed. selectNextCandidate uses it to
    // avoid raising the same group again.
    private HashMap<Integer, Boolean> selectedNumbers = new HashMap<>();
    // The three reusable results for seats 1, 2 and 3, in that order. settleScores fills them, and
    // showRoundResult and the dialog read them.
    private List<RoundResult> seatList = new ArrayList<>();
    RoundResult seat1Result = new RoundResult();
    RoundResult seat2Result = new RoundResult();
    RoundResult seat3Result = new RoundResult();

    // Fixes the seat number of each reusable result once and stores them in seat order.
    // settleScores writes into these same objects every round instead of creating new ones.
    public PersonnalDoudizhuActivity() {
        seat1Result.setSeat(1);
        seat2Result.setSeat(2);
        seat3Result.setSeat(3);
        seatList.add(seat1Result);
        seatList.add(seat2Result);
        seatList.add(seat3Result);
    }

    // With a 50% chance, swaps the two shared backgrounds and reapplies them to the buttons. When
    // no swap happens, callers that care apply the unchanged pair themselves; initGame does this
    // by checking backgroundSwapped.
    public void randomizeButtonTheme() {
        if (GameUtil.random.nextBoolean()) {
            int temp = buttonBackgroundIds[0];
            buttonBackgroundIds[0] = buttonBackgroundIds[1];
            buttonBackgroundIds[1] = temp;
            refreshButtonBackgrounds();
        }
    }

    // backgroundSwapped turns true on the first call and stays true, so after that initGame's
    // check never applies the backgrounds a second time.
    private void refreshButtonBackgrounds() {
        noBidButton.setBackgroundResource(buttonBackgroundIds[0]);
        bid1Button.setBackgroundResource(buttonBackgroundIds[1]);
        bid2Button.setBackgroundResource(buttonBackgroundIds[1]);
        bid3Button.setBackgroundResource(buttonBackgroundIds[1]);
        passButton.setBackgroundResource(buttonBackgroundIds[0]);
        hintButton.setBackgroundResource(buttonBackgroundIds[0]);
        playButton.setBackgroundResource(buttonBackgroundIds[1]);

        if (!backgroundSwapped) {
            backgroundSwapped = true;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.doudizhu_gameview);
        initGame();
    }

    // Order matters here. The handler must exist before views and listeners can trigger messages,
    // loadPreferences must run before beanCount is shown and before updatePlayerNames picks the
    // title from it, and initSeats must run before onResume calls startRound.
    private void initGame() {
        gameActivity = this;
        SoundManager.enabled = true;
        cardSpacing = ScreenUtil.scaleWidth(37);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        loadingView = new LoadingView(this);
        gameRootLayout = (RelativeLayout) findViewById(R.id.doudizhu_layout);
        gameRootLayout.addView(loadingView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // Setting a click listener, even a null one, makes an Android view clickable, so taps on
        // the loading overlay are absorbed instead of reaching the table beneath it.
        loadingView.setOnClickListener(null);
        loadingView.start();
        createGameHandler();
        initViews();
        randomizeButtonTheme();
        if (!backgroundSwapped) {
            refreshButtonBackgrounds();
        }
        loadPreferences();
        // Players with fewer than 11 games start one step further from the first ad. For example,
        // starting at -1, the first two results give stages 0 and 1, and neither shows an ad.
        if (localGameCount < 11L) {
            adStage = -1;
        } else {
            adStage = 0;
        }
        beanCountText.setText(GameUtil.formatCount(beanCount, this));
        initSeats();
        initClickListeners();
        updatePlayerNames();
        dealLandlordCards();
    }

    // Creates seat states 1 to 3 and gives the same list to biddingSession, so BiddingFactory.deal
    // and startRound work on shared objects.
    private void initSeats() {
        SeatState seat1 = new SeatState();
        seat1.setSeat(1);
        SeatState seat2 = new SeatState();
        seat2.setSeat(2);
        SeatState seat3 = new SeatState();
        seat3.setSeat(3);
        seatStates.add(seat1);
        seatStates.add(seat2);
        seatStates.add(seat3);
        biddingSession = new BiddingSession();
        biddingSession.setSeats(seatStates);
    }

    // Handles seat 1's bid from a button or from the bid timer running out (bid 0). It lowers
    // raised cards, hides the bid row and seat 1's timer, and plays the matching voice and image.
    // It then records the bid and hands the turn on through handleTurnEnd.
    private void makeBid(int bid) {
        for (int i = 0; i < handCards.size(); i++) {
            handCards.get(i).raised = false;
            handCards.get(i).cardParams.topMargin = PokeCard.defaultTopMargin;
            handCards.get(i).setLayoutParams(handCards.get(i).cardParams);
        }
        bidLayout.setVisibility(View.GONE);
        hideTimer(0);
        ImageView view = new ImageView(gameActivity);
        if (bid == 0) {
            if ("1".equals(gender)) {
                SoundManager.getInstance().play(R.raw.nv_bujiao);
            } else {
                SoundManager.getInstance().play(R.raw.nan_bujiao);
            }
            view.setBackgroundDrawable(ResourceLoader.getDrawable(R.drawable.call_bujiao, true));
        } else if (bid == 1) {
            if ("1".equals(gender)) {
                SoundManager.getInstance().play(R.raw.nv_1fen);
            } else {
                SoundManager.getInstance().play(R.raw.nan_1fen);
            }
            view.setBackgroundDrawable(ResourceLoader.getDrawable(R.drawable.callone, true));
        } else if (bid == 2) {
            if ("1".equals(gender)) {
                SoundManager.getInstance().play(R.raw.nv_2fen);
            } else {
                SoundManager.getInstance().play(R.raw.nan_2fen);
            }
            view.setBackgroundDrawable(ResourceLoader.getDrawable(R.drawable.calltwo, true));
        } else if (bid == 3) {
            if ("1".equals(gender)) {
                SoundManager.getInstance().play(R.raw.nv_3fen);
            } else {
                SoundManager.getInstance().play(R.raw.nan_3fen);
            }
            // A bid of 3 ends bidding at once. It sends the landlord message for seat 1 and
            // returns before recording the bid or calling handleTurnEnd, so no "3" image is placed
            // in seat 1's area here.
            maxBidLevel = 3;
            Message message = Message.obtain();
            message.what = 2;
            message.arg1 = playerSeat;
            message.arg2 = bid;
            gameHandler.sendMessage(message);
            return;
        }
        if (bid != 3) {
            player1PassLayout.removeAllViews();
            player1PassLayout.addView(view, ScreenUtil.wrapContentParams(view));
            UiUtil.autoHide(player1PassLayout, gameActivity);
        }
        // A bid that does not exceed the current highest is stored as 0. For example, with
        // maxBidLevel already 2, a bid of 2 is stored as a pass, so the seats-with-max loop in
        // handleTurnEnd will not pick seat 1.
        if (bid > maxBidLevel) {
            maxBidLevel = bid;
        } else {
            bid = 0;
        }
        biddingResult.getSeats().get(0).setBid(bid);
        // Seat 2 acts after seat 1, so its bid timer (code 1) starts now.
        if (bid < 3) {
            startTurnClock(1);
        }
        // currentSeat is 2 at this point, because the handleTurnEnd call that opened seat 1's turn
        // set it to the seat after 1.
        handleTurnEnd(currentSeat);
    }

    // Posting this message puts ad setup on the UI thread. onResume sends it right after the first
    // deal has been started.
    private void sendInitAdsMessage() {
        Message message = Message.obtain();
        message.what = initAdsMessageCode;
        gameHandler.sendMessage(message);
    }

    // After an ad, the flag makes this resume return at once. Otherwise a worker thread restores
    // music, and on the first resume only it starts the first deal and then asks for ad setup.
    @Override
    public void onResume() {
        super.onResume();
        if (skipNextResume) {
            skipNextResume = false;
            return;
        }
        new Thread() {
            @Override
            public void run() {
                setMusicState(false);
                if (needsInitialStart) {
                    needsInitialStart = false;
                    startRound(true);
                    Thread.yield();
                    sendInitAdsMessage();
                }
            }
        }.start();
    }

    // Disables SoundManager first, so nothing new plays, and then pauses music and stops sounds on
    // a worker thread.
    @Override
    public void onPause() {
        super.onPause();
        SoundManager.enabled = false;
        new Thread() {
            @Override
            public void run() {
                SoundManager.getInstance().pauseBackgroundMusic();
                SoundManager.getInstance().stopSounds();
            }
        }.start();
    }

    // Re-enables sound after onPause disabled it, then starts or stops background music according
    // to bgMusicOn. restart is passed through to SoundManager.
    private void setMusicState(boolean restart) {
        SoundManager.enabled = true;
        if (!bgMusicOn) {
            SoundManager.getInstance().stopBackgroundMusic();
        } else {
            SoundManager.getInstance().playBackgroundMusic(restart);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            UiUtil.showExitDialog(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Preferences are committed before the process is ended by System.exit, so the static fields
    // are reloaded from storage on the next launch.
    @Override
    protected void onDestroy() {
        savePreferences();
        super.onDestroy();
        System.exit(0);
    }

    // On each press, lowers whatever is raised, remembering those cards in selectedNumbers, and
    // raises the next candidate group. With nothing to beat, candidates are every group from both
    // groupers; otherwise they are only groups that beat pendingCardIds, and when there are none
    // the press passes for seat 1.
    public void showHint() {
        selectedNumbers.clear();
        for (int i = 0; i < handCards.size(); i++) {
            int number = handCards.get(i).getNumber();
            if (allCards[number].raised) {
                selectedNumbers.put(number, true);
                allCards[number].cardParams.topMargin = PokeCard.defaultTopMargin;
                allCards[number].setLayoutParams(allCards[number].cardParams);
                allCards[number].raised = false;
            }
        }
        int[] previousIds = pendingCardIds;
        if (previousIds == null) {
            if (candidatePlays == null) {
                // Two separate groupers build the split grouping and the combined grouping from
                // the same hand, and mergeCandidateLists joins them without repeats.
                CardGrouper grouper1 = new CardGrouper(handCards);
                CardGrouper grouper2 = new CardGrouper(handCards);
                grouper1.groupBySplit();
                candidatePlays = grouper1.getAllGroups();
                grouper2.groupByCombine();
                List<List<PokeCard>> others = grouper2.getAllGroups();
                candidatePlays = mergeCandidateLists(candidatePlays, others);
            }
            // An empty hand gives no candidates, and then nothing is raised and the dizhu tip is
            // left as it is.
            if (candidatePlays.size() == 0) {
                return;
            }
            selectNextCandidate();
        } else {
            if (candidatePlays == null) {
                // comparisonCards is refilled from pendingCardIds before each getBeatingGroups
                // call, so both groupers compare against the sorted cards to beat.
                getHandTypeFromIds(previousIds);
                CardGrouper grouper1 = new CardGrouper(handCards);
                CardGrouper grouper2 = new CardGrouper(handCards);
                grouper1.groupBySplit();
                candidatePlays = grouper1.getBeatingGroups(comparisonCards);
                getHandTypeFromIds(pendingCardIds);
                grouper2.groupByCombine();
                List<List<PokeCard>> others = grouper2.getBeatingGroups(comparisonCards);
                candidatePlays = mergeCandidateLists(candidatePlays, others);
            }
            // With nothing able to beat the last play, hint acts as pass, and the candidate index
            // is reset again afterwards.
            if (candidatePlays.size() == 0) {
                passTurn();
                resetCandidateIndex();
                return;
            }
            selectNextCandidate();
        }
        updateDizhuTip();
    }

    // Steps candidateIndex once, with wrap-around, and raises that group. If the group equals
    // exactly the set of cards that were raised when hint was pressed, it steps once more. For
    // example, if the player had raised group 0's cards by hand and the index was -1, the index
    // goes to 0, matches, and group 1 is raised instead.
    private void selectNextCandidate() {
        nextCandidateIndex();
        List<PokeCard> candidate = candidatePlays.get(candidateIndex);
        boolean alreadyRaised;
        if (selectedNumbers.size() == candidate.size()) {
            alreadyRaised = true;
            for (int i = 0; i < candidate.size(); i++) {
                if (selectedNumbers.get(candidate.get(i).getNumber()) == null) {
                    alreadyRaised = false;
                    break;
                }
            }
        } else {
            alreadyRaised = false;
        }
        // the same hint is already raised: move on to the next one
        if (alreadyRaised) {
            nextCandidateIndex();
            candidate = candidatePlays.get(candidateIndex);
        }
        for (int i = 0; i < candidate.size(); i++) {
            int number = candidate.get(i).getNumber();
            // A top margin of 0 lifts the card above PokeCard.defaultTopMargin, which is how every
            // raised card in this class is drawn.
            allCards[number].cardParams.topMargin = 0;
            allCards[number].setLayoutParams(allCards[number].cardParams);
            allCards[number].raised = true;
        }
    }

    // Returns true only when there is a non-empty play to beat and neither grouper finds a group
    // that beats it. With nothing to beat it returns false. If either grouper returns null, the
    // first list is used without merging.
    public boolean noCardsCanBeat() {
        int[] previousIds = pendingCardIds;
        if (previousIds != null && previousIds.length > 0) {
            getHandTypeFromIds(previousIds);
            CardGrouper grouper1 = new CardGrouper(handCards);
            CardGrouper grouper2 = new CardGrouper(handCards);
            grouper1.groupBySplit();
            List<List<PokeCard>> playInfos = grouper1.getBeatingGroups(comparisonCards);
            getHandTypeFromIds(pendingCardIds);
            grouper2.groupByCombine();
            List<List<PokeCard>> playInfos2 = grouper2.getBeatingGroups(comparisonCards);
            if (playInfos != null && playInfos2 != null) {
                playInfos = mergeCandidateLists(playInfos, playInfos2);
            }
            if (playInfos == null || playInfos.size() == 0) {
                return true;
            }
        }
        return false;
    }

    // Restarts seat 1's play countdown at 5 instead of 20. With autoPassOnTimeout set, the timer
    // then passes for seat 1 after about six one-second ticks: 4, 3, 2, 1, 0, then the run-out.
    private void showCannotBeatToast() {
        startSeatCountdown(1);
        View toastView = getLayoutInflater().inflate(R.layout.my_toast, null);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setMargin(0.0F, 0.1F);
        toast.setView(toastView);
        toast.show();
        getTimerView(1).setText("5");
    }

    private void showRewardToast() {
        View toastView = getLayoutInflater().inflate(R.layout.my_toast_rewards, null);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setMargin(0.0F, 0.1F);
        toast.setView(toastView);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    // Lays out the given card numbers as seat 1's hand, sorted, face up, unraised and spread
    // evenly. Cards are appended to handCards, so callers clear it first.
    public void dealCards(int[] cardIds) {
        playCardsLayout.removeAllViews();
        displayCardIndices = CardUtil.sortIndices(cardIds, allCards);
        for (int i = 0; i < displayCardIndices.length; i++) {
            PokeCard card = allCards[displayCardIndices[i]];
            card.getPokeImage().setImageDrawable(
                    ResourceLoader.getDrawable(allCards[displayCardIndices[i]].getBitpamResID(), true));
            card.setId(i + 100);
            // The gap spreads the hand across 710 units and is capped at 50. For example, 17 cards
            // give 710 / 16 = 44, 20 cards give 37, and 2 cards give 710, which is capped to 50.
            // With 0 or 1 card the previous gap is kept.
            cardSpacing = cardIds != null && cardIds.length > 1 ? 710 / (cardIds.length - 1) : cardSpacing;
            if (cardSpacing > 50) {
                cardSpacing = 50;
            }
            playCardsLayout.setDistance(ScreenUtil.scaleWidth(cardSpacing));
            card.cardParams.leftMargin = ScreenUtil.scaleWidth(cardSpacing * i);
            card.cardParams.topMargin = PokeCard.defaultTopMargin;
            card.getInnerLayout().setBackgroundDrawable(ResourceLoader.getDrawable(R.drawable.poker_div, true));
            card.getInnerLayout().setVisibility(View.GONE);
            card.setClickable(false);
            playCardsLayout.addView(card, card.cardParams);
            handCards.add(card);
        }
    }

    // Routes every button, including leaderboard and settings, to onClick, and gives each the
    // shared GameUtil touch listener.
    private void initClickListeners() {
        bindButton(noBidButton);
        bindButton(bid1Button);
        bindButton(bid2Button);
        bindButton(bid3Button);
        bindButton(hintButton);
        bindButton(passButton);
        bindButton(playButton);
        bindButton(findViewById(R.id.ib_leaderboard));
        bindButton(findViewById(R.id.game_set));
    }

    private void bindButton(View view) {
        view.setOnClickListener(this);
        view.setOnTouchListener(GameUtil.touchListener);
    }

    // Finds and styles the views, builds the card deck, applies the saved background and scales
    // the root layout once. It also creates the 30-by-30 landlord badge that is later placed
    // behind the landlord's played cards.
    private void initViews() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/NUM.ttf");
        allCards = CardFactory.createDeck(this);
        beanCountText = (TextView) findViewById(R.id.presonal_bean);
        playButton = (Button) findViewById(R.id.chupai_button);
        passButton = (Button) findViewById(R.id.pass_button);
        bid1Button = (Button) findViewById(R.id.fen1Button);
        bid2Button = (Button) findViewById(R.id.fen2Button);
        bid3Button = (Button) findViewById(R.id.fen3Button);
        noBidButton = (Button) findViewById(R.id.bujiaoButton);
        hintButton = (Button) findViewById(R.id.tishi_button);
        seat1Indicator = findViewById(R.id.iv_c1);
        seat2Indicator = findViewById(R.id.iv_c2);
        seat3Indicator = findViewById(R.id.iv_c3);
        player2CardsLeft = (TextView) findViewById(R.id.play2_surplus_count);
        player3CardsLeft = (TextView) findViewById(R.id.play3_surplus_count);
        player2CardsLeft.setTypeface(typeface);
        player3CardsLeft.setTypeface(typeface);
        player1Timer = (TextView) findViewById(R.id.play1Time);
        player2Timer = (TextView) findViewById(R.id.play2Time);
        player3Timer = (TextView) findViewById(R.id.play3Time);
        playCardsLayout = (TouchRelativeLayout) findViewById(R.id.play_cards);
        playCardsLayout.setListenner(this);
        playCardsLayout.setDistance(ScreenUtil.scaleWidth(cardSpacing));
        dizhuTipIcon = (ImageView) findViewById(R.id.iv_dizhu_tips);
        player1PassLayout = (RelativeLayout) findViewById(R.id.play1_pass_card);
        player2PassLayout = (RelativeLayout) findViewById(R.id.play2pass_card);
        player3PassLayout = (RelativeLayout) findViewById(R.id.play3_pass_card);
        bidLayout = (LinearLayout) findViewById(R.id.jiaofenRelative);
        landlordCardsLayout = (RelativeLayout) findViewById(R.id.dizhucard);
        playChoiceLayout = (LinearLayout) findViewById(R.id.play_choice);
        gameContentLayout = (RelativeLayout) findViewById(R.id.doudizhugame_relative);
        player1Avatar = (ImageView) findViewById(R.id.playimageView1);
        player1Mask = (ImageView) findViewById(R.id.zhezhao1);
        player1Mask.setVisibility(View.GONE);
        player2Avatar = (ImageView) findViewById(R.id.playimageView2);
        player2Mask = (ImageView) findViewById(R.id.zhezhao2);
        player2Mask.setVisibility(View.GONE);
        player3Avatar = (ImageView) findViewById(R.id.playimageView3);
        player3Mask = (ImageView) findViewById(R.id.zhezhao3);
        player3Mask.setVisibility(View.GONE);
        player1NameText = (TextView) findViewById(R.id.playTextView1);
        player2NameText = (TextView) findViewById(R.id.playTextView2);
        player3NameText = (TextView) findViewById(R.id.playTextView3);
        player1ScoreText = (TextView) findViewById(R.id.play1_winners_or_losers_tv);
        player2ScoreText = (TextView) findViewById(R.id.play2_winners_or_losers_tv);
        player3ScoreText = (TextView) findViewById(R.id.play3_winners_or_losers_tv);
        player1ScoreText.setVisibility(View.GONE);
        player2ScoreText.setVisibility(View.GONE);
        player3ScoreText.setVisibility(View.GONE);
        player1ScoreText.setTypeface(typeface);
        player2ScoreText.setTypeface(typeface);
        player3ScoreText.setTypeface(typeface);
        multiplierText = (TextView) findViewById(R.id.tv_beishu);
        dizhuText = (TextView) findViewById(R.id.tv_dizhu);
        bombImage = (ImageView) findViewById(R.id.zhadan_iv);
        straightImage = (ImageView) findViewById(R.id.play_anim_layout_liandui);
        planeImage = (ImageView) findViewById(R.id.play_anim_layout_feiji);
        rocketImage = (ImageView) findViewById(R.id.play_anim_layout_wangzha);
        redBackground = PrefsManager.getInstance().getPreferences().getBoolean("isBgRed", true);
        applyBackground();
        resetRoundUi();
        if (!screenScaled) {
            ScreenUtil.scaleLayout(gameRootLayout, false);
            screenScaled = true;
        }
        landlordMarkCard = new PokeCard(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.scaleWidth(30),
                ScreenUtil.scaleHeight(30));
        landlordMarkCard.setLayoutParams(params);
        landlordMarkCard.getPokeImage().setBackgroundResource(R.drawable.dizhu_tips);
    }

    public void applyBackground() {
        if (redBackground) {
            gameContentLayout.setBackgroundDrawable(ResourceLoader.getDrawable(R.drawable.gamebg2, false));
        } else {
            gameContentLayout.setBackgroundDrawable(ResourceLoader.getDrawable(R.drawable.gamebg, false));
        }
    }

    // Only matters when seat 1 is landlord. The tip icon follows the rightmost hand card, moving
    // up while that card is raised, and is hidden once the hand is empty.
    public void updateDizhuTip() {
        if (isLandlordSelf) {
            if (handCards.size() > 0) {
                moveDizhuTip(handCards.get(handCards.size() - 1).raised);
            } else if (dizhuTipIcon.getVisibility() != View.GONE) {
                dizhuTipIcon.setVisibility(View.GONE);
            }
        }
    }

    private void moveDizhuTip(boolean lastCardRaised) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dizhuTipIcon.getLayoutParams();
        if (lastCardRaised) {
            layoutParams.topMargin = PokeCard.tipRaisedTopMargin;
        } else {
            layoutParams.topMargin = PokeCard.tipTopMargin;
        }
        dizhuTipIcon.setLayoutParams(layoutParams);
    }

    // Puts the default avatars back, shows 17 cards for each AI seat, and clears pendingCardIds so
    // seat 1 starts the deal free to lead.
    private void resetRoundUi() {
        player1Avatar.setImageDrawable(ResourceLoader.getDrawable(R.drawable.nongmin, true));
        player2Avatar.setImageDrawable(ResourceLoader.getDrawable(R.drawable.nongmin, true));
        player3Avatar.setImageDrawable(ResourceLoader.getDrawable(R.drawable.nongmin, true));
        player2CardsLeft.setText("17");
        player3CardsLeft.setText("17");
        pendingCardIds = null;
    }

    // Seat 1 gets a title resource from its beans. Seat 2's name uses random indices 0 and 2, and
    // seat 3's uses 1 and 3, each as a prefix string followed by a suffix string.
    public void updatePlayerNames() {
        playerTitleRes = GameUtil.getTitleRes(beanCount);
        player1NameText.setText(playerTitleRes);
        int[] nameIndices = GameUtil.randomNameIndices();
        player2Name = getString(GameUtil.namePrefixIds[nameIndices[0]]) + getString(GameUtil.nameSuffixIds[nameIndices[2]]);
        player3Name = getString(GameUtil.namePrefixIds[nameIndices[1]]) + getString(GameUtil.nameSuffixIds[nameIndices[3]]);
        player2NameText.setText(player2Name);
        player3NameText.setText(player3Name);
    }

    // The handler is created on the UI thread during onCreate, so every case below may touch
    // views. Worker threads and TaskScheduler tasks reach the UI only by posting here. The handler
    // is also passed to RoundResultDialog.
    private void createGameHandler() {
        gameHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int count = 0;

                switch (msg.what) {
                // Deals seat 1's cards, shows the avatars and opens the first bid turn.
                // dealtCardIds must already have been filled by toIntArray in startBiddingNow or
                // scheduleFirstBid.
                case 0: {
                    cancelPendingTimer();
                    hideLoadingView();
                    handCards.clear();
                    dealCards(dealtCardIds);
                    SeatState firstSeat = biddingResult.getSeats().get(0);
                    UiUtil.setAvatar(player1Avatar, firstSeat.getAvatar().trim(), false);
                    // The timer views briefly show seat numbers; startTurnClock rewrites a timer
                    // to 20 when it starts one.
                    player1Timer.setText(String.valueOf(playerSeat));
                    SeatState secondSeat = biddingResult.getSeats().get(1);
                    UiUtil.setAvatar(player2Avatar, secondSeat.getAvatar().trim(), false);
                    int rightSeat = seatAfter(playerSeat);
                    player2Timer.setText(String.valueOf(rightSeat));
                    int leftSeat = seatBefore(playerSeat);
                    SeatState thirdSeat = biddingResult.getSeats().get(2);
                    UiUtil.setAvatar(player3Avatar, thirdSeat.getAvatar().trim(), false);
                    player3Timer.setText(String.valueOf(leftSeat));
                    updateTurnState(biddingResult.getFirstSeat());
                    handleTurnEnd(biddingResult.getFirstSeat());
                    break;
                }
                // arg1 is the seat whose bid turn is next and arg2 is the bid just made by the
                // seat before it. The timer hidden is that previous seat's: seat 3's (code -1)
                // when seat 1 is next, otherwise seat 2's (code 1).
                case 1:
                    if (msg.arg1 == playerSeat) {
                        isMyTurn = true;
                        hideTimer(-1);
                    } else {
                        isMyTurn = false;
                        hideTimer(1);
                    }
                    onBidReceived(msg.arg1, msg.arg2);
                    break;
                case 2:
                    // processingBid lets only the first landlord message of a deal through;
                    // resetForNextDeal clears it.
                    if (!processingBid) {
                        processingBid = true;
                        handleBidMessage(msg);
                    }
                    break;
                // Shows an AI seat's play or pass. The seat that acted is the one before the
                // result's next seat, and its remaining-card count is updated after the play is
                // shown.
                case 3: {
                    hideActionButtons();
                    RoundResult playResult = (RoundResult) msg.obj;
                    applyPlayResult(playResult, false);
                    showRemainingCount(playResult.getCardsLeft(), seatBefore(playResult.getNextSeat()));
                    break;
                }
                case 4:
                    hideActionButtons();
                    showRoundResult(seatList);
                    break;
                // Bid-timer tick. arg1 uses the timer codes 0, 1 and -1 for seats 1, 2 and 3. Seat
                // 1 reaching 0 bids 0 automatically. The AI timers stop changing at 1, since their
                // bids arrive from BidNotifyTask.
                case 5: {
                    int seatId = msg.arg1;
                    if (seatId == 0) {
                        if (player1Timer != null) {
                            count = Integer.parseInt(player1Timer.getText().toString()) - 1;
                            if (count == 0) {
                                makeBid(0);
                                return;
                            }
                            player1Timer.setText(String.valueOf(count));
                        }
                    } else if (seatId == 1) {
                        if (player2Timer != null) {
                            count = Integer.parseInt(player2Timer.getText().toString()) - 1;
                            if (count != 0) {
                                player2Timer.setText(String.valueOf(count));
                            }
                        }
                    } else if (seatId == -1 && player3Timer != null) {
                        count = Integer.parseInt(player3Timer.getText().toString()) - 1;
                        if (count != 0) {
                            player3Timer.setText(String.valueOf(count));
                        }
                    }
                    // The warning sound plays once, when any bid timer reaches 6.
                    if (count == 6) {
                        SoundManager.getInstance().play(R.raw.warn);
                    }
                    break;
                }
                // Play-timer tick. Here arg1 is a seat id from 1 to 3. A timer counts down to 0,
                // and the tick after that, when remaining comes out as -1, stops the countdown and
                // resets the text to 20.
                case 6: {
                    TextView timerView = getTimerView(msg.arg1);
                    if (timerView != null) {
                        int remaining = Integer.parseInt(timerView.getText().toString()) - 1;
                        if (remaining != -1) {
                            timerView.setText(String.valueOf(remaining));
                            if (playChoiceLayout.getVisibility() == View.VISIBLE
                                    && !autoPassOnTimeout && remaining == 5) {
                                // A shake at 5 seconds left warns seat 1, but only while its play
                                // buttons are showing and it still has a play that beats the
                                // table.
                                playOneShotAnimation(timerView, R.anim.shake, 11100);
                            }
                            break;
                        }
                        cancelPendingTimer();
                        timerView.setText(String.valueOf(20));
                        // Only seat 1 with no beating play is passed automatically when its timer
                        // runs out. Other run-outs just stop and reset the timer.
                        if (msg.arg1 == 1 && autoPassOnTimeout) {
                            passTurn();
                        }
                    }
                    break;
                }
                case initAdsMessageCode:
                    initAdListener();
                    initAds();
                    break;
                case 1111:
                    resetForNextDeal();
                    break;
                case 20:
                    UiUtil.showExitDialog(PersonnalDoudizhuActivity.this);
                    break;
                case 25:
                    PersonnalDoudizhuActivity.this.close();
                    break;
                case 26:
                    showLoadingOverlay();
                    break;
                default:
                    break;
                }
            }

            // Shows the loading view and posts 1111 from a new thread, so the reset runs in a
            // later message after the overlay request is queued.
            private void showLoadingOverlay() {
                showLoadingView();
                new Thread() {
                    @Override
                    public void run() {
                        gameHandler.sendEmptyMessage(1111);
                    }
                }.start();
            }

            // Returns every per-deal field and view to its start state and then deals again. Play
            // only resumes after message 0, which startRound(false) posts 2000 ms later.
            private void resetForNextDeal() {
                processingBid = false;

                // Only seats 2 and 3 have card-count texts, so only their warning colours are
                // restored.
                for (int i = 2; i < 4; i++) {
                    if (warnedSeats.containsKey(i)) {
                        getCardCountView(i).setTextColor(getResources().getColor(R.color.white));
                    }
                }
                warnedSeats.clear();

                dizhuTipIcon.setVisibility(View.GONE);
                if (seat1Indicator.getVisibility() != View.INVISIBLE) {
                    seat1Indicator.setVisibility(View.INVISIBLE);
                }
                if (seat2Indicator.getVisibility() != View.INVISIBLE) {
                    seat2Indicator.setVisibility(View.INVISIBLE);
                }
                if (seat3Indicator.getVisibility() != View.INVISIBLE) {
                    seat3Indicator.setVisibility(View.INVISIBLE);
                }

                // Three face-down cards replace the bottom cards shown in the last deal.
                dealLandlordCards();
                updatePlayerNames();

                multiplierText.setText("1");
                if (bid1Button.getVisibility() != View.VISIBLE) {
                    bid1Button.setVisibility(View.VISIBLE);
                }

                randomizeButtonTheme();
                canPlayCards = true;
                candidateIndex = -1;
                biddingResult = null;
                currentSeat = 0;
                player3Hand = null;
                player2Hand = null;
                player3Picker = null;
                player2Picker = null;
                player3Record = new HandRecord();
                player2Record = new HandRecord();
                firstPlayRecorded = false;
                firstPlayRemaining = 0;
                turnCount = 0;
                maxBidLevel = 0;
                pendingSeat = 0;
                lastPlaySeat = 0;
                playCardsLayout.removeAllViews();
                player1PassLayout.removeAllViews();
                player3PassLayout.removeAllViews();
                player2PassLayout.removeAllViews();
                player1ScoreText.setVisibility(View.GONE);
                player2ScoreText.setVisibility(View.GONE);
                player3ScoreText.setVisibility(View.GONE);

                // Card views shrunk to played-card size in applyPlayResult get their full size
                // back before they are dealt again.
                resetAllCards();

                handCards.clear();
                selectedCards.clear();
                comparisonCards.clear();
                playingCards.clear();
                resetRoundUi();
                SoundManager.enabled = true;

                beanCountText.setText(GameUtil.formatCount(beanCount, PersonnalDoudizhuActivity.this));
                setMusicState(true);
                startRound(false);
            }

            private void showLoadingView() {
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.start();
                }
            }

            private void hideLoadingView() {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                    loadingView.stop();
                }
            }

            // Runs once per deal because of the processingBid check. It marks the landlord, sets
            // the multiplier to the winning bid, gives the bottom cards to the landlord through
            // showDealtCards, and starts the landlord's play timer when the landlord is an AI.
            private void handleBidMessage(Message msg) {
                bidLayout.setVisibility(View.GONE);

                landlordSeat = msg.arg1;
                showSeatBadge(landlordSeat);

                isLandlordSelf = playerSeat == landlordSeat;
                if (isLandlordSelf) {
                    dizhuTipIcon.setVisibility(View.VISIBLE);
                    updateDizhuTip();
                }

                // seatBefore(currentSeat) is the seat that made the final bid. Its image is shown
                // here because this path skips the usual onBidReceived display.
                if (maxBidLevel == 3 || turnCount == 3) {
                    showActionEffect(msg.arg2, seatBefore(currentSeat));
                }

                isMyTurn = false;
                // Hides the landlord's bid timer: code 0 for seat 1, -1 when the landlord is seat
                // 3 (the seat before seat 1), and 1 when it is seat 2.
                if (landlordSeat == playerSeat) {
                    isMyTurn = true;
                    hideTimer(0);
                } else if (seatAfter(landlordSeat) == playerSeat) {
                    hideTimer(-1);
                } else {
                    hideTimer(1);
                }

                if (!isMyTurn) {
                    getCardCountView(landlordSeat).setText("20");
                }

                // The multiplier starts at the winning bid. For example, a bid of 3 shows "3"
                // until a bomb or rocket doubles it.
                multiplier = msg.arg2;
                multiplierText.setText(String.valueOf(multiplier));
                showDealtCards(biddingResult.getBottomCards(), msg.arg1);
                startCountdownIfNeeded();
            }

        };
    }

    // Opens a mail app with the address and subject from resources. If the intent fails, for
    // example when no app handles it, the exception text is shown as a toast.
    public void sendFeedbackMail() {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(getString(R.string.mailaddress)));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // Restores full card size and clears raised flags on every card. Positions are set again when
    // dealCards lays the cards out.
    private void resetAllCards() {
        for (int i = 0; i < allCards.length; i++) {
            allCards[i].cardParams.width = PokeCard.cardWidth;
            allCards[i].cardParams.height = PokeCard.cardHeight;
            allCards[i].raised = false;
        }
    }

    private void dismissDialogs() {
        if (settingsDialog != null && settingsDialog.isShowing()) {
            settingsDialog.dismiss();
        }
        if (leaderboardDialog != null && leaderboardDialog.isShowing()) {
            leaderboardDialog.dismiss();
        }
    }

    // Shows the three bottom cards face down, 13 scaled units apart, and marks seat 1 as unable to
    // lead until a play rule clears it.
    private void dealLandlordCards() {
        landlordCardsLayout.removeAllViews();

        for (int i = 0; i < 3; i++) {
            PokeCard card = new PokeCard(gameActivity);
            card.getPokeImage().setImageDrawable(
                    ResourceLoader.getDrawable(R.drawable.pukes, true));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    PokeCard.smallCardWidth, PokeCard.smallCardHeight);
            params.leftMargin = ScreenUtil.scaleWidth(i * 13);
            landlordCardsLayout.addView(card, params);
            canPlayCards = false;
        }
    }

    // Passes for seat 1. It lowers raised cards, shows the pass image, and hands the move to seat
    // 2 through schedulePlayResult with seat 1's card count.
    private void passTurn() {
        autoPassOnTimeout = false;
        for (int i = 0; i < handCards.size(); i++) {
            int pokercode = handCards.get(i).getNumber();
            if (allCards[pokercode].raised) {
                allCards[pokercode].cardParams.topMargin = PokeCard.defaultTopMargin;
                allCards[pokercode].setLayoutParams(allCards[pokercode].cardParams);
                allCards[pokercode].raised = false;
            }
        }
        resetCandidateIndex();
        pendingSeat = 2;

        // Seat 2 must still beat the table only when seat 3 made the last play. For example, if
        // seat 2 played, seat 3 passed and seat 1 passes, seat 2 gets an empty result and leads
        // freely.
        if (nextSeat(lastPlaySeat) == 1 && pendingCardIds != null && pendingCardIds.length > 0) {
            RoundResult result = new RoundResult();
            result.setFollowCards(cardsFromIds(pendingCardIds));
            result.setCardsLeft(handCards.size());
            schedulePlayResult(result);
        } else {
            RoundResult result = new RoundResult();
            result.setCardsLeft(handCards.size());
            schedulePlayResult(result);
        }

        ImageView buchuView = new ImageView(gameActivity);
        buchuView.setBackgroundDrawable(ResourceLoader.getDrawable(R.drawable.play_buchu, true));
        player1PassLayout.removeAllViews();
        player1PassLayout.addView(buchuView, ScreenUtil.wrapContentParams(buchuView));
        UiUtil.autoHide(player1PassLayout, gameActivity);

        hideTimer(0);
        // Seat 2 moves next, so its play timer starts as seat 1's is hidden.
        startSeatCountdown(seatAfter(playerSeat));

        if ("1".equals(gender)) {
            SoundManager.getInstance().play(R.raw.nv_pass);
        } else {
            SoundManager.getInstance().play(R.raw.nan_pass);
        }
        // Seat 1 is masked as waiting, and seat 2 is unmasked and its old played cards cleared for
        // its move.
        player1Mask.setVisibility(View.VISIBLE);
        getMaskView(seatAfter(playerSeat)).setVisibility(View.GONE);
        getPassLayout(seatAfter(playerSeat)).removeAllViews();
        hideActionButtons();
        updateDizhuTip();
    }

    private void playSelectedCards(boolean resetPlayArea) {
        playCards(resetPlayArea, null);
    }

    // Plays either the given cards or the raised hand cards. An invalid combination, an empty
    // selection or a play that does not beat the table only shows the rule toast. A valid play is
    // shown, given to both AI pickers and passed to seat 2 through schedulePlayResult.
    private void playCards(boolean resetPlayArea, List<PokeCard> cardsToPlay) {
        lastPlayRank = -1;
        selectedCards.clear();

        if (cardsToPlay != null) {
            for (int i = 0; i < cardsToPlay.size(); i++) {
                selectedCards.add(cardsToPlay.get(i));
            }
        } else {
            for (PokeCard card : handCards) {
                if (card.raised) {
                    selectedCards.add(card);
                }
            }
        }

        resetCandidateIndex();
        // With nothing to beat, the play only has to be a valid combination.
        if (pendingCardIds == null) {
            canPlayCards = true;
        }
        if (selectedCards.size() != 0) {
            playingCards.clear();
            for (PokeCard pokeCard : selectedCards) {
                playingCards.add(pokeCard);
            }

            this.lastPlayType = CardUtil.getCardType(playingCards);
            lastPlayRank = CardUtil.getTypeRank(this.lastPlayType, playingCards);
            if (this.lastPlayType == 0) {
                showInvalidPlayToast(resetPlayArea);
                return;
            }

            if (!canPlayCards) {
                lastHandType = getHandTypeFromIds(pendingCardIds);
                // canBeat receives the previous type, the new type, both value lists and both card
                // counts, so it can compare different-size plays such as a bomb against a pair.
                boolean beatsPrevious = CardUtil.canBeat(lastHandType, this.lastPlayType,
                        CardUtil.getCardsValue(comparisonCards), CardUtil.getCardsValue(selectedCards),
                        pendingCardIds.length, selectedCards.size());
                if (beatsPrevious) {
                    onBombPlayed(this.lastPlayType);
                    showPlayedCards(selectedCards, false);
                    resetCandidateIndex();
                    // Seat 2 acts next. The picker lists record the cards so each AI knows they
                    // are gone.
                    pendingSeat = 2;

                    if (selectedCards != null && selectedCards.size() > 0) {
                        lastPlaySeat = 1;
                        RoundResult result = new RoundResult();
                        result.setPlayedCards(selectedCards);
                        player2Picker.playedCards.addAll(selectedCards);
                        player3Picker.playedCards.addAll(selectedCards);
                        result.setCardsLeft(handCards.size());
                        schedulePlayResult(result);
                    }
                    hideActionButtons();

                    // The table is now seat 1's play, so seat 1 has nothing to beat until an AI
                    // play sets pendingCardIds again.
                    canPlayCards = true;
                    pendingCardIds = null;
                    playSpecialEffect(this.lastPlayType, lastPlayRank, gender,
                            playerSeat == landlordSeat);
                    EffectHelper.showEffect(this.lastPlayType, gameContentLayout);

                    if (playCardsLayout.getChildCount() > 0) {
                        player1Mask.setVisibility(View.VISIBLE);
                        getMaskView(seatAfter(playerSeat)).setVisibility(View.GONE);
                        getPassLayout(seatAfter(playerSeat)).removeAllViews();
                    }
                } else {
                    showInvalidPlayToast(resetPlayArea);
                }
            } else {
                onBombPlayed(this.lastPlayType);
                showPlayedCards(selectedCards, false);
                resetCandidateIndex();
                lastPlaySeat = 1;
                pendingSeat = 2;
                RoundResult result = new RoundResult();
                result.setPlayedCards(selectedCards);
                player2Picker.playedCards.addAll(selectedCards);
                player3Picker.playedCards.addAll(selectedCards);
                result.setCardsLeft(handCards.size());
                // First play of the deal by seat 1 as landlord. For example, leading a pair from
                // 20 cards records 18, which settleScores compares against for a spring.
                if (!firstPlayRecorded && playerSeat == landlordSeat) {
                    firstPlayRecorded = true;
                    firstPlayRemaining = 20 - result.getPlayedCards().size();
                }
                schedulePlayResult(result);
                hideActionButtons();
                canPlayCards = true;
                pendingCardIds = null;
                playSpecialEffect(this.lastPlayType, lastPlayRank, gender,
                        playerSeat == landlordSeat);
                EffectHelper.showEffect(this.lastPlayType, gameContentLayout);

                if (playCardsLayout.getChildCount() > 0) {
                    player1Mask.setVisibility(View.VISIBLE);
                    getMaskView(seatAfter(playerSeat)).setVisibility(View.GONE);
                    getPassLayout(seatAfter(playerSeat)).removeAllViews();
                }
            }

            // Plays started from a touch gesture also reset the hand's touch state.
            if (resetPlayArea) {
                playCardsLayout.resetTouch();
            }
            updateDizhuTip();
            return;
        }
        showInvalidPlayToast(resetPlayArea);
    }

    private void showInvalidPlayToast(boolean resetPlayArea) {
        if (resetPlayArea) {
            playCardsLayout.resetTouch();
        }
        View toastView = getLayoutInflater().inflate(R.layout.my_toast_rule, null);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setMargin(0.0F, 0.1F);
        toast.setView(toastView);
        toast.show();
    }

    /**
     * 炸弹和王炸加倍
     */
    public void onBombPlayed(int cardType) {
        // For example, a multiplier of 3 becomes 6 after one such play and 12 after a second.
        // Types 6 and 13 are the ones playSpecialEffect animates with the bomb and wanBomb frames.
        if (cardType == 6 || cardType == 13) {
            multiplier *= 2;
            multiplierText.setText(String.valueOf(multiplier));
        }
    }

    // Sizes a dialog to the full screen width and to the height below the visible frame's top,
    // leaving the status bar area uncovered.
    public void fitDialogToScreen(WindowManager.LayoutParams attributes) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        attributes.height = displayMetrics.heightPixels - rect.top;
        attributes.width = displayMetrics.widthPixels;
    }

    // Stops sound and timers, then reveals every seat's remaining cards and starts each score
    // count-up. After 3000 ms, enough for the roughly two-second count-up, it opens the result
    // dialog and may show an ad.
    public void showRoundResult(final List<RoundResult> results) {
        SoundManager.getInstance().stopSounds();
        SoundManager.getInstance().pauseBackgroundMusic();
        cancelPendingTimer();
        dismissDialogs();
        SoundManager.getInstance().play(R.raw.get_glod);
        for (RoundResult seatResult : results) {
            List<PokeCard> pendingCards = seatResult.getPlayedCards();
            int rightSeat = seatAfter(playerSeat);
            // Seat 1's remaining cards are read into an array before handCards is cleared, because
            // settleScores handed handCards itself to seat1Result.
            if (seatResult.getSeat() == playerSeat) {
                int[] pendingCardCodes = new int[pendingCards.size()];
                for (int i = 0; i < pendingCards.size(); i++) {
                    pendingCardCodes[i] = pendingCards.get(i).getNumber();
                }
                handCards.clear();
                dealCards(pendingCardCodes);
                showScoreAnimation(1, seatResult.getScore());
                continue;
            }
            if (seatResult.getSeat() == rightSeat) {
                if (pendingCards.size() > 0) {
                    showCardsInLayout(pendingCards, player2PassLayout, landlordSeat == 2);
                }
                showScoreAnimation(2, seatResult.getScore());
                continue;
            }
            if (pendingCards.size() > 0) {
                showCardsInLayout(pendingCards, player3PassLayout, landlordSeat == 3);
            }
            showScoreAnimation(3, seatResult.getScore());
        }
        TaskScheduler.schedule(new DelayedTask() {
            @Override
            public void run() {
                // The dialog work is posted with runOnUiThread, since dialogs must be handled on
                // the UI thread.
                gameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialogs();
                        if (resultDialog == null) {
                            resultDialog = new RoundResultDialog(gameActivity, playerSeat, gameHandler);
                            resultDialog.initViews();
                            fitDialogToScreen(resultDialog.getWindow().getAttributes());
                        }
                        resultDialog.setPlayers(results);
                        resultDialog.show();
                        resultDialog.populate();
                        showAdIfNeeded();
                    }
                });
            }
        }, 3000L);
    }

    // Appends to the first list each group from the second that List.contains does not already
    // find, then returns it. When the first list is empty, the second list itself is returned.
    public List<List<PokeCard>> mergeCandidateLists(List<List<PokeCard>> playInfos,
            List<List<PokeCard>> playInfos2) {
        if (playInfos.size() == 0) {
            playInfos = playInfos2;
        } else {
            for (int i = 0; i < playInfos2.size(); i++) {
                if (!playInfos.contains(playInfos2.get(i))) {
                    playInfos.add(playInfos2.get(i));
                }
            }
        }
        return playInfos;
    }

    // A completed ad grants the reward permanently and ends the ad schedule. A skipped ad restarts
    // the schedule at stage 0. Both count a view, set the suppression from that count, and make
    // the next onResume return early.
    private void initAdListener() {
        adsListener = new IUnityAdsListener() {
            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState state) {
                if (state == UnityAds.FinishState.COMPLETED) {
                    showRewardToast();
                    rewardedVideoWatched = true;
                    skipNextResume = true;
                    adStage = -1;
                    adWatchCount++;
                    pendingAdSuppression = adWatchCount;
                } else if (state == UnityAds.FinishState.SKIPPED) {
                    Toast.makeText(PersonnalDoudizhuActivity.this, R.string.tip_skip, Toast.LENGTH_SHORT)
                            .show();
                    skipNextResume = true;
                    adStage = 0;
                    adWatchCount++;
                    pendingAdSuppression = adWatchCount;
                }
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            }

            @Override
            public void onUnityAdsReady(String placementId) {
            }

            @Override
            public void onUnityAdsStart(String placementId) {
            }
        };
    }

    // Suppression is halved per result before any ad can show. For example, after three views it
    // goes 3 to 1 to 0, so two results pass without ads. Then adStage climbs: stages 0 and 1 show
    // nothing, stage 2 shows only after a loss, and later stages show every time. If the placement
    // is not ready, initAds is called again instead.
    public void showAdIfNeeded() {
        int suppression = pendingAdSuppression;
        boolean shouldShowAd = true;
        if (suppression > 0) {
            pendingAdSuppression = suppression >> 1;
            return;
        }
        adStage++;
        if (rewardedVideoWatched) {
            return;
        }
        switch (adStage) {
        case 0:
        case 1:
            shouldShowAd = false;
            break;
        case 2:
            if (lastRoundWon) {
                shouldShowAd = false;
            }
            break;
        default:
            break;
        }
        if (shouldShowAd) {
            if (UnityAds.isReady(rewardedPlacement)) {
                UnityAds.show(this, rewardedPlacement);
            } else {
                initAds();
            }
        }
    }

    // Initialises the ad service with the listener built in initAdListener, so the listener must
    // exist first; message 888 runs both in that order.
    public void initAds() {
        if (!rewardedVideoWatched) {
            UnityAds.initialize(this, unityGameId, adsListener);
        }
    }

    // Shows a seat's score in red when zero or positive and in green when negative, counting up on
    // a worker thread that posts each step to scoreHandler.
    private void showScoreAnimation(final int seatId, final int scoreValue) {
        TextView scoreText;

        switch (seatId) {
        case 1:
            scoreText = player1ScoreText;
            break;
        case 2:
            scoreText = player2ScoreText;
            break;
        case 3:
            scoreText = player3ScoreText;
            break;
        default:
            scoreText = null;
            break;
        }

        if (scoreText != null) {
            scoreText.setVisibility(View.VISIBLE);
            if (scoreValue >= 0) {
                scoreText.setTextColor(gameActivity.getResources().getColor(R.color.red));
            } else {
                scoreText.setTextColor(gameActivity.getResources().getColor(R.color.green));
            }

            // count up to the score in at most 200 steps
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        int abs = Math.abs(scoreValue);
                        int steps = 200;
                        int delta;
                        int score;
                        // For 200 or more, the count starts at the remainder and adds abs / 200
                        // over 200 steps of 10 ms. For example, 1200 adds 6 per step and 1250
                        // starts at 50, both ending exactly on the score. Below 200 it counts by 1
                        // for abs steps.
                        if (abs >= 200) {
                            delta = abs / 200;
                            score = abs % 200;
                        } else {
                            steps = abs;
                            score = 0;
                            delta = 1;
                        }
                        Message msg = Message.obtain();
                        msg.arg1 = seatId;
                        msg.arg2 = score;
                        msg.what = scoreValue;
                        scoreHandler.sendMessage(msg);
                        for (int i = 1; i <= steps; i++) {
                            sleep(10L);
                            score += delta;
                            Message stepMsg = Message.obtain();
                            stepMsg.arg1 = seatId;
                            stepMsg.arg2 = score;
                            stepMsg.what = scoreValue;
                            scoreHandler.sendMessage(stepMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    // Shows cards small and sorted in a seat's area: nine per row, 20 units apart, with a second
    // row 54 units down. For example, 13 cards put four on the second row, and the landlord badge
    // then goes at left 4 × 20 = 80.
    public void showCardsInLayout(List<PokeCard> pendingCards, RelativeLayout layout,
            boolean showLandlordTip) {
        try {
            int[] array = new int[pendingCards.size()];
            for (int i = 0; i < pendingCards.size(); i++) {
                array[i] = pendingCards.get(i).getNumber();
            }
            layout.removeAllViews();
            int[] indices = CardUtil.sortIndices(array, allCards);
            for (int i = 0; i < indices.length; i++) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        PokeCard.smallCardWidth, PokeCard.smallCardHeight);
                PokeCard pokeCard = allCards[indices[i]];
                pokeCard.getPokeImage().setImageDrawable(
                        ResourceLoader.getDrawable(pokeCard.getBitpamResID(), true));
                if (i < 9) {
                    layoutParams.topMargin = PokeCard.defaultTopMargin;
                    layoutParams.leftMargin = ScreenUtil.scaleWidth(i * 20);
                } else {
                    layoutParams.topMargin = ScreenUtil.scaleHeight(54);
                    layoutParams.leftMargin = ScreenUtil.scaleWidth((i - 9) * 20);
                }
                pokeCard.setLayoutParams(layoutParams);
                layout.addView(allCards[indices[i]]);
            }

            if (showLandlordTip) {
                ViewGroup tipParent = (ViewGroup) landlordMarkCard.getParent();
                if (tipParent != null) {
                    tipParent.removeView(landlordMarkCard);
                }

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) landlordMarkCard
                        .getLayoutParams();
                if (indices.length < 10) {
                    layoutParams.topMargin = PokeCard.defaultTopMargin;
                    layoutParams.leftMargin = ScreenUtil.scaleWidth(indices.length * 20);
                } else {
                    layoutParams.topMargin = ScreenUtil.scaleHeight(54);
                    layoutParams.leftMargin = ScreenUtil.scaleWidth((indices.length - 9) * 20);
                }
                landlordMarkCard.setLayoutParams(layoutParams);
                layout.addView(landlordMarkCard);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Shows a bid image in an AI seat's area. The voice for bids 0 to 2 comes from
    // getBidDrawableId, which runs before the seat check, and only bid 3 plays its voice here.
    public void showActionEffect(int bidAmount, int fromSeat) {
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundDrawable(ResourceLoader.getDrawable(getBidDrawableId(bidAmount, fromSeat), true));

        if (fromSeat != playerSeat) {
            if (3 == bidAmount) {
                if ("1".equals(gender)) {
                    SoundManager.getInstance().play(R.raw.nv_3fen);
                } else {
                    SoundManager.getInstance().play(R.raw.nan_3fen);
                }
                RelativeLayout passLayout = getPassLayout(fromSeat);
                if (passLayout != null) {
                    passLayout.removeAllViews();
                    passLayout.addView(imageView, ScreenUtil.wrapContentParams(imageView));
                    UiUtil.autoHide(passLayout, gameActivity);
                }
            } else {
                RelativeLayout passLayout = getPassLayout(fromSeat);
                if (passLayout != null) {
                    passLayout.removeAllViews();
                    passLayout.addView(imageView, ScreenUtil.wrapContentParams(imageView));
                    UiUtil.autoHide(passLayout, gameActivity);
                }
            }
        }
    }

    // Returns the bid image and, as a side effect, plays the voice for bids 0 to 2. Bid 3 plays
    // nothing here, and any other value returns 0.
    public int getBidDrawableId(int bidAmount, int fromSeat) {
        int imageResId;
        switch (bidAmount) {
        case 0:
            imageResId = R.drawable.call_bujiao;
            if ("1".equals(gender)) {
                SoundManager.getInstance().play(R.raw.nv_bujiao);
                break;
            }
            SoundManager.getInstance().play(R.raw.nan_bujiao);
            break;
        case 1:
            imageResId = R.drawable.callone;
            if ("1".equals(gender)) {
                SoundManager.getInstance().play(R.raw.nv_1fen);
                break;
            }
            SoundManager.getInstance().play(R.raw.nan_1fen);
            break;
        case 2:
            imageResId = R.drawable.calltwo;
            if ("1".equals(gender)) {
                SoundManager.getInstance().play(R.raw.nv_2fen);
                break;
            }
            SoundManager.getInstance().play(R.raw.nan_2fen);
            break;
        case 3:
            imageResId = R.drawable.callthree;
            break;
        default:
            imageResId = 0;
            break;
        }
        return imageResId;
    }

    // Refills comparisonCards with the given cards in sorted order and returns their combination
    // type. Callers that only need comparisonCards ignore the result.
    public int getHandTypeFromIds(int[] cardIds) {
        int[] indices = CardUtil.sortIndices(cardIds, allCards);
        comparisonCards.clear();
        for (int i = 0; i < indices.length; i++) {
            comparisonCards.add(allCards[indices[i]]);
        }
        return CardUtil.getCardType(comparisonCards);
    }

    // Moves seat 1's played cards from the hand into seat 1's played area as new small views, then
    // closes the gap between the cards that remain. When the hand empties, the timer is cancelled.
    public void showPlayedCards(List<PokeCard> cards, boolean skipCountdown) {
        player1PassLayout.removeAllViews();
        for (int i = 0; i < cards.size(); i++) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ScreenUtil.scaleWidth(50), ScreenUtil.scaleWidth(68));
            PokeCard pokeCard = new PokeCard(this);
            pokeCard.getPokeImage().setImageDrawable(
                    ResourceLoader.getDrawable(cards.get(i).getBitpamResID(), true));
            layoutParams.leftMargin = ScreenUtil.scaleWidth(i * 20);
            player1PassLayout.addView(pokeCard, layoutParams);
            // The hand card's drawable is handed to ResourceLoader.recycle; card images are set
            // again from ResourceLoader whenever a card is shown.
            ResourceLoader.recycle(cards.get(i).getPokeImage().getDrawable());

            handCards.remove(cards.get(i));
            playCardsLayout.removeView(cards.get(i));

            // Remaining cards are spread again with the same 710-unit rule as dealCards. For
            // example, 10 cards left give 78, which is capped to 50.
            for (int j = 0; j < handCards.size(); j++) {
                if (handCards.size() > 1) {
                    cardSpacing = 710 / (handCards.size() - 1);
                    if (cardSpacing > 50) {
                        cardSpacing = 50;
                    }
                } else {
                    cardSpacing = 50;
                }
                playCardsLayout.setDistance(ScreenUtil.scaleWidth(cardSpacing));
                handCards.get(j).cardParams.leftMargin = ScreenUtil.scaleWidth(cardSpacing * j);
            }

            // Seat 1's timer is hidden and seat 2's restarted, unless skipCountdown is set; this
            // repeats for each card, leaving one countdown running.
            hideTimer(0);
            if (!skipCountdown) {
                startSeatCountdown(seatAfter(playerSeat));
            }
        }

        if (isLandlordSelf) {
            ViewGroup tipParent = (ViewGroup) landlordMarkCard.getParent();
            if (tipParent != null) {
                tipParent.removeView(landlordMarkCard);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) landlordMarkCard
                    .getLayoutParams();
            layoutParams.leftMargin = ScreenUtil.scaleWidth(cards.size() * 20);
            layoutParams.topMargin = ScreenUtil.scaleHeight(1);
            landlordMarkCard.setLayoutParams(layoutParams);
            player1PassLayout.addView(landlordMarkCard);
        }

        if (playCardsLayout.getChildCount() == 0) {
            cancelPendingTimer();
        }
    }

    // Only seats 2 and 3 have count texts, so callers must not pass seat 1.
    private TextView getCardCountView(int seatId) {
        switch (seatId) {
        case 2:
            return player2CardsLeft;
        case 3:
            return player3CardsLeft;
        default:
            return null;
        }
    }

    // Shows an AI seat's card count. The first time it drops to three or fewer in a deal, it plays
    // a warning, turns the text red and runs the scale animation.
    public void showRemainingCount(int count, int seatId) {
        if (seatId != playerSeat) {
            TextView countTextView = getCardCountView(seatId);
            countTextView.setText(String.valueOf(count));
            if (count <= 3 && !warnedSeats.containsKey(seatId)) {
                warnedSeats.put(seatId, true);
                SoundManager.getInstance().play(R.raw.audio_warn);
                countTextView.setTextColor(getResources().getColor(R.color.red));
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.my_scale_action);
                countTextView.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
            }
        }
    }

    // Played-card area for seats 2 and 3; seat 1 gets null, and callers that may pass it check for
    // that.
    public RelativeLayout getPassLayout(int seatId) {
        switch (seatId) {
        case 2:
            return player2PassLayout;
        case 3:
            return player3PassLayout;
        default:
            return null;
        }
    }

    // Takes seat ids 1 to 3, unlike hideTimer and TimerTickTask, which use the codes 0, 1 and -1.
    public TextView getTimerView(int seatId) {
        switch (seatId) {
        case 1:
            return player1Timer;
        case 2:
            return player2Timer;
        case 3:
            return player3Timer;
        default:
            return null;
        }
    }

    private ImageView getMaskView(int seatId) {
        switch (seatId) {
        case 2:
            return player2Mask;
        case 3:
            return player3Mask;
        default:
            return null;
        }
    }

    // Raises the stored best balance only when the new balance exceeds it.
    public void updateBestCoin(long bestCoinCount) {
        if (bestCoinCount > bestCoin) {
            bestCoin = bestCoinCount;
            bestCoinRecorded = true;
        }
    }

    // A win extends the streak and may set a new best; a loss resets the streak to 0.
    public void updateContinueWin(boolean didWin) {
        if (didWin) {
            continueWin += 1L;
            if (continueWin > bestContinueWin) {
                bestContinueWin = continueWin;
                bestContinueWinRecorded = true;
            }
        } else {
            continueWin = 0L;
        }
    }

    // Counts the game, appends its result to winRateData and recomputes the rate from at most the
    // newest 100 results.
    public void recordGameResult(boolean won) {
        updateContinueWin(won);
        localGameCount += 1L;
        if (won) {
            winRateData = winRateData + "1";
        } else {
            winRateData = winRateData + "0";
        }
        // only the last 100 games count for the win rate
        if (winRateData.length() > 100) {
            winRateData = winRateData.substring(winRateData.length() - 100);
        }
        int wins = 0;
        for (int i = 0; i < winRateData.length(); i++) {
            if (winRateData.charAt(i) == '1') {
                wins++;
            }
        }
        // For example, 37 wins out of 50 stored results gives round(74.0) = 74.
        localWinRate = Math.round(wins * 100.0F / winRateData.length());
        // A best win rate is only stored once at least 100 games have been played in total.
        if (localGameCount >= 100L) {
            if (localWinRate > bestWinRate) {
                bestWinRate = localWinRate;
                bestWinRateRecorded = true;
            }
        }
    }

    // Missing keys fall back to a starting balance and best coin of 20000, a win rate of 100, no
    // games, music on, and no reward.
    private void loadPreferences() {
        SharedPreferences preferences = PrefsManager.getInstance().getPreferences();
        bestCoinRecorded = preferences.getBoolean("isBestCoin", true);
        bestWinRateRecorded = preferences.getBoolean("isBestShenglv", false);
        bestContinueWinRecorded = preferences.getBoolean("isBestContinueWin", true);
        bestCoin = preferences.getLong("bestCoin", 20000L);
        bestWinRate = preferences.getLong("bestShenglv", 0L);
        continueWin = preferences.getLong("continueWin", 0L);
        bestContinueWin = preferences.getLong("bestContinueWin", 0L);
        beanCount = preferences.getLong("gamebeancount", 20000L);
        localWinRate = preferences.getLong("localShenglv", 100L);
        localGameCount = preferences.getLong("localZongjushu", 0L);
        winRateData = preferences.getString("shenglvData", "");
        gender = preferences.getString("strGender", "0");
        bgMusicOn = preferences.getBoolean("bgmusic", true);
        rewardedVideoWatched = preferences.getBoolean("isRewarded", false);
    }

    // commit() writes synchronously, so the values are stored before onDestroy ends the process.
    private void savePreferences() {
        PrefsManager.getInstance().getEditor().putBoolean("isBestCoin", bestCoinRecorded)
                .putBoolean("isBestShenglv", bestWinRateRecorded)
                .putBoolean("isBestContinueWin", bestContinueWinRecorded)
                .putLong("bestCoin", bestCoin).putLong("bestShenglv", bestWinRate)
                .putLong("continueWin", continueWin).putLong("bestContinueWin", bestContinueWin)
                .putLong("gamebeancount", beanCount).putLong("localShenglv", localWinRate)
                .putLong("localZongjushu", localGameCount).putString("shenglvData", winRateData)
                .putString("strGender", gender).putBoolean("isBgRed", redBackground)
                .putBoolean("bgmusic", bgMusicOn).putBoolean("isRewarded", rewardedVideoWatched)
                .commit();
    }

    // Sets whose turn it is at the start of bidding. For an AI seat, it starts that seat's bid
    // timer: code 1 for seat 2, -1 for seat 3.
    public void updateTurnState(int activeSeat) {
        if (activeSeat == playerSeat) {
            isMyTurn = true;
        } else {
            isMyTurn = false;
            if (activeSeat == seatAfter(playerSeat)) {
                startTurnClock(1);
            } else {
                startTurnClock(-1);
            }
        }
    }

    // Called from message 1 with the seat about to bid and the previous seat's bid. For seat 1 it
    // opens the bid buttons and hides those no longer higher than the bid shown. It then displays
    // the previous seat's bid and continues through handleTurnEnd.
    public void onBidReceived(int seatId, int bidValue) {
        if (maxBidLevel < bidValue) {
            maxBidLevel = bidValue;
        }

        if (seatId == playerSeat) {
            bidLayout.setVisibility(View.VISIBLE);
            if (bidValue == 1) {
                bid1Button.setVisibility(View.GONE);
            } else if (bidValue == 2) {
                bid1Button.setVisibility(View.GONE);
                bid2Button.setVisibility(View.GONE);
            }
            // With three turns already taken, the next handleTurnEnd decides the landlord, so the
            // bid row is kept hidden.
            if (turnCount >= 3) {
                bidLayout.setVisibility(View.INVISIBLE);
            }
        } else if (seatId != playerSeat) {
            startTurnClock(-1);
        }

        showActionEffect(bidValue, seatBefore(seatId));
        handleTurnEnd(currentSeat);
    }

    // Marks the landlord's avatar and shows that seat's indicator. The indicators are hidden again
    // in resetForNextDeal.
    public void showSeatBadge(int seatId) {
        switch (seatId) {
        case 1:
            UiUtil.setAvatar(player1Avatar, "0", true);
            seat1Indicator.setVisibility(View.VISIBLE);
            break;
        case 2:
            UiUtil.setAvatar(player2Avatar, "0", true);
            seat2Indicator.setVisibility(View.VISIBLE);
            break;
        case 3:
            UiUtil.setAvatar(player3Avatar, "0", true);
            seat3Indicator.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    public void startCountdownIfNeeded() {
        if (playerSeat != landlordSeat) {
            startSeatCountdown(landlordSeat);
        }
    }

    // Starts a bid timer using the codes 0, 1 and -1 for seats 1, 2 and 3, after cancelling any
    // running timer. It ticks once a second through message 5.
    public void startTurnClock(int seat) {
        if (pendingTask != null) {
            pendingTask.setCancelled(true);
            pendingTask = null;
        }
        pendingTask = new TimerTickTask(seat);
        TaskScheduler.scheduleRepeating(pendingTask, 1000L);
    }

    // Starts a play timer for seat id 1 to 3, after cancelling any running timer. It ticks once a
    // second through message 6.
    public void startSeatCountdown(int seatId) {
        if (pendingTask != null) {
            pendingTask.setCancelled(true);
            pendingTask = null;
        }
        pendingTask = new SeatCountdownTask(seatId);
        TaskScheduler.scheduleRepeating(pendingTask, 1000L);
    }

    // Uses the bid-timer codes 0, 1 and -1. Any running countdown is cancelled even when the code
    // matches no timer.
    public void hideTimer(int seatPosition) {
        cancelPendingTimer();
        if (seatPosition == 0) {
            player1Timer.setVisibility(View.GONE);
            player1Timer.setText(String.valueOf(20));
        } else if (seatPosition == 1) {
            player2Timer.setVisibility(View.GONE);
            player2Timer.setText(String.valueOf(20));
        } else if (seatPosition == -1) {
            player3Timer.setVisibility(View.GONE);
            player3Timer.setText(String.valueOf(20));
        }
    }

    // Same as hideTimer but takes a seat id from 1 to 3.
    public void hideSeatTimer(int seatId) {
        cancelPendingTimer();
        TextView timerView = getTimerView(seatId);
        if (timerView != null) {
            timerView.setVisibility(View.GONE);
            timerView.setText(String.valueOf(20));
        }
    }

    // Gives the three bottom cards to the landlord and reveals them face up. If seat 1 is
    // landlord, its hand is redealt as 20 cards and the play buttons open without pass. Otherwise
    // the AI landlord's hand grows and its first lead is scheduled.
    public void showDealtCards(List<Integer> bottomCards, int dealtSeat) {
        for (int i = 0; i < handCards.size(); i++) {
            int number = handCards.get(i).getNumber();
            if (allCards[number].raised) {
                allCards[number].cardParams.topMargin = PokeCard.defaultTopMargin;
                allCards[number].setLayoutParams(allCards[number].cardParams);
                allCards[number].raised = false;
            }
        }
        if (dealtSeat == playerSeat) {
            // The 17 dealt numbers fill slots 0 to 16, and the three bottom cards fill slots 17 to
            // 19.
            int[] cardIds = new int[20];
            System.arraycopy(dealtCardIds, 0, cardIds, 0, dealtCardIds.length);
            for (int i = 0; i < bottomCards.size(); i++) {
                cardIds[i + 17] = bottomCards.get(i);
            }
            playCardsLayout.removeAllViews();
            handCards.clear();
            dealCards(cardIds);
            landlordCardsLayout.removeAllViews();
            for (int i = 0; i < 3; i++) {
                PokeCard card = new PokeCard(this);
                card.getPokeImage().setImageDrawable(
                        ResourceLoader.getDrawable(allCards[bottomCards.get(i)].getBitpamResID(), true));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(PokeCard.smallCardWidth,
                        PokeCard.smallCardHeight);
                params.leftMargin = ScreenUtil.scaleWidth(i * 13);
                landlordCardsLayout.addView(card, params);
                canPlayCards = false;
            }
            player1PassLayout.removeAllViews();
            bidLayout.setVisibility(View.GONE);
            showPlayControls(true);
            // The pickers are built only after the landlord's hand is complete, so the landlord's
            // picker sees all 20 cards.
            player2Picker = new PlayPicker(player2Hand);
            player3Picker = new PlayPicker(player3Hand);
        } else {
            getCardCountView(dealtSeat).setText("20");
            landlordCardsLayout.removeAllViews();
            for (int i = 0; i < 3; i++) {
                PokeCard card = new PokeCard(this);
                card.getPokeImage().setImageDrawable(
                        ResourceLoader.getDrawable(allCards[bottomCards.get(i)].getBitpamResID(), true));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(PokeCard.smallCardWidth,
                        PokeCard.smallCardHeight);
                params.leftMargin = ScreenUtil.scaleWidth(i * 13);
                landlordCardsLayout.addView(card, params);
            }
            if (dealtSeat == 2) {
                player2Hand.addAll(idsToCards(bottomCards));
            } else if (dealtSeat == 3) {
                player3Hand.addAll(idsToCards(bottomCards));
            }
            // The AI landlord leads. The empty result carries seat 1's count of 17, so
            // schedulePlayResult does not settle and its picker chooses a free lead.
            this.pendingSeat = dealtSeat;
            player2Picker = new PlayPicker(player2Hand);
            player3Picker = new PlayPicker(player3Hand);
            RoundResult result = new RoundResult();
            result.setCardsLeft(handCards.size());
            schedulePlayResult(result);
        }
    }

    // Shows one AI result, a play or a pass, in that seat's area, updates what seat 1 must beat,
    // and either settles the deal or starts the next seat's turn. The second argument is not read.
    public void applyPlayResult(RoundResult result, boolean unused) {
        // The result names the next seat, so the seat that acted is the one before it. For
        // example, a next seat of 1 means seat 3 acted.
        int playedSeat = seatBefore(result.getNextSeat());
        this.currentPassLayout = getPassLayout(playedSeat);
        int cardsLeft = result.getCardsLeft();
        if (cardsLeft > 0) {
            if (playedSeat == playerSeat) {
                hideSeatTimer(1);
                player1Mask.setVisibility(View.VISIBLE);
            } else {
                hideSeatTimer(playedSeat);
                getMaskView(playedSeat).setVisibility(View.VISIBLE);
            }
            if (currentPassLayout != null && currentPassLayout.getChildCount() != 0) {
                currentPassLayout.removeAllViews();
            }
        } else {
            cancelPendingTimer();
        }
        if (result.getPlayedCards() != null && result.getPlayedCards().size() != 0) {
            canPlayCards = false;
            List<PokeCard> shownCards = new ArrayList<>();
            for (int i = 0; i < result.getPlayedCards().size(); i++) {
                // The shared card view is moved out of its current parent and into this seat's
                // area at played size, 50 by 68 scaled. resetAllCards restores its size for the
                // next deal.
                PokeCard card = allCards[result.getPlayedCards().get(i).getNumber()];
                card.getPokeImage().setImageDrawable(ResourceLoader.getDrawable(
                        allCards[result.getPlayedCards().get(i).getNumber()].getBitpamResID(), true));
                card.cardParams.leftMargin = ScreenUtil.scaleWidth(20) * i;
                card.cardParams.topMargin = 0;
                card.cardParams.height = ScreenUtil.scaleWidth(68);
                card.cardParams.width = ScreenUtil.scaleWidth(50);
                if (card.getParent() != null) {
                    ((RelativeLayout) card.getParent()).removeView(card);
                }
                currentPassLayout.addView(card, card.cardParams);
                shownCards.add(card);
            }
            if (playedSeat == landlordSeat) {
                ViewGroup tipParent = (ViewGroup) landlordMarkCard.getParent();
                if (tipParent != null) {
                    tipParent.removeView(landlordMarkCard);
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) landlordMarkCard
                        .getLayoutParams();
                layoutParams.leftMargin = ScreenUtil.scaleWidth(result.getPlayedCards().size() * 20);
                layoutParams.topMargin = ScreenUtil.scaleHeight(1);
                landlordMarkCard.setLayoutParams(layoutParams);
                currentPassLayout.addView(landlordMarkCard);
            }
            int cardType = CardUtil.getCardType(shownCards);
            playSpecialEffect(cardType, CardUtil.getTypeRank(cardType, shownCards), gender,
                    result.getSeat() == landlordSeat);
            EffectHelper.showEffect(cardType, gameContentLayout);
            if (result.getCardsLeft() > 0 && result.getNextSeat() == playerSeat) {
                player1PassLayout.removeAllViews();
            }
            int[] cardIds = new int[result.getPlayedCards().size()];
            for (int i = 0; i < result.getPlayedCards().size(); i++) {
                cardIds[i] = result.getPlayedCards().get(i).getNumber();
            }
            // This play becomes the one seat 1 must beat, and a bomb or rocket doubles the
            // multiplier.
            pendingCardIds = cardIds;
            onBombPlayed(getHandTypeFromIds(pendingCardIds));
        } else {
            if ("1".equals(gender)) {
                SoundManager.getInstance().play(R.raw.nv_pass);
            } else {
                SoundManager.getInstance().play(R.raw.nan_pass);
            }
            ImageView buchuView = new ImageView(gameActivity);
            buchuView.setBackgroundDrawable(ResourceLoader.getDrawable(R.drawable.play_buchu, true));
            currentPassLayout.addView(buchuView, ScreenUtil.wrapContentParams(buchuView));
            UiUtil.autoHide(currentPassLayout, gameActivity);
        }
        // An empty hand ends the deal here, before any next turn is started.
        if (result.getCardsLeft() == 0) {
            settleScores(result);
            return;
        }
        if (result.getNextSeat() == playerSeat) {
            isMyTurn = true;
            player1Mask.setVisibility(View.GONE);
            player1PassLayout.removeAllViews();
            // after everyone passed, the cards to beat are the ones carried along
            if ((result.getPlayedCards() == null || result.getPlayedCards().size() == 0)
                    && result.getFollowCards() != null && result.getFollowCards().size() > 0) {
                int[] cardIds = new int[result.getFollowCards().size()];
                for (int i = 0; i < result.getFollowCards().size(); i++) {
                    cardIds[i] = result.getFollowCards().get(i).getNumber();
                }
                pendingCardIds = cardIds;
            }
            startSeatCountdown(playerSeat);
            showPlayOptions();
        } else {
            isMyTurn = false;
            startSeatCountdown(result.getNextSeat());
            getMaskView(result.getNextSeat()).setVisibility(View.GONE);
            getPassLayout(result.getNextSeat()).removeAllViews();
            schedulePlayResult(result);
        }
    }

    // With nothing to beat, play and hint show without pass. Otherwise the controls depend on
    // whether any play can beat the table; if none can, only pass shows and the timer will pass
    // automatically.
    private void showPlayOptions() {
        player1PassLayout.removeAllViews();
        if (pendingCardIds == null) {
            showPlayControls(true);
        } else {
            autoPassOnTimeout = noCardsCanBeat();
            if (autoPassOnTimeout) {
                showPassOnlyControls();
            } else {
                showPlayControls(false);
            }
        }
    }

    // Plays the voice and animation for a combination type. Types 1 and 2 pick a clip by rank, for
    // example a single of rank 3 uses column 0. Types 10 to 12 share the plane effect, whose
    // frames depend on whether a landlord played it, and any other type gets the generic card
    // sound.
    public void playSpecialEffect(int cardType, int rank, String playerGender, boolean isLandlord) {
        switch (cardType) {
        case 1:
            if (rank > 0) {
                int index = rank - 3;
                if (index >= 0 && index < singleSoundIds[0].length) {
                    SoundManager.getInstance().play(singleSoundIds["1".equals(playerGender) ? 1 : 0][index]);
                }
            }
            break;
        case 2:
            if (rank > 0) {
                int index = rank - 3;
                if (index >= 0 && index < pairSoundIds[0].length) {
                    SoundManager.getInstance().play(pairSoundIds["1".equals(playerGender) ? 1 : 0][index]);
                }
            }
            break;
        case 3:
            if ("1".equals(playerGender)) {
                SoundManager.getInstance().play(R.raw.nv_3dai0);
                break;
            }
            SoundManager.getInstance().play(R.raw.nan_3dai0);
            break;
        case 4:
            if ("1".equals(playerGender)) {
                SoundManager.getInstance().play(R.raw.nv_3dai1);
                break;
            }
            SoundManager.getInstance().play(R.raw.nan_3dai1);
            break;
        case 5:
            if ("1".equals(playerGender)) {
                SoundManager.getInstance().play(R.raw.nv_3dai2);
                break;
            }
            SoundManager.getInstance().play(R.raw.nan_3dai2);
            break;
        case 6:
            bombImage.setVisibility(View.VISIBLE);
            AnimationHelper.playFrames(bombImage, ResourceLoader.getFrames("bomb"), 1500L);
            if ("1".equals(playerGender)) {
                SoundManager.getInstance().playSequence(new Integer[]{R.raw.nv_bomb,
                        R.raw.boombeffect});
                break;
            }
            SoundManager.getInstance().playSequence(new Integer[]{R.raw.nan_bomb,
                    R.raw.boombeffect});
            break;
        case 7:
            if ("1".equals(playerGender)) {
                SoundManager.getInstance().play(R.raw.nv_4dai2);
                break;
            }
            SoundManager.getInstance().play(R.raw.nan_4dai2);
            break;
        case 8:
            if ("1".equals(playerGender)) {
                SoundManager.getInstance().play(R.raw.nv_4dai22);
                break;
            }
            SoundManager.getInstance().play(R.raw.nan_4dai22);
            break;
        case 9:
            if ("1".equals(playerGender)) {
                SoundManager.getInstance().play(R.raw.nv_shunzi);
            } else {
                SoundManager.getInstance().play(R.raw.nan_shunzi);
            }
            AnimationHelper.playFrames(straightImage, ResourceLoader.getFrames("shunz"), 1500L);
            playOneShotAnimation(straightImage, R.anim.shunzi_out, 11106);
            break;
        case 10:
        case 11:
        case 12:
            if ("1".equals(playerGender)) {
                SoundManager.getInstance().playSequence(new Integer[]{R.raw.nv_feiji,
                        R.raw.planeeffect});
            } else {
                SoundManager.getInstance().playSequence(new Integer[]{R.raw.nan_feiji,
                        R.raw.planeeffect});
            }
            if (isLandlord) {
                AnimationHelper.playFrames(planeImage, ResourceLoader.getFrames("feijid"), 2000L);
            } else {
                AnimationHelper.playFrames(planeImage, ResourceLoader.getFrames("feijin"), 2000L);
            }
            playOneShotAnimation(planeImage, R.anim.feiji_out, 11102);
            break;
        case 13:
            if ("1".equals(playerGender)) {
                SoundManager.getInstance().playSequence(new Integer[]{R.raw.nv_wangzha,
                        R.raw.boombeffect});
            } else {
                SoundManager.getInstance().playSequence(new Integer[]{R.raw.nan_wangzha,
                        R.raw.boombeffect});
            }
            AnimationHelper.playFrames(rocketImage, ResourceLoader.getFrames("wanBomb"), 2000L);
            playOneShotAnimation(rocketImage, R.anim.wangzha_out, 11103);
            break;
        case 14:
            if ("1".equals(playerGender)) {
                SoundManager.getInstance().play(R.raw.nv_liandui);
            } else {
                SoundManager.getInstance().play(R.raw.nan_liandui);
            }
            AnimationHelper.playFrames(straightImage, ResourceLoader.getFrames("double_lian"), 1500L);
            playOneShotAnimation(straightImage, R.anim.shunzi_out, 11106);
            break;
        default:
            SoundManager.getInstance().play(R.raw.outcard);
            break;
        }
    }

    // The timer views are hidden only when a countdown was running.
    public void cancelPendingTimer() {
        if (pendingTask != null) {
            pendingTask.setCancelled(true);
            pendingTask = null;
            player1Timer.setVisibility(View.GONE);
            player2Timer.setVisibility(View.GONE);
            player3Timer.setVisibility(View.GONE);
        }
    }

    // Wraps to 0 past the last candidate. For example, with three candidates the index goes -1, 0,
    // 1, 2, 0.
    public void nextCandidateIndex() {
        candidateIndex++;
        if (candidateIndex > candidatePlays.size() - 1) {
            candidateIndex = 0;
        }
    }

    public void resetCandidateIndex() {
        candidateIndex = -1;
    }

    // When seat 1 must beat a multi-card play and no raised card shares the touched card's value,
    // raises the first beating group that contains that value and returns true. Otherwise it
    // changes nothing and returns false.
    @Override
    public boolean onCardTouched(PokeCard pokeCard, int touchEvent) {
        boolean raisedPlay = false;
        boolean correspondingPlay = false;
        for (int i = 0, len = handCards.size(); i < len; i++) {
            if (handCards.get(i).raised && pokeCard.getValue() == handCards.get(i).getValue()) {
                correspondingPlay = true;
                break;
            }
        }
        // raise the first play that beats the last hand and contains the touched card
        if (pendingCardIds != null && 1 != pendingCardIds.length && !correspondingPlay) {
            getHandTypeFromIds(pendingCardIds);
            CardGrouper grouper1 = new CardGrouper(handCards);
            CardGrouper grouper2 = new CardGrouper(handCards);
            grouper1.groupBySplit();
            List<List<PokeCard>> playInfos = grouper1.getBeatingGroups(comparisonCards);
            getHandTypeFromIds(pendingCardIds);
            grouper2.groupByCombine();
            List<List<PokeCard>> playInfos2 = grouper2.getBeatingGroups(comparisonCards);

            if (playInfos != null && playInfos2 != null) {
                playInfos = mergeCandidateLists(playInfos, playInfos2);
            }

            if (playInfos != null && playInfos.size() > 0) {
                int totalPlays = playInfos.size();
                int foundIndex = -1;
                for (int i = 0; i < totalPlays; i++) {
                    int cardsInPlay = playInfos.get(i).size();
                    for (int j = 0; j < cardsInPlay; j++) {
                        if (playInfos.get(i).get(j).getValue() == pokeCard.getValue()) {
                            foundIndex = i;
                            break;
                        }
                    }
                    if (foundIndex != -1) {
                        break;
                    }
                }

                if (foundIndex != -1) {
                    for (int i = 0; i < handCards.size(); i++) {
                        int iterPokerCode = handCards.get(i).getNumber();
                        if (allCards[iterPokerCode].raised) {
                            allCards[iterPokerCode].cardParams.topMargin = PokeCard.defaultTopMargin;
                            allCards[iterPokerCode].setLayoutParams(allCards[iterPokerCode].cardParams);
                            allCards[iterPokerCode].raised = false;
                        }
                    }
                    List<PokeCard> suggested = playInfos.get(foundIndex);
                    for (int j = 0; j < suggested.size(); j++) {
                        int code = suggested.get(j).getNumber();
                        allCards[code].cardParams.topMargin = 0;
                        allCards[code].setLayoutParams(allCards[code].cardParams);
                        allCards[code].raised = true;
                    }
                    raisedPlay = true;
                }
                return raisedPlay;
            }
        }
        return raisedPlay;
    }

    // Also drops the cached hint candidates, so the next turn groups the hand again.
    private void hideActionButtons() {
        playButton.setVisibility(View.GONE);
        hintButton.setVisibility(View.GONE);
        passButton.setVisibility(View.GONE);
        if (playChoiceLayout != null) {
            playChoiceLayout.setVisibility(View.GONE);
        }
        candidatePlays = null;
    }

    // Shows play and hint; pass is hidden for a free lead and shown with the index-0 background
    // when there is a play to beat.
    private void showPlayControls(boolean disablePass) {
        playChoiceLayout.setVisibility(View.VISIBLE);
        if (playButton.getVisibility() != View.VISIBLE) {
            playButton.setVisibility(View.VISIBLE);
        }
        if (hintButton.getVisibility() != View.VISIBLE) {
            hintButton.setVisibility(View.VISIBLE);
        }

        if (disablePass) {
            if (passButton.getVisibility() != View.GONE) {
                passButton.setVisibility(View.GONE);
            }
        } else {
            if (passButton.getVisibility() != View.VISIBLE) {
                passButton.setVisibility(View.VISIBLE);
            }
            passButton.setBackgroundResource(buttonBackgroundIds[0]);
        }
    }

    // Shows pass alone with the index-1 background and starts the short five-second countdown
    // through the toast.
    private void showPassOnlyControls() {
        playChoiceLayout.setVisibility(View.VISIBLE);
        if (passButton.getVisibility() != View.VISIBLE) {
            passButton.setVisibility(View.VISIBLE);
        }
        passButton.setBackgroundResource(buttonBackgroundIds[1]);
        if (hintButton.getVisibility() != View.GONE) {
            hintButton.setVisibility(View.GONE);
        }
        if (playButton.getVisibility() != View.GONE) {
            playButton.setVisibility(View.GONE);
        }
        showCannotBeatToast();
    }

    // Runs a view animation and hides the view when it ends. The tag argument is not read.
    private void playOneShotAnimation(final View target, int animId, int animationTag) {
        Animation anim = AnimationUtils.loadAnimation(gameActivity, animId);
        target.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                target.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    // When play buttons are showing, the end of a touch gesture submits the raised cards and
    // clears each card's touch state. Otherwise it only resets the layout's touch tracking.
    @Override
    public void onTouchFinished() {
        if (playChoiceLayout.getVisibility() == View.VISIBLE) {
            playSelectedCards(true);
            int childNum = playCardsLayout.getChildCount();
            for (int i = 0; i < childNum; i++) {
                ((PokeCard) playCardsLayout.getChildAt(i)).clearTouch();
            }
        } else {
            playCardsLayout.resetTouch();
        }
    }

    // Clears the previous deal's cards and deals again. The first deal runs on the onResume worker
    // thread; it touches no views and reaches the UI through message 0, which is posted at once
    // for the first round and 2000 ms later otherwise.
    private void startRound(boolean isFirstRound) {
        biddingSession.getBottomCards().clear();
        for (int i = 0; i < seatStates.size(); i++) {
            seatStates.get(i).getCards().clear();
        }
        biddingResult = BiddingFactory.deal(biddingSession);

        player2Hand = idsToCards(biddingResult.getSeats().get(1).getCards());
        player3Hand = idsToCards(biddingResult.getSeats().get(2).getCards());

        if (isFirstRound) {
            startBiddingNow();
        } else {
            scheduleFirstBid();
        }
    }

    private void scheduleFirstBid() {
        // The return value is unused; the call fills dealtCardIds for message 0.
        toIntArray(biddingResult.getSeats().get(0).getCards());
        currentSeat = biddingResult.getFirstSeat();
        TaskScheduler.schedule(new NextRoundTask(), 2000L);
    }

    private void startBiddingNow() {
        toIntArray(biddingResult.getSeats().get(0).getCards());
        currentSeat = biddingResult.getFirstSeat();
        sendStartRoundMessage();
    }

    /**
     * 叫分流程：三家都叫过后由叫分最高者当地主，无人叫分则重新发牌
     */
    private void handleTurnEnd(int seatId) {
        // The AI seats bid at most 1 here, so maxBidLevel can only reach 3 through seat 1.
        int aiBid = 1;
        // One bid turn. Turns 1 to 3 let the seat act: seat 1 gets the bid buttons, and seats 2
        // and 3 bid 1 from the second turn on if that beats the current highest, otherwise 0. The
        // fourth call picks the landlord, or redeals if nobody bid.
        turnCount++;
        currentSeat = nextSeat(seatId);
        int bidAmount = 0;
        // For example, with seat 2 first: seat 2 bids 0 on turn 1, seat 3 bids 1 on turn 2, and
        // seat 1 answers on turn 3. The call after seat 1's answer decides.
        if (turnCount > 3) {
            if (maxBidLevel > 0) {
                for (int i = 0; i < 3; i++) {
                    // Every seat whose bid equals the highest gets a landlord message;
                    // handleBidMessage accepts only the first.
                    if (biddingResult.getSeats().get(i).getBid() == maxBidLevel) {
                        Message landlordMsg = Message.obtain();
                        landlordMsg.what = 2;
                        landlordMsg.arg1 = biddingResult.getSeats().get(i).getSeat();
                        landlordMsg.arg2 = maxBidLevel;
                        gameHandler.sendMessage(landlordMsg);
                    }
                }
            } else {
                // No bids at all: the turn count and seat reset and a fresh deal starts after 2000
                // ms.
                turnCount = 0;
                currentSeat = 0;
                startRound(false);
            }
        } else {
            if (seatId == 1) {
                isMyTurn = true;
                bidLayout.setVisibility(View.VISIBLE);
                startTurnClock(0);
            } else if (seatId == 2) {
                isMyTurn = false;
                int seat2Bid = turnCount >= 2 ? 1 : 0;
                if (seat2Bid > maxBidLevel) {
                    maxBidLevel = seat2Bid;
                    bidAmount = seat2Bid;
                }
                biddingResult.getSeats().get(1).setBid(bidAmount);
            } else if (seatId == 3) {
                isMyTurn = false;
                if (turnCount < 2) {
                    aiBid = 0;
                }
                if (aiBid > maxBidLevel) {
                    maxBidLevel = aiBid;
                    bidAmount = aiBid;
                }
                biddingResult.getSeats().get(2).setBid(bidAmount);
            }
            // An AI bid is shown 2000 ms later by BidNotifyTask. That task sends currentSeat,
            // which is already the next seat.
            if (!isMyTurn) {
                if (maxBidLevel != 3) {
                    TaskScheduler.schedule(new BidNotifyTask(bidAmount), 2000L);
                } else {
                    Message landlordMsg = Message.obtain();
                    landlordMsg.what = 2;
                    landlordMsg.arg1 = seatId;
                    landlordMsg.arg2 = maxBidLevel;
                    gameHandler.sendMessage(landlordMsg);
                }
            }
        }
    }

    // Returns the shared card views for the given numbers in sorted order.
    public List<PokeCard> cardsFromIds(int[] idList) {
        List<PokeCard> pendingCards = new ArrayList<>();
        int[] indices = CardUtil.sortIndices(idList, allCards);
        for (int i = 0; i < indices.length; i++) {
            pendingCards.add(allCards[indices[i]]);
        }
        return pendingCards;
    }

    // Stores the numbers in dealtCardIds and returns that same array.
    public int[] toIntArray(List<Integer> list) {
        dealtCardIds = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            dealtCardIds[i] = list.get(i);
        }
        return dealtCardIds;
    }

    // Returns the shared card views for the numbers in sorted order, overwriting
    // displayCardIndices on the way.
    public List<PokeCard> idsToCards(List<Integer> pendingList) {
        List<PokeCard> result = new ArrayList<>();
        int[] ids = new int[pendingList.size()];
        for (int i = 0; i < pendingList.size(); i++) {
            ids[i] = pendingList.get(i);
        }
        displayCardIndices = CardUtil.sortIndices(ids, allCards);
        for (int i = 0; i < displayCardIndices.length; i++) {
            result.add(allCards[displayCardIndices[i]]);
        }
        return result;
    }

    // Computes the next AI move against the given result and schedules it for display 2000 ms
    // later. The table is the result's played cards, or its follow cards after a pass; if both are
    // empty, the picker leads freely. An empty hand in the result settles the deal instead.
    public void schedulePlayResult(RoundResult roundResult) {
        if (roundResult.getCardsLeft() == 0) {
            settleScores(roundResult);
            return;
        }

        List<PokeCard> pendingCards;
        if (roundResult.getPlayedCards() != null && roundResult.getPlayedCards().size() != 0) {
            pendingCards = roundResult.getPlayedCards();
        } else {
            pendingCards = roundResult.getFollowCards();
        }
        RoundResult virtualRoundResult = new RoundResult();
        List<PokeCard> playableCards;
        if (pendingSeat == 2) {
            // The picker is told the landlord, its own seat and who played last, plus card counts:
            // the landlord's count after its own play, and the smaller or the relevant opponent's
            // count depending on which side it is on.
            player2Picker.setLandlordSeat(landlordSeat);
            player2Picker.setSeat(2);
            player2Picker.setLastPlaySeat(lastPlaySeat);
            if (lastPlaySeat == player2Picker.getSeat()) {
                if (landlordSeat == 1) {
                    player2Picker.setLandlordCardCount(handCards.size());
                } else {
                    player2Picker.setLandlordCardCount(player3Hand.size());
                }
            }
            if (pendingSeat == landlordSeat) {
                if (handCards.size() < player3Hand.size()) {
                    player2Picker.setOpponentCardCount(handCards.size());
                } else {
                    player2Picker.setOpponentCardCount(player3Hand.size());
                }
            }
            if (pendingSeat != landlordSeat && lastPlaySeat != landlordSeat) {
                if (landlordSeat != 1) {
                    player2Picker.setOpponentCardCount(handCards.size());
                } else {
                    player2Picker.setOpponentCardCount(player3Hand.size());
                }
            }
            if (pendingCards != null && pendingCards.size() != 0) {
                playableCards = player2Picker.choosePlay(pendingCards, player2Record.getPassedType());
            } else {
                playableCards = player2Picker.choosePlay(null, -1);
            }
            List<PokeCard> finalPlayedCards = new ArrayList<>();
            if (playableCards != null && playableCards.size() != 0) {
                // order the chosen cards from the highest value down
                for (int i = 17; i > 2; i--) {
                    for (int j = 0; j < playableCards.size(); j++) {
                        if (playableCards.get(j).getValue() == i) {
                            finalPlayedCards.add(playableCards.get(j));
                        }
                    }
                }
                player2Record.setPassedType(-1);
                player2Picker.removeCards(finalPlayedCards);
                playableCards = finalPlayedCards;
            } else if (playableCards == null || playableCards.size() == 0) {
                // The passed type is remembered and given to the picker next time. Then, if this
                // seat sits right after the last player, the table is carried as follow cards so
                // the seat after it must still beat them.
                player2Record.setPassedType(CardUtil.getCardType(pendingCards));
                if (nextSeat(lastPlaySeat) == 2) {
                    virtualRoundResult.setFollowCards(pendingCards);
                }
            }
            virtualRoundResult.setNextSeat(nextSeat(pendingSeat));
            virtualRoundResult.setSeat(pendingSeat);
            if (playableCards != null && playableCards.size() > 0) {
                lastPlaySeat = pendingSeat;
                player2Hand.removeAll(playableCards);
                player3Picker.playedCards.addAll(playableCards);
            }
            virtualRoundResult.setPlayedCards(playableCards);
            // The count comes from the picker, so it reflects removeCards above.
            virtualRoundResult.setCardsLeft(player2Picker.getCardCount());
        } else if (pendingSeat == 3) {
            // Seat 3 follows the same steps as seat 2, with the two hands and pickers swapped.
            player3Picker.setLandlordSeat(landlordSeat);
            player3Picker.setSeat(3);
            player3Picker.setLastPlaySeat(lastPlaySeat);
            if (lastPlaySeat == player3Picker.getSeat()) {
                if (landlordSeat == 1) {
                    player3Picker.setLandlordCardCount(handCards.size());
                } else {
                    player3Picker.setLandlordCardCount(player2Hand.size());
                }
            }
            if (pendingSeat == landlordSeat) {
                if (handCards.size() < player2Hand.size()) {
                    player3Picker.setOpponentCardCount(handCards.size());
                } else {
                    player3Picker.setOpponentCardCount(player2Hand.size());
                }
            }
            if (pendingSeat != landlordSeat && lastPlaySeat != landlordSeat) {
                if (landlordSeat != 1) {
                    player3Picker.setOpponentCardCount(handCards.size());
                } else {
                    player3Picker.setOpponentCardCount(player2Hand.size());
                }
            }
            if (pendingCards != null && pendingCards.size() != 0) {
                playableCards = player3Picker.choosePlay(pendingCards, player3Record.getPassedType());
            } else {
                playableCards = player3Picker.choosePlay(null, -1);
            }
            List<PokeCard> finalPlayedCards = new ArrayList<>();
            if (playableCards != null && playableCards.size() != 0) {
                for (int i = 17; i > 2; i--) {
                    for (int j = 0; j < playableCards.size(); j++) {
                        if (playableCards.get(j).getValue() == i) {
                            finalPlayedCards.add(playableCards.get(j));
                        }
                    }
                }
                player3Record.setPassedType(-1);
                player3Picker.removeCards(finalPlayedCards);
                playableCards = finalPlayedCards;
            } else if (playableCards == null || playableCards.size() == 0) {
                player3Record.setPassedType(CardUtil.getCardType(pendingCards));
                if (nextSeat(lastPlaySeat) == 3) {
                    virtualRoundResult.setFollowCards(pendingCards);
                }
            }
            virtualRoundResult.setNextSeat(nextSeat(pendingSeat));
            virtualRoundResult.setSeat(pendingSeat);
            if (playableCards != null && playableCards.size() > 0) {
                lastPlaySeat = pendingSeat;
                player3Hand.removeAll(playableCards);
                player2Picker.playedCards.addAll(playableCards);
            }
            virtualRoundResult.setPlayedCards(playableCards);
            virtualRoundResult.setCardsLeft(player3Picker.getCardCount());
        } else {
            playableCards = null;
        }

        // Only AI moves are scheduled. Any earlier pending result is cancelled, so just one
        // delivery is queued at a time.
        if (pendingSeat != 1) {
            if (playResultTask != null) {
                playResultTask.setCancelled(true);
                playResultTask = null;
            }
            if (playableCards != null && playableCards.size() != 0) {
                lastPlaySeat = pendingSeat;
            }
            playResultTask = new PlayResultTask(virtualRoundResult);
            TaskScheduler.schedule(playResultTask, 2000L);
        }
    }

    private void sendStartRoundMessage() {
        Message startMessage = Message.obtain();
        startMessage.what = 0;
        gameHandler.sendMessage(startMessage);
    }

    // Settles a finished round from seat 1's point of view and posts message 4 to show the result.
    // Throughout this class landlordSeat is the seat that won the bidding, while playerSeat
    // stays 1, the local player's seat.
    private void settleScores(RoundResult roundResult) {
        if (roundResult.getCardsLeft() == 0) {
            // The multiplier divided by the bid gives the bomb factor. For example, a bid of 2
            // with two bombs gives 8 / 2 = 4.
            int bombMultiple = maxBidLevel != 0 ? multiplier / maxBidLevel : 0;
            // the landlord made the last play, so the landlord won
            boolean landlordWon = landlordSeat == lastPlaySeat;
            int springMultiplier;
            // A landlord win counts as a spring when both other seats still hold all 17 cards.
            if (landlordWon) {
                if (landlordSeat == 1) {
                    if (player2Picker.getCardCount() == 17 && player3Picker.getCardCount() == 17) {
                        springMultiplier = 2;
                    } else {
                        springMultiplier = 1;
                    }
                } else if (landlordSeat == 2) {
                    if (handCards.size() == 17 && player3Picker.getCardCount() == 17) {
                        springMultiplier = 2;
                    } else {
                        springMultiplier = 1;
                    }
                } else if (landlordSeat == 3 && handCards.size() == 17 && player2Picker.getCardCount() == 17) {
                    springMultiplier = 2;
                } else {
                    springMultiplier = 1;
                }
            } else if (landlordSeat == 1 && handCards.size() == firstPlayRemaining) {
                springMultiplier = 2;
            } else if (landlordSeat == 2 && player2Picker.getCardCount() == firstPlayRemaining) {
                springMultiplier = 2;
            } else if (landlordSeat == 3 && player3Picker.getCardCount() == firstPlayRemaining) {
                springMultiplier = 2;
            } else {
                springMultiplier = 1;
            }

            seat1Result.setLandlord(landlordSeat == 1);
            seat2Result.setLandlord(landlordSeat == 2);
            seat3Result.setLandlord(landlordSeat == 3);
            seat1Result.setPlayedCards(handCards);
            seat1Result.setMultiple(multiplier * springMultiplier);
            seat1Result.setSpringMultiple(springMultiplier);
            // Every score is built on 600 per spring level: 600 normally and 1200 after a spring.
            // The bomb multiplier only feeds setMultiple and setBombMultiple, not the beans won.
            int basePlayScore = seat1Result.getSpringMultiple() * 600;
            // Example without streak or reward and no spring: seat 1 as winning landlord gets
            // +1200 and each farmer −600. A streak and the reward each double seat 1's win, for
            // example to 4800, and the farmers lose half of that each.
            if (landlordWon) {
                if (landlordSeat == playerSeat) {
                    dizhuTipIcon.setVisibility(View.GONE);
                    int winScore = basePlayScore * 2;
                    if (continueWin > 0L) {
                        winScore *= 2;
                    }
                    if (rewardedVideoWatched) {
                        winScore *= 2;
                    }
                    seat1Result.setScore(winScore);
                    seat2Result.setScore(-winScore / 2);
                    seat3Result.setScore(seat2Result.getScore());
                } else {
                    // Seat 1 is a losing farmer: it and the other farmer lose 600 each (1200 after
                    // a spring), and the AI landlord gains 1200.
                    int loseScore = -basePlayScore;
                    seat1Result.setScore(loseScore);
                    if (seat2Result.isLandlord()) {
                        seat2Result.setScore(basePlayScore * 2);
                        seat3Result.setScore(loseScore);
                    } else {
                        seat2Result.setScore(loseScore);
                        seat3Result.setScore(basePlayScore * 2);
                    }
                }
            } else if (seat1Result.isLandlord()) {
                seat1Result.setScore(basePlayScore * -2);
                seat2Result.setScore(basePlayScore);
                seat3Result.setScore(basePlayScore);
            } else {
                // Seat 1 is a winning farmer. For example, with a streak and no reward it gets
                // +1200, the AI landlord −1800 and the other farmer +600.
                int winScore;
                if (continueWin > 0L) {
                    winScore = basePlayScore * 2;
                } else {
                    winScore = basePlayScore;
                }
                if (rewardedVideoWatched) {
                    winScore *= 2;
                }
                seat1Result.setScore(winScore);
                if (seat2Result.isLandlord()) {
                    seat2Result.setScore(-winScore - basePlayScore);
                    seat3Result.setScore(basePlayScore);
                } else {
                    seat2Result.setScore(basePlayScore);
                    seat3Result.setScore(-winScore - basePlayScore);
                }
            }
            // Only seat 1's score changes the bean balance. A positive score counts as a win for
            // the streak and the win rate.
            beanCount += seat1Result.getScore();
            updateBestCoin(beanCount);
            lastRoundWon = seat1Result.getScore() > 0;
            recordGameResult(lastRoundWon);
            seat1Result.setBombMultiple(bombMultiple);
            seat1Result.setCardsLeft(handCards.size());
            seat1Result.setBid(maxBidLevel);
            seat2Result.setPlayedCards(player2Hand);
            seat3Result.setPlayedCards(player3Hand);
            Message msg = Message.obtain();
            msg.what = 4;
            gameHandler.sendMessage(msg);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.bujiaoButton:
            makeBid(0);
            break;
        case R.id.chupai_button:
            playSelectedCards(false);
            break;
        case R.id.fen1Button:
            makeBid(1);
            break;
        case R.id.fen2Button:
            makeBid(2);
            break;
        case R.id.fen3Button:
            makeBid(3);
            break;
        case R.id.game_set:
            // The settings dialog is created and initialised once, then resized and refreshed each
            // time it opens.
            if (settingsDialog == null) {
                settingsDialog = new SettingsDialog(this);
                settingsDialog.init();
            }
            fitDialogToScreen(settingsDialog.getWindow().getAttributes());
            settingsDialog.show();
            settingsDialog.refresh();
            break;
        case R.id.ib_leaderboard:
            if (leaderboardDialog == null) {
                leaderboardDialog = new LeaderboardDialog(this);
                leaderboardDialog.init();
            }
            fitDialogToScreen(leaderboardDialog.getWindow().getAttributes());
            leaderboardDialog.show();
            break;
        case R.id.pass_button:
            passTurn();
            break;
        case R.id.tishi_button:
            showHint();
            break;
        default:
            break;
        }
    }

    // Seats go 1, 2, 3 and back to 1; seatAfter gives the same result.
    private int nextSeat(int seatId) {
        int next = seatId + 1;
        return next > 3 ? 1 : next;
    }

    // For example, the seat before 1 is 3.
    public int seatBefore(int seatId) {
        return seatId == 1 ? 3 : seatId - 1;
    }

    public int seatAfter(int seatId) {
        return seatId != 3 ? 1 + seatId : 1;
    }

    // Reads currentSeat when it runs, not when it is created. By then handleTurnEnd has already
    // moved it to the next seat.
    class BidNotifyTask extends DelayedTask {
        private int bidValue;

        public BidNotifyTask(int value) {
            bidValue = value;
        }

        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.arg1 = currentSeat;
            msg.arg2 = bidValue;
            gameHandler.sendMessage(msg);
        }
    }

    // Starts the next deal through message 0 after the delay set in scheduleFirstBid.
    class NextRoundTask extends DelayedTask {
        @Override
        public void run() {
            sendStartRoundMessage();
        }
    }

    // Delivers an AI result to the UI thread as message 3 and moves pendingSeat on to the
    // following seat.
    class PlayResultTask extends DelayedTask {
        private RoundResult roundResult;

        public PlayResultTask(RoundResult result) {
            roundResult = result;
        }

        @Override
        public void run() {
            // Records the landlord's count after its first play, for example 20 − 5 = 15 after a
            // five-card straight. settleScores uses it to detect a farmers' spring.
            if (!firstPlayRecorded && roundResult.getSeat() == landlordSeat) {
                firstPlayRecorded = true;
                firstPlayRemaining = 20 - roundResult.getPlayedCards().size();
            }
            // pendingSeat advances before the message is queued. applyPlayResult relies on it
            // naming the next AI seat when it schedules that seat's play.
            pendingSeat = nextSeat(pendingSeat);
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = roundResult;
            gameHandler.sendMessage(msg);
        }
    }

    // Shows the seat's play timer at 20 as soon as it is constructed, then posts message 6 with
    // that seat id on each run.
    class SeatCountdownTask extends DelayedTask {
        private int seat = 0;

        public SeatCountdownTask(int value) {
            seat = value;
            TextView text = getTimerView(value);
            text.setVisibility(View.VISIBLE);
            text.setText(String.valueOf(20));
        }

        @Override
        public void run() {
            Message message = Message.obtain();
            message.what = 6;
            message.arg1 = seat;
            gameHandler.sendMessage(message);
        }
    }

    // Shows the bid timer for code 0, 1 or -1 at 20 as soon as it is constructed, then posts
    // message 5 with that code on each run.
    class TimerTickTask extends DelayedTask {
        private int seat;

        public TimerTickTask(int value) {
            seat = value;
            if (value == 0) {
                player1Timer.setVisibility(View.VISIBLE);
                player1Timer.setText(String.valueOf(20));
            } else if (value == 1) {
                player2Timer.setVisibility(View.VISIBLE);
                player2Timer.setText(String.valueOf(20));
            } else if (value == -1) {
                player3Timer.setVisibility(View.VISIBLE);
                player3Timer.setText(String.valueOf(20));
            }
        }

        @Override
        public void run() {
            Message message = Message.obtain();
            message.arg1 = seat;
            message.what = 5;
            gameHandler.sendMessage(message);
        }
    }
}
