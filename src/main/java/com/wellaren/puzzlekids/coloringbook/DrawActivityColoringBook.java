/*
 * Runs the coloring-book screen: a DrawingPicture canvas, a side menu of colors, patterns,
 * glitters or stickers, tool buttons, two sliding drawers, a zoom frame and a save path. Tool
 * choices live in static GameConfig fields (coloringTool, strokeWidth, erasing, menuType,
 * paintColor) and reach the canvas through setPathColor, setPattern and addSticker. onCreate sizes
 * the screen, binds views, drawers and the menu adapter, then restores a pending page. The adapter
 * shares selectedIndex, previousIndex and patternMode with the activity, so menuType must be set
 * before a list is built. Saving runs requestStoragePermission, showCropOverlay, captureDrawing
 * and then openJigsaw.
 */
package com.wellaren.puzzlekids.coloringbook;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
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
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellaren.puzzlekids.GameConfig;
import com.wellaren.puzzlekids.ImmersiveHelper;
import com.wellaren.puzzlekids.JigsawPuzzleActivity;
import com.wellaren.puzzlekids.PrefsStore;
import com.wellaren.puzzlekids.PuzzleItem;
import com.wellaren.puzzlekids.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Implements View.OnClickListener so the pen, eraser, save, back, clear, bucket, color-type and
 * zoom buttons all share the one onClick switch and its one-second lock; the pattern, glitter and
 * sticker buttons and the drawer buttons use their own anonymous listeners instead.
 */
public class DrawActivityColoringBook extends AppCompatActivity implements View.OnClickListener {
    private ImageView patternButton;
    private ImageView glitterButton;
    private ImageView stickerButton;
    /**
     * Refilled by loadGalleryFiles just before openJigsaw; its order decides the img_pos index
     * sent to the puzzle screen, and it is passed whole with putParcelableArrayListExtra, so
     * PuzzleItem has to be Parcelable.
     */
    ArrayList<PuzzleItem> galleryFiles = new ArrayList<>();
    Intent jigsawIntent;
    private ConstraintLayout overlayLayout;
    private ImageView backButton;
    private MusicPlayer musicPlayer;
    public com.wellaren.puzzlekids.SoundPlayer soundPlayer;
    /**
     * Static, so the adapter, setBackgroundBitmap and onDestroy all reach the same canvas view
     * through the class; bindViews sets it on each onCreate and onDestroy recycles its bitmaps.
     */
    private static DrawingPicture drawingView;
    private ImageView penButton;
    private ImageView colorTypeButton;
    private ImageView saveButton;
    private ImageView clearButton;
    private ImageView eraserButton;
    private ImageView bucketButton;
    private ImageView zoomButton;
    public static ImageView previewImage;
    private DrawerLayout brushDrawer, colorDrawer;
    private View brushDrawerPanel, colorDrawerPanel;
    private RecyclerView menuRecycler;
    private MenuAdapter menuAdapter;
    /**
     * Set to the newest activity in onCreate and handed out by getInstance, so other classes can
     * reach this screen.
     */
    public static DrawActivityColoringBook instance;
    /**
     * These flags record whether each drawer was last asked to open, so the pen and color-type
     * buttons can toggle it; every code path that closes a drawer also clears its flag, while the
     * drawer listeners leave the flags alone.
     */
    private boolean brushDrawerOpen = false;
    private boolean colorDrawerOpen = false;
    private VerticalSeekBar verticalSeekBar;
    /**
     * Pixel size the page bitmap is scaled to in setBackgroundBitmap; public and static so they
     * can be read through the class.
     */
    public static int canvasWidth;
    public static int canvasHeight;
    /**
     * The last pivot computed by each seek bar, kept so the other bar's listener can reapply it:
     * moving the horizontal bar keeps the vertical pivot, and the reverse.
     */
    private static float zoomPivotX, zoomPivotY;
    private SeekBar horizontalSeekBar;
    private ConstraintLayout seekBarLayout;
    private FrameLayout topAdFrame, zoomFrame;
    private PrefsStore prefs;
    /**
     * Set only by requestStoragePermission; captureDrawing returns without saving while it is
     * false.
     */
    private boolean storageGranted;
    /**
     * selectedIndex is the menu position that shows the tick. previousIndex is a one-shot marker:
     * setMenuItems sets both to the last position, the first bind applies that item and clears
     * previousIndex to -1, and from then on -1 means plain position matching.
     */
    private int selectedIndex = -1;
    private int previousIndex = -1;
    /**
     * getBuyCount on this store decides the layout: exactly 1 hides the top banner and gives the
     * canvas the full screen height.
     */
    PrefsStore subscriptionPrefs = null;
    /**
     * True while the zoom frame is scaled to 2x; it decides which way the zoom button toggles and
     * which image case 7 of updateToolIcons gives that button.
     */
    private boolean zoomedIn = false;
    /**
     * When true, menu taps call setPattern with the item's name instead of setting a path color;
     * selectColor sets it from its usePattern argument.
     */
    public static boolean patternMode;
    /**
     * Chooses the base images of the glitter and pattern buttons in updateToolIcons: the pen
     * button and a confirmed clear set it true, the bucket button sets it false.
     */
    public boolean crayonMode = false;
    /**
     * Path returned by ImageSaver for the last capture; openJigsaw looks for it among the gallery
     * files to choose the image the puzzle starts on.
     */
    String savedImagePath = "";
    /**
     * Set by onClick and cleared by a Handler one second later, so taps on the shared buttons
     * within that second are dropped.
     */
    boolean clickLocked;

    /**
     * coloringTool 2 is written only by the eraser case in onClick. When it is set, this switches
     * back to state 1, with the crayon icon, and strokeWidth taken from the brush size in
     * brushWidth.
     */
    private void resetToolState() {
        if (GameConfig.coloringTool == 2) {
            updateToolIcons(1);
            GameConfig.coloringTool = 1;
            GameConfig.strokeWidth = GameConfig.brushWidth;
            GameConfig.erasing = false;
        }
    }

