/*
 * Runs one jigsaw round. It decodes a chosen image, either a bundled asset or a file path, into
 * the reference ImageView, cuts what that view draws into a grid of tab-shaped pieces, shuffles
 * them and spreads them over the board with a shared touch listener. onCreate reads the image
 * list, start index and image from the launching intent, sets the grid from
 * GameConfig.jigsawPieces and calls startGame. When onPuzzleSolved finds no movable piece left, it
 * raises the completed-image count and, a second later, opens a completion dialog whose arrows
 * move currentIndex through the list and whose play control starts the previewed image. The
 * dialog, the next button and replay all share currentIndex, currentImagePath and
 * currentAssetName; startGame snapshots them, so replay and next work from the round last started.
 */
package com.wellaren.puzzlekids;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.wellaren.libhaitapangolinutisdk.topon.TopOnBannerAd;
import com.wellaren.libhaitapangolinutisdk.topon.TopOnInterstitialFullAd;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;

public class JigsawPuzzleActivity extends AppCompatActivity implements View.OnClickListener {

    // Image-related fields
    private String currentImagePath = "";
    /**
     * startGame loads this asset whenever it is non-empty and falls back to currentImagePath
     * otherwise. setCurrentImage and selectNextImage fill exactly one of the pair and empty the
     * other.
     */
    private String currentAssetName = "";
    /**
     * Snapshot of the image pair written by startGame; replay copies it back into the current
     * fields.
     */
    private String savedImagePath = "";
    private String savedAssetName = "";
    /**
     * Index of the image when the last round started. Replay restores currentIndex to it, and
     * selectNextImage steps forward from it.
     */
    private int startIndex = 0;
    /**
     * Position in imageList of the image shown or previewed. The dialog arrows move it and wrap at
     * both ends, so it can run ahead of startIndex.
     */
    private int currentIndex;
    /**
     * Replaced in onCreate by the parcelable list from the intent, so this empty list only exists
     * until then.
     */
    private ArrayList<PuzzleItem> imageList = new ArrayList<>();

    // Grid layout fields
    int gridCols;
    /**
     * Set by setGridSize together with gridCols; createPieces cuts exactly gridRows times gridCols
     * pieces.
     */
    int gridRows;
    /**
     * Scratch value for selectNextImage, always startIndex + 1 after it runs.
     */
    int nextIndex = 0;

    // UI Views
    ImageView backButton;
    ImageView nextButton;
    ImageView replayButton;
    ImageView hardButton;
    ImageView musicButton;
    /**
     * Reference image. Its drawing cache is the source that createPieces cuts, and the hint button
     * toggles its visibility.
     */
    ImageView imageView;
    /**
     * Visible while a round is in play and hidden once the board is complete.
     */
    ImageView overlayView;
    /**
     * Parent of every piece view; initViews sets its height to 82% of the screen, and pieces are
     * scattered within its size.
     */
    RelativeLayout boardLayout;

    private FrameLayout dialogContainer;
    /**
     * Holds the count of completed images through getImgDone and setImgDone; updateLocks and the
     * dialog's count text both read it.
     */
    private PrefsStore subscriptionPrefs;
    /**
     * Source of the sound and music settings copied into GameConfig in onCreate.
     */
    PrefsStore prefs;
    /**
     * Latest completion dialog. It stays set after dismissal, which onStop relies on to decide
     * whether to finish the activity.
     */
    Dialog completeDialog;

    /**
     * Background music player: created in initMusic, looped by resumeMusic, released and nulled in
     * onDestroy.
     */
    MediaPlayer mediaPlayer;
    SoundPlayer soundPlayer;

    /**
     * First set to the display width, then overwritten with the board width before pieces are
     * spread, so the right-side margins use the board width.
     */
    private int screenWidth;
    /**
     * Pieces of the current round in shuffled order; isPuzzleComplete scans this list.
     */
    ArrayList<PuzzlePieceView> pieces;

