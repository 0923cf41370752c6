/*
 * Runs one spot-the-difference round in landscape: two zoomable panes show an original and a
 * changed picture, and a third dot-map bitmap marks where the differences are. loadPicture sizes
 * the panes from the screen width and decodes the three bitmaps from assets or from files.
 * findDifferencePixels then scans the dot map and places pairs of invisible circular hit areas,
 * one per pane, whose tags record whether a spot is found ("2") or not ("1"). Tapping a hit area
 * fills a progress box, and checkAllFound ends the round at five; a tap the shared ZoomListener
 * reports with isAllowed true costs one of three lives, and at zero the game-over dialog opens.
 * The end dialogs, the hint button and the reload paths share currentIndex, the path and
 * asset-name fields, foundCount and the flags inputBlocked, allFound and adPending.
 */
package com.wellaren.puzzlekids.difference_game;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.wellaren.libhaitapangolinutisdk.SharedPreferencesUtil;
import com.wellaren.libhaitapangolinutisdk.callback.AdCallback;
import com.wellaren.libhaitapangolinutisdk.topon.TopOnBannerAd;
import com.wellaren.libhaitapangolinutisdk.topon.TopOnInterstitialFullAd;
import com.wellaren.libhaitapangolinutisdk.topon.TopOnRewardVideoAd;
import com.wellaren.puzzlekids.GameConfig;
import com.wellaren.puzzlekids.ImmersiveHelper;
import com.wellaren.puzzlekids.PrefsStore;
import com.wellaren.puzzlekids.R;
import com.wellaren.puzzlekids.SoundPlayer;
import com.plattysoft.leonids.ParticleSystem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Expects to be started with the extras read in initViews. onCreate loads the first picture, and
 * the end dialogs then move through puzzleList by rewriting the path fields before calling
 * loadPicture again.
 */
public class DifferenceActivity extends AppCompatActivity{
    /**
     * Both panes get the same ZoomListener and the same layout params in loadPicture, so a pinch
     * or pan on either one is mirrored onto the other.
     */
    private ZoomLayout zoomLayout2, zoomLayout1;
    private ImageView originalImage, diffImage, hintImage, dotImage;
    private ImageView backButton, hintButton;
    /**
     * diffOverlay and diffBase each get one hit area per spot, added in the same order, so child i
     * of one pairs with child i of the other; hintLayout holds only the current hint marker and
     * its spark.
     */
    private FrameLayout hintLayout, diffOverlay, diffBase;
    private FrameLayout dialogContainer;
    /**
     * Each is non-null from creation until a button path dismisses and nulls it; onStop finishes
     * the activity if either is still set.
     */
    Dialog completeDialog, replayDialog;
    private AssetManager assetManager;
    /**
     * The pane sizes are recomputed on every loadPicture and form the coordinate space shared by
     * the dot map, every hit area and the hint marker.
     */
    private int screenWidth, screenHeight, paneWidth, paneHeight;

    /**
     * scaledDotBitmap is dotBitmap resized to exactly paneWidth by paneHeight, so each of its
     * pixel coordinates equals a view coordinate inside the pane.
     */
    private Bitmap leftBitmap, rightBitmap, dotBitmap, scaledDotBitmap;

    /**
     * inputBlocked is raised at zero lives and stops both spot taps and wrong-tap handling;
     * allFound is raised at five found spots; adPending guards the hint button until the delayed
     * hint runs.
     */
    boolean allFound, inputBlocked, musicMuted, needsReload, activityVisible, adPending, hintPending, pendingReload;
    Animation blinkAnim;
    MediaPlayer bgMusic;
    SoundPlayer soundPlayer;

    /**
     * lives counts down from 3 during a round. foundCount drives the progress boxes and is reset
     * to 0 by the dialog buttons. currentIndex is a position in puzzleList that the dialog's next
     * and previous actions move.
     */
    int lives, clickCount = 0, foundCount = 0, currentIndex;
    /**
     * An empty originalPhotoPath selects asset loading from assetName, assetDiffName and
     * assetDots; otherwise the three photo paths are decoded as files. showPuzzleItem always
     * clears the field of the other mode.
     */
    String originalPhotoPath = "", diffPhotoPath = "", dotPhotoPath = "", assetName = "", assetDiffName = "", assetDots = "";

    /**
     * Reassigned to each asset stream that loadPicture opens in asset mode.
     */
    InputStream currentStream;

    /**
     * Replaced in initViews by the list passed in the launching Intent.
     */
    private ArrayList<ThumbnailInfo> puzzleList = new ArrayList<>();
    private ZoomListener zoomListener;

    private PrefsStore prefStore,subscriptionStore;
    ThumbnailAdapter thumbnailAdapter;

    LinearLayout lifeLayout;
    /**
     * The five progress boxes turn green in the order spots are found; the two wrong images are
     * placed at each counted miss and shown together.
     */
    ImageView progressBox1, progressBox2, progressBox3, progressBox4, progressBox5, wrongImage1, wrongImage2;

    /**
     * Advances currentIndex by one, wrapping to the start, and shows that item in the given
     * preview and lock views. Because showPuzzleItem also rewrites the path fields, a following
     * reload plays this item.
     */
    public void onNextClicked(ImageView preview, ImageView lockIcon, ImageView playButton, View anchor) {
        soundPlayer.playSound(R.raw.click);
        clickCount++;
        playBounceAnimation(anchor);
        ArrayList<ThumbnailInfo> nextList = getNextImageList();
        showPuzzleItem(nextList, preview, lockIcon);
    }

    /**
     * Opens the win dialog once five spots are found, first closing any game-over dialog. Its
     * preview and play button reload the puzzle that showPuzzleItem last selected, its arrows
     * change that selection, and close finishes the activity.
     */
    private void showCompleteDialog() {
        if (replayDialog != null) {
            replayDialog.dismiss();
        }

        Log.e("GameComDialog", "entered");

        DisplayMetrics metrics = new DisplayMetrics();
        // Stays 0 below KitKat, so no immersive flags are applied to the dialog there.
        int decorViewSettings = 0;
        ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

        int heightPixels = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorViewSettings = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        soundPlayer.playSound(R.raw.progress_complete);
        try {
            completeDialog = null;
            completeDialog = new Dialog(this, R.style.AlertDialogCustom);
            // The window is non-focusable while the decor flags are set and the dialog is shown,
            // and it is made focusable only after show() further down.
            completeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            completeDialog.getWindow().getDecorView().setSystemUiVisibility(decorViewSettings);
            completeDialog.setContentView(R.layout.dialog_jigsaw_complete_pop);
            RelativeLayout jigBgDialog = completeDialog.findViewById(R.id.bg_dialog);
            ImageView nextPreview = completeDialog.findViewById(R.id.next_img);
            ImageView nextLockIcon = completeDialog.findViewById(R.id.next_img_lock);
            ImageView playBtn = completeDialog.findViewById(R.id.play);
            ImageView nextBtn = completeDialog.findViewById(R.id.next);
            ImageView prevBtn = completeDialog.findViewById(R.id.prev);
            ImageView ivImageview = completeDialog.findViewById(R.id.iv_pop);
            ConstraintLayout dinolay = completeDialog.findViewById(R.id.dinolay);
            LottieAnimationView ivDino =  completeDialog.findViewById(R.id.iv_dino);
            TextView pieCount =  completeDialog.findViewById(R.id.tv_piececount);

            dinolay.setVisibility(View.INVISIBLE);

            String language = getSharedPreferences("language", MODE_PRIVATE).getString("Language", "");
            playBtn.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in_out_low));