    /**
     * Shows the capture overlay and, after 500 ms, saves the canvas into the img_crop view through
     * captureDrawing and starts a pulsing animation on iv_puzzle2. Tapping iv_puzzle2 opens the
     * jigsaw only once img_crop holds a drawable, so a tap before the delayed capture does
     * nothing.
     */
    private void showCropOverlay() {
        overlayLayout.setVisibility(View.VISIBLE);
        final ImageView ivClose = findViewById(R.id.iv_close);
        final ImageView icon = findViewById(R.id.img_crop);
        final ImageView click = findViewById(R.id.iv_click);
        final ImageView ivPuzzle = findViewById(R.id.iv_puzzle);
        final ImageView ivPuzzle2 = findViewById(R.id.iv_puzzle2);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                soundPlayer.play(R.raw.click);
                overlayLayout.setVisibility(View.GONE);
                // Closing clears only the background of img_crop; the bitmap captureDrawing set as
                // its image stays.
                icon.setBackgroundResource(0);
            }
        });

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                soundPlayer.play(R.raw.camera_click);
                // Turned on here because captureDrawing reads getDrawingCache as its very first
                // step, before it enables the cache itself.
                drawingView.setDrawingCacheEnabled(true);
                captureDrawing(icon.getX(), icon.getY(), icon.getHeight(), icon.getWidth(), icon);
                Animation anim = AnimationUtils.loadAnimation(DrawActivityColoringBook.this, R.anim.zoom_in_out_low);
                ivPuzzle2.setAnimation(anim);
                anim.start();
            }
        }, 500);

        ivPuzzle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                soundPlayer.play(R.raw.click);
                if (icon.getDrawable() != null) {
                    // 0 is only the fallback position; openJigsaw replaces it with the index of
                    // savedImagePath when the gallery holds that file.
                    openJigsaw(0);
                }
            }
        });
    }

    /**
     * Each of the three fill-variant buttons picks a menu list through selectColor and highlights
     * itself: pattern selects menuType 1 with icon 9, glitter menuType 2 with icon 8, sticker
     * menuType 3 with icon 10. All pass usePattern true, so later taps go to setPattern, except
     * sticker taps, which the adapter routes to addSticker first.
     */
    private void bindToolButtons() {
        patternButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                playBounce(v);
                drawingView.paintEnabled = true;
                soundPlayer.play(R.raw.click);
                selectColor(colorDrawer, colorDrawerPanel, 1, true);
                updateToolIcons(9);
            }
        });

        glitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                playBounce(v);
                drawingView.paintEnabled = true;
                soundPlayer.play(R.raw.click);
                selectColor(colorDrawer, colorDrawerPanel, 2, true);
                updateToolIcons(8);
            }
        });

        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                playBounce(v);
                // Painting is turned off while stickers are chosen, and the zoom goes back to 1x.
                drawingView.paintEnabled = false;
                soundPlayer.play(R.raw.click);
                selectColor(colorDrawer, colorDrawerPanel, 3, true);
                updateToolIcons(10);
                resetZoom();
            }
        });
    }

    /**
     * Closes both drawers and clears both flags, so the next pen or color-type tap opens its
     * drawer instead of closing it.
     */
    private void closeDrawers() {
        colorDrawer.closeDrawer(colorDrawerPanel);
        brushDrawer.closeDrawer(brushDrawerPanel);
        colorDrawerOpen = false;
        brushDrawerOpen = false;
    }

    /**
     * Wires the brush drawer: a touch anywhere on its layout closes both drawers, the three size
     * buttons pass 20, 40 and 80 to selectBrush, and the listener shows the layout on open and
     * hides it on close. The drawer starts closed with its flag false.
     */
    private void setupBrushDrawer() {
        brushDrawer = findViewById(R.id.dr_layout_brush);
        brushDrawerPanel = findViewById(R.id.drawer_brush);

        brushDrawer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                colorDrawer.closeDrawer(colorDrawerPanel);
                brushDrawer.closeDrawer(brushDrawerPanel);
                colorDrawerOpen = false;
                brushDrawerOpen = false;
                // Returning true consumes the touch, so it goes no further than this layout.
                return true;
            }
        });

        View img_size1 = findViewById(R.id.ivBrushSize1);
        View img_size2 = findViewById(R.id.ivBrushSize2);
        View img_size3 = findViewById(R.id.ivBrushSize3);

        brushDrawer.closeDrawer(brushDrawerPanel);
        brushDrawerOpen = false;

        img_size1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                selectBrush(brushDrawer, brushDrawerPanel, 20);
            }
        });
        img_size2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                selectBrush(brushDrawer, brushDrawerPanel, 40);
            }
        });
        img_size3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                selectBrush(brushDrawer, brushDrawerPanel, 80);
            }
        });

        // The ActionBarDrawerToggle serves only as a DrawerListener here; its state and slide
        // callbacks are empty, so only opening and closing play a sound and change the layout's
        // visibility.
        brushDrawer.addDrawerListener(new ActionBarDrawerToggle(this, brushDrawer, R.drawable.btn_back, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                soundPlayer.play(R.raw.drawer);
                showBrushDrawer(brushDrawer);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                soundPlayer.play(R.raw.drawer_close);
                // After closing, the layout becomes GONE and disabled, so it takes no touches; the
                // pen button calls showBrushDrawer again before it reopens the drawer.
                hideBrushDrawer(brushDrawer);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }
        });


    }

    /**
     * Same wiring as the brush drawer, for the color drawer. Its four buttons call selectColor
     * with menuType 0 (colors, usePattern false), 1 (patterns), 2 (glitters) and 3 (stickers), the
     * last three with usePattern true; paintEnabled is set true for the first three and false for
     * stickers.
     */
    private void setupColorDrawer() {
        colorDrawer = findViewById(R.id.dr_layout_color);
        colorDrawerPanel = findViewById(R.id.drawer_color);

        colorDrawer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                brushDrawer.closeDrawer(brushDrawerPanel);
                colorDrawer.closeDrawer(colorDrawerPanel);
                brushDrawerOpen = false;
                colorDrawerOpen = false;
                return true;
            }
        });

        View img_color_size1 = findViewById(R.id.ivColorSize1);
        View img_color_size2 = findViewById(R.id.ivColorSize2);
        View img_color_size3 = findViewById(R.id.ivColorSize3);
        View img_erase_size = findViewById(R.id.ivColorSize4);

        colorDrawer.closeDrawer(colorDrawerPanel);
        colorDrawerOpen = false;

        img_color_size1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                drawingView.paintEnabled = true;
                soundPlayer.play(R.raw.click);
                selectColor(colorDrawer, colorDrawerPanel, 0, false);
            }
        });
        img_color_size2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                drawingView.paintEnabled = true;
                soundPlayer.play(R.raw.click);
                selectColor(colorDrawer, colorDrawerPanel, 1, true);
            }
        });
        img_color_size3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                drawingView.paintEnabled = true;
                soundPlayer.play(R.raw.click);
                selectColor(colorDrawer, colorDrawerPanel, 2, true);
            }
        });
        img_erase_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                drawingView.paintEnabled = false;
                soundPlayer.play(R.raw.click);
                selectColor(colorDrawer, colorDrawerPanel, 3, true);
            }
        });

        colorDrawer.addDrawerListener(new ActionBarDrawerToggle(this, colorDrawer, R.drawable.btn_back, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                soundPlayer.play(R.raw.drawer);
                showColorDrawer(colorDrawer);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                soundPlayer.play(R.raw.drawer_close);
                hideColorDrawer(colorDrawer);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }
        });
    }

    /**
     * Looks up every view in the inflated layout, so it must run after setContentView. The buttons
     * registered with this activity go through the shared onClick; the two seek bars move the zoom
     * pivot as a percentage of the zoom frame's size.
     */
    private void bindViews() {
        menuRecycler = findViewById(R.id.horizontal_recycler_view);
        FrameLayout recyclerFrame = findViewById(R.id.horizontal_recycler_view_frameview);
        LinearLayout topBarLeft = findViewById(R.id.leftTop);
        drawingView = findViewById(R.id.draw);
        penButton = findViewById(R.id.pen);
        colorTypeButton = findViewById(R.id.choose_colortype);
        backButton = findViewById(R.id.back);
        eraserButton = findViewById(R.id.eraser);
        saveButton = findViewById(R.id.save);
        clearButton = findViewById(R.id.clear);
        bucketButton = findViewById(R.id.mPaint);
        glitterButton = findViewById(R.id.mGli);
        patternButton = findViewById(R.id.mPat);
        stickerButton = findViewById(R.id.mStickr);
        zoomButton = findViewById(R.id.mZoom);
        horizontalSeekBar = findViewById(R.id.seekbar_hor);
        verticalSeekBar = findViewById(R.id.seekbar_var);
        seekBarLayout = findViewById(R.id.seekbar_lay);
        zoomFrame = findViewById(R.id.zoomFrame);
        overlayLayout = findViewById(R.id.cal_lay);
        previewImage = findViewById(R.id.iv);

        penButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        bucketButton.setOnClickListener(this);
        colorTypeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);

        // Only on KitKat itself is the sticker button hidden; every other version shows it.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
            stickerButton.setVisibility(View.GONE);
        } else {
            stickerButton.setVisibility(View.VISIBLE);
        }

        horizontalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int p, final boolean fromUser) {
                // Integer math: a 900-pixel-wide frame with p 37 gives 900 * 37 / 100 = 333. The
                // check holds for p below 100; at p 100 the stored value becomes the full width
                // but the frame keeps its previous pivot.
                zoomPivotX = zoomFrame.getWidth() * p / 100;
                if (zoomPivotX < zoomFrame.getWidth()) {
                    zoomFrame.setPivotX(p * zoomFrame.getWidth() / 100);
                    // The vertical pivot is reapplied from the value the other bar stored, so
                    // moving this bar keeps the other axis where it was.
                    zoomFrame.setPivotY(zoomPivotY);
                }
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
            }
        });

        verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int p, final boolean fromUser) {
                // Same rule as the horizontal bar, on height: a 1600-pixel-high frame with p 25
                // gives 1600 * 25 / 100 = 400.
                zoomPivotY = zoomFrame.getHeight() * p / 100;
                if (zoomPivotY < zoomFrame.getHeight()) {
                    zoomFrame.setPivotX(zoomPivotX);
                    zoomFrame.setPivotY(p * zoomFrame.getHeight() / 100);
                }
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
            }
        });

    }

    /**
     * Ends the screen; overridePendingTransition right after finish gives the exit a
     * slide-out-left animation and no enter animation.
     */
    private void exitActivity() {
        soundPlayer.release();
        soundPlayer.play(R.raw.click);
        finish();
        overridePendingTransition(0, R.anim.slide_out_left);
    }

    /**
     * Buckets by screen height in pixels, not by real density: up to 480 gives mdpi, up to 720
     * hdpi, up to 1080 xhdpi and anything taller xxhdpi. A 1920-pixel-high screen gives xxhdpi,
     * which setBackgroundBitmap turns into a 150-pixel banner margin.
     */
    private String getDensityBucket() {
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        if (height <= 480)
            return "mdpi";
        if (height <= 720 && height > 480)
            return "hdpi";
        if (height <= 1080 && height > 720)
            return "xhdpi";
        if (height > 1080)
            return "xxhdpi";
        else
            return "mdpi";
    }

    /**
     * Returns the activity set by the most recent onCreate, or null if none has run.
     */
    public static DrawActivityColoringBook getInstance() {
        return instance;
    }

    /**
     * The screen size is saved into GameConfig before the layout is inflated. With a 1080 x 1920
     * screen, aspectRatio is 1920 / 1080 ≈ 1.78, eraserWidth is 160 and halfEraserWidth is 80.
     */
    private void initDisplayState() {
        Display display = getWindowManager().getDefaultDisplay();
        GameConfig.displayHeight = display.getHeight();
        GameConfig.displayWidth = display.getWidth();
        GameConfig.aspectRatio = GameConfig.displayHeight / (double) GameConfig.displayWidth;
        GameConfig.eraserWidth = GameConfig.displayHeight / 12;
        GameConfig.halfEraserWidth = GameConfig.eraserWidth / 2;
        GameConfig.erasing = false;
        GameConfig.coloringTool = -1;
        storageGranted = false;
        patternMode = false;
    }

    /**
     * Zeroes the shared coin count each time this screen is created.
     */
    private void resetState() {
        GameConfig.coinCount = 0;
    }

    /**
     * Shown when the user has chosen never to be asked about storage again, since a permission
     * request then returns at once without a prompt. Next opens this app's details page in system
     * settings; the close button dismisses, runs onBackPressed, which here shows the exit dialog,
     * and then finishes.
     */
    private void showPermissionDialog() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        int uiOptions = 0;
        // The immersive flags go onto the dialog's decor view so the system bars stay hidden while
        // it shows; below KitKat uiOptions stays 0.
        if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                    | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        try {
            final Dialog dialog = new Dialog(DrawActivityColoringBook.this, R.style.AlertDialogCustom);
            // The window is made not focusable while it is shown, and the flag is cleared right
            // after show, so showing it does not bring the system bars back and the dialog can
            // then take focus.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            dialog.setContentView(R.layout.permission_poplay);
            final ImageView nxt = dialog.findViewById(R.id.btn_next);
            final ImageView close = dialog.findViewById(R.id.btn_cross);
            final TextView desc = dialog.findViewById(R.id.desc);
            final TextView cam = dialog.findViewById(R.id.txt_cam);
            final TextView storagetypeface = dialog.findViewById(R.id.txt_storage);
            final TextView title = dialog.findViewById(R.id.title);
            applyLanguage();
            SharedPreferences preferences = getSharedPreferences("language", Context.MODE_PRIVATE);
            String language = preferences.getString("Language", "");
            // The title shows only for English or when no language is saved; String.matches takes
            // a regular expression, and these patterns match only the exact strings.
            if (language.matches("en") || language.matches("")) {
                title.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.INVISIBLE);
            }

            Typeface face = Typeface.createFromAsset(getAssets(), "fonts/KourierBold.ttf");
            // For Russian, all four texts switch to the KourierBold asset font.
            if (language.matches("ru")) {
                desc.setTypeface(face);
                cam.setTypeface(face);
                storagetypeface.setTypeface(face);
                title.setTypeface(face);
            }
            Animation myAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoomin_zoomout_coloringbook);
            nxt.startAnimation(myAnimation);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    playBounce(v);
                    soundPlayer.play(R.raw.click);
                    dialog.dismiss();
                    onBackPressed();
                    finish();
                }
            });
            nxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    playBounce(v);
                    soundPlayer.play(R.raw.click);
                    dialog.dismiss();
                    Intent i = new Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // NEW_TASK starts the settings screen in its own task; the data URI uses the
                    // package scheme with this app's package name, which
                    // ACTION_APPLICATION_DETAILS_SETTINGS needs to open the right page.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    i.setData(uri);
                    startActivity(i);
                }
            });
            dialog.show();
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception e) {
            // Any failure while building or showing the dialog is printed and the dialog is not
            // shown.
            e.printStackTrace();
        }
    }

    /**
     * A buy count of exactly 1 hides the top banner and any other value shows it; onResume repeats
     * the hide check.
     */
    private void setupAdBanner() {
        topAdFrame = findViewById(R.id.adViewTop);
        if (subscriptionPrefs.getBuyCount(this) == 1) {
            topAdFrame.setVisibility(View.GONE);
        } else {
            topAdFrame.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Loads bounce_low and shortens it to 100 ms before starting it on the tapped view.
     */
    private void playBounce(final View v) {
        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce_low);
        myAnim.setDuration(100);
        v.startAnimation(myAnim);
    }

    /**
     * Makes the whole drawer layout GONE and not focusable, clickable or enabled; showBrushDrawer
     * sets all four back.
     */
    private void hideBrushDrawer(final DrawerLayout brushDr) {
        brushDr.setVisibility(View.GONE);
        brushDr.setFocusable(false);
        brushDr.setClickable(false);
        brushDr.setEnabled(false);
    }

    /**
     * The brush sizes 20, 40 and 80 become the stroke width (strokeWidth) at once and are kept in
     * brushWidth, from which resetTool and resetToolState restore it.
     */
    private void selectBrush(final DrawerLayout brushDr, final View brushDrawer, final int brushSize) {
        GameConfig.coloringTool = 1;
        brushDr.closeDrawer(brushDrawer);
        soundPlayer.play(R.raw.select);
        brushDrawerOpen = false;
        GameConfig.brushWidth = brushSize;
        GameConfig.strokeWidth = brushSize;
        GameConfig.erasing = false;
    }

    /**
     * menuType must be written before setMenuItems, because both getItemsForType and
     * onBindViewHolder branch on it. The drawer is closed first, and its flag is cleared to match.
     */
    private void selectColor(final DrawerLayout colorDr, final View colorDrawer, final int menuType, final boolean usePattern) {
        patternMode = false;
        colorDr.closeDrawer(colorDrawer);
        GameConfig.menuType = menuType;
        colorDrawerOpen = false;
        patternMode = usePattern;
        setMenuItems(getItemsForType(GameConfig.menuType));
    }

    private void hideColorDrawer(final DrawerLayout colorDr) {
        colorDr.setVisibility(View.GONE);
        colorDr.setFocusable(false);
        colorDr.setClickable(false);
        colorDr.setEnabled(false);
    }

    /**
     * Creates the music player and loads the coloring track; onResume plays it, onPause pauses it
     * and onDestroy releases it.
     */
    private void startMusic() {
        musicPlayer = new MusicPlayer();
        musicPlayer.load(this, R.raw.coloring);
    }

    /**
     * Puts the zoom frame back to 1x about (0, 0), hides the seek bars, clears zoomedIn and sets
     * the zoom-in image, the same end state as the zoom button's zoom-out branch.
     */
    private void resetZoom() {
        seekBarLayout.setVisibility(View.GONE);
        setZoom(1.0f, 1.0f, new PointF(0, 0));
        zoomedIn = false;
        zoomButton.setImageResource(R.drawable.col_zoom_in);
    }

    private void showColorDrawer(final DrawerLayout colorDr) {
        colorDr.setVisibility(View.VISIBLE);
        colorDr.setFocusable(true);
        colorDr.setClickable(true);
        colorDr.setEnabled(true);
    }

    private void showBrushDrawer(final DrawerLayout brushDr) {
        brushDr.setVisibility(View.VISIBLE);
        brushDr.setFocusable(true);
        brushDr.setClickable(true);
        brushDr.setEnabled(true);
    }

    /**
     * Each call first puts the tool buttons back to base images, with the glitter and pattern
     * images picked by crayonMode, then highlights one: 1 pen, 3 eraser, 6 bucket, 7 zoom (image
     * chosen by zoomedIn), 8 glitter, 9 pattern. Any other value, such as 10 from the sticker
     * button or 4 from the save path, reaches the default and marks the sticker button. The zoom
     * button has no base reset, so only case 7 and resetZoom change its image.
     */
    private void updateToolIcons(final int activeIndex) {
        penButton.setImageResource(R.drawable.col_crayon_fill);
        bucketButton.setImageResource(R.drawable.col_bucket_fill);
        if(!crayonMode) {
            glitterButton.setImageResource(R.drawable.col_bucket_glitter);
            patternButton.setImageResource(R.drawable.col_bucket_pattern);
        }
        else{
            glitterButton.setImageResource(R.drawable.col_crayon_glitter);
            patternButton.setImageResource(R.drawable.col_crayon_patter);
        }
        eraserButton.setImageResource(R.drawable.col_eraser);
        stickerButton.setImageResource(R.drawable.col_sticker);
        if (activeIndex == 1) {
            penButton.setImageResource(R.drawable.col_sticker_s);
        } else if (activeIndex == 3) {
            eraserButton.setImageResource(R.drawable.col_bucket_pattern_s);
        } else {
            switch (activeIndex) {
                case 6:
                    bucketButton.setImageResource(R.drawable.col_crayon_fill_s);
                    break;
                case 7:
                    if (zoomedIn) {
                        zoomButton.setImageResource(R.drawable.col_bucket_fill_s);
                    } else {
                        zoomButton.setImageResource(R.drawable.col_eraser_s);
                    }
                    break;
                case 8:
                    if(!crayonMode) {
                        glitterButton.setImageResource(R.drawable.col_zoom_out);
                    }
                    else{
                        glitterButton.setImageResource(R.drawable.col_zoom_in);
                    }
                    break;
                case 9:
                    if(!crayonMode) {
                        patternButton.setImageResource(R.drawable.col_bucket_glitter_s);
                    }
                    else{
                        patternButton.setImageResource(R.drawable.col_crayon_glitter_s);
                    }
                    break;
                default:
                    stickerButton.setImageResource(R.drawable.col_crayon_pattern_s);
                    break;
            }
        }
    }

    /**
     * Reuses the delete_sc_popup layout, swapping in the exit image and the Exit string; iv_gal
     * confirms and runs exitActivity, iv_cam only dismisses. The back key, the back button and the
     * permission dialog's close button all lead here.
     */
    public void showExitDialog() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        int uiOptions = 0;
        if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                    | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        try {
            // The sound plays before the dialog is built, so it plays even when building then
            // fails.
            soundPlayer.play(R.raw.progress_complete);
            final Dialog dialog = new Dialog(DrawActivityColoringBook.this, R.style.AlertDialogCustom);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            dialog.setContentView(R.layout.delete_sc_popup);
            final ImageView delete = dialog.findViewById(R.id.iv_trash);
            final ImageView confirm = dialog.findViewById(R.id.iv_gal);
            final ImageView cancel = dialog.findViewById(R.id.iv_cam);
            applyLanguage();
            final TextView title = dialog.findViewById(R.id.tv_gameover);
            Typeface face = Typeface.createFromAsset(getAssets(), "fonts/english.ttf");
            title.setTypeface(face);
            delete.setImageResource(R.drawable.img_exit);
            title.setText(getString(R.string.Exit));
            SharedPreferences preferences = getSharedPreferences("language", Context.MODE_PRIVATE);
            String language = preferences.getString("Language", "");
            if (language.matches("en") || language.matches("")) {
                title.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.INVISIBLE);
            }

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    playBounce(v);
                    soundPlayer.play(R.raw.click);
                    dialog.dismiss();
                    exitActivity();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    playBounce(v);
                    soundPlayer.play(R.raw.click);
                    dialog.dismiss();
                }
            });
            dialog.show();
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new list of 30 entries on every call, all on the col_fill_white drawable with one
     * color resource each; the last entry, color_new, is the default that applyDefaultColor and
     * setMenuItems select.
     */
    public List<ItemInfo> getColorItems() {
        List<ItemInfo> items = new ArrayList<>();
        items.clear();
        items.add(new ItemInfo(1, R.drawable.col_fill_white, "Image 2", R.color.color25));
        items.add(new ItemInfo(2, R.drawable.col_fill_white, "Image 1", R.color.color26));
        items.add(new ItemInfo(2, R.drawable.col_fill_white, "Image 1", R.color.color24));
        items.add(new ItemInfo(3, R.drawable.col_fill_white, "Image 2", R.color.color23));
        items.add(new ItemInfo(4, R.drawable.col_fill_white, "Image 1", R.color.color22));
        items.add(new ItemInfo(5, R.drawable.col_fill_white, "Image 1", R.color.color220));
        items.add(new ItemInfo(6, R.drawable.col_fill_white, "Image 3", R.color.color21));
        items.add(new ItemInfo(7, R.drawable.col_fill_white, "Image 2", R.color.color20));
        items.add(new ItemInfo(8, R.drawable.col_fill_white, "Image 1", R.color.color19));
        items.add(new ItemInfo(9, R.drawable.col_fill_white, "Image 3", R.color.color18));
        items.add(new ItemInfo(10, R.drawable.col_fill_white, "Image 2", R.color.color17));
        items.add(new ItemInfo(11, R.drawable.col_fill_white, "Image 1", R.color.color16));
        items.add(new ItemInfo(12, R.drawable.col_fill_white, "Image 3", R.color.color15));
        items.add(new ItemInfo(13, R.drawable.col_fill_white, "Image 2", R.color.color14));
        items.add(new ItemInfo(14, R.drawable.col_fill_white, "Image 1", R.color.color13));
        items.add(new ItemInfo(15, R.drawable.col_fill_white, "Image 3", R.color.color12));
        items.add(new ItemInfo(16, R.drawable.col_fill_white, "Image 3", R.color.color120));
        items.add(new ItemInfo(17, R.drawable.col_fill_white, "Image 2", R.color.color11));
        items.add(new ItemInfo(18, R.drawable.col_fill_white, "Image 1", R.color.color10));
        items.add(new ItemInfo(19, R.drawable.col_fill_white, "Image 3", R.color.color9));
        items.add(new ItemInfo(20, R.drawable.col_fill_white, "Image 2", R.color.color8));
        items.add(new ItemInfo(21, R.drawable.col_fill_white, "Image 2", R.color.color80));
        items.add(new ItemInfo(22, R.drawable.col_fill_white, "Image 1", R.color.color7));
        items.add(new ItemInfo(23, R.drawable.col_fill_white, "Image 3", R.color.color6));
        items.add(new ItemInfo(24, R.drawable.col_fill_white, "Image 3", R.color.color60));
        items.add(new ItemInfo(25, R.drawable.col_fill_white, "Image 2", R.color.color5));
        items.add(new ItemInfo(26, R.drawable.col_fill_white, "Image 1", R.color.color4));
        items.add(new ItemInfo(27, R.drawable.col_fill_white, "Image 3", R.color.color3));
        items.add(new ItemInfo(28, R.drawable.col_fill_white, "Image 2", R.color.color2));
        items.add(new ItemInfo(29, R.drawable.col_fill_white, "Image 2", R.color.color_new));
        return items;
    }

    /**
     * Twelve glitter drawables, g_1 to g_12, each repeating the same drawable in both resource
     * slots; in pattern mode the adapter hands an entry's getName() to setPattern.
     */
    public List<ItemInfo> getGlitterItems() {
        List<ItemInfo> items = new ArrayList<>();
        items.clear();
        items.add(new ItemInfo(1, R.drawable.g_1, "g_1", R.drawable.g_1));
        items.add(new ItemInfo(2, R.drawable.g_2, "g_2", R.drawable.g_2));
        items.add(new ItemInfo(3, R.drawable.g_3, "g_3", R.drawable.g_3));
        items.add(new ItemInfo(4, R.drawable.g_4, "g_4", R.drawable.g_4));
        items.add(new ItemInfo(5, R.drawable.g_5, "g_5", R.drawable.g_5));
        items.add(new ItemInfo(6, R.drawable.g_6, "g_6", R.drawable.g_6));
        items.add(new ItemInfo(7, R.drawable.g_7, "g_7", R.drawable.g_7));
        items.add(new ItemInfo(8, R.drawable.g_8, "g_8", R.drawable.g_8));
        items.add(new ItemInfo(9, R.drawable.g_9, "g_9", R.drawable.g_9));
        items.add(new ItemInfo(10, R.drawable.g_10, "g_10", R.drawable.g_10));
        items.add(new ItemInfo(11, R.drawable.g_11, "g_11", R.drawable.g_11));
        items.add(new ItemInfo(12, R.drawable.g_12, "g_12", R.drawable.g_12));
        return items;
    }

    /**
     * Twenty pattern drawables, patt_1 to patt_20, built the same way as the glitter list.
     */
    public List<ItemInfo> getPatternItems() {
        List<ItemInfo> items = new ArrayList<>();
        items.clear();
        items.add(new ItemInfo(1, R.drawable.patt_1, "patt_1", R.drawable.patt_1));
        items.add(new ItemInfo(2, R.drawable.patt_2, "patt_2", R.drawable.patt_2));
        items.add(new ItemInfo(3, R.drawable.patt_3, "patt_3", R.drawable.patt_3));
        items.add(new ItemInfo(4, R.drawable.patt_4, "patt_4", R.drawable.patt_4));
        items.add(new ItemInfo(5, R.drawable.patt_5, "patt_5", R.drawable.patt_5));
        items.add(new ItemInfo(6, R.drawable.patt_6, "patt_6", R.drawable.patt_6));
        items.add(new ItemInfo(7, R.drawable.patt_7, "patt_7", R.drawable.patt_7));
        items.add(new ItemInfo(8, R.drawable.patt_8, "patt_8", R.drawable.patt_8));
        items.add(new ItemInfo(9, R.drawable.patt_9, "patt_9", R.drawable.patt_9));
        items.add(new ItemInfo(10, R.drawable.patt_10, "patt_10", R.drawable.patt_10));
        items.add(new ItemInfo(11, R.drawable.patt_11, "patt_11", R.drawable.patt_11));
        items.add(new ItemInfo(12, R.drawable.patt_12, "patt_12", R.drawable.patt_12));
        items.add(new ItemInfo(13, R.drawable.patt_13, "patt_13", R.drawable.patt_13));
        items.add(new ItemInfo(14, R.drawable.patt_14, "patt_14", R.drawable.patt_14));
        items.add(new ItemInfo(15, R.drawable.patt_15, "patt_15", R.drawable.patt_15));
        items.add(new ItemInfo(16, R.drawable.patt_16, "patt_16", R.drawable.patt_16));
        items.add(new ItemInfo(17, R.drawable.patt_17, "patt_17", R.drawable.patt_17));
        items.add(new ItemInfo(18, R.drawable.patt_18, "patt_18", R.drawable.patt_18));
        items.add(new ItemInfo(19, R.drawable.patt_19, "patt_19", R.drawable.patt_19));
        items.add(new ItemInfo(20, R.drawable.patt_20, "patt_20", R.drawable.patt_20));
        return items;
    }

    /**
     * 44 sticker drawables, shuffled on every call, so each rebuild shows them in a new order and
     * a given position means a different sticker each time; the adapter reads them through imageId
     * and getImageId.
     */
    public List<ItemInfo> getStickerItems() {

        List<ItemInfo> items = new ArrayList<>();
        items.clear();
        items.add(new ItemInfo(1, R.drawable.sc3_ob3_tree1, "stick_1", R.color.color25));
        items.add(new ItemInfo(2, R.drawable.sc3_ch1, "stick_2", R.color.color24));
        items.add(new ItemInfo(3, R.drawable.sc3_ch4, "stick_3", R.color.color23));
        items.add(new ItemInfo(4, R.drawable.sc3_ob4_veh1, "stick_4", R.color.color22));
        items.add(new ItemInfo(5, R.drawable.sc3_ob3_tree4, "stick_5", R.color.color220));
        items.add(new ItemInfo(6, R.drawable.sc3_ob5_misc2, "stick_6", R.color.color21));
        items.add(new ItemInfo(7, R.drawable.sc5_ob1_misc7, "stick_7", R.color.color20));
        items.add(new ItemInfo(8, R.drawable.sc5_ob6_pumpkin5, "stick_8", R.color.color19));
        items.add(new ItemInfo(9, R.drawable.sc5_ob8_spider3, "stick_9", R.color.color18));
        items.add(new ItemInfo(10, R.drawable.sc7_ob1_misc4, "stick_9", R.color.color18));
        items.add(new ItemInfo(11, R.drawable.sc7_ch5, "stick_9", R.color.color18));
        items.add(new ItemInfo(12, R.drawable.sc7_ob4_moon3, "stick_9", R.color.color18));
        items.add(new ItemInfo(13, R.drawable.sc7_ob8_star5, "stick_9", R.color.color18));
        items.add(new ItemInfo(14, R.drawable.sc9_ob3_octopus2, "stick_9", R.color.color18));
        items.add(new ItemInfo(15, R.drawable.sc9_ob6_shorse4, "stick_9", R.color.color18));
        items.add(new ItemInfo(16, R.drawable.sc10_ob2_decor5, "stick_9", R.color.color18));
        items.add(new ItemInfo(17, R.drawable.sc10_ob7_sm3, "stick_9", R.color.color18));
        items.add(new ItemInfo(18, R.drawable.sc10_ob8_tree3, "stick_9", R.color.color18));
        items.add(new ItemInfo(19, R.drawable.sc10_ch2, "stick_9", R.color.color18));
        items.add(new ItemInfo(20, R.drawable.sc9_ob9_starfish1, "stick_9", R.color.color18));
        items.add(new ItemInfo(21, R.drawable.sc7_ob5_rocket2, "stick_9", R.color.color18));
        items.add(new ItemInfo(22, R.drawable.sc5_ob7_spell5, "stick_9", R.color.color18));
        items.add(new ItemInfo(23, R.drawable.sc1_ob8_sun3, "stick_9", R.color.color18));
        items.add(new ItemInfo(24, R.drawable.sc1_ob10_misc7, "stick_9", R.color.color18));
        items.add(new ItemInfo(25, R.drawable.sc1_ob6_creatures1, "stick_9", R.color.color18));
        items.add(new ItemInfo(26, R.drawable.sc3_ob4_veh3, "stick_9", R.color.color18));
        items.add(new ItemInfo(27, R.drawable.sc7_ob7_spaceship5, "stick_9", R.color.color18));
        items.add(new ItemInfo(28, R.drawable.sc9_ob1_fish4, "stick_9", R.color.color18));
        items.add(new ItemInfo(29, R.drawable.sc10_ob2_decor3, "stick_9", R.color.color18));
        items.add(new ItemInfo(30, R.drawable.sc1_ch4, "stick_9", R.color.color18));
        items.add(new ItemInfo(31, R.drawable.sc10_ob5_house5, "stick_9", R.color.color18));
        items.add(new ItemInfo(32, R.drawable.sc10_ob4_gift5, "stick_9", R.color.color18));
        items.add(new ItemInfo(34, R.drawable.sc10_ch5, "stick_9", R.color.color18));
        items.add(new ItemInfo(35, R.drawable.sc10_ob8_tree2, "stick_9", R.color.color18));
        items.add(new ItemInfo(36, R.drawable.sc10_ob2_decor9, "stick_9", R.color.color18));
        items.add(new ItemInfo(37, R.drawable.sc9_ob8_ship2, "stick_9", R.color.color18));
        items.add(new ItemInfo(38, R.drawable.sc9_ob7_shark5, "stick_9", R.color.color18));
        items.add(new ItemInfo(39, R.drawable.sc3_ob5_misc8, "stick_9", R.color.color18));
        items.add(new ItemInfo(40, R.drawable.sc7_ob3_earth3, "stick_9", R.color.color18));
        items.add(new ItemInfo(41, R.drawable.sc1_ob10_misc5, "stick_9", R.color.color18));
        items.add(new ItemInfo(42, R.drawable.sc1_ob10_misc6, "stick_9", R.color.color18));
        items.add(new ItemInfo(43, R.drawable.sc1_ob2_castell1, "stick_9", R.color.color18));
        items.add(new ItemInfo(44, R.drawable.sc1_ch2, "stick_9", R.color.color18));
        items.add(new ItemInfo(45, R.drawable.sc1_ob1_boat2, "stick_9", R.color.color18));
        Collections.shuffle(items);
        return items;
    }

    /**
     * Sets paintColor to color_new, returns the tool to the crayon and ticks the last menu
     * position; menuAdapter must already exist, so onCreate runs setupMenuRecycler first.
     */
    public void applyDefaultColor() {
        GameConfig.paintColor = ContextCompat.getColor(this, R.color.color_new);
        resetTool();
        // The list is built again here only for its size. With menuType 0 there are 30 items, so
        // index 29 is selected.
        selectedIndex = getItemsForType(GameConfig.menuType).size() - 1;
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Same state as the pen button: coloringTool 1, strokeWidth from brushWidth, erasing false.
     */
    public void resetTool() {
        updateToolIcons(1);
        GameConfig.coloringTool = 1;
        GameConfig.strokeWidth = GameConfig.brushWidth;
        GameConfig.erasing = false;
    }

    /**
     * Copies the drawing cache into a bitmap of the same size, saves it through ImageSaver and
     * keeps the returned path in savedImagePath for openJigsaw, shows the bitmap in btnCrop and
     * then drops the cache.
     */
    public void captureDrawing(final float x1, final float y1, final int width, final int height, final ImageView btnCrop) {
        Bitmap mBitmap = drawingView.getDrawingCache();
        if (!storageGranted) {
            return;
        }
        drawingView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        savedImagePath = ImageSaver.saveBitmapToGallery(this, getContentResolver(), bitmap, "drawing", "storage");
        btnCrop.setImageBitmap(bitmap);
        drawingView.destroyDrawingCache();
    }

    /**
     * Builds a Locale from the stored code, makes it the JVM default and writes it into the
     * application's resources with updateConfiguration, starting from a copy of this activity's
     * current configuration so that only the locale differs.
     */
    protected void setLanguage(final Context context, final String language) {
        System.out.print("..language....tst...2.." + language);
        Locale locale = new Locale(language);
        System.out.print("..language....tst..3.." + language);
        Locale.setDefault(locale);
        Resources res = getApplicationContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = new Configuration(getResources().getConfiguration());
        conf.locale = locale;
        System.out.print("..language....tst..4.." + language);
        res.updateConfiguration(conf, dm);
        System.out.print("..language....tst..5.." + language);
    }

    /**
     * Scales the page to the canvas size and resets the tool. Width is the screen width minus an
     * eighth, e.g. 1080 - 1080 / 8 = 945. Height is the full screen height for a buyer; otherwise
     * getDensityBucket picks a margin, e.g. 1920 gives xxhdpi and 1920 - 150 = 1770.
     */
    public void setBackgroundBitmap(final Bitmap bmp) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        int calWidth = 0, calHeight = 0;
        calHeight = displaymetrics.heightPixels;
        calWidth = displaymetrics.widthPixels - (displaymetrics.widthPixels / 8);
        DrawActivityColoringBook.drawingView.pictureBitmap = bmp;
        if (subscriptionPrefs.getBuyCount(getApplicationContext()) == 1) {
            canvasWidth = calWidth;
            canvasHeight = calHeight;
        } else {
            // leave room for the banner, sized by screen height
            String density = getDensityBucket();
            switch (density) {
                case "mdpi":
                    canvasWidth = calWidth;
                    canvasHeight = calHeight - 50;
                    break;
                case "hdpi":
                    canvasWidth = calWidth;
                    canvasHeight = calHeight - 70;
                    break;
                case "xhdpi":
                    canvasWidth = calWidth;
                    canvasHeight = calHeight - 120;
                    break;
                case "xxhdpi":
                    canvasWidth = calWidth;
                    canvasHeight = calHeight - 150;
                    break;
                case "xxxhdpi":
                    canvasWidth = calWidth;
                    canvasHeight = calHeight - 130;
                    break;
                case "ldpi":
                    canvasWidth = calWidth;
                    canvasHeight = calHeight - 30;
                default:
                    break;
            }
        }
        // createScaledBitmap rejects a width or height of 0 or less, so scaling and setupCanvas
        // run only with a positive size; otherwise pictureBitmap stays the unscaled bmp. rowCount
        // moves from -1 to 1 on a successful scale and keeps any other value.
        if (canvasHeight > 0 && canvasWidth > 0) {
            DrawActivityColoringBook.drawingView.pictureBitmap = Bitmap.createScaledBitmap(drawingView.pictureBitmap, canvasWidth, canvasHeight, true);
            DrawActivityColoringBook.drawingView.setupCanvas();
            if (GameConfig.rowCount == -1) {
                GameConfig.rowCount = 1;
            }
        }
        // The tool state starts on the crayon (icon 1, strokeWidth from blankPageStrokeWidth) when
        // blankPage is set, and on the bucket (icon 6, strokeWidth 0) otherwise.
        if (GameConfig.blankPage) {
            GameConfig.coloringTool = 1;
            updateToolIcons(1);
            GameConfig.strokeWidth = GameConfig.blankPageStrokeWidth;
            GameConfig.erasing = false;
        } else {
            GameConfig.coloringTool = 0;
            updateToolIcons(6);
            GameConfig.strokeWidth = 0;
            GameConfig.erasing = false;
        }
    }

    /**
     * Scales the zoom frame about focus; the zoom button passes (0, 0), so 2x keeps the top-left
     * corner fixed until the seek bars shift the pivot.
     */
    public void setZoom(final Float x, final Float y, final PointF focus) {
        zoomFrame.setPivotX(focus.x);
        zoomFrame.setPivotY(focus.y);
        zoomFrame.setScaleX(x);
        zoomFrame.setScaleY(y);
    }

    /**
     * Puts a fresh adapter on the recycler and keeps the current layout manager. Both indexes
     * become the last position, e.g. 29 for the color list, so the first bind applies and ticks
     * that item through applyItemAt and updateTickVisibility. An empty list makes both -1.
     */
    public void setMenuItems(final List<ItemInfo> itemsList) {
        menuAdapter = new MenuAdapter(itemsList, getApplication());
        menuRecycler.setAdapter(menuAdapter);
        selectedIndex = menuAdapter.getItemCount() - 1;
        previousIndex = selectedIndex;
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Lists the app-private directory named by folder, which getDir creates if it is missing, and
     * adds each file's absolute path, walking the array from its last element to its first. A
     * missing or empty listing leaves galleryFiles empty.
     */
    public void loadGalleryFiles(final String folder) {
        galleryFiles = new ArrayList<>();
        galleryFiles.clear();
        ContextWrapper cw = new ContextWrapper(this);
        File dir = cw.getDir(folder, Context.MODE_PRIVATE);
        if (dir.isDirectory()) {
            final File[] files = dir.listFiles();

            if (files != null && files.length > 0) {
                for (int i = files.length - 1; i >= 0; i--) {
                    galleryFiles.add(new PuzzleItem(files[i].getAbsolutePath(), true));
                }
            }
        }
    }



    /**
     * Installs a new adapter with a vertical LinearLayoutManager whose reverseLayout puts position
     * 0 at the bottom, plus stackFromEnd; it leaves selectedIndex and previousIndex as they are.
     */
    public void setupMenuRecycler(final List<ItemInfo> itemsList) {
        menuAdapter = new MenuAdapter(itemsList, getApplication());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        menuRecycler.setLayoutManager(linearLayoutManager);
        menuRecycler.setAdapter(menuAdapter);
        linearLayoutManager.setStackFromEnd(true);
    }

    /**
     * Maps menuType to its list: 0 colors, 1 patterns, 2 glitters, 3 stickers, and any other value
     * the color list. Each call builds a new list.
     */
    public List<ItemInfo> getItemsForType(final int type) {
        switch (type) {
            case 0:
                return getColorItems();
            case 1:
                return getPatternItems();
            case 2:
                return getGlitterItems();
            case 3:
                return getStickerItems();
            default:
                return getColorItems();
        }
    }

    /**
     * Reloads the gallery, picks the index whose path equals savedImagePath (the loop keeps the
     * last match, and without one the passed cropPosition stands), then sends that index and the
     * whole list to JigsawPuzzleActivity and finishes this screen.
     */
    void openJigsaw(int cropPosition) {
        loadGalleryFiles("gallery");
        jigsawIntent = new Intent(this, JigsawPuzzleActivity.class);
        // start the puzzle on the image that was just saved
        if (galleryFiles.get(0).getPath().equals(savedImagePath)) {
            cropPosition=0;
        }
        else{
            for(int i=0;i<galleryFiles.size();i++)
                if(galleryFiles.get(i).getPath().equals(savedImagePath)){
                    cropPosition=i;
                }
        }
            jigsawIntent.putExtra("img_pos", cropPosition);
            jigsawIntent.putParcelableArrayListExtra("jigImgList", galleryFiles);
            // The photo path extra and an empty asset name are added only when the chosen item's
            // isRemote() is true.
            if (galleryFiles.get(cropPosition).isRemote()) {
                jigsawIntent.putExtra("mCurrentPhotoPath", galleryFiles.get(cropPosition).getPath());
                jigsawIntent.putExtra("mAssetName", "");
            }
            startActivity(jigsawIntent);
            finish();
    }



    @Override
    public void onBackPressed() {
        // The back key never leaves at once; it asks through the exit dialog.
        showExitDialog();
    }

    @Override
    public void onClick(final View v) {
        // The lock is taken before the sound and the switch, so a second tap within the next
        // second does nothing at all, including on the drawer and zoom toggles.
        if (!clickLocked) {
            clickLocked = true;
            playBounce(v);
            soundPlayer.release();
            soundPlayer.play(R.raw.click);

            // ignore further clicks for one second
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickLocked = false;
                }
            }, 1000);

            switch (v.getId()) {
                case R.id.choose_colortype:
                    // The layout is made visible before openDrawer, since onResume and the close
                    // listener leave it GONE.
                    showColorDrawer(colorDrawer);
                    if (!colorDrawerOpen) {
                        colorDrawer.openDrawer(colorDrawerPanel);
                        colorDrawerOpen = true;
                    } else {
                        colorDrawer.closeDrawer(colorDrawerPanel);
                        colorDrawerOpen = false;
                    }
                    break;
                case R.id.pen:
                    // crayonMode true switches the glitter and pattern buttons to their crayon
                    // images.
                    crayonMode = true;
                    drawingView.paintEnabled = true;
                    GameConfig.coloringTool = 1;
                    GameConfig.erasing = false;
                    updateToolIcons(1);
                    showBrushDrawer(brushDrawer);
                    if (!brushDrawerOpen) {
                        brushDrawer.openDrawer(brushDrawerPanel);
                        brushDrawerOpen = true;
                    } else {
                        brushDrawer.closeDrawer(brushDrawerPanel);
                        brushDrawerOpen = false;
                    }
                        // Both branches reset the menu to the color list and select color_new
                        // through applyDefaultColor; leaving stickers also turns painting back on
                        // and clears patternMode. The adapter is rebuilt by setMenuItems,
                        // setupMenuRecycler and finally selectColor, which leaves both indexes at
                        // the last color, 29.
                        if (GameConfig.menuType == 3) {
                        drawingView.paintEnabled = true;
                        patternMode = false;
                        GameConfig.menuType = 0;
                        List<ItemInfo> itemInfoList = getItemsForType(GameConfig.menuType);
                        setMenuItems(itemInfoList);
                        setupMenuRecycler(itemInfoList);
                        applyDefaultColor();
                    } else {
                        GameConfig.menuType = 0;
                        List<ItemInfo> itemInfoList = getItemsForType(GameConfig.menuType);
                        setMenuItems(itemInfoList);
                        setupMenuRecycler(itemInfoList);
                        applyDefaultColor();
                    }
                    selectColor(colorDrawer, colorDrawerPanel, 0, false);
                    break;
                // coloringTool 2 marks the eraser for resetToolState. strokeWidth takes eraserWidth,
                // which is a twelfth of the screen height, for example 1920 / 12 = 160. erasing is
                // true only in this case.
                case R.id.eraser:
                    drawingView.paintEnabled = true;
                    updateToolIcons(3);
                    GameConfig.coloringTool = 2;
                    GameConfig.strokeWidth = GameConfig.eraserWidth;
                    GameConfig.erasing = true;
                    closeDrawers();
                    break;
                case R.id.back:
                    showExitDialog();
                    closeDrawers();
                    break;
                case R.id.clear:
                    closeDrawers();
                    // The canvas is cleared only when the dialog is confirmed.
                    showClearDialog();
                    System.gc();
                    break;
                case R.id.mPaint: {
                    // The bucket is tool 0 with strokeWidth 0, where the crayon uses the brush
                    // width.
                    crayonMode = false;
                    patternMode = false;
                    drawingView.paintEnabled = true;

                    updateToolIcons(6);
                    GameConfig.coloringTool = 0;
                    GameConfig.strokeWidth = 0;
                    GameConfig.erasing = false;
                    closeDrawers();
                    // Coming from stickers, setMenuItems sets selectedIndex to 29, so paintColor
                    // becomes color_new and the path color follows it.
                    if (GameConfig.menuType == 3) {
                        patternMode = false;
                        GameConfig.menuType = 0;
                        List<ItemInfo> itemInfoList = getItemsForType(0);
                        setMenuItems(itemInfoList);
                        GameConfig.paintColor = ContextCompat.getColor(this, itemInfoList.get(selectedIndex).resourceId);
                        drawingView.setPathColor(GameConfig.paintColor);
                    } else {
                        GameConfig.menuType = 0;
                        List<ItemInfo> itemInfoList = getItemsForType(GameConfig.menuType);
                        setMenuItems(itemInfoList);
                        drawingView.setPattern(itemInfoList.get(0).getName());
                    }
                    break;
                }
                case R.id.mZoom:
                    // Setting both bars to 0 fires their listeners when they were elsewhere,
                    // moving the stored pivots to 0 to match the (0, 0) pivot passed to setZoom.
                    horizontalSeekBar.setProgress(0);
                    verticalSeekBar.setProgress(0);
                    if (zoomedIn) {
                        seekBarLayout.setVisibility(View.GONE);
                        setZoom(1.0f, 1.0f, new PointF(0, 0));
                        zoomedIn = false;
                    } else {
                        seekBarLayout.setVisibility(View.VISIBLE);
                        setZoom(2.0f, 2.0f, new PointF(0, 0));
                        zoomedIn = true;
                    }
                    // Called after zoomedIn flips, so case 7 picks the image for the new state.
                    updateToolIcons(7);
                    break;
                // The save button has no case of its own and arrives here: drawers close and the
                // storage check leads on to the capture overlay.
                default:
                    updateToolIcons(4);
                    closeDrawers();
                    requestStoragePermission();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // requestWindowFeature must come before any content is set, so it runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (prefs == null) {
            prefs = new PrefsStore("pref_name", "pref_key");
        }
        if (subscriptionPrefs == null) {
            subscriptionPrefs = new PrefsStore("name_is_subscribed", "key_is_subscribed");
        }

        // soundPlayer is created before any view setup, because the drawer and button listeners
        // play sounds through it.
        instance = this;
        soundPlayer = new com.wellaren.puzzlekids.SoundPlayer(this);

        initDisplayState();
        resetState();
        startMusic();

        setContentView(R.layout.activity_coloring_page_new);

        bindViews();
        applyLanguage();

        List<ItemInfo> itemInfoList = getItemsForType(0);

        // setupMenuRecycler must come before applyDefaultColor, which calls notifyDataSetChanged
        // on menuAdapter; setMenuItems afterwards swaps in a new adapter and resets both indexes
        // to the last color.
        setupMenuRecycler(itemInfoList);
        setupBrushDrawer();
        setupColorDrawer();
        bindToolButtons();
        applyDefaultColor();
        setMenuItems(itemInfoList);

        GameConfig.menuType = 0;
        GameConfig.selectedImage = null;
        patternMode = false;
        setupAdBanner();
        // Runs last because setBackgroundBitmap uses drawingView, subscriptionPrefs and the tool
        // buttons bound above.
        restorePicture();
        soundPlayer.play(R.raw.click);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Music is released and both canvas bitmaps are recycled and nulled, so the static
        // drawingView no longer holds them.
        musicPlayer.release();
        if (drawingView.canvasBitmap != null) {
            drawingView.canvasBitmap.recycle();
            drawingView.canvasBitmap = null;
        }
        if (drawingView.pictureBitmap != null) {
            drawingView.pictureBitmap.recycle();
            drawingView.pictureBitmap = null;
        }
    }

    @Override
    public void onPause() {
        // Music pauses here and resumes in onResume. musicPlayer is created in onCreate, before
        // onResume can run.
        ImmersiveHelper.enableImmersiveMode(this);
        super.onPause();
        musicPlayer.pause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only request code 1001, the code requestStoragePermission uses, is handled. A denial
        // without a rationale on M or later is taken as never-ask-again and stored, so the next
        // save shows the settings dialog.
        if (requestCode == 1001) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permission)) {
                    prefs.setStoragePermissionNever(this, true);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Each resume reapplies the saved language and hides both drawer layouts, so they stay
        // GONE until a button shows them.
        ImmersiveHelper.enableImmersiveMode(this);
        applyLanguage();
        hideColorDrawer(colorDrawer);
        hideBrushDrawer(brushDrawer);
        super.onResume();
        musicPlayer.play();
        if (topAdFrame != null && subscriptionPrefs.getBuyCount(this) == 1) {
            topAdFrame.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        ImmersiveHelper.enableImmersiveMode(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is applied again whenever the window regains focus, for example after a
        // dialog or the settings screen closes.
        if (hasFocus) {
            ImmersiveHelper.enableImmersiveMode(this);
        }
    }

    /**
     * Same dialog setup as showExitDialog on the delete_sc_popup layout, keeping its trash image.
     * Confirming clears the canvas, returns the icons to the crayon with crayonMode true and
     * resets the zoom to 1x; cancel only dismisses.
     */
    public void showClearDialog() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        int uiOptions = 0;
        if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                    | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        try {
            soundPlayer.play(R.raw.progress_complete);
            final Dialog dialog = new Dialog(DrawActivityColoringBook.this, R.style.AlertDialogCustom);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            dialog.setContentView(R.layout.delete_sc_popup);
            final ImageView delete = dialog.findViewById(R.id.iv_trash);
            final ImageView confirm = dialog.findViewById(R.id.iv_gal);
            final ImageView cancel = dialog.findViewById(R.id.iv_cam);
            final TextView title = dialog.findViewById(R.id.tv_gameover);
            Typeface face = Typeface.createFromAsset(getAssets(), "fonts/english.ttf");
            title.setTypeface(face);
            SharedPreferences preferences = getSharedPreferences("language", Context.MODE_PRIVATE);
            String language = preferences.getString("Language", "");
            if (language.matches("en") || language.matches("")) {
                title.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.INVISIBLE);
            }

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    playBounce(v);
                    soundPlayer.play(R.raw.click);
                    dialog.dismiss();
                    drawingView.clearCanvas();
                    crayonMode = true;
                    updateToolIcons(1);
                    resetZoom();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    playBounce(v);
                    soundPlayer.play(R.raw.click);
                    dialog.dismiss();
                }
            });
            dialog.show();
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * coloringPage is applied once for each time pagePending is set. The flag is cleared before
     * the canvas is rebuilt.
     */
    public void restorePicture() {
        if (GameConfig.coloringPage != null) {
            if (GameConfig.pagePending) {
                GameConfig.pagePending = false;
                setBackgroundBitmap(GameConfig.coloringPage);
            }
        }
    }

    /**
     * Reads the Language entry of the language preferences, with an empty default, and hands it to
     * setLanguage.
     */
    public void applyLanguage() {
        SharedPreferences preferences = getSharedPreferences("language", Context.MODE_PRIVATE);
        String language = preferences.getString("Language", "");
        System.out.print("..language....tst..1.." + language);
        setLanguage(this, language);
    }

    /**
     * Before Android M the permission comes with the install, so the capture overlay opens at
     * once. From Android M on: if the permission is already granted, the capture overlay opens; if the
     * user chose never to be asked, a dialog leads to the app's settings page; otherwise the
     * permission is requested with code 1001. onRequestPermissionsResult only records denials, so
     * this method is the only place that sets storageGranted.
     */
    public void requestStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
            Log.v("DrawActivityBook", "Permission is granted");
            storageGranted = true;
            showCropOverlay();
        } else if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            storageGranted = true;
            Log.v("DrawActivityBook", "Permission is granted");
            showCropOverlay();
        } else {
            if (prefs.isStoragePermissionNever(this)) {
                showPermissionDialog();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
            }
            Log.v("DrawActivityBook", "Permission is revoked");
        }
    }

    /**
     * Non-static inner adapter, so it reads and writes the activity's selectedIndex,
     * previousIndex, patternMode, drawingView and soundPlayer. menuType is read at bind and tap
     * time, so it must match the list this adapter was built with.
     */
    public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
        List<ItemInfo> items;
        Context context;

        public MenuAdapter(final List<ItemInfo> items, final Application application) {
            this.items = items;
            this.context = application;
        }

        /**
         * Acts only when position equals previousIndex, which holds only between setMenuItems and
         * the first bind; it then leaves the eraser and applies that item as a pattern or a path
         * color. Called with selectedIndex, so after setMenuItems on the color list it applies
         * entry 29, color_new.
         */
        private void applyItemAt(final int position) {
            if (position == previousIndex) {
                resetToolState();
                if (GameConfig.erasing) {
                    resetTool();
                }
                if (patternMode) {
                    drawingView.setPattern(items.get(position).getName());
                } else {
                    GameConfig.paintColor = ContextCompat.getColor(context, items.get(position).resourceId);
                    drawingView.setPathColor(GameConfig.paintColor);
                }
            }
        }

        /**
         * Sticker lists (menuType 3) never show a tick. While previousIndex is still set, the
         * tick follows the index match instead of the position. The first bind that sees the match
         * clears previousIndex, and later binds fall through to the plain position check.
         */
        private void updateTickVisibility(final MenuViewHolder holder, final int position) {
            if (GameConfig.menuType == 3) {
                holder.tick.setVisibility(View.INVISIBLE);
            } else {
                if (previousIndex != -1) {
                    if (selectedIndex == previousIndex) {
                        holder.tick.setVisibility(View.VISIBLE);
                        previousIndex = -1;
                    } else {
                        holder.tick.setVisibility(View.INVISIBLE);
                    }
                } else if (selectedIndex == position) {
                    holder.tick.setVisibility(View.VISIBLE);
                } else {
                    holder.tick.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @NonNull
        @Override
        public MenuViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vertical_menu, parent, false);
            return new MenuViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final MenuViewHolder holder, final int position) {
            // menuType picks how an item is drawn. For 0, resourceId is a color resource used as the
            // background. For 1 and 2, resourceId is a drawable stretched with FIT_XY. For 3, the
            // drawable comes from the item's imageId field. This must match the list
            // getItemsForType returned for the same menuType.
            if (GameConfig.menuType == 0) {
                holder.image.setBackgroundColor(getResources().getColor(items.get(position).resourceId));
            }
            if (GameConfig.menuType == 1) {
                holder.image.setImageResource(items.get(position).resourceId);
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            if (GameConfig.menuType == 2) {
                holder.image.setImageResource(items.get(position).resourceId);
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            if (GameConfig.menuType == 3) {
                holder.image.setImageResource(items.get(position).imageId);
            }
            // The listener captures this bind's position; notifyDataSetChanged below rebinds every
            // row, so each row gets a listener with its current position.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    soundPlayer.play(R.raw.click);
                    closeDrawers();
                    // Leaves the eraser (tool 2) for the crayon before the new item is applied.
                    resetToolState();
                    selectedIndex = position;
                    notifyDataSetChanged();
                    // Stickers are added as objects, patterns replace the fill source, and
                    // anything else becomes the path color. GameConfig.paintColor keeps the resolved
                    // color int.
                    if (GameConfig.menuType == 3) {
                        drawingView.addSticker(items.get(position).getImageId());
                    } else if (patternMode) {
                        drawingView.setPattern(items.get(position).getName());
                    } else {
                        GameConfig.paintColor = ContextCompat.getColor(context, items.get(position).resourceId);
                        drawingView.setPathColor(GameConfig.paintColor);
                    }
                }
            });
            // Runs on every bind but acts only while previousIndex is set; the tick check runs
            // after it because that call clears previousIndex, and the other order would leave
            // nothing to apply.
            applyItemAt(selectedIndex);
            updateTickVisibility(holder, position);
        }

        public class MenuViewHolder extends RecyclerView.ViewHolder {
            ImageView tick;
            ImageView image;

            public MenuViewHolder(final View view) {
                super(view);
                image = view.findViewById(R.id.imageview);
                tick = view.findViewById(R.id.imageviewTick);
            }
        }
    }
}
