package com.wellaren.puzzlekids;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.wellaren.libhaitapangolinutisdk.topon.TopOnInterstitialFullAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Memory-match board screen: cards are dealt face down in a TableLayout, two taps reveal a pair,
 * and a delayed check either pops both cards or turns them back over.
 */
public class MemoMatchActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so the last values survive across instances; buildBoard always sets both before the
     * board is dealt or sized.
     */
    private static int rowCount = -1;
    private static int columnCount = -1;
    PrefsStore prefsStore;
    int matchedPairs;
    private Context context;
    /* Board management related members */
    // holds the cards
    private TableLayout cardTable;
    private int boardHeight;
    /**
     * Indexed [x][y], with x from 0 to columnCount-1 and y from 0 to rowCount-1; each value is a
     * pair number that selects an entry of cardImages.
     */
    private int[][] cardValues;
    // hold the images needed for the cards
    private List<Integer> cardImages;
    private PuzzlePiece firstCard;
    private PuzzlePiece secondCard;
    private CardClickListener cardClickListener;
    private boolean matchPending;
    private int coverIndex;
    /* Animation related members */
    private Animation flipAnimation;
    private SoundPlayer soundPlayer;
    private ImageView exitButton;
    private ConstraintLayout completeLayout;
    private ImageView replayButton;
    int maxTurns = 100;
    /**
     * Advances only when a pair is matched, so it counts matches rather than taps.
     */
    int turnCount = 0;
    private Integer coverResId;
    /**
     * Static, so the click path and the delayed check share one monitor across every instance of
     * this screen.
     */
    private static Object matchLock = new Object();
    /**
     * Set once the user leaves; restartLevel checks it so a delayed restart cannot reopen the
     * board after exit.
     */
    private boolean exiting = false;
    private boolean matched = false;

    /**
     * True from the start of a match pop until the scoring pop ends; onClick and handleMessage
     * both ignore input while it is set.
     */
    private boolean lockInput = false;
    MediaPlayer bgmPlayer;
    boolean muted;

    // pick a random card cover every time the activity is created
    private void updateCoverResource() {
        // Index 0 to 3 selects cover1 to cover4; any other value would also fall through to
        // cover4.
        coverIndex = randomCoverIndex();
        if (coverIndex == 0) {
            coverResId = R.drawable.cover1;
            return;
        }
        if (coverIndex == 1) {
            coverResId = R.drawable.cover2;
            return;
        }
        if (coverIndex == 2) {
            coverResId = R.drawable.cover3;
            return;
        }
        coverResId = R.drawable.cover4;
    }


    // exit the board screen and return to the main menu screen
    private void returnToMainMenu() {
        // Set before finishing so any restart still queued on a Handler turns into a no-op.
        exiting = true;
        finish();
        pauseMusic();
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(0, R.anim.slide_out_left);

    }

    // triggers the end of game scene
    private void showCompletion() {
        soundPlayer.play(R.raw.quest_complete);
        completeLayout.setVisibility(View.VISIBLE);
        replayButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in_out_low));
    }

    // custom class method for getting random numbers
    public static int randomCoverIndex() {
        return new Random().nextInt(4);
    }


    /**
     * MediaPlayer.create returns null on failure and the catch swallows every error, so bgmPlayer
     * may be null; pauseMusic and resumeMusic check for that.
     */
    private void prepareBgm() {
        try {
            bgmPlayer = MediaPlayer.create(this, R.raw.coloring);
            bgmPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            bgmPlayer.prepare();
        } catch (Exception e) {
        }
    }

    // performs all the logic for placing the card images within the Board view
    private void dealCards() {
        try {
            // Total card count. It must be even, because each pair value is meant to appear
            // exactly twice.
            int cardCount = rowCount * columnCount;
            Log.i("loadCards()", "size=" + cardCount);

            ArrayList<Integer> pool = new ArrayList<Integer>();

            for (int i = 0; i < cardCount; i++) {
                pool.add(new Integer(i));
            }

            Random rand = new Random();
            int n;
            // Walks the slots from last to first and fills each one with a value removed at random
            // from the remaining pool.
            for (int i = cardCount - 1; i >= 0; i--) {
                if (i <= 0) {
                    n = 0;
                } else {
                    n = rand.nextInt(i + 1);
                }
                Log.i("loadCards()  j   ", i + "    nextInt   " + n);

                // Taking value % (cardCount / 2) folds 0..cardCount-1 onto pair numbers. With
                // cardCount = 10, the values 0..9 become 0,1,2,3,4,0,1,2,3,4, so every pair number
                // occurs twice. Slot i maps to x = i % columnCount and y = i / columnCount.
                cardValues[i % columnCount][i / columnCount] = pool.remove(n) % (cardCount / 2);

                int x = i % columnCount;
                int y = i / columnCount;
                Log.i("loadCards()", "card[" + x + "][" + y + "]="
                        + cardValues[i % columnCount][i / columnCount]);
            }
        } catch (Exception e) {
            Log.e("loadCards()", e + "");
        }
    }

    // populate the list object that'll hold the possible card images for the board view
    private void initCardImages() {

        cardImages = new ArrayList<Integer>();
        cardImages.add(R.drawable.card_1);
        cardImages.add(R.drawable.card_2);
        cardImages.add(R.drawable.card_3);
        cardImages.add(R.drawable.card_4);
        cardImages.add(R.drawable.card_5);
        cardImages.add(R.drawable.card_6);
        cardImages.add(R.drawable.card_7);
        cardImages.add(R.drawable.card_8);
        cardImages.add(R.drawable.card_9);
        cardImages.add(R.drawable.card_10);
        cardImages.add(R.drawable.card_11);
        cardImages.add(R.drawable.card_12);
        cardImages.add(R.drawable.card_13);
        cardImages.add(R.drawable.card_14);
        cardImages.add(R.drawable.card_15);
        cardImages.add(R.drawable.card_16);
        cardImages.add(R.drawable.card_17);
        cardImages.add(R.drawable.card_18);
        cardImages.add(R.drawable.card_19);
        cardImages.add(R.drawable.card_20);
        cardImages.add(R.drawable.card_21);
        cardImages.add(R.drawable.card_22);
        cardImages.add(R.drawable.card_23);
        cardImages.add(R.drawable.card_24);
        cardImages.add(R.drawable.card_25);
        cardImages.add(R.drawable.card_26);
        cardImages.add(R.drawable.card_27);
        cardImages.add(R.drawable.card_28);
        cardImages.add(R.drawable.card_29);
        cardImages.add(R.drawable.card_30);
        cardImages.add(R.drawable.card_31);
        cardImages.add(R.drawable.card_32);
        cardImages.add(R.drawable.card_33);
        cardImages.add(R.drawable.card_34);
        cardImages.add(R.drawable.card_35);

        // The first cardCount / 2 entries are the only images in play. Shuffling means each game
        // draws a different subset; the largest board needs 16 of the 35 images.
        shuffleCards(cardImages);
    }

    // computes the height within the entire layout of the puzzle board (used to help size the cards)
    private void computeBoardHeight() {
        Display display = getWindowManager().getDefaultDisplay();
        display.getWidth(); // deprecated
        int height = display.getHeight(); // deprecated

        // Division happens first. A height of 1080 gives 1080 / 5 * 4 = 864.
        boardHeight = height / 5 * 4;
    }

    // restart the whole game over again
    private void restartLevel() {
        if (!exiting) {
            soundPlayer.release();
            finish();
            // Restarting with the launching intent keeps the same level, because setupLevel reads
            // GameConfig.matchLevel again.
            Intent restartIntent = getIntent();
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(restartIntent);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    // creates the sound player
    private void initSoundPlayer() {
        soundPlayer = new SoundPlayer(this);
    }

    // custom instance method for performing logic for the various activity difficulties
    private void setupLevel() {
        // Level 1 gives 15 turns on a 5 x 2 board, level 2 gives 20 turns on 7 x 4, and any other
        // level gives 30 turns on 8 x 4.
        int level = GameConfig.matchLevel;

        if (level == 1) {
            maxTurns = 15;
            buildBoard(5, 2);
        } else if (level == 2) {
            maxTurns = 20;
            buildBoard(7,4);
        } else {
            maxTurns = 30;
            buildBoard(8,4);
        }
    }

    // creates an ImageView set with the cover image and stretches it to fit into the TableRow
    // this method is used to fill the empty TableRow with ImageView instances set with our cover image
    private View createCardView(int x, int y) {
        final ImageView card = new ImageView(context);

        card.setImageResource(coverResId);
        // prepare the tag used to index the associated image in the cards list
        card.setId(x * 100 + y);

        // Cards are square. With boardHeight 864 and rowCount 2, each card is 864 / 3 = 288 px,
        // plus 10 px margins.
        int width = boardHeight / (rowCount + 1);
        LinearLayout.LayoutParams params = new TableRow.LayoutParams(width, width);
        params.setMargins(10, 10, 10, 10);
        card.setLayoutParams(params);

        card.setOnClickListener(cardClickListener);

        return card;
    }

    // small animation to illustrate a button being pressed
    private void playClickAnimation(final View view) {
        Animation scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce_low);
        scaleAnimation.setDuration(100);
        view.startAnimation(scaleAnimation);
    }

    // plays a card flip animation
    private void playFlipAnimation(final ImageView view) {
        soundPlayer.play(R.raw.pop);
        flipAnimation = AnimationUtils.loadAnimation(this, R.anim.flip);
        view.startAnimation(flipAnimation);
        flipAnimation.setAnimationListener(new Animation.AnimationListener() {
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

    // re-orders the list containing the card images randomly
    private void shuffleCards(List<Integer> cImages) {
        Collections.shuffle(cImages);
    }

    // lays out the board game for the players
    // the method arguments correspond to the number of rows & columns that will be displayed
    private void buildBoard(int columns, int rows) {

        matchedPairs = 0;
        // buildBoard(5, 2) gives columnCount = 5 cards per TableRow and rowCount = 2 TableRows.
        rowCount = rows;
        columnCount = columns;

        cardValues = new int[columnCount][rowCount];

        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        TableRow lay = findViewById(R.id.TableRow03);
        lay.removeAllViews();
        cardTable = new TableLayout(context);
        cardTable.setLayoutParams(params);
        lay.addView(cardTable);


        for (int i = 0; i < rowCount; i++) {

            TableRow row = createRow(i);
            cardTable.addView(row);
        }

        firstCard = null;
        // Must run after cardValues is allocated above; the card views already exist, but their
        // images are only looked up when a card is tapped.
        dealCards();
    }

    // plays a card "flip back" animation, meant to act as a way to visually show a mismatched pair
    private void playFlipBackAnimation(final ImageView view) {
        soundPlayer.play(R.raw.pop);
        flipAnimation = AnimationUtils.loadAnimation(this, R.anim.flip);
        flipAnimation.setDuration(100);
        view.startAnimation(flipAnimation);
        flipAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setBackgroundResource(R.color.trans);
                view.setBackgroundResource(R.color.trans);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    private void popMatchedCardAndScore(final ImageView view) {
        System.err.println("chekingg ::startShapePopAnimation");

        soundPlayer.play(R.raw.memory_correct);
        flipAnimation = AnimationUtils.loadAnimation(this, R.anim.pop_in);
        flipAnimation.setDuration(100);
        view.startAnimation(flipAnimation);
        flipAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                System.err.println("chekingg ::onAnimationEnd");
                view.setVisibility(View.INVISIBLE);
                matched = true;
                matchPending = false;


                if (matched) {
                    matchedPairs++;
                    // Only this scoring pop counts a pair. The pop on the first card leaves
                    // matchedPairs alone, so each match adds exactly one.
                    if ((matchedPairs) == (columnCount * rowCount / 2)) {
                        showCompletion();
                    }
                }

                // While the limit is not reached, the match advances turnCount and unlocks input.
                // Once it is reached, input stays locked and the level restarts after 1000 ms.
                if (turnCount < maxTurns - 1) {
                    if (matched)
                        turnCount++;
                    lockInput = false;
                } else {
                    Handler handlerNew = new Handler();
                    handlerNew.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            restartLevel();
                        }
                    },100 * 10);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // Stops a popped card from being tapped again while it fades out.
                view.setClickable(false);
            }
        });
    }

    private void popMatchedCard(final ImageView view) {

        soundPlayer.play(R.raw.memory_correct);
        flipAnimation = AnimationUtils.loadAnimation(this, R.anim.pop_in);
        flipAnimation.setDuration(100);
        view.startAnimation(flipAnimation);
        flipAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
                matched = true;
                matchPending = false;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                view.setClickable(false);
                // Locks the board as the match pops begin; the end of popMatchedCardAndScore
                // releases it.
                lockInput = true;
            }
        });

    }

    // creates a TableRow instance and add Views to it
    private TableRow createRow(int y) {

        TableRow tableRow = new TableRow(context);

        for (int i = 0; i < columnCount; i++) {
            View card = createCardView(i, y);
            tableRow.addView(card);
        }

        return tableRow;
    }

    // custom handler defined for logic meant to check for mismatched pairs
    class CardCheckHandler extends Handler {

        // compares the tagged images to see if they match
        // upon finding a mismatched pair it calls for a flip back animation on the mismatched pair
        public void checkPair() {

            System.err.println("chekingg turns::" + turnCount);

            // Two cards form a match when they hold the same pair number, even though they sit in
            // different slots.
            if (cardValues[secondCard.x][secondCard.y] == cardValues[firstCard.x][firstCard.y]) {


                matchPending = true;
                popMatchedCard(firstCard.view);
                popMatchedCardAndScore(secondCard.view);


            } else {

                matched = false;

                // On a mismatch both cards go back to the cover image. Their values in cardValues
                // stay unchanged.
                secondCard.view.setImageResource(R.color.transparent);
                firstCard.view.setImageResource(R.color.transparent);

                secondCard.view.setImageResource(coverResId);
                firstCard.view.setImageResource(coverResId);

                playFlipBackAnimation(secondCard.view);
                playFlipBackAnimation(firstCard.view);

            }

            // Clearing both selections lets the next tap start a new pair.
            firstCard = null;
            secondCard = null;
        }

        @Override
        public void handleMessage(Message msg) {
            synchronized (matchLock) {
                System.err.println("chekinggggggggg ::" + lockInput);

                // The check is skipped while a match animation holds the lock or after the turn
                // limit is reached.
                if (!lockInput && turnCount < maxTurns) {
                    checkPair();
                } else
                    return;
            }
        }
    }

    // custom class that implements the OnClickListener class for handling tap events on the ImageViews in the TableLayout
    class CardClickListener implements View.OnClickListener {

        // helps reveal the tapped card
        private void revealCard(ImageView imageView, int x, int y) {
            playFlipAnimation(imageView);
            imageView.setImageResource(R.color.trans);
            imageView.setImageResource(cardImages.get(cardValues[x][y]));

            if (firstCard == null) {

                firstCard = new PuzzlePiece(imageView, x, y);

            } else {
                // Tapping the already revealed first card again does not count as the second card.
                if (firstCard.x == x && firstCard.y == y) {
                    return;
                }

                secondCard = new PuzzlePiece(imageView, x, y);

                // The 1300 ms delay keeps both cards visible before the check. TimerTask runs on a
                // background thread, so the check is passed to checkHandler rather than touching
                // views from here.
                Timer t = new Timer(false);
                t.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        try {
                            synchronized (matchLock) {
                                // checkHandler is created in onCreate, so handleMessage and
                                // checkPair run on the UI thread.
                                checkHandler.sendEmptyMessage(0);
                            }
                        } catch (Exception e) {
                            Log.e("E1", e.getMessage());
                        }
                        // One check per timer: its thread ends here.
                        t.cancel();
                    }
                }, 1300);
            }

        }

        @Override
        public void onClick(View view) {

            synchronized (matchLock) {

                if (lockInput) {

                    return;

                } else {
                    // While two cards wait for the delayed check, taps are ignored.
                    if (firstCard != null && secondCard != null) {
                        return;
                    } else {
                        int tag = view.getId();
                        revealCard((ImageView) view, tag / 100, tag % 100);
                    }
                }
            }
        }
    }

    private CardCheckHandler checkHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Typeface.createFromAsset(getAssets(),
                "fonts/english.ttf");

        if (prefsStore == null) {
            prefsStore = new PrefsStore("pref_name", "pref_key");
        }
        GameConfig.soundEnabled = prefsStore.isSound(MemoMatchActivity.this);
        GameConfig.musicEnabled = prefsStore.isMusic(MemoMatchActivity.this);

        prepareBgm();

        resumeMusic();
        initCardImages();

        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_memo_match);

        // Must run before setupLevel, because createCardView reads coverResId.
        updateCoverResource();

        exiting = false;
        // create a new handler instance
        checkHandler = new CardCheckHandler();

        // locking the game to landscape mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // prepare the sound resources
        initSoundPlayer();

        // Must run before setupLevel, because boardHeight sets the card size.
        computeBoardHeight();

        exitButton = findViewById(R.id.btnExit);
        exitButton.setOnClickListener(this);

        completeLayout = findViewById(R.id.complete_lay);
        completeLayout.setVisibility(View.GONE);

        replayButton = findViewById(R.id.iv_replay);
        replayButton.setOnClickListener(this);

        // Must exist before setupLevel, because createCardView attaches it to every card.
        cardClickListener = new CardClickListener();
        // creating & positioning the TableLayout
        cardTable = findViewById(R.id.TableLayout03);
        cardTable.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.FILL_PARENT,
                TableRow.LayoutParams.FILL_PARENT));
        // buildBoard and createCardView create their views with this context, so it must be set
        // before setupLevel.
        context = cardTable.getContext();

        setupLevel();
        initHooks();

        TopOnInterstitialFullAd.getInstance().show(this,"YOUR_TOPON_ID_1","YOUR_TOPON_ID_2");

    }

    // catch-all handlers for the Activity lifecycle
    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundPlayer.release();
        pauseMusic();
        if (bgmPlayer != null) {
            bgmPlayer.release();
            bgmPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        soundPlayer.release();
        pauseMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ImmersiveHelper.enableImmersiveMode(this);
        resumeMusic();
    }

    @Override
    protected void onStop() {
        super.onStop();
        soundPlayer.release();
        pauseMusic();
    }

    // OnClickListener implementation
    @Override
    public void onClick(View v) {

        playClickAnimation(v);
        soundPlayer.play(R.raw.click);

        // Focus is briefly given to the tapped button and then made non-focusable in touch mode
        // again.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setFocusableInTouchMode(false);

        int id = v.getId();
        switch (id) {
            // exits the game

            case R.id.btnExit:
                // The 500 ms delay lets the click sound and bounce animation play before leaving.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        returnToMainMenu();
                        soundPlayer.release();
                    }
                }, 500);
                break;
            case R.id.iv_replay:
                completeLayout.setVisibility(View.GONE);

                final Handler handlerNew = new Handler();
                handlerNew.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        restartLevel();
                    }
                }, 500);
                break;
            default:
                break;
        }
    }

    // helps with capturing the back button during the board activity
    @Override
    public void onBackPressed() {
        // super finishes this screen, then the main menu is started explicitly.
        super.onBackPressed();
        returnToMainMenu();
    }


    public void pauseMusic() {
        if (bgmPlayer != null) {
            if (bgmPlayer.isPlaying()) {
                bgmPlayer.pause();
            }
        }
    }

    public void resumeMusic() {

        muted = (GameConfig.musicEnabled == false) ? true : false;

        if (bgmPlayer != null) {
            if (!bgmPlayer.isPlaying() && !muted) {
                bgmPlayer.setLooping(true);
                bgmPlayer.start();
            }
        }
    }

    private void initHooks() {
    }
}