            // Both source fields are cleared so that showPuzzleItem alone decides, from the next
            // item, which of them is filled.
            originalPhotoPath = "";
            assetName = "";

            // Moves to the next puzzle at once. The preview, the play button and any later reload
            // therefore refer to the following item, not to the one just finished; on the last
            // item it wraps to item 0.
            ArrayList<ThumbnailInfo> nextList = getNextImageList();
            showPuzzleItem(nextList, nextPreview, nextLockIcon);

            (completeDialog.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    soundPlayer.playSound(R.raw.click);
                    playBounceAnimation(v);

                    completeDialog.dismiss();
                    finish();
                    overridePendingTransition(0, R.anim.slide_out_left);

                }
            });

            nextPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Progress boxes and foundCount are cleared before the reload so the new round
                    // starts with no green boxes and a count of 0.
                    resetProgressBoxes();
                    foundCount = 0;
                    soundPlayer.playSound(R.raw.click);
                    playBounceAnimation(view);
                    // reloadCurrentPicture also dismisses and nulls completeDialog, which keeps
                    // onStop from finishing the activity later.
                    reloadCurrentPicture(needsReload);
                }
            });

            // Behaves exactly like tapping the preview image.
            playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    resetProgressBoxes();
                    foundCount = 0;
                    soundPlayer.playSound(R.raw.click);
                    playBounceAnimation(view);
                    reloadCurrentPicture(needsReload);
                }
            });

            nextBtn.setOnClickListener(new DifferenceClickListener(this, nextPreview, nextLockIcon, playBtn));

            prevBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    soundPlayer.playSound(R.raw.click);
                    playBounceAnimation(v);

                    // Steps currentIndex back one with wrap-around and shows that item in the same
                    // preview and lock views that the next arrow updates.
                    ArrayList<ThumbnailInfo> changedList = getPreviousImageList();
                    showPuzzleItem(changedList, nextPreview, nextLockIcon);

                }
            });

            completeDialog.show();
            // The dialog only accepts touches from this point on.
            completeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // An interstitial is requested each time a round is won.
            TopOnInterstitialFullAd.getInstance().show(this, "YOUR_INTERSTITIAL_PLACEMENT_ID", "YOUR_COMPLETE_SCENARIO_ID");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns a one-element list when puzzleList is non-empty, and updates currentIndex as
     * a side effect. With 8 items and currentIndex 7, the index wraps to 0 and the list holds item
     * 0; from 3 it becomes 4.
     */
    private ArrayList<ThumbnailInfo> getNextImageList() {
        ArrayList<ThumbnailInfo> templist = new ArrayList<>();
        templist.clear();
        if (currentIndex + 1 < puzzleList.size()) {
            templist.add(puzzleList.get(currentIndex + 1));
            currentIndex = currentIndex + 1;

        } else {
            templist.add(puzzleList.get(0));
            currentIndex = 0;
        }

        if (templist.size() > 0) {
            return templist;
        } else {
            return null;
        }
    }

    /**
     * Steps currentIndex back one, wrapping from 0 to the last position, and returns a one-element
     * list holding that item. With 8 items and currentIndex 0, the index becomes 7 and item 7 is
     * returned; from 1 it becomes 0 and item 0 is returned.
     */
    private ArrayList<ThumbnailInfo> getPreviousImageList() {
        Log.e("CurrentPos", "" + currentIndex);
        Log.e("Size", "" + puzzleList.size());
        ArrayList<ThumbnailInfo> templist = new ArrayList<>();
        templist.clear();
        if (currentIndex > 0) {
            currentIndex = currentIndex - 1;
            Log.e("CurrentPos1", "" + currentIndex);
        } else if (currentIndex == 0) {
            currentIndex = puzzleList.size() - 1;
            Log.e("CurrentPos2", "" + currentIndex);
        }

        Log.e("CurrentPos_AfterClick", "" + currentIndex);

        // Every branch of this chain adds the item at the already updated index, so the result
        // matches currentIndex in each of the cases traced above.
        if (currentIndex == puzzleList.size()) {
            templist.add(puzzleList.get(puzzleList.size() - 1));
            currentIndex = puzzleList.size() - 1;
            Log.e("CurrentPos3", "" + currentIndex);
        } else if (currentIndex == 0) {
            templist.add(puzzleList.get(0));
            currentIndex = 0;
            Log.e("CurrentPos0", "" + currentIndex);
        } else if (currentIndex == 1) {
            templist.add(puzzleList.get(1));
            Log.e("CurrentPos4", "" + currentIndex);
        } else {
            templist.add(puzzleList.get(currentIndex));
            Log.e("CurrentPos5", "" + currentIndex);
        }

        Log.e("CurrentPos_AfterIfElse", "" + currentIndex);


        if (templist.size() > 0) {
            return templist;
        } else {
            return null;
        }
    }

    /**
     * Binds the views, sets the five progress boxes to grey and reads the puzzle to play from the
     * launching Intent. img_pos becomes currentIndex and jigImgList becomes puzzleList, along with
     * the three file paths and three asset names. It must run before loadPicture, which uses these
     * views and fields.
     */
    private void initViews() throws IOException {
        originalImage = findViewById(R.id.imageView1);
        diffImage = findViewById(R.id.imageView2);
        dotImage = findViewById(R.id.imageView3);
        zoomLayout2 = findViewById(R.id.layout2);
        zoomLayout1 = findViewById(R.id.layout1);
        diffOverlay = findViewById(R.id.diff_layout);
        diffBase = findViewById(R.id.diff_layout0);
        hintLayout = findViewById(R.id.layout_hand);
        hintButton = findViewById(R.id.btn_hint);
        backButton = findViewById(R.id.btn_back);
        LinearLayout progressBar = findViewById(R.id.progress_layout);
        lifeLayout = findViewById(R.id.life_layout);
        progressBox1 = findViewById(R.id.p1);
        progressBox2 = findViewById(R.id.p2);
        progressBox3 = findViewById(R.id.p3);
        progressBox4 = findViewById(R.id.p4);
        progressBox5 = findViewById(R.id.p5);
        wrongImage1 = findViewById(R.id.iv_wrong);
        wrongImage2 = findViewById(R.id.iv_wrong2);
        progressBox1.setImageResource(R.drawable.grey_box);
        progressBox2.setImageResource(R.drawable.grey_box);
        progressBox3.setImageResource(R.drawable.grey_box);
        progressBox4.setImageResource(R.drawable.grey_box);
        progressBox5.setImageResource(R.drawable.grey_box);

        // Starts as true; onPause and onResume keep it in step with visibility, and checkAllFound
        // uses it to decide whether to play the win sound.
        activityVisible = true;
        // This single blink animation is shared by every hint marker that showHintDelayed places.
        blinkAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink2);
        soundPlayer = new SoundPlayer(this);

        assetManager = this.getAssets();

        hintButton.setImageResource(R.drawable.btn_adhint_1);

        Intent intent = getIntent();
        currentIndex = intent.getIntExtra("img_pos", 0);

        // Replaces the empty default list; applyLockState and the dialog navigation all work on
        // this list.
        puzzleList = intent.getParcelableArrayListExtra("jigImgList");
        Log.e("PicListSize2","" + puzzleList.size());

        // Which of these two groups is used is decided by whether originalPhotoPath is empty, the
        // same test used by onCreate, the replay button and reloadCurrentPicture.
        originalPhotoPath = intent.getStringExtra("mOriginalPhotoPath");
        diffPhotoPath = intent.getStringExtra("mDiffPhotoPath");
        dotPhotoPath = intent.getStringExtra("mDotPhotoPath");

        assetName = intent.getStringExtra("mAssetName");
        assetDiffName = intent.getStringExtra("mAssetDiff");
        assetDots = intent.getStringExtra("mAssetDots");

        Log.e("asset_name", assetName);
        Log.e("asset_name", assetDiffName);
        Log.e("asset_name", assetDots);

        Log.e("mOriginalPhotoPath", originalPhotoPath);
        Log.e("mDiffPhotoPath", diffPhotoPath);
        Log.e("mDotPhotoPath", dotPhotoPath);

    }

    /**
     * Prepares the looping background track without starting it. Any exception is swallowed here,
     * and playMusicIfEnabled, pauseMusic and onDestroy all check bgMusic for null before using it.
     */
    private void initBackgroundMusic() {
        try {
            bgMusic = MediaPlayer.create(this, R.raw.coloring);
            bgMusic.setAudioStreamType(AudioManager.STREAM_MUSIC);
            bgMusic.prepare();
        } catch (Exception e) {
            // do nothing
        }
    }


    /**
     * Acts only when GameConfig.lockedMode is set. subscriptionStore must already exist, as
     * onCreate creates it before calling this.
     */
    private void applyLockState() {
        if (puzzleList != null) {
            if (GameConfig.lockedMode) {
                for (int i = 0; i < puzzleList.size(); i++) {
                    // Items whose index is below getImgDone / 4 get setUnlocked(false) and the
                    // rest get true. For example, a getImgDone of 10 gives 10 / 4 = 2, so items 0
                    // and 1 are set false and items 2 onward true.
                    if (i < subscriptionStore.getImgDone(this) / 4)
                        puzzleList.get(i).setUnlocked(false);
                    else
                        puzzleList.get(i).setUnlocked(true);
                }
            }
        }
    }

    /**
     * Opens the game-over dialog that updateLives schedules at zero lives, first closing any win
     * dialog. Replay reloads the same puzzle; close finishes the activity.
     */
    private void showGameOverDialog() {
        if (completeDialog != null) {
            completeDialog.dismiss();
        }

        Log.e("GameComDialog", "entered");

        DisplayMetrics metrics = new DisplayMetrics();
        int decorViewSettings = 0;
        ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

        int heightPixels = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorViewSettings = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        soundPlayer.playSound(R.raw.progress_complete);
        try {
            replayDialog = null;
            replayDialog = new Dialog(this, R.style.AlertDialogCustom);
            replayDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            replayDialog.getWindow().getDecorView().setSystemUiVisibility(decorViewSettings);
            replayDialog.setContentView(R.layout.replay_diff_dialog);

            RelativeLayout jigBgDialog = replayDialog.findViewById(R.id.bg_dialog);
            ImageView nextImg = replayDialog.findViewById(R.id.next_img);
            ImageView replayBtn = replayDialog.findViewById(R.id.btnreplay);
            TextView gameOverText = replayDialog.findViewById(R.id.tv_gameover);
            LinearLayout heartLayText = replayDialog.findViewById(R.id.blank_heart_lay);

            ImageView close = replayDialog.findViewById(R.id.close);

            // The heart row starts hidden and is shown only for languages other than English.
            heartLayText.setVisibility(View.INVISIBLE);

            String language = getSharedPreferences("language", MODE_PRIVATE).getString("Language", "");
            Typeface englishFont = Typeface.createFromAsset(getAssets(), "fonts/english.ttf");
            Typeface koiotFont = Typeface.createFromAsset(getAssets(), "fonts/KourierBold.ttf");
            // matches() requires the whole stored string to equal "en" or be empty. Any other
            // language shows the heart row in place of the game-over text; English or unset keeps
            // the text and applies the English font.
            if (!language.matches("en") && !language.matches("")) {
                heartLayText.setVisibility(View.VISIBLE);
                gameOverText.setVisibility(View.INVISIBLE);
            } else {
                gameOverText.setTypeface(englishFont);
            }

            // Shows the picture just lost. The cast holds because loadPicture always fills
            // originalImage through setImageBitmap.
            nextImg.setImageBitmap(((BitmapDrawable) originalImage.getDrawable()).getBitmap());

            replayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Lifts the input block and clears the count before reloading the same puzzle.
                    // loadPicture then restores three lives and resets the progress boxes.
                    inputBlocked = false;
                    soundPlayer.playSound(R.raw.click);
                    foundCount = 0;
                try {
                    if (originalPhotoPath.equals("")) {
                        loadPicture(assetName, assetDiffName, assetDots, 0);
                    } else {
                        loadPicture(originalPhotoPath, diffPhotoPath, dotPhotoPath, 1);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                    // Nulling the field stops onStop from finishing the activity later.
                    if (replayDialog != null) {
                        replayDialog.dismiss();
                        replayDialog = null;
                    }

                }
            });
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Clears the block before finishing so a delayed game-over callback finds
                    // inputBlocked false.
                    inputBlocked = false;
                    soundPlayer.playSound(R.raw.click);
                    playBounceAnimation(v);
                    if (replayDialog != null) {
                        replayDialog.dismiss();
                        replayDialog = null;
                    }
                    finish();
                    overridePendingTransition(0, R.anim.slide_out_left);
                }
            });
            replayDialog.show();
            replayDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        } catch (Exception e) {
        }
    }

    /**
     * Shortens the bounce animation to 100 ms; it is used as tap feedback on buttons.
     */
    private void playBounceAnimation(final View view) {
        Animation bounce = AnimationUtils.loadAnimation(DifferenceActivity.this, R.anim.bounce_low);
        bounce.setDuration(100);
        view.startAnimation(bounce);
    }

    /**
     * Starts a fresh round on the picture named by the arguments. imageSource 0 opens the names as
     * assets and 1 decodes them as file paths. It resets lives and flags, clears old spots and
     * zoom, sizes both panes, decodes the three bitmaps and then places new hit areas from the dot
     * map.
     */
    private void loadPicture(String imageName, String diffName, String dotName, int imageSource) throws IOException {

        // A round always starts with three lives and with both the input block and the all-found
        // flag cleared.
        lives = 3;
        inputBlocked = false;
        allFound = false;
        resetProgressBoxes();

        zoomLayout1.resetZoom();
        zoomLayout2.resetZoom();
        // Removes the previous round's spots from both layers so findDifferencePixels starts on
        // empty layers and the child indices of the two layers stay paired.
        diffBase.removeAllViewsInLayout();
        diffOverlay.removeAllViewsInLayout();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        Log.e("sh", String.valueOf(screenHeight));

        Log.e("sw", String.valueOf(screenWidth));

        // Both sizes come from the width. With screenWidth 2340, paneWidth = round(2340 / 2.2) =
        // 1064 and paneHeight = round(2340 / 2.7) = 867.
        paneHeight = Math.round(screenWidth / 2.7f);
        paneWidth = Math.round(screenWidth / 2.2f);

        Log.e("vh", String.valueOf(paneHeight));
        Log.e("vw", String.valueOf(paneWidth));

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(paneWidth, paneHeight);
        // For example, paneHeight 867 gives 867 / 30f = 28.9, truncated to a margin of 28 px.
        int margin = (int) (paneHeight / 30f);
        layoutParams1.leftMargin = margin;
        layoutParams1.rightMargin = margin;
        layoutParams1.topMargin = margin;

        zoomLayout2.setLayoutParams(layoutParams1);
        zoomLayout1.setLayoutParams(layoutParams1);

        // Each outer frame is the pane plus a margin on both sides: with the numbers above, 1064 +
        // 56 = 1120 wide and 867 + 56 = 923 tall.
        layoutParams1 = new LinearLayout.LayoutParams(paneWidth + margin * 2, paneHeight + margin * 2);
        findViewById(R.id.f1).setLayoutParams(layoutParams1);
        findViewById(R.id.f2).setLayoutParams(layoutParams1);

        Log.e("layout", zoomLayout2.getWidth() + " " + zoomLayout2.getHeight());
        Log.e("layout1", zoomLayout1.getWidth() + " " + zoomLayout1.getHeight());

        // All three image views match the pane size, so the FIT_XY pictures and the scaled dot map
        // cover the same area.
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(paneWidth, paneHeight);
        originalImage.setLayoutParams(layoutParams2);

        Log.e("img1w", String.valueOf(originalImage.getWidth()));
        Log.e("img1h", String.valueOf(originalImage.getHeight()));

        layoutParams2 = new FrameLayout.LayoutParams(paneWidth, paneHeight);
        diffImage.setLayoutParams(layoutParams2);
        dotImage.setLayoutParams(layoutParams2);

        Log.e("img2w", String.valueOf(diffImage.getWidth()));
        Log.e("img2h", String.valueOf(diffImage.getHeight()));


        // Asset mode: the three names are opened through the AssetManager stored in initViews.
        if (imageSource == 0) {

            currentStream = assetManager.open(imageName);
            leftBitmap = BitmapFactory.decodeStream(currentStream);
            // the scaled copy is not kept; the original bitmap is shown
            Bitmap.createScaledBitmap(leftBitmap, (int) (paneWidth * 5f), (int) (paneHeight * 5f), false);
            originalImage.setImageBitmap(leftBitmap);
            // FIT_XY stretches the picture to the pane regardless of the bitmap's own size.
            originalImage.setScaleType(ImageView.ScaleType.FIT_XY);

            currentStream = assetManager.open(diffName);
            rightBitmap = BitmapFactory.decodeStream(currentStream);
            diffImage.setImageBitmap(rightBitmap);
            diffImage.setScaleType(ImageView.ScaleType.FIT_XY);

            currentStream = assetManager.open(dotName);
            dotBitmap = BitmapFactory.decodeStream(currentStream);
            // Only the dot map is resized, because its pixels are read one by one as view
            // coordinates in findDifferencePixels.
            scaledDotBitmap = Bitmap.createScaledBitmap(dotBitmap, paneWidth, paneHeight, false);
            dotImage.setImageBitmap(scaledDotBitmap);
            // The dot map is kept hidden; it only provides the spot positions.
            dotImage.setVisibility(View.INVISIBLE);
        }

        // File mode: the same steps, but the three paths are decoded straight from storage.
        if (imageSource == 1) {

            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            leftBitmap = BitmapFactory.decodeFile(imageName, bmOptions);
            originalImage.setImageBitmap(leftBitmap);
            originalImage.setScaleType(ImageView.ScaleType.FIT_XY);

            rightBitmap = BitmapFactory.decodeFile(diffName, bmOptions);
            diffImage.setImageBitmap(rightBitmap);
            diffImage.setScaleType(ImageView.ScaleType.FIT_XY);

            dotBitmap = BitmapFactory.decodeFile(dotName);
            scaledDotBitmap = Bitmap.createScaledBitmap(dotBitmap, paneWidth, paneHeight, false);
            dotImage.setImageBitmap(scaledDotBitmap);
            dotImage.setVisibility(View.INVISIBLE);
        }

        zoomLayout1.applyTransform();
        // Must come after the pane sizes are set and the dot bitmap is scaled, since the scan runs
        // over paneWidth by paneHeight pixels of scaledDotBitmap.
        findDifferencePixels(leftBitmap, rightBitmap, scaledDotBitmap);

        // lives is 3 at this point, so this fills all three hearts and, through updateLives,
        // enables both panes.
        if (lives > 0 && lives <= 3) {
            updateLives(lives);
        }

        zoomLayout1.setEnabled(true);
        zoomLayout2.setEnabled(true);
    }

    /**
     * Shows item 0 of the given list as a preview and copies its path, title and label into the
     * path fields of the matching source mode, so a following reload plays it. The overlay image
     * is shown when the item's isUnlocked() returns true.
     */
    private void showPuzzleItem(final ArrayList<ThumbnailInfo> list, final ImageView imgPreview, final ImageView statusOverlay) {

        statusOverlay.setVisibility(View.INVISIBLE);

            // Items not marked as downloaded come from assets: getPath, getTitle and getLabel
            // supply the three asset names, and originalPhotoPath is cleared so reloads use asset
            // mode.
            if (!list.get(0).isDownloaded()) {
                imgPreview.setImageBitmap(loadAssetBitmap(list.get(0).getPath()));

                assetName = list.get(0).getPath();
                assetDiffName = list.get(0).getTitle();
                assetDots = list.get(0).getLabel();
                originalPhotoPath = "";

                // In locked mode the overlay follows isUnlocked(); outside locked mode the asset
                // branch leaves it hidden.
                if (GameConfig.lockedMode) {
                    if (list.get(0).isUnlocked()) {
                        statusOverlay.setVisibility(View.VISIBLE);
                    } else {
                        statusOverlay.setVisibility(View.INVISIBLE);
                    }

                }

                // Leaves this branch early, so the file-path fields keep their previous values but
                // are ignored because originalPhotoPath is empty.
                needsReload = false;

                return;
            } else {
                // Downloaded items are decoded from their file path, and the same three getters
                // fill the file-path fields.
                Bitmap bitmap = decodeFileBitmap(list.get(0).getPath());
                imgPreview.setImageBitmap(bitmap);

                if (GameConfig.lockedMode) {

                    if (list.get(0).isUnlocked()) {
                        statusOverlay.setVisibility(View.VISIBLE);
                    } else {
                        statusOverlay.setVisibility(View.INVISIBLE);
                    }
                } else {

                    // Outside locked mode, needsReload follows isUnlocked() as well; in locked
                    // mode this branch leaves needsReload unchanged.
                    if (list.get(0).isUnlocked()) {
                        statusOverlay.setVisibility(View.VISIBLE);
                        needsReload = true;
                    } else {
                        statusOverlay.setVisibility(View.INVISIBLE);
                        needsReload = false;
                    }
                }

                originalPhotoPath = list.get(0).getPath();
                diffPhotoPath = list.get(0).getTitle();
                dotPhotoPath = list.get(0).getLabel();
                // Clearing assetName leaves originalPhotoPath as the non-empty field, which
                // selects file mode on the next reload.
                assetName = "";
            }
    }

    /**
     * Loads a fresh copy of the blink animation on each call and shortens it to 100 ms; it flashes
     * the wrong marks.
     */
    private void playBlinkAnimation(final View view) {
        Animation blinkAnim = AnimationUtils.loadAnimation(DifferenceActivity.this, R.anim.blink2);
        blinkAnim.setDuration(100);
        view.startAnimation(blinkAnim);
    }

    /**
     * Shows the message in the custom toast layout, centred on screen, for the short duration.
     */
    private void showCustomToast(String message) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, null);

        TextView text = layout.findViewById(R.id.customToastText);
        text.setText(message);

        Toast toast = new Toast(DifferenceActivity.this);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Decodes the image file found at the path; the preview in showPuzzleItem uses this for
     * downloaded items.
     */
    private Bitmap decodeFileBitmap(String path) {

        final File imageFile = new File(path);
        return BitmapFactory.decodeFile(imageFile.getAbsolutePath());

    }

    /**
     * Redraws the three hearts for the given count, sets them all empty first and then fills them
     * from the right. For example, 2 leaves the first heart empty and fills the second and third;
     * 0 or a negative count leaves all three empty.
     */
    private void updateLives(int currentLives) {
        ImageView lifeImage1 = (ImageView) lifeLayout.getChildAt(0);
        ImageView lifeImage2 = (ImageView) lifeLayout.getChildAt(1);
        ImageView lifeImage3 = (ImageView) lifeLayout.getChildAt(2);

        lifeImage1.setImageResource(R.drawable.bank_heart_2);
        lifeImage2.setImageResource(R.drawable.bank_heart_2);
        lifeImage3.setImageResource(R.drawable.bank_heart_2);

        switch (currentLives) {
            case 1:
                lifeImage1.setImageResource(R.drawable.bank_heart_2);
                lifeImage2.setImageResource(R.drawable.bank_heart_2);
                lifeImage3.setImageResource(R.drawable.full_heart_2);
                break;

            case 2:
                lifeImage1.setImageResource(R.drawable.bank_heart_2);
                lifeImage2.setImageResource(R.drawable.full_heart_2);
                lifeImage3.setImageResource(R.drawable.full_heart_2);
                break;

            case 3:
                lifeImage1.setImageResource(R.drawable.full_heart_2);
                lifeImage2.setImageResource(R.drawable.full_heart_2);
                lifeImage3.setImageResource(R.drawable.full_heart_2);
                break;

            default:
                break;
        }

        // At zero both panes are disabled and input is blocked. One second later the game-over
        // dialog opens, but only if nothing has cleared inputBlocked in the meantime.
        if (currentLives == 0) {
            zoomLayout1.setEnabled(false);
            zoomLayout2.setEnabled(false);
            inputBlocked = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (inputBlocked) {
                        showGameOverDialog();
                    }
                }
            }, 1000);
        } else {
            // Any count other than zero re-enables both panes.
            zoomLayout1.setEnabled(true);
            zoomLayout2.setEnabled(true);
        }
    }

    /**
     * Reads the music setting from GameConfig and starts the looping track only if it is not
     * already playing, so repeated onResume calls do not restart it.
     */
    public void playMusicIfEnabled() {
        musicMuted = !GameConfig.musicEnabled;
        if (bgMusic != null && !bgMusic.isPlaying() && !musicMuted) {
            bgMusic.setLooping(true);
            bgMusic.start();
        }
    }

    /**
     * Counts the overlay spots tagged "2" into a local total, separate from the foundCount field.
     * It disables each found pair in both layers, relying on child i of diffOverlay pairing with
     * child i of diffBase. Exactly five found spots end the round.
     */
    void checkAllFound() {
        int foundCount = 0;
        for (int i = 0; i < diffOverlay.getChildCount(); i++) {
            if (diffOverlay.getChildAt(i).getTag().toString().matches("2")) {
                // Disabling a found spot stops a second tap on it from running updateProgress and
                // counting it again.
                diffOverlay.getChildAt(i).setEnabled(false);
                diffBase.getChildAt(i).setEnabled(false);
                foundCount++;
            }
        }

        // Five matches the number of progress boxes. The panes are disabled so no more wrong taps
        // are counted during the one-second wait.
        if (foundCount == 5) {
            allFound = true;
            zoomLayout1.setEnabled(false);
            zoomLayout2.setEnabled(false);
            // After one second the win sound plays only if the activity is visible, and the dialog
            // opens only if allFound is still set.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activityVisible) {
                        soundPlayer.playSound(R.raw.quest_complete);
                    }
                    if (allFound)
                        showCompleteDialog();
                }
            }, 1000);
        }
    }

    /**
     * Counts a miss only when isAllowed is true: it places both wrong marks at the tap, plays the
     * wrong sound, removes one life and hides the marks again after 500 ms.
     */
    void showWrongMark(float x, float y, boolean isAllowed) {

        if (isAllowed) {
            // The marks are shifted up and left by screenHeight / 20; with screenHeight 1080 the
            // offset is 54, so a tap at (300, 200) puts both marks at (246, 146).
            int offset = screenHeight / 20;
            wrongImage1.setX(((int) x - offset));
            wrongImage1.setY(((int) y - offset));

            wrongImage2.setX(((int) x - offset));
            wrongImage2.setY(((int) y - offset));

            soundPlayer.playSound(R.raw.wrong);

            wrongImage1.setVisibility(View.VISIBLE);
            wrongImage2.setVisibility(View.VISIBLE);

            playBlinkAnimation(wrongImage1);
            playBlinkAnimation(wrongImage2);

            // When this brings lives to zero, updateLives blocks input and schedules the game-over
            // dialog.
            lives--;
            updateLives(lives);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    wrongImage1.clearAnimation();
                    wrongImage2.clearAnimation();
                    wrongImage1.setVisibility(View.GONE);
                    wrongImage2.setVisibility(View.GONE);
                }
            }, 500);
        }
    }

    /**
     * Scans the dot map column by column and creates one pair of hit areas at the first marker
     * pixel of each spot, one in diffOverlay and one in diffBase, centred on that pixel.
     * Coordinates are pane pixels, which is why the dot map must already be scaled to paneWidth by
     * paneHeight.
     */
    void findDifferencePixels(final Bitmap original, final Bitmap changed, final Bitmap dotMap) {
        int iTemp = 0, jTemp = 0;
        int cpi = 0, cpj = 0;
        int pixel, red, blue, green;

        for (int i = 0; i < paneWidth; i++) {
            for (int j = 0; j < paneHeight; j++) {

                // Row 0 and column 0 are never tested.
                if (i > 0 && j > 0) {
                    pixel = dotMap.getPixel(i, j);
                    red = Color.red(pixel);
                    green = Color.green(pixel);
                    blue = Color.blue(pixel);

                    // marker colour in the dot map
                    if (red == 6 && blue == 46 && green == 249)
                    {

                        // cpi becomes the previous marker's column plus one, so cpi < i only when
                        // the column jumps by two or more. After a marker at (10,20), one at
                        // (11,21) gives cpi 11, not below 11, and continues the spot; a later one
                        // at (30,40) gives 12 < 30 and starts a new spot. In the same way, cpj < j
                        // sets jTemp when the row jumps by two or more, which starts a new spot
                        // only while i is still the spot's first column iTemp.
                        ++cpi;

                        if (cpi < i) {
                            iTemp = i;
                            jTemp = j;
                        }
                        ++cpj;
                        if (cpj < j)
                            jTemp = j;

                        Log.e("DIfference", "cp i " + i + " cp j " + j + " Temp : " + iTemp + " / " + jTemp);

                        // first marker pixel of a new spot gets a pair of hit areas
                        if (i == iTemp && j == jTemp) {

                            final ImageView overlaySpot = new ImageView(this);
                            overlaySpot.setImageResource(R.drawable.ic_circle);
                            // Each hit area is a square screenHeight / 6 wide, shifted by half of
                            // that to centre it on the marker; with screenHeight 1080 it is 180
                            // px, placed at (i - 90, j - 90).
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenHeight / 6, screenHeight / 6);
                            overlaySpot.setX((float) i - (float) screenHeight / 12);
                            overlaySpot.setY((float) j - (float) screenHeight / 12);
                            overlaySpot.setLayoutParams(layoutParams);
                            diffOverlay.addView(overlaySpot);
                            // Tag "1" means not found yet; showHintDelayed looks for it, and
                            // checkAllFound counts the "2" set on a successful tap.
                            overlaySpot.setTag("1");

                            final ImageView baseSpot = new ImageView(this);
                            baseSpot.setImageResource(R.drawable.ic_circle);

                            baseSpot.setX((float) i - (float) screenHeight / 12);
                            baseSpot.setY((float) j - (float) screenHeight / 12);
                            baseSpot.setLayoutParams(layoutParams);
                            diffBase.addView(baseSpot);

                            // Both circles stay invisible but still clickable until the spot is
                            // found.
                            overlaySpot.setImageAlpha(0);
                            baseSpot.setImageAlpha(0);

                            overlaySpot.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {

                                    // Taps are ignored once the round is won or input is blocked
                                    // at zero lives. Either circle of the pair reveals both,
                                    // removes any hint marker and clears hintPending.
                                    if (!allFound && !inputBlocked) {
                                        soundPlayer.playSound(R.raw.correct);

                                        overlaySpot.setImageAlpha(255);
                                        baseSpot.setImageAlpha(255);
                                        // Only the overlay circle's tag changes, because
                                        // checkAllFound reads tags from diffOverlay alone.
                                        overlaySpot.setTag("2");

                                        if (hintImage != null)
                                            hintImage.clearAnimation();
                                        hintLayout.removeAllViews();
                                        hintPending = false;
                                        // updateProgress must run before checkAllFound, which may
                                        // end the round.
                                        updateProgress();
                                        checkAllFound();
                                    }
                                }
                            });

                            baseSpot.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {

                                    if (!allFound && !inputBlocked) {
                                        // Same handling as the overlay spot, so a tap in either
                                        // pane finds the pair.
                                        soundPlayer.playSound(R.raw.correct);

                                        overlaySpot.setImageAlpha(255);
                                        baseSpot.setImageAlpha(255);
                                        overlaySpot.setTag("2");

                                        if (hintImage != null)
                                            hintImage.clearAnimation();
                                        hintLayout.removeAllViews();
                                        hintPending = false;
                                        updateProgress();
                                        checkAllFound();
                                    }
                                }
                            });
                        }
                        // Remembers this marker's position as the reference for the jump tests on
                        // the next marker.
                        cpi = i;
                        cpj = j;
                    }
                }
            }
        }
        Log.e("AAA",""+diffBase.getChildCount());
        Log.e("AAA2",""+diffOverlay.getChildCount());
    }

    /**
     * Reloads the puzzle that the path fields currently name, in asset mode when originalPhotoPath
     * is empty, then dismisses and nulls the win dialog so onStop will not finish the activity.
     */
    public void reloadCurrentPicture(boolean isInterAllowed) {
            try {
                if (originalPhotoPath.equals("")) {
                    Log.e("assetPos", "" + puzzleList.indexOf(assetName));
                    loadPicture(assetName, assetDiffName, assetDots, 0);
                } else {
                    loadPicture(originalPhotoPath, diffPhotoPath, dotPhotoPath, 1);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (completeDialog != null)
                completeDialog.dismiss();
            completeDialog = null;
    }

    /**
     * Opens the asset at assetPath and decodes it; an open failure is printed rather than thrown.
     */
    public Bitmap loadAssetBitmap(final String assetPath) {
        InputStream is = null;
        AssetManager mngr = this.getAssets();
        try {
            is = mngr.open(assetPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return BitmapFactory.decodeStream(is);
    }

    /**
     * If pendingReload is set and an ad is still pending, this only shows a hint while fewer than
     * five spots are found. Otherwise, with pendingReload set, it reloads the current puzzle and
     * closes the win dialog. Without pendingReload it only clears adPending. pendingReload is
     * always cleared on the paths that check it.
     */
    public void resumeAfterAd() {

        syncSettings();

        if (pendingReload) {
            if (adPending) {
                if (foundCount < 5) {
                    showHintDelayed();
                }

                pendingReload = false;
                return;
            }

            try {
                if (originalPhotoPath.equals("")) {
                    Log.e("assetPos", "" + puzzleList.indexOf(assetName));
                    loadPicture(assetName, assetDiffName, assetDots, 0);
                } else {
                    loadPicture(originalPhotoPath, diffPhotoPath, dotPhotoPath, 1);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            pendingReload = false;

            if (completeDialog != null) {
                completeDialog.dismiss();
                completeDialog = null;
            }
        } else {
            adPending = false;
        }


    }

    /**
     * Sets up the window, views and first round, then loads settings and lock state, wires the
     * hint, back and zoom handling and requests the ads. initViews must come before loadPicture,
     * and the two PrefsStore objects before the settings reads and applyLockState.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features are requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_difference);
        try {
            initViews();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("initEX", "" + e);
        }
        // Loads the first round, in asset mode when the Intent gave no original photo path.
        try {
            if (originalPhotoPath.equals("")) {
                loadPicture(assetName, assetDiffName, assetDots, 0);
            } else {
                loadPicture(originalPhotoPath, diffPhotoPath, dotPhotoPath, 1);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (prefStore == null) {
            prefStore = new PrefsStore("pref_name", "pref_key");
        }
        if (subscriptionStore == null) {
            subscriptionStore = new PrefsStore("name_is_subscribed", "key_is_subscribed");
        }
        // Sound and music flags are copied into GameConfig before the music is prepared, so
        // playMusicIfEnabled sees the stored choice.
        GameConfig.soundEnabled = prefStore.isSound(this);
        GameConfig.musicEnabled = prefStore.isMusic(this);
        initBackgroundMusic();
        playMusicIfEnabled();
        needsReload = false;
        syncSettings();
        // Runs after subscriptionStore is created, which applyLockState reads.
        applyLockState();
        prepareAds();

        // The hint button is shown only when the stored "ad" value, read with a default of "1",
        // equals "1".
        if (SharedPreferencesUtil.getData("ad", "1").equals("1"))
        {
            hintButton.setVisibility(View.VISIBLE);

        }
        else
        {
            hintButton.setVisibility(View.GONE);

        }

        // adPending blocks further hint taps until the delayed hint runs and clears it.
        hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!adPending) {
                    adPending = true;

                    soundPlayer.playSound(R.raw.click);
                    playBounceAnimation(v);
                    // All three callbacks are empty, so the hint does not depend on how the
                    // rewarded ad ends.
                    TopOnRewardVideoAd.getInstance().show(DifferenceActivity.this, "YOUR_REWARDED_PLACEMENT_ID", "YOUR_REWARDED_SCENARIO_ID", new AdCallback() {
                        @Override
                        public void successful() {
                        }

                        @Override
                        public void noAd() {
                        }

                        @Override
                        public void error() {
                        }
                    });
                    // The hint is scheduled right after the ad request and appears one second
                    // later.
                    showHintDelayed();
                }
            }
        });

        // Leaves without a confirmation and uses the same exit animation as the dialogs.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
                overridePendingTransition(0, R.anim.slide_out_left);
            }
        });

        // Created once; the same listener instance is given to both panes below.
        if (zoomListener == null) {
            zoomListener = new ZoomListener() {

                @Override
                public void onZoomChanged(float scale, float translateX, float translateY, boolean touching) {

                    // Applies the same scale to both panes so the two pictures stay aligned while
                    // zooming.
                    zoomLayout1.getChildAt(0).setScaleX(scale);
                    zoomLayout2.getChildAt(0).setScaleX(scale);
                    zoomLayout1.getChildAt(0).setScaleY(scale);
                    zoomLayout2.getChildAt(0).setScaleY(scale);

                    // A pivot of 0, 0 makes the scale grow from the top-left corner, the origin
                    // the reported translation is applied to.
                    zoomLayout1.getChildAt(0).setPivotX(0f);
                    zoomLayout1.getChildAt(0).setPivotY(0f);
                    zoomLayout2.getChildAt(0).setPivotX(0f);
                    zoomLayout2.getChildAt(0).setPivotY(0f);

                    zoomLayout1.getChildAt(0).setTranslationX(translateX);
                    zoomLayout1.getChildAt(0).setTranslationY(translateY);
                    zoomLayout2.getChildAt(0).setTranslationX(translateX);
                    zoomLayout2.getChildAt(0).setTranslationY(translateY);

                    // The second and third children of each pane get the identical transform, so
                    // any spot or hint views they hold move together with the picture.
                    zoomLayout1.getChildAt(1).setScaleX(scale);
                    zoomLayout1.getChildAt(1).setScaleY(scale);
                    zoomLayout2.getChildAt(1).setScaleX(scale);
                    zoomLayout2.getChildAt(1).setScaleY(scale);

                    zoomLayout1.getChildAt(1).setPivotX(0f);
                    zoomLayout1.getChildAt(1).setPivotY(0f);
                    zoomLayout2.getChildAt(1).setPivotX(0f);
                    zoomLayout2.getChildAt(1).setPivotY(0f);
                    zoomLayout1.getChildAt(1).setTranslationX(translateX);
                    zoomLayout1.getChildAt(1).setTranslationY(translateY);
                    zoomLayout2.getChildAt(1).setTranslationX(translateX);
                    zoomLayout2.getChildAt(1).setTranslationY(translateY);

                    zoomLayout1.getChildAt(2).setScaleX(scale);
                    zoomLayout1.getChildAt(2).setScaleY(scale);

                    zoomLayout1.getChildAt(2).setPivotX(0f);
                    zoomLayout1.getChildAt(2).setPivotY(0f);
                    zoomLayout1.getChildAt(2).setTranslationX(translateX);
                    zoomLayout1.getChildAt(2).setTranslationY(translateY);

                    zoomLayout2.getChildAt(2).setScaleX(scale);
                    zoomLayout2.getChildAt(2).setScaleY(scale);

                    zoomLayout2.getChildAt(2).setPivotX(0f);
                    zoomLayout2.getChildAt(2).setPivotY(0f);
                    zoomLayout2.getChildAt(2).setTranslationX(translateX);
                    zoomLayout2.getChildAt(2).setTranslationY(translateY);
                }

                // Taps are ignored while input is blocked; showWrongMark then counts them only
                // when isAllowed is true.
                @Override
                public void onTap(float x, float y, boolean isAllowed) {
                    // Only taps reported with isAllowed true count as mistakes.
                    if (!inputBlocked) {
                        showWrongMark(x, y, isAllowed);
                    }
                }
            };
        }

        // Both panes report to one listener, so zooming either pane drives both.
        zoomLayout1.zoomListener = zoomListener;
        zoomLayout2.zoomListener = zoomListener;

        // A banner is loaded into adview_frame, and an interstitial is requested when the screen
        // opens.
        TopOnBannerAd.getInstance().loadBannerAd(this, "YOUR_BANNER_PLACEMENT_ID", (RelativeLayout) findViewById(R.id.adview_frame));
        TopOnInterstitialFullAd.getInstance().show(this, "YOUR_INTERSTITIAL_PLACEMENT_ID", "YOUR_START_SCENARIO_ID");
    }

    /**
     * Pauses and then releases the player, and nulls the field so no later music call touches the
     * released player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        pauseMusic();
        if (bgMusic != null) {
            bgMusic.release();
            bgMusic = null;
        }
    }

    /**
     * Marks the activity hidden, which keeps checkAllFound from playing the win sound, and pauses
     * the music.
     */
    @Override
    protected void onPause() {
        super.onPause();
        activityVisible = false;
        pauseMusic();
    }

    /**
     * Restores visibility, resumes music if it is enabled and re-applies immersive mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        activityVisible = true;
        playMusicIfEnabled();
        ImmersiveHelper.enableImmersiveMode(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a dialog still up finishes the activity: completeDialog is nulled when a puzzle is
        // loaded from it, replayDialog when its buttons dismiss it.
        if (completeDialog != null) {
            completeDialog.dismiss();
            finish();
        }
        if (replayDialog != null) {
            replayDialog.dismiss();
            finish();
        }
    }

    /**
     * Immersive mode is re-applied on every focus change, including when a dialog closes.
     */
    @Override
    public void onWindowFocusChanged(final boolean focus) {
        super.onWindowFocusChanged(focus);
        ImmersiveHelper.enableImmersiveMode(this);
    }

    /**
     * Pauses only a player that exists and is playing; playMusicIfEnabled resumes it.
     */
    public void pauseMusic() {
        if (bgMusic != null && bgMusic.isPlaying()) {
            bgMusic.pause();
        }
    }

    /**
     * Adds one to foundCount and turns the matching box green: the third found spot greens
     * progressBox3. Counts above five change no box.
     */
    void updateProgress() {
        foundCount += 1;
        if (foundCount > 5) {

        } else {

            switch (foundCount) {

                case 1:
                    progressBox1.setImageResource(R.drawable.green_box);
                    break;

                case 2:
                    progressBox2.setImageResource(R.drawable.green_box);
                    break;

                case 3:
                    progressBox3.setImageResource(R.drawable.green_box);
                    break;

                case 4:
                    progressBox4.setImageResource(R.drawable.green_box);
                    break;

                case 5:
                    progressBox5.setImageResource(R.drawable.green_box);
                    break;

                default:

                    break;
            }
        }
    }

    /**
     * Turns all five boxes grey; callers reset foundCount separately.
     */
    void resetProgressBoxes() {
        progressBox1.setImageResource(R.drawable.grey_box);
        progressBox2.setImageResource(R.drawable.grey_box);
        progressBox3.setImageResource(R.drawable.grey_box);
        progressBox4.setImageResource(R.drawable.grey_box);
        progressBox5.setImageResource(R.drawable.grey_box);
    }

    /**
     * Shows a hint after one second: it clears any earlier marker, places a blinking circle at the
     * first spot still tagged "1" and bursts confetti from a small spark view near it. Running it
     * also clears adPending, which re-enables the hint button.
     */
    void showHintDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adPending = false;
                soundPlayer.playSound(R.raw.memory_correct);
                ImageView sparkImage = null;
                if (hintImage != null) {
                    hintImage.clearAnimation();
                    // Always discarded and rebuilt, so the marker is a new view and never already
                    // has a parent when added below.
                    hintImage = null;
                }
                hintLayout.removeAllViews();

                if (hintImage == null) {
                    hintImage = new ImageView(DifferenceActivity.this);
                    sparkImage = new ImageView(DifferenceActivity.this);
                    hintImage.setImageResource(R.drawable.hint_circle);
                }

                // Picks the first unfound spot in child order, which is the order
                // findDifferencePixels found them in the scan.
                for (int i = 0; i < diffOverlay.getChildCount(); i++) {
                    Log.e("DDD ",diffOverlay.getChildCount()+"  "+ diffOverlay.getChildAt(i).getTag()+" "+i);
                    // first spot not found yet
                    if (diffOverlay.getChildAt(i).getTag().toString().matches("1")) {
                        float x = diffOverlay.getChildAt(i).getX();
                        float y = diffOverlay.getChildAt(i).getY();

                        // With screenHeight 1080 the hint circle is 1080 / 7 = 154 px and the
                        // spark 1080 / 15 = 72 px. The spark sits 1080 / 14 ≈ 77 px right of and
                        // below the spot's top-left corner.
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenHeight / 7, screenHeight / 7);
                        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(screenHeight / 15, screenHeight / 15);

                        hintImage.setX(x);
                        hintImage.setY(y);

                        sparkImage.setX(x + screenHeight / 14F);
                        sparkImage.setY(y + screenHeight / 14F);

                        hintImage.setLayoutParams(layoutParams);
                        sparkImage.setLayoutParams(layoutParams1);
                        hintImage.setImageAlpha(255);
                        hintLayout.addView(hintImage);
                        hintLayout.addView(sparkImage);

                        hintImage.startAnimation(blinkAnim);

                        Log.e("DDD ", " hint index "+i);
                        break;
                    }
                }

                // Emits a one-shot burst of 25 confetti particles from sparkImage, with at most 80
                // alive and each lasting 500 ms.
                new ParticleSystem(DifferenceActivity.this, 80, R.drawable.confetti, 500)
                        .setRotationSpeed(3000)
                        .setSpeedRange(0.2f, 0.5f)
                        .oneShot(sparkImage, 25);

            }
        }, 1000);
    }

    private void syncSettings() {
    }

    private void prepareAds() {
    }
}