    // Flags
    private boolean hintHidden;
    /**
     * Recomputed from GameConfig.musicEnabled on every resumeMusic call, so it always mirrors the
     * setting.
     */
    boolean musicMuted;
    private boolean musicToggle;
    /**
     * reloadPending restarts the game only while this is true, and then clears it.
     */
    boolean pendingReload;
    /**
     * True while the activity is in the foreground; the completion sound plays only when it is
     * set.
     */
    boolean isActive;
    /**
     * In lockedMode, copies the lock state of the previewed image; while it is true, the play,
     * preview and next controls do not start a round.
     */
    boolean nextLocked;
    /**
     * Outside lockedMode, true only when the previewed image is a locked remote item; reloadImage
     * does nothing while it is set.
     */
    boolean remoteLocked;
    /**
     * Builds a new completion dialog on each call. Its preview starts one image past the finished
     * one, a second later it pops in the dino panel with a sound, and it shows an interstitial ad
     * once the dialog is up.
     */
    private void showCompleteDialog() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // Dismissing the old dialog first keeps at most one completion dialog on screen.
        Dialog previousDialog = this.completeDialog;
        if (previousDialog != null) {
            previousDialog.dismiss();
        }
        // Immersive flags on KitKat and later, none before. They are applied to the dialog's decor
        // view so opening it does not bring back the system bars.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN : 0;
        try {
            this.completeDialog = null;
            Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
            this.completeDialog = dialog;
            // This window flag is held only while the dialog is being shown. clearFlags after
            // show() removes it again.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            this.completeDialog.getWindow().getDecorView().setSystemUiVisibility(flags);
            this.completeDialog.setContentView(R.layout.dialog_jigsaw_complete_pop);
            RelativeLayout relativeLayout = (RelativeLayout) this.completeDialog.findViewById(R.id.bg_dialog);
            final ImageView nextImage = (ImageView) this.completeDialog.findViewById(R.id.next_img);
            final ImageView nextImageLock = (ImageView) this.completeDialog.findViewById(R.id.next_img_lock);
            ImageView playButton = (ImageView) this.completeDialog.findViewById(R.id.play);
            ImageView nextArrow = (ImageView) this.completeDialog.findViewById(R.id.next);
            ImageView prevArrow = (ImageView) this.completeDialog.findViewById(R.id.prev);
            ImageView popImage = (ImageView) this.completeDialog.findViewById(R.id.iv_pop);
            final ConstraintLayout constraintLayout = (ConstraintLayout) this.completeDialog.findViewById(R.id.dinolay);
            LottieAnimationView lottieAnimationView = (LottieAnimationView) this.completeDialog.findViewById(R.id.iv_dino);
            TextView textView = (TextView) this.completeDialog.findViewById(R.id.tv_piececount);
            // Category 15 hides the dino button and the completed-count text.
            if (GameConfig.categoryIndex == 15) {
                lottieAnimationView.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
            }
            playButton.setImageResource(R.drawable.jig_play);
            // The dino panel starts invisible and is shown with the pop_in animation and a sound
            // after 1000 ms.
            constraintLayout.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    JigsawPuzzleActivity.this.soundPlayer.play(R.raw.memory_correct);
                    constraintLayout.setVisibility(View.VISIBLE);
                    constraintLayout.startAnimation(AnimationUtils.loadAnimation(JigsawPuzzleActivity.this, R.anim.pop_in));
                }
            }, 1000);
            getSharedPreferences("language", MODE_PRIVATE).getString("Language", "");
            playButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in_out_low));
            // The current pair is emptied here so that setCurrentImage below refills it from the
            // preview item.
            currentImagePath = "";
            currentAssetName = "";
            // In lockedMode the lock overlay uses the full cover drawable; otherwise it keeps
            // whatever the layout provides.
            if (GameConfig.lockedMode) {
                nextImageLock.setImageResource(R.drawable.imgcoverfull);
            }
            // The preview opens on the image after the one just played. getNextImages moves
            // currentIndex forward and wraps past the end; with 5 images at index 4 it previews
            // index 0.
            setCurrentImage(getNextImages(), nextImage, nextImageLock);
            // Closing brings back the next and replay buttons, which startGame hid, and pauses the
            // music.
            this.completeDialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    JigsawPuzzleActivity.this.nextButton.setVisibility(View.VISIBLE);
                    JigsawPuzzleActivity.this.replayButton.setVisibility(View.VISIBLE);
                    JigsawPuzzleActivity.this.soundPlayer.play(R.raw.click);
                    JigsawPuzzleActivity.this.bounceView(view);
                    JigsawPuzzleActivity.this.completeDialog.dismiss();
                    JigsawPuzzleActivity.this.pauseMusic();
                }
            });
            playButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    JigsawPuzzleActivity.this.soundPlayer.play(R.raw.click);
                    JigsawPuzzleActivity.this.bounceView(view);
                    Log.d("JigsawPuzzleActivity", "Asseeet : " + JigsawPuzzleActivity.this.currentAssetName + " Image :" + JigsawPuzzleActivity.this.currentImagePath);
                    // Which lock blocks starting depends on lockedMode: remoteLocked when it is
                    // false, nextLocked when it is true. A locked preview leaves the dialog open
                    // and does nothing.
                    if (!GameConfig.lockedMode) {
                        // reloadImage starts the previewed pair and closes the dialog unless
                        // remoteLocked is set.
                        JigsawPuzzleActivity.this.reloadImage(JigsawPuzzleActivity.this.remoteLocked);
                        return;
                    } else if (!JigsawPuzzleActivity.this.nextLocked) {
                        JigsawPuzzleActivity.this.startGame(JigsawPuzzleActivity.this.currentImagePath, JigsawPuzzleActivity.this.currentAssetName);
                        if (JigsawPuzzleActivity.this.completeDialog != null) {
                            JigsawPuzzleActivity.this.completeDialog.dismiss();
                        }
                        // Clearing nextLocked leaves the flag ready for the next preview.
                        JigsawPuzzleActivity.this.nextLocked = false;
                    }
                }
            });
            // Moves the preview forward one image, wrapping to the first after the last.
            nextArrow.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    JigsawPuzzleActivity.this.soundPlayer.play(R.raw.click);
                    JigsawPuzzleActivity.this.bounceView(view);
                    JigsawPuzzleActivity.this.setCurrentImage(JigsawPuzzleActivity.this.getNextImages(), nextImage, nextImageLock);
                }
            });
            // Moves the preview back one image, wrapping from the first to the last.
            prevArrow.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    JigsawPuzzleActivity.this.soundPlayer.play(R.raw.click);
                    JigsawPuzzleActivity.this.bounceView(view);
                    JigsawPuzzleActivity.this.setCurrentImage(JigsawPuzzleActivity.this.getPreviousImages(), nextImage, nextImageLock);
                }
            });
            // Tapping the preview image behaves exactly like the play button.
            nextImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    JigsawPuzzleActivity.this.soundPlayer.play(R.raw.click);
                    JigsawPuzzleActivity.this.bounceView(view);
                    if (!GameConfig.lockedMode) {
                        JigsawPuzzleActivity.this.reloadImage(JigsawPuzzleActivity.this.remoteLocked);
                        return;
                    } else if (!JigsawPuzzleActivity.this.nextLocked) {
                        JigsawPuzzleActivity.this.startGame(JigsawPuzzleActivity.this.currentImagePath, JigsawPuzzleActivity.this.currentAssetName);
                        if (JigsawPuzzleActivity.this.completeDialog != null) {
                            JigsawPuzzleActivity.this.completeDialog.dismiss();
                        }
                        JigsawPuzzleActivity.this.nextLocked = false;
                    }
                }
            });

            // Opens a fresh JigsawImagesActivity after finishing any existing one, so only one
            // remains. Sets categoryIndex to 13 and lockedMode to true first.
            lottieAnimationView.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    try {
                        // The dialog is dismissed before starting the new activity and finishing
                        // this one. Any exception in this handler is swallowed.
                        JigsawPuzzleActivity.this.completeDialog.dismiss();

                        JigsawPuzzleActivity.this.soundPlayer.play(R.raw.click);
                        JigsawPuzzleActivity.this.bounceView(view);
                        GameConfig.categoryIndex = 13;
                        GameConfig.lockedMode = true;


                        if (JigsawImagesActivity.activeActivity != null) {
                            JigsawImagesActivity.activeActivity.finish();
                        }

                        JigsawPuzzleActivity.this.startActivity(new Intent(JigsawPuzzleActivity.this, JigsawImagesActivity.class));
                        JigsawPuzzleActivity.this.finish();
                    } catch (Exception e) {
                    }
                }
            });

            // Shows the completed-image count that onPuzzleSolved has already raised for this
            // round.
            textView.setText(this.subscriptionPrefs.getImgDone(this) + "");

            // The dialog and the interstitial are shown only if the activity is not already
            // finishing.
            if (!isFinishing()) {
                this.completeDialog.show();
                TopOnInterstitialFullAd.getInstance().show(this, "YOUR_INTERSTITIAL_PLACEMENT_ID", "YOUR_COMPLETE_SCENARIO_ID");
            }

            this.completeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // A back press on the dialog cancels it, and the cancel calls this activity's
            // onBackPressed, which is empty, so cancelling only closes the dialog.
            this.completeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(final DialogInterface dialogInterface) {
                    JigsawPuzzleActivity.this.onBackPressed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a one-element list holding the image after currentIndex and advances currentIndex,
     * wrapping to 0 past the end. An empty imageList makes get(0) throw.
     */
    private ArrayList<PuzzleItem> getNextImages() {
        ArrayList<PuzzleItem> arrayList = new ArrayList<>();
        arrayList.clear();
        if (currentIndex + 1 < imageList.size()) {
            arrayList.add(imageList.get(currentIndex + 1));
            currentIndex++;
        } else {
            arrayList.add(imageList.get(0));
            currentIndex = 0;
        }
        if (arrayList.size() > 0) {
            return arrayList;
        }
        return null;
    }

    /**
     * Steps currentIndex back one place, wrapping from 0 to the last index, and returns a
     * one-element list. For any index inside the list, each branch below adds the item at the new
     * currentIndex; with 5 images, index 0 becomes 4 and item 4 is returned.
     */
    private ArrayList<PuzzleItem> getPreviousImages() {
        ArrayList<PuzzleItem> arrayList = new ArrayList<>();
        arrayList.clear();
        int index = currentIndex;
        if (index > 0) {
            currentIndex = index - 1;
            Log.e("CurrentPos1", currentIndex + "");
        } else if (index == 0) {
            currentIndex = imageList.size() - 1;
            Log.e("CurrentPos2", currentIndex + "");
        }
        Log.e("CurrentPos_AfterClick", currentIndex + "");
        if (currentIndex == imageList.size()) {
            arrayList.add(imageList.get(imageList.size() - 1));
            currentIndex = imageList.size() - 1;
            Log.e("CurrentPos3", currentIndex + "");
        } else {
            int position = currentIndex;
            if (position == 0) {
                arrayList.add(imageList.get(0));
                currentIndex = 0;
                Log.e("CurrentPos0", currentIndex + "");
            } else if (position == 1) {
                arrayList.add(imageList.get(1));
                Log.e("CurrentPos4", currentIndex + "");
            } else {
                arrayList.add(imageList.get(position));
                Log.e("CurrentPos5", currentIndex + "");
            }
        }
        Log.e("CurrentPos_AfterIfElse", currentIndex + "");
        if (arrayList.size() > 0) {
            return arrayList;
        }
        return null;
    }

    private void resetState() {
    }

    /**
     * Binds the board, reference and overlay views and routes all five buttons to onClick. It then
     * applies the starting hint state and sizes the board.
     */
    private void initViews() {
        boardLayout = findViewById(R.id.layout);
        imageView = findViewById(R.id.imageView);
        overlayView = findViewById(R.id.iv_overlay);
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        hardButton = findViewById(R.id.btn_hard);
        hardButton.setOnClickListener(this);
        musicButton = findViewById(R.id.btn_music);
        musicButton.setOnClickListener(this);
        replayButton = findViewById(R.id.btn_replay);
        replayButton.setOnClickListener(this);
        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        // When hintHidden is true, the reference image is hidden and the button shows the
        // hint-off icon. setGridSize may flip this for large grids.
        hintHidden = true;
        if (hintHidden) {
            hardButton.setImageResource(R.drawable.jig_hint_off);
            imageView.setVisibility(View.INVISIBLE);
        } else {
            hardButton.setImageResource(R.drawable.jig_hint_on);
            imageView.setVisibility(View.VISIBLE);
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int heightPixels = displayMetrics.heightPixels;
        // New ConstraintLayout params replace the board's own, so it fills the parent's width and
        // only the height is set below.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        // Board height is 8.2 tenths of the screen height; a 2000 px tall screen gives 1640 px.
        layoutParams.height = Math.round(((float) heightPixels) / 10.0f * 8.2f);
        boardLayout.setLayoutParams(layoutParams);
    }

    private void initListeners() {
    }

    /**
     * MediaPlayer.create can return null, and any exception in this block is ignored. pauseMusic
     * and resumeMusic therefore check for null before using the player.
     */
    private void initMusic() {
        try {
            mediaPlayer = MediaPlayer.create(this, R.raw.puzzlegamebg);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
        } catch (Exception e) {
        }
    }

    /**
     * The board is complete once no piece reports isMovable. An empty piece list counts as
     * complete.
     */
    private boolean isPuzzleComplete() {
        Iterator<PuzzlePieceView> it = pieces.iterator();
        while (it.hasNext()) {
            if (it.next().isMovable) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlocks one image for every four completed puzzles, counting from the start of the list, and
     * locks the rest. For example, 10 completed unlocks indices 0 and 1, and 0-3 completed locks
     * everything. Only runs while lockedMode; otherwise locks stay as received.
     */
    private void updateLocks() {
        if (imageList != null && GameConfig.lockedMode) {
            for (int i = 0; i < imageList.size(); i++) {
                // getImgDone is read again on each pass. Integer division means 7 completed
                // unlocks only index 0.
                if (i < subscriptionPrefs.getImgDone(this) / 4) {
                    imageList.get(i).setLocked(false);
                } else {
                    imageList.get(i).setLocked(true);
                }
            }
        }
    }

    /**
     * Copies what the reference view currently draws and cuts it into gridRows x gridCols pieces.
     * Each piece has its tab outline masked in and a target position for snapping. It returns an
     * empty list if no capture could be taken.
     */
    private ArrayList<PuzzlePieceView> createPieces() {
        Bitmap bitmap;
        int rows = gridRows;
        int cols = gridCols;
        ImageView sourceView = findViewById(R.id.imageView);
        ArrayList<PuzzlePieceView> arrayList = new ArrayList<>(rows * cols);
        // The drawing cache is enabled only to copy the view's rendering. createBitmap makes an
        // independent copy, so disabling the cache afterwards does not affect the bitmap.
        sourceView.setDrawingCacheEnabled(true);
        if (sourceView.isDrawingCacheEnabled()) {
            bitmap = Bitmap.createBitmap(sourceView.getDrawingCache());
        } else {
            bitmap = null;
        }
        sourceView.setDrawingCacheEnabled(false);
        if (bitmap != null) {
            // Returns left, top, scaled width and scaled height of the drawable inside the view,
            // all zero if the view has no drawable.
            int[] imageBounds = getImageBounds(sourceView);
            int imageLeft = imageBounds[0];
            int imageTop = imageBounds[1];
            int scaledWidth = imageBounds[2];
            int scaledHeight = imageBounds[3];
            // getImageBounds gives a negative left or top when the scaled image overhangs the
            // view. Twice that amount is trimmed, so only the visible part is cut. Example: a
            // 1000x800 view showing a 500x500 drawable at scale 2.0 gives 1000x1000 scaled, top
            // -100, and a 1000x800 crop. Rounding can leave a pixel more than the capture holds.
            int croppedWidth = Math.min(scaledWidth - (Math.abs(imageLeft) * 2), bitmap.getWidth());
            int croppedHeight = Math.min(scaledHeight - (Math.abs(imageTop) * 2), bitmap.getHeight());
            // The captured view bitmap already shows the visible part at its on-screen scale, so
            // the crop starts at its corner.
            Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, croppedWidth, croppedHeight);
            // Integer division drops any remainder, so leftover pixels at the right and bottom
            // belong to no piece. A width of 1000 with 3 columns gives cells of 333 px that cover
            // 999 px.
            int cellWidth = croppedWidth / gridCols;
            int cellHeight = croppedHeight / gridRows;
            int cellY = 0;
            int tabCount = 0;
            // The outer loop advances cellY by cellHeight and runs gridRows times; the inner loop
            // advances cellX by cellWidth and runs gridCols times. Each pass cuts one piece from
            // its cell plus any overlap.
            for (int row = 0; row < gridRows; row++) {
                int cellX = 0;
                for (int col = 0; col < gridCols; col++) {
                    // Pieces after the first row/column extend over their neighbour to hold the tabs
                    int offsetX;
                    // Pieces after the first column also take a third of a cell from their left
                    // neighbour, which leaves room for the tab drawn there. With cellWidth 300,
                    // offsetX is 100, so the piece starts 100 px before its cell and is 400 px
                    // wide.
                    if (col > 0) {
                        offsetX = cellWidth / 3;
                    } else {
                        offsetX = 0;
                    }
                    int offsetY;
                    if (row > 0) {
                        offsetY = cellHeight / 3;
                    } else {
                        offsetY = 0;
                    }
                    int pieceX = cellX - offsetX;
                    int pieceY = cellY - offsetY;
                    int fullWidth = cellWidth + offsetX;
                    int fullHeight = cellHeight + offsetY;
                    // Sub-bitmap for the cell plus its overlap, in cropped-image coordinates;
                    // pieceX and pieceY are never negative because offsets are only used after the
                    // first column or row.
                    Bitmap pieceBitmap = Bitmap.createBitmap(croppedBitmap, pieceX, pieceY, fullWidth, fullHeight);
                    PuzzlePieceView puzzlePieceView = new PuzzlePieceView(getApplicationContext());
                    puzzlePieceView.setImageBitmap(pieceBitmap);
                    // Target position in the parent's coordinates: the crop coordinates shifted by
                    // the reference view's left and top, including the overlap.
                    puzzlePieceView.targetLeft = pieceX + sourceView.getLeft();
                    puzzlePieceView.targetTop = pieceY + sourceView.getTop();
                    puzzlePieceView.pieceWidth = fullWidth;
                    puzzlePieceView.pieceHeight = fullHeight;
                    // Transparent canvas of the piece's full size. The outline is filled here and
                    // then the image is composited into it.
                    Bitmap maskedBitmap = Bitmap.createBitmap(fullWidth, fullHeight, Bitmap.Config.ARGB_8888);
                    // Tab depth is a third of the cell height for horizontal and vertical edges
                    // alike, so in rows after the first it equals offsetY and the top tab reaches
                    // the top of the bitmap.
                    int tabSize = cellHeight / 3;
                    Canvas canvas = new Canvas(maskedBitmap);
                    Path path = new Path();
                    // The outline starts at the top-left corner of the cell proper, not the
                    // overlap, and runs clockwise: top, right, bottom, left.
                    path.moveTo((float) offsetX, (float) offsetY);
                    // Top edge
                    if (row == 0) {
                        path.lineTo((float) pieceBitmap.getWidth(), (float) offsetY);
                    } else {
                        // The top tab bulges upward into the overlap. It opens between 40%
                        // (span/2.5) and about 59% (span/1.7) of the cell width; with a 300 px
                        // cell that is roughly 120 px to 176 px past offsetX.
                        double left = (double) offsetX;
                        double spanX = (double) (pieceBitmap.getWidth() - offsetX);
                        path.lineTo((float) ((spanX / 2.5d) + left), (float) offsetY);
                        float tabNeck = (float) (offsetY - (tabSize / 4));
                        float tabBase = (float) (offsetY - (tabSize / 3));
                        path.quadTo((float) ((spanX / 2.2d) + left), tabNeck, (float) ((spanX / 2.5d) + left), tabBase);
                        // The cubic controls sit at one sixth and five sixths of the cell width,
                        // both at the tab tip height, which widens the tab into a rounded head
                        // above a narrower neck.
                        float control1X = (float) (offsetX + ((pieceBitmap.getWidth() - offsetX) / 6));
                        float tabTip = (float) (offsetY - tabSize);
                        float control2X = (float) (offsetX + (((pieceBitmap.getWidth() - offsetX) / 6) * 5));
                        path.cubicTo(control1X, tabTip, control2X, tabTip, (float) ((spanX / 1.7d) + left), tabBase);
                        path.quadTo((float) ((spanX / 1.9d) + left), tabNeck, (float) (left + (spanX / 1.7d)), (float) offsetY);
                        path.lineTo((float) pieceBitmap.getWidth(), (float) offsetY);
                        if (tabCount == 0) {
                            tabCount++;
                        }
                    }
                    // Right edge
                    if (col == gridCols - 1) {
                        path.lineTo((float) pieceBitmap.getWidth(), (float) pieceBitmap.getHeight());
                    } else {
                        // Right-edge tabs curve inward (tip at width - tabSize) and cut a notch.
                        // The next column's left tab, drawn with the same fractions into its
                        // overlap, fills this notch.
                        float rightX = (float) pieceBitmap.getWidth();
                        double top = (double) offsetY;
                        double spanY = (double) (pieceBitmap.getHeight() - offsetY);
                        path.lineTo(rightX, (float) ((spanY / 2.5d) + top));
                        float tabNeckX = (float) (pieceBitmap.getWidth() - (tabSize / 4));
                        float tabBaseX = (float) (pieceBitmap.getWidth() - (tabSize / 3));
                        path.quadTo(tabNeckX, (float) ((spanY / 2.2d) + top), tabBaseX, (float) ((spanY / 2.5d) + top));
                        float tabTipX = (float) (pieceBitmap.getWidth() - tabSize);
                        float control1Y = (float) (offsetY + ((pieceBitmap.getHeight() - offsetY) / 6));
                        float control2Y = (float) (offsetY + (((pieceBitmap.getHeight() - offsetY) / 6) * 5));
                        path.cubicTo(tabTipX, control1Y, tabTipX, control2Y, tabBaseX, (float) ((spanY / 1.7d) + top));
                        path.quadTo(tabNeckX, (float) ((spanY / 1.9d) + top), (float) pieceBitmap.getWidth(), (float) (top + (spanY / 1.7d)));
                        path.lineTo((float) pieceBitmap.getWidth(), (float) pieceBitmap.getHeight());
                    }
                    // Bottom edge
                    if (row == gridRows - 1) {
                        path.lineTo((float) offsetX, (float) pieceBitmap.getHeight());
                    } else {
                        // The bottom edge uses the same 40% and 59% opening as the top but runs
                        // right to left and bulges inward. The piece below then fills this notch
                        // with its top tab.
                        double left = (double) offsetX;
                        double spanX = (double) (pieceBitmap.getWidth() - offsetX);
                        path.lineTo((float) ((spanX / 1.7d) + left), (float) pieceBitmap.getHeight());
                        float tabNeckY = (float) (pieceBitmap.getHeight() - (tabSize / 4));
                        float tabBaseY = (float) (pieceBitmap.getHeight() - (tabSize / 3));
                        path.quadTo((float) ((spanX / 1.9d) + left), tabNeckY, (float) ((spanX / 1.7d) + left), tabBaseY);
                        float control1X = (float) (offsetX + (((pieceBitmap.getWidth() - offsetX) / 6) * 5));
                        float tabTipY = (float) (pieceBitmap.getHeight() - tabSize);
                        float control2X = (float) (offsetX + ((pieceBitmap.getWidth() - offsetX) / 6));
                        path.cubicTo(control1X, tabTipY, control2X, tabTipY, (float) ((spanX / 2.5d) + left), tabBaseY);
                        path.quadTo((float) ((spanX / 2.2d) + left), tabNeckY, (float) (left + (spanX / 2.5d)), (float) pieceBitmap.getHeight());
                        path.lineTo((float) offsetX, (float) pieceBitmap.getHeight());
                    }
                    // Left edge
                    if (col == 0) {
                        path.close();
                    } else {
                        // Left-edge tabs bulge outward into the overlap on the left (tip at
                        // offsetX - tabSize), mirroring the notch in the right edge of the left
                        // neighbour.
                        double top = (double) offsetY;
                        double spanY = (double) (pieceBitmap.getHeight() - offsetY);
                        path.lineTo((float) offsetX, (float) ((spanY / 1.7d) + top));
                        float tabNeckX = (float) (offsetX - (tabSize / 4));
                        float tabBaseX = (float) (offsetX - (tabSize / 3));
                        path.quadTo(tabNeckX, (float) ((spanY / 1.9d) + top), tabBaseX, (float) ((spanY / 1.7d) + top));
                        float tabTipX = (float) (offsetX - tabSize);
                        float control1Y = (float) (offsetY + (((pieceBitmap.getHeight() - offsetY) / 6) * 5));
                        float control2Y = (float) (offsetY + ((pieceBitmap.getHeight() - offsetY) / 6));
                        path.cubicTo(tabTipX, control1Y, tabTipX, control2Y, tabBaseX, (float) ((spanY / 2.5d) + top));
                        path.quadTo(tabNeckX, (float) ((spanY / 2.2d) + top), (float) offsetX, (float) (top + (spanY / 2.5d)));
                        path.close();
                    }
                    // The outline is filled opaque first; SRC_IN then keeps image pixels only
                    // where that fill exists, so everything outside the outline stays transparent.
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(Color.BLACK);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawPath(path, paint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(pieceBitmap, 0.0f, 0.0f, paint);
                    // Two outlines are drawn over the masked image along the same path, a wide 8
                    // px stroke and then a narrow 3 px one on top.
                    Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint2.setColor(-2134061876);
                    paint2.setStyle(Paint.Style.STROKE);
                    paint2.setStrokeWidth(8.0f);
                    canvas.drawPath(path, paint2);
                    Paint paint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint3.setColor(-2140772762);
                    paint3.setStyle(Paint.Style.STROKE);
                    paint3.setStrokeWidth(3.0f);
                    canvas.drawPath(path, paint3);
                    // Replaces the unmasked cut set earlier with the masked one.
                    puzzlePieceView.setImageBitmap(maskedBitmap);
                    // MATRIX uses the view's image matrix, the identity by default, so the bitmap
                    // is drawn unscaled from the top-left corner.
                    puzzlePieceView.setScaleType(ImageView.ScaleType.MATRIX);
                    arrayList.add(puzzlePieceView);
                    cellX += cellWidth;
                }
                cellY += cellHeight;
            }
        }
        return arrayList;
    }

    /**
     * Plays the bounce animation, shortened to 100 ms, on the tapped view.
     */
    private void bounceView(final View view) {
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce_low);
        loadAnimation.setDuration(100);
        view.startAnimation(loadAnimation);
    }

    /**
     * Decodes an asset into the target in two passes on one stream: first the bounds only, then
     * the pixels with a sample size. A zero or negative view size is treated as 1 so the divisions
     * cannot fail.
     */
    private void loadAssetImage(final String assetName, final ImageView target) {
        int width = target.getWidth();
        int height = target.getHeight();
        if (width <= 0) {
            width = 1;
        }
        if (height <= 0) {
            height = 1;
        }
        AssetManager assets = getAssets();
        try {
            InputStream open = assets.open(assetName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(open, new Rect(-1, -1, -1, -1), options);
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;
            // Sample size is min(outWidth / height, outHeight / width). A 2000x1500 asset in a
            // 500x400 view gives min(5, 3) = 3; the decoder treats values of 1 or less as no
            // subsampling.
            int min = Math.min(outWidth / height, outHeight / width);
            // Rewinds the asset stream to its start so the second decode reads the whole image
            // again.
            open.reset();
            options.inJustDecodeBounds = false;
            options.inSampleSize = min;
            options.inPurgeable = true;
            target.setImageBitmap(BitmapFactory.decodeStream(open, new Rect(-1, -1, -1, -1), options));
            open.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void startGame(final String imagePath, final String assetName) {
        // A snapshot of the round now starting. Replay and selectNextImage work from these values,
        // not from the current ones, which the completion dialog moves.
        savedImagePath = imagePath;
        savedAssetName = assetName;
        startIndex = currentIndex;
        // Next and replay stay hidden during play; the completion dialog's close button shows them
        // again.
        nextButton.setVisibility(View.GONE);
        replayButton.setVisibility(View.GONE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        isActive = true;
        overlayView.setVisibility(View.VISIBLE);
        // While a round is in play the reference image is drawn at 20% opacity when the hint is
        // on; onPuzzleSolved restores full opacity.
        imageView.setAlpha(0.2f);
        if (hintHidden) {
            hardButton.setImageResource(R.drawable.jig_hint_off);
            imageView.setVisibility(View.INVISIBLE);
        } else {
            hardButton.setImageResource(R.drawable.jig_hint_on);
            imageView.setVisibility(View.VISIBLE);
        }
        try {
            // Posting defers the work until after the view is laid out, so getWidth, getHeight and
            // the image matrix are meaningful when the image is loaded and cut.
            imageView.post(new Runnable() {
                public void run() {
                    // If both the path and the asset name are null, no new image is loaded and the
                    // pieces are cut from whatever the view already shows.
                    if (!(imagePath == null && assetName == null)) {
                        if (!assetName.equals("")) {
                            JigsawPuzzleActivity.this.loadAssetImage(assetName, JigsawPuzzleActivity.this.imageView);
                        } else if (imagePath != null) {
                            JigsawPuzzleActivity.this.loadFileImage(imagePath, JigsawPuzzleActivity.this.imageView);
                        }
                    }
                    JigsawPuzzleActivity.this.pieces = JigsawPuzzleActivity.this.createPieces();
                    PieceTouchListener pieceTouchListener = new PieceTouchListener(JigsawPuzzleActivity.this);
                    // The shuffle makes the order of pieces, and so their placement below, random.
                    Collections.shuffle(JigsawPuzzleActivity.this.pieces);
                    JigsawPuzzleActivity.this.screenWidth = JigsawPuzzleActivity.this.boardLayout.getWidth();
                    int i = 0;
                    for (PuzzlePieceView next : JigsawPuzzleActivity.this.pieces) {
                        i++;
                        next.setOnTouchListener(pieceTouchListener);
                        JigsawPuzzleActivity.this.boardLayout.addView(next);
                        // Pieces are spread by their position i (starting at 1) in the shuffled
                        // list. For 16 pieces, 1–3 sit at leftMargin = pieceWidth (the expression
                        // simplifies to that), 4–7 keep the default left margin, 8–12 touch the
                        // right edge, and 13–16 sit two piece widths from it.
                        if (i < JigsawPuzzleActivity.this.pieces.size() / 2) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) next.getLayoutParams();
                            // Each piece gets a random top inside the board; Random.nextInt throws
                            // if a piece is at least as tall as the board.
                            layoutParams.topMargin = new Random().nextInt(JigsawPuzzleActivity.this.boardLayout.getHeight() - next.pieceHeight);
                            if (JigsawPuzzleActivity.this.pieces.size() > 9 && i < JigsawPuzzleActivity.this.pieces.size() / 4) {
                                layoutParams.leftMargin = JigsawPuzzleActivity.this.screenWidth - (JigsawPuzzleActivity.this.screenWidth - next.pieceWidth);
                            }
                            next.setLayoutParams(layoutParams);
                        } else {
                            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) next.getLayoutParams();
                            layoutParams2.topMargin = new Random().nextInt(JigsawPuzzleActivity.this.boardLayout.getHeight() - next.pieceHeight);
                            if (JigsawPuzzleActivity.this.pieces.size() <= 9 || i <= (JigsawPuzzleActivity.this.pieces.size() / 4) * 3) {
                                layoutParams2.leftMargin = JigsawPuzzleActivity.this.screenWidth - next.pieceWidth;
                            } else {
                                layoutParams2.leftMargin = JigsawPuzzleActivity.this.screenWidth - (next.pieceWidth * 2);
                            }
                            next.setLayoutParams(layoutParams2);
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    public void onExitReady() {
    }

    public void onImagesLoaded() {
    }

    public void onImagesReady() {
    }

    public void onLevelChanged(final int level) {
    }

    public void onSoundsReady() {
    }

    /**
     * Shows the first item of the list in the dialog preview and makes it the current pair. It
     * also updates the lock flag for the active mode: nextLocked in lockedMode, remoteLocked
     * otherwise.
     */
    private void setCurrentImage(final ArrayList<PuzzleItem> arrayList, final ImageView targetView, final ImageView lockView) {
        // The lock overlay is hidden first and shown again below only for a locked item. Outside
        // lockedMode an asset item never shows it.
        lockView.setVisibility(View.INVISIBLE);
        if (!arrayList.get(0).isRemote()) {
            String path = arrayList.get(0).getPath();
            Glide.with(this).load(Uri.parse("file:///android_asset/" + path)).into(targetView);
            currentAssetName = arrayList.get(0).getPath();
            currentImagePath = "";
            if (GameConfig.lockedMode){
                if (arrayList.get(0).isLocked()) {
                    lockView.setVisibility(View.VISIBLE);
                    nextLocked = true;
                } else {
                    lockView.setVisibility(View.INVISIBLE);
                    nextLocked = false;
                }
            }
            // An asset item always clears remoteLocked, in both modes.
            remoteLocked = false;
        } else {
            // Remote items pass their path string straight to Glide.
            Glide.with(this).load(arrayList.get(0).getPath()).into(targetView);
            if (GameConfig.lockedMode){
                if (arrayList.get(0).isLocked()) {
                    lockView.setVisibility(View.VISIBLE);
                    nextLocked = true;
                } else {
                    lockView.setVisibility(View.INVISIBLE);
                    nextLocked = false;
                }
            }else {
                if (arrayList.get(0).isLocked()) {
                    lockView.setVisibility(View.VISIBLE);
                    remoteLocked = true;
                } else {
                    lockView.setVisibility(View.INVISIBLE);
                    remoteLocked = false;
                }
            }

            currentImagePath = arrayList.get(0).getPath();
            currentAssetName = "";
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The no-title feature has to be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        // Only one of the two activities stays open. btn_back recreates the image list when
        // categoryIndex is 9, and so does the dino in the completion dialog.
        if (JigsawImagesActivity.activeActivity != null) {
            JigsawImagesActivity.activeActivity.finish();
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        GameConfig.applyLanguage(this);
        setContentView(R.layout.activity_jigsaw_puzzle);
        // Both stores are created only if not already present; the names passed in select the
        // stored values.
        if (prefs == null) {
            this.prefs = new PrefsStore("pref_name", "pref_key");
        }
        if (subscriptionPrefs == null) {
            this.subscriptionPrefs = new PrefsStore("name_is_subscribed", "key_is_subscribed");
        }
        // The settings are copied into GameConfig before initMusic and resumeMusic run, because
        // resumeMusic reads musicEnabled.
        GameConfig.soundEnabled = prefs.isSound(this);
        GameConfig.musicEnabled = prefs.isMusic(this);
        initMusic();
        initViews();
        resumeMusic();

        this.soundPlayer = new SoundPlayer(this);

        setGridSize(GameConfig.jigsawPieces);

        this.imageList.clear();
        this.remoteLocked = false;
        resetState();
        Intent intent = getIntent();
        // The starting index, the image pair and the image list all come from the launching
        // intent. The list must be read before updateLocks and startGame use it.
        currentIndex = intent.getIntExtra("img_pos", 0);
        currentImagePath = intent.getStringExtra("mCurrentPhotoPath");
        currentAssetName = intent.getStringExtra("mAssetName");
        imageList = intent.getParcelableArrayListExtra("jigImgList");
        updateLocks();
        startGame(this.currentImagePath, this.currentAssetName);
        initListeners();

        // Loads a banner into adview_frame and shows a start-of-game interstitial.
        TopOnBannerAd.getInstance().loadBannerAd(this, "YOUR_BANNER_PLACEMENT_ID", (RelativeLayout) findViewById(R.id.adview_frame));
        TopOnInterstitialFullAd.getInstance().show(this, "YOUR_INTERSTITIAL_PLACEMENT_ID", "YOUR_START_SCENARIO_ID");


    }

    @Override
    protected void onDestroy() {
        // Stops the music and releases the player; nulling the field makes the later null checks
        // skip it.
        super.onDestroy();
        pauseMusic();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing isActive stops the delayed completion sound from playing while the activity is
        // in the background.
        isActive = false;
        pauseMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        resumeMusic();
        ImmersiveHelper.enableImmersiveMode(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ImmersiveHelper.enableImmersiveMode(this);
    }

    @Override
    protected void onStop() {
        // completeDialog stays set once any completion dialog exists, even after dismissal, so
        // after the first finished puzzle stopping the activity also finishes it.
        Dialog dialog = this.completeDialog;
        if (dialog != null) {
            dialog.dismiss();
            finish();
        }
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            isActive = true;
            resumeMusic();
            ImmersiveHelper.enableImmersiveMode(this);
        }
    }

    /**
     * Plays a pop sound on every call and returns whether the board is now complete. Only a
     * complete board raises the stored count, reveals the full reference image and schedules the
     * completion dialog for one second later.
     */
    public boolean onPuzzleSolved() {
        soundPlayer.play(R.raw.wordpop);
        if (!isPuzzleComplete()) {
            return false;
        }
        // The stored completed count rises by one for each finished board, and updateLocks later
        // unlocks images from it.
        subscriptionPrefs.setImgDone(this, subscriptionPrefs.getImgDone(this) + 1);
        imageView.setVisibility(View.VISIBLE);
        overlayView.setVisibility(View.GONE);
        imageView.setAlpha(1.0f);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (JigsawPuzzleActivity.this.isActive) {
                    JigsawPuzzleActivity.this.soundPlayer.stop();
                    JigsawPuzzleActivity.this.soundPlayer.play(R.raw.quest_complete);
                }
                JigsawPuzzleActivity.this.showCompleteDialog();
            }
        }, 1000);
        return true;
    }

    /**
     * The system back button does nothing here; only btn_back leaves the screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Picks the image after startIndex, the round last started, not after currentIndex, and makes
     * it current. Past the end of the list nothing changes, and the current fields are reused.
     */
    public void selectNextImage() {
        // Example: a round started at index 2 and the dialog moved currentIndex to 5; next still
        // picks index 3.
        nextIndex = startIndex + 1;
        if (nextIndex < imageList.size()) {
            currentIndex = nextIndex;
            if (!imageList.get(nextIndex).isRemote()) {
                currentAssetName = imageList.get(nextIndex).getPath();
                currentImagePath = "";
                return;
            }
            currentAssetName = "";
            currentImagePath = imageList.get(nextIndex).getPath();
        }
    }

    /**
     * Pauses only a player that exists and is playing.
     */
    public void pauseMusic() {
        MediaPlayer player = mediaPlayer;
        if (player != null && player.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void onPauseMusic() {
    }

    /**
     * Rereads the music setting on each call and starts the looping track only if the player
     * exists, is not already playing and music is enabled.
     */
    public void resumeMusic() {
        musicMuted = !GameConfig.musicEnabled;
        MediaPlayer player = mediaPlayer;
        if (player != null && !player.isPlaying() && !musicMuted) {
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
    }

    /**
     * Decodes a file into the target in two passes, bounds first and then pixels with a sample
     * size of min(outWidth / width, outHeight / height). A 4000x3000 file in an 800x600 view gives
     * 5; only a zero view size is clamped to 1.
     */
    private void loadFileImage(final String imagePath, final ImageView target) {
        int width = target.getWidth();
        int height = target.getHeight();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        if (width == 0) {
            width = 1;
        }
        if (height == 0) {
            height = 1;
        }
        int min = Math.min(outWidth / width, outHeight / height);
        options.inJustDecodeBounds = false;
        options.inSampleSize = min;
        options.inPurgeable = true;
        target.setImageBitmap(BitmapFactory.decodeFile(imagePath, options));
    }

    /**
     * Derives where the drawable sits in the view from the image matrix scale values (indices 0
     * and 4) and the intrinsic size. It assumes the image is centred; a 600x400 drawable at scale
     * 1.8 in a 1080x900 view gives 1080x720 with left 0 and top 90.
     */
    private int[] getImageBounds(final ImageView target) {
        int[] bounds = new int[4];
        if (target == null || target.getDrawable() == null) {
            return bounds;
        }
        float[] matrixValues = new float[9];
        target.getImageMatrix().getValues(matrixValues);
        float scaleX = matrixValues[0];
        float scaleY = matrixValues[4];
        Drawable drawable = target.getDrawable();
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        int scaledWidth = Math.round(intrinsicWidth * scaleX);
        int scaledHeight = Math.round(intrinsicHeight * scaleY);
        bounds[2] = scaledWidth;
        bounds[3] = scaledHeight;
        int width = target.getWidth();
        int top = (target.getHeight() - scaledHeight) / 2;
        int left = (width - scaledWidth) / 2;
        Log.d("JigsawPuzzleActivity", "IMAGES left : " + left + " top: " + top);
        bounds[0] = left;
        bounds[1] = top;
        return bounds;
    }

    /**
     * Shows a short toast built from the custom_toast layout, centred on screen.
     */
    private void showToast(final String text) {
        View inflate = getLayoutInflater().inflate(R.layout.custom_toast, null);
        ((TextView) inflate.findViewById(R.id.customToastText)).setText(text);
        Toast toast = new Toast(this);
        toast.setView(inflate);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Maps a piece count to the grid. 6 gives 3 rows by 2 columns, the other supported counts are
     * squares, and anything else falls back to 3x3. For 64 and 81 the reference image is shown and
     * hintHidden is flipped, so a second call flips it back. hardButton and imageView must
     * already be bound.
     */
    private void setGridSize(final int pieceCount) {
        if (pieceCount == 6) {
            gridRows = 3;
            gridCols = 2;
        } else if (pieceCount == 9) {
            gridRows = 3;
            gridCols = 3;
        } else if (pieceCount == 16) {
            gridRows = 4;
            gridCols = 4;
        } else if (pieceCount == 25) {
            gridRows = 5;
            gridCols = 5;
        } else if (pieceCount == 36) {
            gridRows = 6;
            gridCols = 6;
        } else if (pieceCount == 49) {
            gridRows = 7;
            gridCols = 7;
        } else if (pieceCount == 64) {
            gridRows = 8;
            gridCols = 8;
            this.hintHidden = !this.hintHidden;
            this.hardButton.setImageResource(R.drawable.jig_hint_on);
            this.imageView.setVisibility(View.VISIBLE);
        } else if (pieceCount == 81) {
            gridRows = 9;
            gridCols = 9;
            this.hintHidden = !this.hintHidden;
            this.hardButton.setImageResource(R.drawable.jig_hint_on);
            this.imageView.setVisibility(View.VISIBLE);
        } else {
            gridRows = 3;
            gridCols = 3;
        }
    }

    /**
     * Does nothing while locked; otherwise it restarts the board with the current pair and closes
     * any completion dialog.
     */
    public void reloadImage(boolean locked) {
        if (!locked) {
            startGame(currentImagePath, currentAssetName);
            if (completeDialog != null) {
                completeDialog.dismiss();
            }
        }
    }

    /**
     * Restarts with the current pair only if a reload was flagged, then clears the flag and closes
     * any completion dialog.
     */
    public void reloadPending() {
        resetState();
        if (pendingReload) {
            startGame(currentImagePath, currentAssetName);
            pendingReload = false;
            Dialog dialog = this.completeDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(final View view) {
        bounceView(view);
        soundPlayer.play(R.raw.click);
        switch (view.getId()) {
            // Back pauses music, finishes and slides out; for category 9 it also opens a new image
            // list screen.
            case R.id.btn_back:
                pauseMusic();
                finish();
                overridePendingTransition(0, R.anim.slide_out_left);
                if (GameConfig.categoryIndex == 9) {
                    Intent intent = new Intent(this, JigsawImagesActivity.class);
                    startActivity(intent);
                }
                return;
            // Flips the hint; hiding makes the reference image invisible, showing brings it back
            // at its current opacity.
            case R.id.btn_hard:
                this.hintHidden = !this.hintHidden;
                if (this.hintHidden) {
                    this.hardButton.setImageResource(R.drawable.jig_hint_off);
                    this.imageView.setVisibility(View.INVISIBLE);
                    return;
                }
                this.hardButton.setImageResource(R.drawable.jig_hint_on);
                this.imageView.setVisibility(View.VISIBLE);
                return;
            case R.id.btn_music:
                this.musicToggle = !this.musicToggle;
                return;
            case R.id.btn_next:
                // Both round buttons are disabled for 1000 ms so a quick second tap cannot start
                // two rounds.
                this.nextButton.setEnabled(false);
                this.replayButton.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        JigsawPuzzleActivity.this.nextButton.setEnabled(true);
                        JigsawPuzzleActivity.this.replayButton.setEnabled(true);
                    }
                }, 1000);
                // selectNextImage picks the image after the last-started one. The lock rules below
                // are the same as for the dialog's play control.
                selectNextImage();
                if (!GameConfig.lockedMode) {
                    reloadImage(remoteLocked);
                    return;
                } else if (!this.nextLocked) {
                    startGame(this.currentImagePath, this.currentAssetName);
                    Dialog dialog = this.completeDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    this.nextLocked = false;
                    return;
                } else {
                    return;
                }
            // Replay: restores the image of the round last started and starts it again.
            default:
                this.nextButton.setEnabled(false);
                this.replayButton.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        JigsawPuzzleActivity.this.nextButton.setEnabled(true);
                        JigsawPuzzleActivity.this.replayButton.setEnabled(true);
                    }
                }, 1000);
                // Restores the snapshot taken when the last round started, including its index,
                // before starting that round again.
                this.currentImagePath = this.savedImagePath;
                this.currentAssetName = this.savedAssetName;
                this.currentIndex = this.startIndex;
                startGame(this.currentImagePath, this.currentAssetName);
                return;
        }
    }
}
