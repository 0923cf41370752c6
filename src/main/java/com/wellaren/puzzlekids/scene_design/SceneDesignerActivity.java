/*
 * Runs a scene-decorating screen: the user picks a category and then a sticker from side lists,
 * moves the floating StickerView, and on drop it is painted into DesignCanvasView through
 * addPiece. The camera button builds a draggable frame over the scene; the shutter crops the
 * canvas's drawing cache under that frame, saves it to the private ScenePhotos folder, and the
 * puzzle buttons start JigsawPuzzleActivity on that photo. The save button writes the whole canvas
 * to SceneDesigning instead. At most one floating sticker exists at a time in activeSticker, and
 * every path that makes or saves one drops the current one first. readScreenMetrics must run
 * before the canvas and stickers are built, and setupCropView only after sceneLayout has been laid
 * out, since its sizes come from sceneLayout.getHeight().
 */
package com.wellaren.puzzlekids.scene_design;

import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.wellaren.libhaitapangolinutisdk.topon.TopOnBannerAd;
import com.wellaren.libhaitapangolinutisdk.topon.TopOnInterstitialFullAd;
import com.wellaren.puzzlekids.GameConfig;
import com.wellaren.puzzlekids.ImmersiveHelper;
import com.wellaren.puzzlekids.JigsawPuzzleActivity;
import com.wellaren.puzzlekids.PrefsStore;
import com.wellaren.puzzlekids.PuzzleItem;
import com.wellaren.puzzlekids.R;
import com.wellaren.puzzlekids.SoundPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class SceneDesignerActivity extends AppCompatActivity  {

    /**
     * The canvas that placed stickers are painted into; its drawing cache is the source for both
     * full saves and camera crops.
     */
    DesignCanvasView drawingView;
    ImageView cameraButton, drawerCloseButton, drawerOpenButton;
    /**
     * Last TypedArray obtained by loadSceneArray; it stays in the field after its ids have been
     * copied out.
     */
    TypedArray resourceArray;
    /**
     * Set to 0 when loadSceneArray found an array for the category and to 1 when it did not; it
     * only decides whether resourceIds is refilled.
     */
    int loadMode = 20;
    FrameLayout cropLayout;
    private FrameLayout spareFrame;
    RelativeLayout subObjectContainer, parentScene, objectContainer, sceneLayout;
    ImageView closeButton, shutterButton, closeButton2, menuButton, deleteButton, hintArrow, cameraFrame, cameraGlass, puzzleButton, retakeButton, saveButton;
    /**
     * Grey placeholder images placed exactly over the capture-dependent buttons so those look
     * inactive until a photo is taken.
     */
    ImageView disabledButton, disabledButton2, disabledButton3, croppedPreview, whiteOverlay, puzzleButton2;
    boolean musicOff, drawerOpen;
    ImageView cropRect;
    FrameLayout cropContainer;
    /**
     * Width of the camera crop rectangle, 13/12 of the scene height; set in setupCropView.
     */
    float cropWidth;
    /**
     * Path of the last photo the shutter saved, or null if that save failed; openPuzzleActivity
     * looks for it in the saved list to pick the starting image.
     */
    String lastPhotoPath = "";
    /**
     * Raw touch X minus the frame's left margin at ACTION_DOWN, so moves keep the finger's grip
     * point on the frame.
     */
    private int spareCounter, dragStartX;
    /**
     * Saved photos handed to the puzzle screen, rebuilt by loadSavedPhotos each time the puzzle
     * opens.
     */
    private ArrayList<PuzzleItem> photoList;
    private Intent puzzleIntent;

    RecyclerView categoryRecycler, stickerRecycler;
    /**
     * categoryIds holds the category thumbnails chosen by selectCategoryArray, and
     * categoryBackgrounds the tile backgrounds for them.
     */
    int[] categoryIds, categoryBackgrounds;
    /**
     * Drawable ids of the stickers in the current category; replaced by loadSceneArray and read by
     * the sticker list's tap handler.
     */
    int[] resourceIds = new int[10];
    /**
     * Side of the menu, camera and save buttons, one eighth of the screen height.
     */
    int iconSize = 0;
    StickerAdapter categoryAdapter;
    MediaPlayer musicPlayer;
    int screenWidth = 0;
    int screenHeight = 0;
    private PrefsStore prefs;
    SoundPlayer soundPlayer;
    Handler uiHandler;
    /**
     * Scene chosen by the caller's intent; picks the background and the sticker group for every
     * category load.
     */
    int sceneIndex = 0;
    /**
     * True when the intent opens a previously saved image instead of a fresh scene; it hides the
     * sticker lists and the save button.
     */
    boolean isSavedScene = false;
    String savedScenePath;
    /**
     * Written only when a category tap arrives with showMessage set.
     */
    int selectedIndex = 0;
    boolean adPending;
    /**
     * The sticker currently floating over the scene and not yet painted into the canvas, or null
     * when none is.
     */
    StickerView activeSticker = null;
    private PrefsStore subscriptionPrefs;

    /**
     * Reads the display size and derives shared sizes from its height; with a 1080 px tall screen,
     * sticker size becomes 180 and icon size 135. The sticker size goes into
     * GameConfig.objectSize, which the canvas and every new StickerView read, so this must run
     * before either is built.
     */
    private void readScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        screenHeight = heightPixels;
        GameConfig.objectSize = heightPixels / 6;
        iconSize = heightPixels / 8;
    }

    /**
     * Rebuilds the camera overlay from scratch on each call, clearing cropLayout first so a second
     * camera tap does not stack another set of views. All geometry comes from
     * sceneLayout.getHeight(), so calling this before layout gives zero sizes; onCreate therefore
     * posts it with a delay for saved scenes.
     */
    private void setupCropView() {
        // Turning the cache off and on again throws away any stale cached bitmap, so the next
        // getDrawingCache call renders the canvas as it looks now.
        drawingView.setDrawingCacheEnabled(false);
        drawingView.setDrawingCacheEnabled(true);
        sceneLayout.removeView(cropLayout);
        cropLayout.removeAllViews();

        if (isSavedScene) {
            saveButton.setVisibility(View.GONE);
        } else {
            saveButton.setVisibility(View.VISIBLE);
        }

        cropContainer = new FrameLayout(this);
        cropContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // With a 720 px tall scene this gives 720 / 12 * 13 = 780 px for the crop width.
        cropWidth = ((sceneLayout.getHeight() / (float) 12)) * 13f;
        cameraGlass = new ImageView(SceneDesignerActivity.this);
        // The glass frame spans the full scene height and a width from integer half height times
        // 3.12; for 720 px that is 360 * 3.12, truncated to 1123 px.
        FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams((int) (((sceneLayout.getHeight() / 2) * 3.12d)), sceneLayout.getHeight());
        cameraGlass.setLayoutParams(clp);
        cameraGlass.setScaleType(ImageView.ScaleType.FIT_XY);
        cameraGlass.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.camera_glass_1));
        closeButton = new ImageView(this);
        closeButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.cam_close));
        shutterButton = new ImageView(this);

        shutterButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_click2));
        FrameLayout.LayoutParams lp5 = new FrameLayout.LayoutParams((sceneLayout.getHeight() / 4), (sceneLayout.getHeight() / 4));
        shutterButton.setLayoutParams(lp5);
        Log.e("close x=", (screenHeight / 10f) + " y=" + (screenHeight / 21.6f));
        // Places the shutter from the scene height in tenths and thirteenths; for 720 px, X is 72
        // * 13 = 936 and Y is the int of 55.38, so 55.
        shutterButton.setX(cropContainer.getX() + (int) ((sceneLayout.getHeight() / 10f)) * 13f);
        shutterButton.setY(cropContainer.getY() + (int) ((sceneLayout.getHeight() / 13f)));
        cropRect = new ImageView(SceneDesignerActivity.this);
        croppedPreview = new ImageView(this);
        whiteOverlay = new ImageView(this);
        cropRect.setImageDrawable(ContextCompat.getDrawable(SceneDesignerActivity.this, R.drawable.rect));
        cropRect.setVisibility(View.INVISIBLE);
        whiteOverlay.setBackgroundColor(getResources().getColor(R.color.white));
        closeButton2 = new ImageView(this);
        closeButton2.setImageDrawable(ContextCompat.getDrawable(SceneDesignerActivity.this, R.drawable.cam_close2));
        deleteButton = new ImageView(this);
        deleteButton.setImageDrawable(ContextCompat.getDrawable(SceneDesignerActivity.this, R.drawable.btn_delete2));
        retakeButton = new ImageView(this);
        retakeButton.setImageDrawable(ContextCompat.getDrawable(SceneDesignerActivity.this, R.drawable.btn_retake));
        puzzleButton2 = new ImageView(this);
        puzzleButton2.setImageDrawable(ContextCompat.getDrawable(SceneDesignerActivity.this, R.drawable.btn_puzzle2));
        puzzleButton = new ImageView(this);
        puzzleButton.setImageDrawable(ContextCompat.getDrawable(SceneDesignerActivity.this, R.drawable.btn_puzzle));
        disabledButton = new ImageView(this);
        disabledButton.setImageDrawable(ContextCompat.getDrawable(SceneDesignerActivity.this, R.drawable.btn_disable));
        disabledButton2 = new ImageView(this);
        disabledButton2.setImageDrawable(ContextCompat.getDrawable(SceneDesignerActivity.this, R.drawable.btn_disable));
        disabledButton3 = new ImageView(this);
        disabledButton3.setImageDrawable(ContextCompat.getDrawable(SceneDesignerActivity.this, R.drawable.btn_disable));
        FrameLayout.LayoutParams clp2 = new FrameLayout.LayoutParams((int) cropWidth, sceneLayout.getHeight());
        cropRect.setLayoutParams(clp2);
        cropRect.setScaleType(ImageView.ScaleType.FIT_XY);
        cropRect.setVisibility(View.INVISIBLE);
        Log.e("RAW_CROPIMG_COOR", "X: " + screenHeight / 12f + "  Y: " + screenHeight / 9.81f);
        // The crop rectangle sits screenHeight / 12 to the right of the container's origin; the
        // drag bounds and the shutter's crop X add the same offset, so all three must change
        // together.
        cropRect.setX(cropContainer.getX() + (screenHeight / 12f));
        // Preview size is slightly smaller than the crop rect: for width 780 and height 720 it is
        // 772 by 620.
        FrameLayout.LayoutParams clp3 = new FrameLayout.LayoutParams((int) (cropWidth / 1.01), (int) (sceneLayout.getHeight() / 1.16));
        croppedPreview.setLayoutParams(clp3);
        croppedPreview.setScaleType(ImageView.ScaleType.FIT_XY);
        croppedPreview.setVisibility(View.VISIBLE);
        // Offsets here use the full screen height rather than the scene height; at 1080 px the
        // preview sits about 95 px right and 103 px down inside the frame.
        croppedPreview.setX(cropContainer.getX() + (screenHeight / 11.4f));
        croppedPreview.setY(cropContainer.getY() + (screenHeight / 10.5f));
        whiteOverlay.setLayoutParams(clp3);
        whiteOverlay.setScaleType(ImageView.ScaleType.FIT_XY);
        whiteOverlay.setVisibility(View.VISIBLE);
        whiteOverlay.setX(cropContainer.getX() + (screenHeight / 11.4f));
        whiteOverlay.setY(cropContainer.getY() + (screenHeight / 10.5f));
        // The white overlay is laid out over the preview but stays hidden until flashOverlay
        // briefly shows it after a capture.
        whiteOverlay.setVisibility(View.GONE);
        // One quarter of the scene height, shared by all the square action buttons.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((sceneLayout.getHeight() / 4), (sceneLayout.getHeight() / 4));
        closeButton2.setLayoutParams(lp);
        deleteButton.setLayoutParams(lp);
        puzzleButton2.setLayoutParams(lp);
        disabledButton.setLayoutParams(lp);
        disabledButton2.setLayoutParams(lp);
        disabledButton3.setLayoutParams(lp);
        retakeButton.setLayoutParams(lp);
        retakeButton.setPadding(20, 20, 20, 20);
        puzzleButton.setLayoutParams(lp);
        puzzleButton.setPadding(20, 20, 20, 20);
        FrameLayout.LayoutParams lp7 = new FrameLayout.LayoutParams((sceneLayout.getHeight() / 11), (sceneLayout.getHeight() / 11));
        closeButton.setLayoutParams(lp7);
        closeButton.setX(cropContainer.getX() + (sceneLayout.getHeight() / 20));
        // The right-hand column sits at 13.05 integer tenths of the height; rows are multiples of
        // the int of height / 6.5, so for 720 px X is 72 * 13.05 = 939.6 and rows are 110 * 2.3 =
        // 253, 110 * 3.3 = 363 and 110 * 4.25 = 467.5.
        closeButton2.setX(cropContainer.getX() + (sceneLayout.getHeight() / 10) * 13.05f);
        closeButton2.setY(cropContainer.getY() + (int) (sceneLayout.getHeight() / 6.5f) * 4.25f);
        // Each placeholder shares the exact position of the button it stands in for:
        // disabledButton with puzzleButton2, disabledButton2 with deleteButton, disabledButton3
        // with closeButton2.
        disabledButton3.setX(cropContainer.getX() + (sceneLayout.getHeight() / 10) * 13.05f);
        disabledButton3.setY(cropContainer.getY() + (int) (sceneLayout.getHeight() / 6.5f) * 4.25f);
        deleteButton.setX(cropContainer.getX() + (sceneLayout.getHeight() / 10) * 13.05f);
        deleteButton.setY(cropContainer.getY() + (int) (sceneLayout.getHeight() / 6.5f) * 3.3f);
        disabledButton2.setX(cropContainer.getX() + (sceneLayout.getHeight() / 10) * 13.05f);
        disabledButton2.setY(cropContainer.getY() + (int) (sceneLayout.getHeight() / 6.5f) * 3.3f);
        // Retake and the second puzzle button sit on a lower row, 110 * 4.6 = 506 for a 720 px
        // scene, at 72 * 1.2 = 86.4 and 72 * 9.5 = 684 across.
        retakeButton.setX(cropContainer.getX() + (sceneLayout.getHeight() / 10) * 1.2f);
        retakeButton.setY(cropContainer.getY() + (int) (sceneLayout.getHeight() / 6.5f) * 4.6f);
        puzzleButton2.setX(cropContainer.getX() + (sceneLayout.getHeight() / 10) * 13.05f);
        puzzleButton2.setY(cropContainer.getY() + (int) (sceneLayout.getHeight() / 6.5f) * 2.3f);
        disabledButton.setX(cropContainer.getX() + (sceneLayout.getHeight() / 10) * 13.05f);
        disabledButton.setY(cropContainer.getY() + (int) (sceneLayout.getHeight() / 6.5f) * 2.3f);
        puzzleButton.setX(cropContainer.getX() + (sceneLayout.getHeight() / 10) * 9.5f);
        puzzleButton.setY(cropContainer.getY() + (int) (sceneLayout.getHeight() / 6.5f) * 4.6f);
        hintArrow = new ImageView(this);
        hintArrow.setImageResource(R.drawable.hint_arrow);
        hintArrow.setVisibility(View.GONE);
        FrameLayout.LayoutParams funcParams = new FrameLayout.LayoutParams((sceneLayout.getHeight() / 6), (sceneLayout.getHeight() / 6));
        hintArrow.setLayoutParams(funcParams);
        // The arrow points at the right-hand column; for 720 px it lands at 72 * 13.9 = 1000.8
        // across and 144 down.
        hintArrow.setX(cropContainer.getX() + (int) (sceneLayout.getHeight() / 10f) * 13.9f);
        hintArrow.setY(cropContainer.getY() + (int) (sceneLayout.getHeight() / 5f));
        // Clearing the static flag here means the hint arrow blinks only on the first overlay
        // built while the flag was set; the shutter handler hides it again after a capture.
        if (GameConfig.showHints) {
            GameConfig.showHints = false;
            hintArrow.setVisibility(View.VISIBLE);
            blinkViewSlowly(hintArrow);
        }
        // Order of addView is drawing order: the preview and white flash lie under the glass
        // frame, and each disabled placeholder is added after the button it covers so it draws on
        // top.
        cropContainer.addView(croppedPreview);
        cropContainer.addView(whiteOverlay);
        cropContainer.addView(cameraGlass);
        cropContainer.addView(shutterButton);
        cropContainer.addView(deleteButton);
        cropContainer.addView(puzzleButton2);
        cropContainer.addView(cropRect);
        cropContainer.addView(disabledButton);
        cropContainer.addView(disabledButton2);
        cropContainer.addView(hintArrow);
        cropContainer.addView(retakeButton);
        cropContainer.addView(puzzleButton);
        cropContainer.addView(closeButton);
        cropLayout.addView(cropContainer);
        // Start in the no-photo state: delete and the side puzzle button ignore taps, and retake
        // and the lower puzzle button are hidden until the shutter succeeds.
        puzzleButton2.setEnabled(false);
        deleteButton.setEnabled(false);
        puzzleButton.setVisibility(View.GONE);
        retakeButton.setVisibility(View.GONE);
        disabledButton3.setVisibility(View.GONE);
        // Closing empties cropLayout and makes it non-clickable so touches reach the scene again;
        // the views are rebuilt on the next camera tap.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPlayer.play(R.raw.click);
                blinkView(v);
                cropLayout.setClickable(false);
                cropLayout.removeAllViewsInLayout();
            }
        });
        // cropRect has just been created and not measured, so the height and width passed here are
        // 0; the shutter bounds check then tests only the origin, while the crop itself reads
        // cropRect's size when tapped.
        bindCropActions(cropContainer.getX(), cropContainer.getY(), cropRect.getHeight(), cropRect.getWidth());
        cropContainer.setOnTouchListener(createDragListener());
        Log.e("2nd", "2ndclick");
    }

    /**
     * Builds the looping background track; any exception is swallowed, so musicPlayer may be null
     * or left as created, and pauseMusic and playMusicIfEnabled both check for null.
     */
    private void loadColoringMusic() {
        try {
            musicPlayer = MediaPlayer.create(this, R.raw.coloring);
            musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            musicPlayer.prepare();
        } catch (Exception e) {
        }
    }

    // Drags the camera frame horizontally inside the scene.
    private View.OnTouchListener createDragListener() {
        return new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Raw screen coordinates are used because the view itself moves during the drag,
                // which would shift any view-relative coordinate under the finger.
                final int X = (int) event.getRawX();
                final int Y = (int) event.getRawY();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    // on the first touch remember the horizontal offset
                    case MotionEvent.ACTION_DOWN: {
                        FrameLayout.LayoutParams lParams1 = (FrameLayout.LayoutParams) v.getLayoutParams();
                        // For example, a touch at raw X 500 on a frame with left margin 100 stores
                        // 400; a later move to raw X 560 then gives a margin of 160.
                        dragStartX = X - lParams1.leftMargin;
                        bindCropActions(v.getX(), v.getY(), cropRect.getHeight(), cropRect.getWidth());
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                        int tmpX = X - dragStartX;
                        // The rectangle's left edge, margin plus screenHeight / 12, must stay
                        // within the scene: with offset 90, scene width 1920 and rect width 780,
                        // margins from -90 to 1050 are accepted. Out-of-range moves keep the old
                        // margin, so the frame stops at the edge.
                        if ((tmpX + (screenHeight / 12f)) >= 0 && (tmpX + (screenHeight / 12f)) <= (sceneLayout.getWidth() - cropRect.getLayoutParams().width))
                            layoutParams.leftMargin = tmpX;
                        v.setLayoutParams(layoutParams);
                        // Rebinding on every move keeps the shutter handler's position in step
                        // with where the frame now is: the new margin, as v.getX() changes only
                        // at the next layout.
                        bindCropActions(layoutParams.leftMargin, v.getY(), cropRect.getHeight(), cropRect.getWidth());
                        break;
                    // Up, cancel and other actions are not consumed, so only down and move return
                    // true.
                    default:
                        return false;
                }
                sceneLayout.invalidate();
                return true;
            }
        };
    }

    /**
     * Saves the whole canvas, not a crop, to the SceneDesigning folder; the returned path is not
     * kept and any failure is swallowed.
     */
    private void saveDrawing() {
        drawingView.setDrawingCacheEnabled(false);
        drawingView.setDrawingCacheEnabled(true);
        try {
            flashCameraFrame();
            saveBitmapToFile(this, getContentResolver(),
                    drawingView.getDrawingCache(), "drawing", "storage", "SceneDesigning");
        } catch (Exception e) {
        }

    }

    /**
     * Saves a cropped photo and records its path for openPuzzleActivity; the camera sound plays
     * only if saveBitmapToFile returns without throwing.
     */
    private void savePhoto(Bitmap bitmap) {
        try {
            flashCameraFrame();
            String path = saveBitmapToFile(this, getContentResolver(), bitmap, "drawing", "storage", "ScenePhotos");
            lastPhotoPath = path;
            soundPlayer.play(R.raw.camera_click);
        } catch (Exception e) {
        }
    }

    /**
     * Short 100 ms blink used as tap feedback on buttons.
     */
    private void blinkView(View v) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.blink);
        animation.setDuration(100);
        v.startAnimation(animation);
    }

    /**
     * Slower 500 ms blink used to draw attention to the hint arrow.
     */
    private void blinkViewSlowly(View v) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.blink2);
        animation.setDuration(500);
        v.startAnimation(animation);
    }

    /**
     * Re-applies the saved language before inflating so the message uses the chosen locale's
     * resources; the bundled bold font is used only when the saved language is exactly "ru", since
     * matches tests the whole string.
     */
    private void showToast(String msg) {
        applySavedLanguage();
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/KourierBold.ttf");
        SharedPreferences preferences = getSharedPreferences("language", MODE_PRIVATE);
        String language = preferences.getString("Language", "");

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, null);
        TextView text = layout.findViewById(R.id.customToastText);
        if (language.matches("ru")) {
            text.setTypeface(typeFace);
        }

        text.setText(msg);
        Toast toast = new Toast(this);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Decodes the file at full size and stretches it to the screen's width and height, ignoring
     * its aspect ratio. A NullPointerException, as when the first decode yields null, falls back
     * to decoding again unscaled, so the result can still be null.
     */
    private Bitmap decodeScaledBitmap(String bitmapName) {
        Bitmap bitmap = null;
        try {
            File f = new File(bitmapName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
            bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, screenHeight, true);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            bitmap = BitmapFactory.decodeFile(bitmapName);
        }
        return bitmap;
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseMusic();
    }

    public void pauseMusic() {
        if (musicPlayer != null && musicPlayer.isPlaying())
            musicPlayer.pause();
    }

    /**
     * Shows the camera frame for 400 ms through uiHandler. The shutter path calls this twice in a
     * row, once directly and once inside savePhoto, posting two hides at nearly the same time.
     */
    public void flashCameraFrame() {
        cameraFrame.setVisibility(View.VISIBLE);
        cameraFrame.setAlpha(100);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cameraFrame.setVisibility(View.GONE);
            }
        }, 400);
    }

    /**
     * Same 400 ms flash on the white overlay inside the crop view; it needs setupCropView to have
     * created whiteOverlay first.
     */
    public void flashOverlay() {
        whiteOverlay.setVisibility(View.VISIBLE);
        whiteOverlay.setAlpha(100);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                whiteOverlay.setVisibility(View.GONE);
            }
        }, 400);
    }

    /**
     * This is called from onCreate, onResume and on regaining focus. The isPlaying check keeps the
     * repeated calls from restarting the track. It also refreshes musicOff, which gates the
     * sticker sounds.
     */
    public void playMusicIfEnabled() {
        musicOff = !GameConfig.isMusicOn;
        // Looping is set again on every start so the track repeats regardless of how the player
        // was built.
        if (musicPlayer != null && !musicPlayer.isPlaying() && !musicOff) {
            musicPlayer.setLooping(true);
            musicPlayer.start();
        }
    }


    /**
     * Writes the bitmap into the app-private directory folder, which getDir creates if missing.
     * Returns the absolute path, or null when an IOException occurs while opening, flushing or
     * closing.
     */
    public final String saveBitmapToFile(Context ctx, ContentResolver cr, Bitmap b,
                                         String fileName,
                                         String fields,
                                         String folder) {

        // The name is year, month, day, an underscore, then hour, minute and second, so two saves
        // within the same second map to one file and the later write replaces it; the save
        // button's one-second lock spaces its own saves out.
        Time now = new Time(Time.getCurrentTimezone());
        now.setToNow();
        // Padded digits, so two saves in different seconds never share a name.
        String imgName = now.format("%Y%m%d_%H%M%S");
        ContextWrapper cw = new ContextWrapper(ctx);
        // getDir gives a folder private to the app, so the saved images live outside shared
        // storage.
        File dir = cw.getDir(folder, Context.MODE_PRIVATE);
        File file = new File(dir, imgName + ".jpeg");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }


    /**
     * A sticker in progress is dropped first; then a new StickerView is built from the arguments
     * and added to the scene.
     */
    public void restoreSticker(int drawableId, int width, Coordinate coordinate, float currentAngle, boolean flipped) {
        // Dropping the old sticker first keeps the one-floating-sticker rule that the sticker list
        // and buttons also follow.
        if (activeSticker != null) {
            activeSticker.onDropClicked();
            activeSticker = null;
        }
        activeSticker = new StickerView(getApplicationContext(), width, drawableId, coordinate, currentAngle, flipped);
        activeSticker.setListener(new DesignerDropHandler(SceneDesignerActivity.this));
        sceneLayout.addView(activeSticker);
    }

    /**
     * Re-registers all five overlay button listeners; it runs once from setupCropView and again on
     * every drag down and move, so the shutter always holds the newest frame position. x is the
     * container's left position and y its top, in scene pixels.
     */
    public void bindCropActions(final float x, final float y, final int rectHeight, final int rectWidth) {
        shutterButton.setOnClickListener(new View.OnClickListener() {
            // This initializer runs when the listener is created, so the captured bitmap is the
            // drawing cache as it was at binding time, not at tap time.
            final Bitmap b = drawingView.getDrawingCache();

            @Override
            public void onClick(View v) {
                soundPlayer.play(R.raw.click);
                blinkView(v);
                // The crop starts at the rectangle's left edge, container X plus screenHeight /
                // 12; with a margin of 300 on a 1080 px screen that is 390, and a 780 px wide rect
                // then needs a cache at least 1170 px wide.
                float tempX = x + screenHeight / 12f;
                float tempY = y;
                // A frame that reaches past the cache's right or bottom edge, or starts left of or
                // above it, makes the tap do nothing beyond the click sound and blink.
                if ((tempX + rectWidth) <= b.getWidth() && (tempY + rectHeight) <= b.getHeight()) {
                    if (tempX >= 0 && tempY >= 0) {
                        // The crop size is read from cropRect now, while the bounds check used the
                        // size captured at binding.
                        final Bitmap bitmap = Bitmap.createBitmap(b, (int) tempX, (int) tempY, cropRect.getWidth(), cropRect.getHeight());
                        flashCameraFrame();
                        flashOverlay();
                        savePhoto(bitmap);
                        croppedPreview.setImageBitmap(bitmap);
                        hintArrow.clearAnimation();
                        hintArrow.setVisibility(View.GONE);
                        // From here the view moves to the captured state: shutter greyed and
                        // disabled, delete and puzzle enabled, placeholders removed, and retake
                        // and the lower puzzle button shown; resetCropState reverses exactly these
                        // steps.
                        sceneLayout.setEnabled(false);
                        shutterButton.setImageResource(R.drawable.btn_click_disable);
                        deleteButton.setEnabled(true);
                        puzzleButton2.setEnabled(true);
                        puzzleButton.setVisibility(View.VISIBLE);
                        retakeButton.setVisibility(View.VISIBLE);
                        disabledButton.setVisibility(View.GONE);
                        disabledButton2.setVisibility(View.GONE);
                        shutterButton.setEnabled(false);
                    }
                }

            }
        });
        // Delete and retake share one handler that returns the overlay to its pre-capture state
        // for another shot.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetCropState();
            }
        });
        retakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetCropState();
            }
        });
        // Position 0 is only a fallback; openPuzzleActivity finds the just-saved photo by its
        // path.
        puzzleButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPlayer.play(R.raw.click);
                openPuzzleActivity(0);
            }
        });
        puzzleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPlayer.play(R.raw.click);
                openPuzzleActivity(0);
            }
        });
    }

    /**
     * scene chooses the sticker group and category the array within it; the grouping matches
     * selectCategoryArray. For an unknown category, or a scene no branch handles, resourceIds keeps
     * its previous contents, which is the initial ten-element array before the first load. The
     * sticker list is rebuilt from resourceIds every time.
     */
    public void loadSceneArray(int category, int scene) {
        // Scenes 0 and 11 share one set of categories; category 11 here reuses sc9_pos10, an array
        // also used by scenes 2, 4, 6 and 8.
        if (scene == 0 || scene == 11) {
            switch (category) {
                case 0:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc1_pos1);

                    break;
                case 1:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc1_pos2);

                    break;
                case 2:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc1_pos3);

                    break;
                case 3:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc1_pos4);

                    break;
                case 4:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc1_pos5);

                    break;
                case 5:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc1_pos6);

                    break;
                case 6:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc1_pos7);

                    break;
                case 7:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc1_pos8);

                    break;
                case 8:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc1_pos9);

                    break;
                case 9:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc1_pos10);

                    break;
                case 10:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc1_pos11);

                    break;
                case 11:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc9_pos10);

                    break;
                // An unknown category sets loadMode to 1, so resourceIds is not refilled and the
                // previous stickers remain.
                default:
                    loadMode = 1;

                    break;
            }
            if (loadMode == 0) {
                // The ids are copied into a plain array sized to this TypedArray; an entry that is
                // not a resource reference becomes 0 through the default argument.
                resourceIds = new int[resourceArray.length()];
                for (int i = 0; i < resourceArray.length(); i++) {
                    resourceIds[i] = resourceArray.getResourceId(i, 0);
                }
            }
        }

        // Scene 2 mixes its own sc3 arrays for categories 0 to 5 with arrays borrowed from other
        // groups for 6 to 9.
        if (scene == 2) {
            switch (category) {
                case 0:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc3_pos1);

                    break;
                case 1:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc3_pos2);

                    break;
                case 2:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc3_pos3);

                    break;
                case 3:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc3_pos4);

                    break;
                case 4:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc3_pos5);

                    break;
                case 5:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc3_pos6);

                    break;
                case 6:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc1_pos9);

                    break;
                case 7:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc9_pos10);

                    break;
                case 8:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc1_pos1);

                    break;
                case 9:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc10_pos6);

                    break;
                default:
                    loadMode = 1;

                    break;
            }
            if (loadMode == 0) {
                resourceIds = new int[resourceArray.length()];
                for (int i = 0; i < resourceArray.length(); i++) {
                    resourceIds[i] = resourceArray.getResourceId(i, 0);
                }
            }
        }

        // Scene 6 matches scene 2 for categories 0 to 6 but maps 7 and 8 to sc1_pos8 and sc9_pos10
        // and has no category 9.
        if (scene == 6) {
            switch (category) {
                case 0:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc3_pos1);

                    break;
                case 1:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc3_pos2);

                    break;
                case 2:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc3_pos3);

                    break;
                case 3:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc3_pos4);

                    break;
                case 4:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc3_pos5);

                    break;
                case 5:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc3_pos6);

                    break;
                case 6:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc1_pos9);

                    break;
                case 7:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc1_pos8);

                    break;
                case 8:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc9_pos10);

                    break;
                default:
                    loadMode = 1;

                    break;
            }
            if (loadMode == 0) {
                resourceIds = new int[resourceArray.length()];
                for (int i = 0; i < resourceArray.length(); i++) {
                    resourceIds[i] = resourceArray.getResourceId(i, 0);
                }
            }
        }

        // Scenes 5 and 9 share ten categories, 0 to 9, all from the sc5 arrays.
        if (scene == 9 || scene == 5) {
            switch (category) {
                case 0:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc5_pos1);

                    break;
                case 1:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc5_pos2);

                    break;
                case 2:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc5_pos3);

                    break;
                case 3:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc5_pos4);

                    break;
                case 4:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc5_pos5);

                    break;
                case 5:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc5_pos6);

                    break;
                case 6:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc5_pos7);

                    break;
                case 7:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc5_pos8);

                    break;
                case 8:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc5_pos9);

                    break;
                case 9:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc5_pos10);

                    break;

                default:
                    loadMode = 1;

                    break;
            }
            if (loadMode == 0) {
                resourceIds = new int[resourceArray.length()];
                for (int i = 0; i < resourceArray.length(); i++) {
                    resourceIds[i] = resourceArray.getResourceId(i, 0);
                }
            }
        }

        // Scenes 3 and 7 share nine categories, 0 to 8, all from the sc7 arrays.
        if (scene == 3 || scene == 7) {
            switch (category) {
                case 0:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc7_pos1);

                    break;
                case 1:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc7_pos2);

                    break;
                case 2:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc7_pos3);

                    break;
                case 3:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc7_pos4);

                    break;
                case 4:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc7_pos5);

                    break;
                case 5:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc7_pos6);

                    break;
                case 6:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc7_pos7);

                    break;
                case 7:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc7_pos8);

                    break;
                case 8:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc7_pos9);

                    break;
                default:
                    loadMode = 1;

                    break;
            }
            if (loadMode == 0) {
                resourceIds = new int[resourceArray.length()];
                for (int i = 0; i < resourceArray.length(); i++) {
                    resourceIds[i] = resourceArray.getResourceId(i, 0);
                }
            }
        }

        // Scenes 4 and 8 share eleven categories, 0 to 10, from the sc9 arrays.
        if (scene == 8 || scene == 4) {
            switch (category) {
                case 0:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc9_pos1);

                    break;
                case 1:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc9_pos2);

                    break;
                case 2:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc9_pos3);

                    break;
                case 3:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc9_pos4);

                    break;
                case 4:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc9_pos5);

                    break;
                case 5:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc9_pos6);

                    break;
                case 6:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc9_pos7);

                    break;
                case 7:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc9_pos8);

                    break;
                case 8:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc9_pos9);

                    break;
                case 9:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc9_pos10);

                    break;
                case 10:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc9_pos11);

                    break;

                default:
                    loadMode = 1;

                    break;
            }
            if (loadMode == 0) {
                resourceIds = new int[resourceArray.length()];
                for (int i = 0; i < resourceArray.length(); i++) {
                    resourceIds[i] = resourceArray.getResourceId(i, 0);
                }
            }
        }

        // Scene 1 has nine categories, 0 to 8, from the sc10 arrays.
        if (scene == 1) {
            switch (category) {
                case 0:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc10_pos1);

                    break;
                case 1:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc10_pos2);

                    break;
                case 2:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc10_pos3);

                    break;
                case 3:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc10_pos4);

                    break;
                case 4:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc10_pos5);

                    break;
                case 5:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc10_pos6);

                    break;
                case 6:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc10_pos7);

                    break;
                case 7:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc10_pos8);

                    break;
                case 8:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc10_pos9);

                    break;


                default:
                    loadMode = 1;

                    break;
            }
            if (loadMode == 0) {
                resourceIds = new int[resourceArray.length()];
                for (int i = 0; i < resourceArray.length(); i++) {
                    resourceIds[i] = resourceArray.getResourceId(i, 0);
                }
            }
        }

        // Scene 10 shares categories 0 to 6 with scene 1 but maps 7 to sc11_pos9 and has no
        // category 8; a tap on category 8 here leaves the sticker list unchanged.
        if (scene == 10) {
            switch (category) {
                case 0:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc10_pos1);

                    break;
                case 1:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc10_pos2);

                    break;
                case 2:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc10_pos3);

                    break;
                case 3:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc10_pos4);

                    break;
                case 4:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc10_pos5);

                    break;
                case 5:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc10_pos6);

                    break;
                case 6:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc10_pos7);

                    break;
                case 7:
                    loadMode = 0;
                    resourceArray = getResources().obtainTypedArray(R.array.sc11_pos9);

                    break;


                default:
                    loadMode = 1;

                    break;
            }
            if (loadMode == 0) {
                resourceIds = new int[resourceArray.length()];
                for (int i = 0; i < resourceArray.length(); i++) {
                    resourceIds[i] = resourceArray.getResourceId(i, 0);
                }
            }
        }

        // For StickerView
        stickerRecycler.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        // A fresh adapter and listener replace the old ones on every load, so the list always
        // shows the ids just copied.
        final StickerAdapter stickerAdapter = new StickerAdapter(this, resourceIds, false);
        stickerAdapter.setOnStickerSelectListener(new StickerAdapter.OnStickerSelectListener() {
            @Override
            public void onSelect(final int position, boolean passBack) {
                soundPlayer.play(R.raw.click);

                // The drawer is closed so the new sticker is not hidden under the sticker lists.
                closeDrawer();
                if (activeSticker != null) {
                    activeSticker.onDropClicked();
                    activeSticker = null;
                }
                // The new sticker takes the shared size from readScreenMetrics and is added on top
                // of all other scene children.
                activeSticker = new StickerView(getApplicationContext(), GameConfig.objectSize, resourceIds[position]);
                activeSticker.setListener(new StickerView.StickerListener() {
                    @Override
                    public void onDeleted(final int index) {
                        // musicOff follows the music setting and is refreshed only in
                        // playMusicIfEnabled.
                        if (!musicOff) {
                            soundPlayer.stop();
                            soundPlayer.play(R.raw.click);
                        }
                        // index is the sticker's child position in sceneLayout as given by
                        // StickerView, so removing by it takes off exactly that view.
                        sceneLayout.removeViewAt(index);
                        activeSticker = null;
                    }

                    @Override
                    public void onDropped(final int index) {
                        if (!musicOff) {
                            soundPlayer.stop();
                            soundPlayer.play(R.raw.click);
                        }
                        // The sticker's angle, size, points and flip are copied into the canvas
                        // before the floating view is removed and activeSticker is cleared; doing
                        // those first would leave nothing to read.
                        drawingView.addPiece(activeSticker.getDrawableId(), activeSticker.getCurrentAngle(), activeSticker.getSize(), activeSticker.getPoints(), activeSticker.flipped);
                        sceneLayout.performClick();
                        sceneLayout.removeViewAt(index);
                        activeSticker = null;
                        Log.d("dsds", "onDrop2 called " + sceneLayout.getChildCount());
                    }

                    @Override
                    public void onFlip() {
                        if (!musicOff) {
                            soundPlayer.stop();
                            soundPlayer.play(R.raw.click);
                        }
                    }
                });
                sceneLayout.addView(activeSticker);
            }
        });
        stickerRecycler.setAdapter(stickerAdapter);
    }

    protected void setLanguage(Context context, String language) {
        System.out.print("..language....tst...2.." + language);
        // With no saved choice the device language stays.
        if (language.isEmpty()) return;
        Locale myLocale = new Locale(language);
        System.out.print("..language....tst..3.." + language);
        // Changes the process-wide default locale as well as the resource configuration below.
        Locale.setDefault(myLocale);
        Resources res = getApplicationContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // Copies the current configuration so only the locale changes and other settings carry
        // over into the update.
        Configuration conf = new Configuration(getResources().getConfiguration());
        conf.locale = myLocale;
        System.out.print("..language....tst..4.." + language);
        // Updates the application's resources, so later string lookups through this activity, such
        // as the toast text, use the new locale.
        res.updateConfiguration(conf, dm);
        System.out.print("..language....tst..5.." + language);


    }

    /**
     * Clears the pending-ad flag and, when asked, tells the user that no video was available.
     */
    public void onAdFinished(boolean showMessage) {
        adPending = false;
        if (showMessage) {
            showToast(getResources().getString(R.string.novideo));
        }
    }

    /**
     * Rebuilds photoList from every file in the private folder, adding them in the reverse of the
     * order listFiles returns; an empty or missing folder leaves the list empty.
     */
    public void loadSavedPhotos(String folder) {
        this.photoList = new ArrayList<>();
        this.photoList.clear();
        File dirFiles = new ContextWrapper(this).getDir(folder, MODE_PRIVATE);
        if (dirFiles.isDirectory()) {
            File[] folderFiles = dirFiles.listFiles();
            if (folderFiles != null && folderFiles.length > 0) {
                for (int count = folderFiles.length - 1; count >= 0; count--) {
                    this.photoList.add(new PuzzleItem(folderFiles[count].getAbsolutePath(), true));
                }
            }
        }
    }

    /**
     * Maps a scene index to category thumbnails. The groups (0/11, 1, 2, 3/7, 4/8, 5/9, 6, then
     * the rest) match the scene groups in loadSceneArray, so keep the two in step when adding
     * scenes.
     */
    public void selectCategoryArray(int scene) {
        // Scene 10, and any index above 11, fall to the default; saved scenes always pass 0.
        switch (scene) {
            case 0:
            case 11:
                categoryIds = GameConfig.scene1ObjectIds;
                break;
            case 1:
                categoryIds = GameConfig.scene10ObjectIds;
                break;
            case 2:
                categoryIds = GameConfig.scene3ObjectIds;
                break;
            case 3:
            case 7:
                categoryIds = GameConfig.scene7ObjectIds;
                break;
            case 4:
            case 8:
                categoryIds = GameConfig.scene9ObjectIds;
                break;
            case 5:
            case 9:
                categoryIds = GameConfig.scene5ObjectIds;
                break;
            case 6:
                categoryIds = GameConfig.scene3ExtraIds;
                break;
            default:
                categoryIds = GameConfig.scene10AltObjectIds;
                break;
        }

    }

    /**
     * Returns the camera overlay to its pre-capture look and re-enables the shutter; lastPhotoPath
     * and the hint arrow are left as they are.
     */
    void resetCropState() {
        disabledButton3.setVisibility(View.GONE);
        puzzleButton.setVisibility(View.GONE);
        retakeButton.setVisibility(View.GONE);
        shutterButton.setImageResource(R.drawable.btn_click2);
        croppedPreview.setImageBitmap(null);
        deleteButton.setEnabled(false);
        puzzleButton2.setEnabled(false);
        disabledButton.setVisibility(View.VISIBLE);
        disabledButton2.setVisibility(View.VISIBLE);
        shutterButton.setEnabled(true);
    }


    // Back navigation is disabled on this screen.
    @Override
    public void onBackPressed() {
    }

    /**
     * Finds the photo just taken in the freshly listed folder. For a list of a, b, c with
     * lastPhotoPath b, the first entry differs, the loop finds b at 1 and the puzzle opens at
     * position 1; with no match the argument's value stays. The list must not be empty, which
     * holds once the shutter has saved a photo, and finish() closes this screen so the puzzle does
     * not return here.
     */
    void openPuzzleActivity(int position) {
        int counter = position;
        this.loadSavedPhotos("ScenePhotos");
        this.puzzleIntent = new Intent(SceneDesignerActivity.this, JigsawPuzzleActivity.class);
        if (!this.photoList.get(0).getPath().equals(lastPhotoPath)) {
            for (int count = 0; count < this.photoList.size(); count++) {
                if (this.photoList.get(count).getPath().equals(lastPhotoPath)) {
                    counter = count;
                }
            }
            position = counter;
        } else {
            position = 0;
        }

        this.puzzleIntent.putExtra("img_pos", position);
        // The whole list is passed along with the index so the puzzle screen can move between
        // saved photos.
        this.puzzleIntent.putParcelableArrayListExtra("jigImgList", this.photoList);
        // Only items reporting isRemote get their path and an empty asset name as extra fields.
        if (this.photoList.get(position).isRemote()) {
            this.puzzleIntent.putExtra("mCurrentPhotoPath", this.photoList.get(position).getPath());
            this.puzzleIntent.putExtra("mAssetName", "");
        }
        startActivity(this.puzzleIntent);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Immersive mode is applied again on start, resume and focus regain because the system can
        // bring the bars back in between.
        ImmersiveHelper.enableImmersiveMode(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        playMusicIfEnabled();
        ImmersiveHelper.enableImmersiveMode(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Focus regain restarts the music if the player exists and the setting allows it, as
            // after a dialog or the ad closes.
            playMusicIfEnabled();
            ImmersiveHelper.enableImmersiveMode(this);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title request has to come before setContentView, which is why it is the first
        // step after super.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_scene_designer);

        categoryRecycler = findViewById(R.id.st_recyclerview);
        stickerRecycler = findViewById(R.id.sub_st_recyclerview);
        subObjectContainer = findViewById(R.id.sub_objectContainer);
        objectContainer = findViewById(R.id.objectContainer);

        soundPlayer = new SoundPlayer(this);

        this.cropLayout = findViewById(R.id.crop_layout);
        parentScene = findViewById(R.id.parent_scene);
        cameraFrame = findViewById(R.id.camera_frame);
        uiHandler = new Handler();

        sceneLayout = findViewById(R.id.scene);
        saveButton = new ImageView(this);
        menuButton = new ImageView(this);
        menuButton = new ImageView(this);
        // scenePosKey defaults to 0, so an intent without it opens scene 0; the index is also
        // copied into GameConfig for other code to read.
        Intent scenePicker = getIntent();
        if (scenePicker != null) {
            isSavedScene = scenePicker.getBooleanExtra("saved", false);
            sceneIndex = scenePicker.getIntExtra(GameConfig.scenePosKey, 0);
            savedScenePath = scenePicker.getStringExtra(GameConfig.savedPosKey);
            GameConfig.sceneIndex = sceneIndex;
        }
        // Must precede building the canvas and loading stickers, which read GameConfig.objectSize.
        readScreenMetrics();

        // A saved scene loads its image from savedScenePath and hides the sticker lists. A new
        // scene uses sceneIndex both as the background index and as the scene for loadSceneArray,
        // so sceneIndex must be a valid index into sceneBackgroundIds.
        if (isSavedScene) {
            // Saved scenes still fill categoryIds and resourceIds from scene 0 so the adapters
            // have data, although both lists are hidden.
            selectCategoryArray(0);
            loadSceneArray(0, 0);
            categoryBackgrounds = GameConfig.stageBackgroundIds;
            drawingView = new DesignCanvasView(getApplicationContext(), GameConfig.objectSize, new BitmapDrawable(getResources(), decodeScaledBitmap(savedScenePath)));
            categoryRecycler.setVisibility(View.GONE);
            stickerRecycler.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
        } else {
            selectCategoryArray(sceneIndex);
            loadSceneArray(0, sceneIndex);
            categoryBackgrounds = GameConfig.stageBackgroundIds;
            drawingView = new DesignCanvasView(getApplicationContext(), GameConfig.objectSize, GameConfig.sceneBackgroundIds[sceneIndex]);
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Stores are created only if not already present; the first one supplies the sound and
        // music flags read next.
        if (this.prefs == null) {
            this.prefs = new PrefsStore("pref_name", "pref_key");
        }

        if (this.subscriptionPrefs == null) {
            this.subscriptionPrefs = new PrefsStore("name_is_subscribed", "key_is_subscribed");
        }

        // The flags must be set before playMusicIfEnabled, which turns isMusicOn into musicOff.
        GameConfig.isSoundOn = this.prefs.isSound(this);
        GameConfig.isMusicOn = this.prefs.isMusic(this);

        loadColoringMusic();
        playMusicIfEnabled();
        initPlaceholders();
        initLayoutState();
        // The canvas is added under all later children, so the buttons and any floating sticker
        // draw above it.
        drawingView.setListener(new SceneDesignerForwarder(SceneDesignerActivity.this));


        drawingView.setLayoutParams(lp);
        sceneLayout.addView(drawingView);
        Log.e("LISTwidth", "" + (screenHeight / 1.8f));
        // Widths come from screenHeight / 1.8; at 1080 px that is 600, so the sub-list container
        // is 600 / 1.2 = 500 wide, the sticker list 300 and the category column 200, both lists
        // filling the height.
        ConstraintLayout.LayoutParams listParams = new ConstraintLayout.LayoutParams((int) ((screenHeight / 1.8f) / 1.20d), 0);
        listParams.leftToRight = parentScene.getId();
        listParams.matchConstraintPercentWidth = (float) 0.85;
        subObjectContainer.setLayoutParams(listParams);
        stickerRecycler.setLayoutParams(new RelativeLayout.LayoutParams((int) (screenHeight / 1.8f) / 2, RelativeLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams olp = new RelativeLayout.LayoutParams((int) (screenHeight / 1.8f) / 3, RelativeLayout.LayoutParams.MATCH_PARENT);
        olp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        objectContainer.setLayoutParams(olp);
        drawerOpenButton = new ImageView(this);
        drawerCloseButton = new ImageView(this);
        Log.e("openn", "w " + (screenHeight / 13.5d) + " h " + (screenHeight / 6));
        // Drawer toggle buttons are 1080 / 13.5 = 80 px wide and 180 px tall on a 1080 px screen,
        // pinned to the right edge in the same spot.
        RelativeLayout.LayoutParams olpDraw = new RelativeLayout.LayoutParams((int) (screenHeight / 13.5d), (screenHeight / 6));
        olpDraw.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        drawerOpenButton.setImageResource(R.drawable.drawer_open);
        drawerCloseButton.setImageResource(R.drawable.drawer_close);
        drawerOpenButton.setLayoutParams(olpDraw);
        drawerCloseButton.setLayoutParams(olpDraw);
        sceneLayout.addView(drawerOpenButton);
        sceneLayout.addView(drawerCloseButton);
        if (isSavedScene) {
            drawerOpenButton.setEnabled(false);
            drawerOpenButton.setVisibility(View.INVISIBLE);
        }
        // Both toggles start hidden; for a new scene openDrawer then shows the close button, while
        // a saved scene keeps both hidden.
        drawerOpenButton.setVisibility(View.INVISIBLE);
        drawerCloseButton.setVisibility(View.GONE);
        if (!isSavedScene) {
            openDrawer();
        }
        drawerOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPlayer.play(R.raw.click);
                openDrawer();
            }
        });
        drawerCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPlayer.play(R.raw.click);
                closeDrawer();
            }
        });
        // The menu and save buttons share these params; menu sits at the top, camera at iconSize +
        // 4 and save at 2 * iconSize + 4, so 0, 139 and 274 px for an icon of 135.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(iconSize, iconSize);
        menuButton.setImageResource(R.drawable.jig_images_menu);
        menuButton.setLayoutParams(lp2);
        sceneLayout.addView(menuButton);

        // for save
        saveButton.setImageResource(R.drawable.btn_save);
        saveButton.setY(iconSize * 2 + 4);
        saveButton.setLayoutParams(lp2);
        sceneLayout.addView(saveButton);

        // camera
        cameraButton = new ImageView(getApplicationContext());
        RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(iconSize, iconSize);
        cameraButton.setY(iconSize + 4);
        cameraButton.setImageResource(R.drawable.camera_btn);
        cameraButton.setLayoutParams(lp6);
        sceneLayout.addView(cameraButton);

        // Leaves the screen with a slide-out animation; music is paused before finish so it stops
        // at once.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPlayer.play(R.raw.click);
                blinkView(v);
                pauseMusic();
                finish();
                overridePendingTransition(0, R.anim.slide_out_left);
            }
        });
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPlayer.play(R.raw.click);
                blinkView(v);
                // Drops any floating sticker before the canvas cache is taken for cropping.
                if (activeSticker != null) {
                    activeSticker.onDropClicked();
                    activeSticker = null;
                }
                Log.e("1st", "click");
                // Slides the drawer back toward its closed position and swaps the toggles, like
                // closeDrawer but animating to a translation of 1 instead of 0.
                if (drawerOpen) {
                    drawerOpenButton.setVisibility(View.VISIBLE);
                    drawerCloseButton.setVisibility(View.INVISIBLE);
                    drawerOpen = false;
                    objectContainer.setVisibility(View.VISIBLE);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(subObjectContainer, "translationX", 1);
                    animator.setDuration(500);
                    animator.start();
                    ObjectAnimator animator2 = ObjectAnimator.ofFloat(drawerOpenButton, "translationX", 1);
                    animator2.setDuration(500);
                    animator2.start();
                    ObjectAnimator animator3 = ObjectAnimator.ofFloat(drawerCloseButton, "translationX", 1);
                    animator3.setDuration(500);
                    animator3.start();
                }
                // cropLayout is made clickable so touches on the overlay do not fall through to
                // the scene; the close button reverses this.
                cropLayout.setClickable(true);
                setupCropView();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is locked for 1000 ms after a tap, which keeps rapid taps from saving
                // the same moment twice.
                soundPlayer.stop();
                saveButton.setEnabled(false);
                soundPlayer.play(R.raw.camera_click);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveButton.setEnabled(true);
                    }
                }, 1000);
                blinkView(v);
                // Any floating sticker is dropped before the canvas is saved.
                if (activeSticker != null) {
                    activeSticker.onDropClicked();
                    activeSticker = null;
                }
                saveDrawing();
            }
        });

        categoryRecycler.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        // The category adapter gets both thumbnails and backgrounds and the true flag, unlike the
        // sticker adapter built in loadSceneArray.
        categoryAdapter = new StickerAdapter(this, categoryIds, categoryBackgrounds, true);
        categoryAdapter.setOnStickerSelectListener(new StickerAdapter.OnStickerSelectListener() {
            @Override
            public void onSelect(final int index, boolean showMessage) {
                // With showMessage, the index is only remembered and the no-video toast shown; no
                // stickers load. Otherwise the tapped category is loaded within the current scene
                // sceneIndex.
                if (showMessage) {
                    // On this path no stickers load; selectedIndex keeps the tapped index and
                    // onAdFinished shows the no-video message.
                    adPending = false;
                    selectedIndex = index;
                    SceneDesignerActivity.this.onAdFinished(showMessage);
                } else {
                    soundPlayer.stop();
                    soundPlayer.play(R.raw.click);
                    loadSceneArray(index, sceneIndex);
                }
                // Every category tap, on either path, drops any floating sticker.
                if (activeSticker != null) {
                    activeSticker.onDropClicked();
                    activeSticker = null;
                }
            }
        });
        categoryRecycler.setAdapter(categoryAdapter);
        // As a hint, the category list scrolls to its last entry after one second and back to the
        // first after two, showing that it scrolls; categoryIds is set by this point.
        if (GameConfig.showHints) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    categoryRecycler.smoothScrollToPosition(categoryIds.length - 1);
                }
            }, 1000);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    categoryRecycler.smoothScrollToPosition(0);
                }
            }, 2000);
        }
        // Saved scenes go straight to the camera overlay, posted after one second so sceneLayout
        // has a measured height when setupCropView runs.
        if (isSavedScene) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setupCropView();
                }
            }, 1000);
        }

        // Loads a banner into the adview_frame layout and asks the interstitial helper to show a
        // full-screen ad as the screen opens.
        TopOnBannerAd.getInstance().loadBannerAd(this, "YOUR_BANNER_PLACEMENT_ID", (RelativeLayout) findViewById(R.id.adview_frame));
        TopOnInterstitialFullAd.getInstance().show(this, "YOUR_INTERSTITIAL_PLACEMENT_ID", "YOUR_FULLSCREEN_PLACEMENT_ID");
    }

    /**
     * Slides the lists and both toggles left by screenHeight / 1.8 / 3.2, which is 187.5 px on a
     * 1080 px screen, all three over 500 ms.
     */
    void openDrawer() {
        drawerOpenButton.setVisibility(View.INVISIBLE);
        drawerCloseButton.setVisibility(View.VISIBLE);
        drawerOpen = true;
        objectContainer.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(subObjectContainer, "translationX", -((screenHeight / (float) 1.8) / (float) 3.2));
        animator.setDuration(500);
        animator.start();
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(drawerCloseButton, "translationX", -((screenHeight / (float) 1.8) / (float) 3.2));
        animator2.setDuration(500);
        animator2.start();
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(drawerOpenButton, "translationX", -((screenHeight / (float) 1.8) / (float) 3.2));
        animator3.setDuration(500);
        animator3.start();
    }

    /**
     * Moves the lists and toggles back to their resting position with no translation and shows the
     * open button.
     */
    void closeDrawer() {
        drawerOpenButton.setVisibility(View.VISIBLE);
        drawerCloseButton.setVisibility(View.INVISIBLE);
        drawerOpen = false;
        Log.e("CloseAni: ", " " + (screenHeight / 1.8f / 15f));
        objectContainer.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(subObjectContainer, "translationX", (0));
        animator.setDuration(500);
        animator.start();
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(drawerOpenButton, "translationX", (0));
        animator2.setDuration(500);
        animator2.start();
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(drawerCloseButton, "translationX", (0));
        animator3.setDuration(500);
        animator3.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is paused and released, and the field cleared, so later null checks skip it.
        pauseMusic();
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For request 1001, saveDrawing runs once for each granted entry in the result.
        if (requestCode == 1001) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    saveDrawing();
                }
            }
        }
    }


    /**
     * Reads the saved language choice, defaulting to an empty string, and applies it through
     * setLanguage.
     */
    public void applySavedLanguage() {
        SharedPreferences preferences = getSharedPreferences("language", MODE_PRIVATE);
        String language = preferences.getString("Language", "");
        System.out.print("..language....tst..1.." + language);
        setLanguage(SceneDesignerActivity.this, language);
    }

    /**
     * Empty; onCreate calls it once after the music is set up.
     */
    private void initLayoutState() {
    }

    /**
     * Empty; onCreate calls it once, just before initLayoutState.
     */
    private void initPlaceholders() {

    }

}
