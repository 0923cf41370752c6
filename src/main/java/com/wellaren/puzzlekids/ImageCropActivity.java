/*
 * Lets the player add their own photos as jigsaw images and choose a piece count before starting a
 * puzzle. On create it restores the saved piece count and age setting, marks the matching count
 * tile, and loads the saved photos from the private "Mypic" directory. About 300 ms later it shows
 * those photos in a RecyclerView through ImageAdapter. Adding a photo goes through a Dexter
 * permission check, a choice between camera and gallery, ImagePickerActivity, and
 * onActivityResult, which saves the bitmap as a PNG and reloads the list. Tapping a count tile
 * stores the count in the shared GameConfig.jigsawPieces and in prefs; tapping a photo builds an
 * intent for JigsawPuzzleActivity and starts it. Background music follows the activity lifecycle
 * and GameConfig.musicEnabled.
 */
package com.wellaren.puzzlekids;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the back button, the add-image button and the eight piece-count
 * frames; onClick tells them apart by view id.
 */
public class ImageCropActivity extends AppCompatActivity implements View.OnClickListener {

    private PrefsStore prefs;
    /**
     * Photos read from disk, in reverse of the directory listing order. Each loadImagesFromDir
     * call rebuilds this list, and the adapter and the puzzle intent both use it.
     */
    private ArrayList<PuzzleItem> imageItems;
    /**
     * Size of imageItems at the last load; onActivityResult uses it to name the next saved file.
     */
    private int imageCount;
    private RecyclerView recyclerView;
    /**
     * Built by buildPuzzleIntent for the tapped position and started by launchPuzzle; null until
     * the first photo tap.
     */
    private Intent puzzleIntent;
    /**
     * Main-thread handler that runs the delayed cooldown resets for photo taps.
     */
    private Handler handler = new Handler();
    private FrameLayout framePs6;
    private FrameLayout framePs9;
    private FrameLayout framePs16;
    private FrameLayout framePs25;
    private FrameLayout framePs36;
    private FrameLayout framePs49;
    private FrameLayout framePs64;
    private FrameLayout framePs81;
    private ImageView imagePs6;
    private ImageView imagePs9;
    private ImageView imagePs16;
    private ImageView imagePs25;
    private ImageView imagePs36;
    private ImageView imagePs49;
    private ImageView imagePs64;
    private ImageView imagePs81;
    ImageView cropView;
    private ImageView backButton;
    private ImageView addImageButton;
    private ImageAdapter imageAdapter;
    /**
     * True for up to a second after a photo tap; further taps inside that window are ignored, so a
     * burst of taps launches one puzzle.
     */
    boolean clickCooldown;

    /**
     * Written on each photo tap, at the same moment selectionPending is cleared.
     */
    int selectedIndex;
    boolean selectionPending;

    private SoundPlayer soundPlayer;
    private PrefsStore scorePrefs;

    /**
     * Null if creation failed or after onDestroy; every use checks for null.
     */
    MediaPlayer bgMusicPlayer;
    /**
     * Holds the inverse of GameConfig.musicEnabled, refreshed in resumeBgMusic.
     */
    boolean musicDisabled;


    /**
     * Any exception while creating or preparing the player is swallowed, so the screen still opens
     * without music.
     */
    private void prepareBgMusic() {
        try {
            bgMusicPlayer = MediaPlayer.create(this, R.raw.mainbg);
            bgMusicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            bgMusicPlayer.prepare();
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the picker with option 0 and an aspect ratio locked to GameConfig.cropAspectX and
     * cropAspectY, which the layout listener in onCreate fills from the crop view. This launch
     * also caps the returned bitmap at 1000 by 1000. Request code 100 routes the result to
     * onActivityResult.
     */
    private void launchCameraPicker() {
        Intent intent = new Intent(this, ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 0);
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", GameConfig.cropAspectX);
        intent.putExtra("aspect_ratio_Y", GameConfig.cropAspectY);
        intent.putExtra("set_bitmap_max_width_height", true);
        intent.putExtra("max_width", 1000);
        intent.putExtra("max_height", 1000);
        startActivityForResult(intent, 100);
    }

    /**
     * Same as the camera launch, but with option 1 and no size cap; it shares request code 100, so
     * both results take one path.
     */
    private void launchGalleryPicker() {
        Intent intent = new Intent(this, ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 1);
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", GameConfig.cropAspectX);
        intent.putExtra("aspect_ratio_Y", GameConfig.cropAspectY);
        startActivityForResult(intent, 100);
    }

    private void populateImageAdapter() {
        // The adapter is built after a 300 ms delay and replaces any earlier one. Code that runs
        // before then sees imageAdapter as null or stale, which is why the grid handlers check for
        // null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imageAdapter = null;
                // The adapter receives the same imageItems list, so adapter positions index
                // straight into it.
                imageAdapter = new ImageAdapter(ImageCropActivity.this, imageItems, new OnItemClickListener() {
                    @Override
                    public void onItemClick(final int position) {
                        // Each tap, including one that is ignored below, schedules the cooldown to
                        // clear one second later.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickCooldown = false;
                            }
                        }, 1000);

                        // A tap inside the cooldown returns here before any sound, intent or
                        // launch.
                        if (clickCooldown) {
                            return;
                        }
                        clickCooldown = true;
                        selectionPending = false;
                        soundPlayer.playSound(R.raw.click);
                        // launchPuzzle starts whatever puzzleIntent holds, so the intent must
                        // be built for this position before the launch.
                        buildPuzzleIntent(position);
                        selectedIndex = position;
                        launchPuzzle(imageItems.get(position).isLocked());
                    }
                });

                recyclerView.setAdapter(imageAdapter);
            }
        }, 300);
    }

    /**
     * Shown when a permission is permanently denied. It offers to open this app's settings page,
     * or to leave the screen.
     */
    private void showPermissionDeniedDialog() {

        // Immersive full-screen flags for the dialog window; the sticky immersive flag needs
        // KitKat, so older versions get no flags.
        int uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            uiFlags = 0;
        }

        try {
            final Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
            // The window is made unfocusable before show so that it takes the UI flags without
            // taking focus. Focus is cleared again right after show.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            dialog.getWindow().getDecorView().setSystemUiVisibility(uiFlags);

            dialog.setContentView(R.layout.permission_poplay);

            ImageView button_continue = dialog.findViewById(R.id.btn_next);
            ImageView button_cancel = dialog.findViewById(R.id.btn_cross);

            TextView descText = dialog.findViewById(R.id.desc);
            TextView cameraText = dialog.findViewById(R.id.txt_cam);
            TextView storageText = dialog.findViewById(R.id.txt_storage);
            TextView titleText = dialog.findViewById(R.id.title);

            // Language code stored under the "language" prefs; an empty value means none was
            // saved.
            SharedPreferences languagePrefs = getSharedPreferences("language", MODE_PRIVATE);
            String language = languagePrefs.getString("Language", "");

            // matches is a full regex match, so only exactly "en" or an empty value shows the
            // title. Any other language hides the title but keeps its space in the layout.
            if (language.matches("en") || language.matches("")) {
                titleText.setVisibility(View.VISIBLE);
            } else {
                titleText.setVisibility(View.INVISIBLE);
            }


            // The font is loaded on every dialog build but applied only when the language is "ru".
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/KourierBold.ttf");

            if (language.matches("ru")) {
                descText.setTypeface(font);
                cameraText.setTypeface(font);
                storageText.setTypeface(font);
                titleText.setTypeface(font);

            }


            button_continue.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoomin_zoomout_coloringbook));

            button_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancelling dismisses the dialog, then calls onBackPressed and finish, so
                    // this screen closes.
                    animateTap(v);
                    soundPlayer.playSound(R.raw.click);
                    dialog.dismiss();
                    onBackPressed();
                    finish();
                }
            });

            button_continue.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    animateTap(v);
                    soundPlayer.playSound(R.raw.click);
                    dialog.dismiss();
                    // Opens the system details page for this package; NEW_TASK starts it outside
                    // this activity's task.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            });


            dialog.show();
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only after both permissions are granted. Cancelling the choice does nothing.
     */
    private void pickImageAfterPermission() {
        ImagePickerActivity.showPickerOptions(ImageCropActivity.this, new ImagePickerActivity.PickerOptionListener() {
            @Override
            public void onCameraSelected() {
                launchCameraPicker();
            }

            @Override
            public void onGallerySelected() {
                launchGalleryPicker();
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    /**
     * Writes the bitmap as a PNG into the app-private directory that getDir returns for dirName,
     * creating that directory if needed. A file of the same name is overwritten. Returns the
     * file's absolute path, or null if the write fails.
     */
    private String saveBitmapToDir(Bitmap bitmap, String dirName, String fileName) {
        ContextWrapper cw = new ContextWrapper(this);
        File directory = cw.getDir(dirName, Context.MODE_PRIVATE);
        File path = new File(directory, fileName);

        try (FileOutputStream fos = new FileOutputStream(path)) {
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            return path.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Plays a short bounce on the tapped view; the duration is forced to 100 ms, whatever the
     * resource sets.
     */
    private void animateTap(final View anchor) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bounce_low);
        animation.setDuration(100);
        anchor.startAnimation(animation);
    }

    /**
     * Clears all eight choices, then marks the target one. The current GameConfig.jigsawPieces is
     * persisted here, so callers must set it before calling.
     */
    private void highlightGridChoice(final ImageView target) {
        imagePs6.setImageResource(R.drawable.jig_piece_bg);
        imagePs9.setImageResource(R.drawable.jig_piece_bg);
        imagePs16.setImageResource(R.drawable.jig_piece_bg);
        imagePs25.setImageResource(R.drawable.jig_piece_bg);
        imagePs36.setImageResource(R.drawable.jig_piece_bg);
        imagePs49.setImageResource(R.drawable.jig_piece_bg);
        imagePs64.setImageResource(R.drawable.jig_piece_bg);
        imagePs81.setImageResource(R.drawable.jig_piece_bg);

        target.setImageResource(R.drawable.jig_piece_bg_sl);
        prefs.setJigsawPiece(ImageCropActivity.this, GameConfig.jigsawPieces);
    }

    /**
     * Replaces imageItems with one item per file in the directory, taken in reverse of listFiles
     * order. A missing or empty directory leaves the list empty and imageCount at 0. It does not
     * touch the adapter, so callers follow it with populateImageAdapter.
     */
    private void loadImagesFromDir(String dirName) {
        imageItems = new ArrayList<>();
        imageItems.clear();

        ContextWrapper cw = new ContextWrapper(this);

        File directory = cw.getDir(dirName, Context.MODE_PRIVATE);
        if (directory.isDirectory()) {

            File[] files = directory.listFiles();
            // listFiles returns null on an I/O error, so null and empty both give no items.
            if (files != null && files.length > 0) {

                for (int i = files.length - 1; i >= 0; i--) {
                    imageItems.add(new PuzzleItem(files[i].getAbsolutePath(), true));
                }
            }
        }
        // With three files on disk this is 3, and the next save is named "31.png".
        imageCount = imageItems.size();

    }

    /**
     * Must run after setContentView and after prefs is created, because it reads the saved piece
     * count and age from prefs.
     */
    private void bindViews() {

        LinearLayout rvLayout = findViewById(R.id.rv_bglay);
        cropView = findViewById(R.id.crop_view);
        addImageButton = findViewById(R.id.iv_add_image);
        addImageButton.setOnClickListener(this);
        backButton = findViewById(R.id.back);


        framePs6 = findViewById(R.id.fl_ps6);
        framePs9 = findViewById(R.id.fl_ps9);
        framePs16 = findViewById(R.id.fl_ps16);
        framePs25 = findViewById(R.id.fl_ps25);
        framePs36 = findViewById(R.id.fl_ps36);
        framePs49 = findViewById(R.id.fl_ps49);
        framePs64 = findViewById(R.id.fl_ps64);
        framePs81 = findViewById(R.id.fl_ps81);


        imagePs6 = findViewById(R.id.iv_ps6);
        imagePs9 = findViewById(R.id.iv_ps9);
        imagePs16 = findViewById(R.id.iv_ps16);
        imagePs25 = findViewById(R.id.iv_ps25);
        imagePs36 = findViewById(R.id.iv_ps36);
        imagePs49 = findViewById(R.id.iv_ps49);
        imagePs64 = findViewById(R.id.iv_ps64);
        imagePs81 = findViewById(R.id.iv_ps81);


        backButton.setOnClickListener(this);
        framePs6.setOnClickListener(this);
        framePs9.setOnClickListener(this);
        framePs16.setOnClickListener(this);
        framePs25.setOnClickListener(this);
        framePs36.setOnClickListener(this);
        framePs49.setOnClickListener(this);
        framePs64.setOnClickListener(this);
        framePs81.setOnClickListener(this);

        // Restores the saved count. Both 0 (nothing saved) and 9 mark the 9 tile; for 0,
        // GameConfig.jigsawPieces stays 0 and highlightGridChoice writes that 0 back. A value
        // outside the listed counts, such as 12, marks no tile.
        GameConfig.jigsawPieces = prefs.getJigsawPiece(this);
        if (GameConfig.jigsawPieces != 0 && GameConfig.jigsawPieces != 9) {
            if (GameConfig.jigsawPieces == 6) {
                highlightGridChoice(imagePs6);
            } else if (GameConfig.jigsawPieces == 16) {
                highlightGridChoice(imagePs16);
            } else if (GameConfig.jigsawPieces == 25) {
                highlightGridChoice(imagePs25);
            } else if (GameConfig.jigsawPieces == 36) {
                highlightGridChoice(imagePs36);
            } else if (GameConfig.jigsawPieces == 49) {
                highlightGridChoice(imagePs49);
            } else if (GameConfig.jigsawPieces == 64) {
                highlightGridChoice(imagePs64);
            } else if (GameConfig.jigsawPieces == 81) {
                highlightGridChoice(imagePs81);
            }
        } else {
            highlightGridChoice(imagePs9);
        }

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);


        // Age setting 1 hides the three largest counts: 49, 64 and 81.
        if (prefs.getAge(this) == 1) {
            framePs49.setVisibility(View.GONE);
            framePs64.setVisibility(View.GONE);
            framePs81.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the intent last built by buildPuzzleIntent; the adapter callback builds it just
     * before calling.
     */
    public void launchPuzzle(final boolean locked) {
        startActivity(puzzleIntent);
    }


    /**
     * Packs the tapped position and the whole image list for JigsawPuzzleActivity. For an item
     * whose isRemote is true, it also passes that item's path and an empty asset name.
     */
    void buildPuzzleIntent(final int position) {

        puzzleIntent = new Intent(this, JigsawPuzzleActivity.class);
        puzzleIntent.putExtra("img_pos", position);

        puzzleIntent.putParcelableArrayListExtra("jigImgList", imageItems);
        if (imageItems.get(position).isRemote()) {
            puzzleIntent.putExtra("mCurrentPhotoPath", imageItems.get(position).getPath());
            puzzleIntent.putExtra("mAssetName", "");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the request code both pickers use. A cancelled or failed pick closes this screen.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = null;
                if (data != null) {
                    // The picker returns the cropped image's Uri under the "path" extra.
                    uri = data.getParcelableExtra("path");
                }
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    // Names the file from the current count plus a trailing 1; with 3 images
                    // loaded, the new file is "31.png". The list is then reloaded from disk, the
                    // adapter is rebuilt after its delay, and the picker's cache is cleared.
                    saveBitmapToDir(bitmap, "Mypic", Integer.toString(imageCount) + "1.png");
                    loadImagesFromDir("Mypic");
                    populateImageAdapter();
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                    ImagePickerActivity.clearCache(ImageCropActivity.this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Every click first bounces the view and plays the click sound. Each count tile sets
     * GameConfig.jigsawPieces before highlightGridChoice so that the new value is the one
     * persisted. It then refreshes the adapter if the delayed build has already created one.
     */
    @Override
    public void onClick(final View view) {
        animateTap(view);
        soundPlayer.playSound(R.raw.click);
        int id = view.getId();
        if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.iv_add_image) {
            requestCameraPermissions();
        } else if (id == R.id.fl_ps6) {
            GameConfig.jigsawPieces = 6;
            highlightGridChoice(imagePs6);
            if (imageAdapter != null) {
                imageAdapter.refresh();
            }
        } else if (id == R.id.fl_ps16) {
            GameConfig.jigsawPieces = 16;
            highlightGridChoice(imagePs16);
            if (imageAdapter != null) {
                imageAdapter.refresh();
            }
        } else if (id == R.id.fl_ps25) {
            GameConfig.jigsawPieces = 25;
            highlightGridChoice(imagePs25);
            if (imageAdapter != null) {
                imageAdapter.refresh();
            }
        } else if (id == R.id.fl_ps36) {
            GameConfig.jigsawPieces = 36;
            highlightGridChoice(imagePs36);
            if (imageAdapter != null) {
                imageAdapter.refresh();
            }
        } else if (id == R.id.fl_ps49) {
            GameConfig.jigsawPieces = 49;
            highlightGridChoice(imagePs49);
            if (imageAdapter != null) {
                imageAdapter.refresh();
            }
        } else if (id == R.id.fl_ps64) {
            GameConfig.jigsawPieces = 64;
            highlightGridChoice(imagePs64);
            if (imageAdapter != null) {
                imageAdapter.refresh();
            }
        } else if (id == R.id.fl_ps81) {
            GameConfig.jigsawPieces = 81;
            highlightGridChoice(imagePs81);
            if (imageAdapter != null) {
                imageAdapter.refresh();
            }
        } else {
            GameConfig.jigsawPieces = 9;
            highlightGridChoice(imagePs9);
            if (imageAdapter != null) {
                imageAdapter.refresh();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature has to run before setContentView. Full screen and the language are
        // also applied before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        GameConfig.applyLanguage(this);
        setContentView(R.layout.activity_image_crop);

        // Both stores are created before bindViews, which reads prefs.
        if (scorePrefs == null)
            scorePrefs = new PrefsStore("SCORE", "BUY");

        if (prefs == null)
            prefs = new PrefsStore("pref_name", "pref_key");

        soundPlayer = new SoundPlayer(this);
        prepareBgMusic();
        resumeBgMusic();

        bindViews();
        // Asks for permissions as soon as the screen opens; if they are already granted, the
        // camera or gallery choice appears at once.
        requestCameraPermissions();
        String imageDir = "Mypic";

        loadImagesFromDir(imageDir);
        // Width and height are known only after the first layout, so the crop aspect is set in a
        // one-shot listener that removes itself on its first call.
        cropView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                cropView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Derive the crop aspect ratio from the crop view's size
                float widthUnits = cropView.getWidth() / 100.0f;
                float heightUnits = cropView.getHeight() / 100.0f;
                // Worked example: a 1080 by 1350 px view gives 10.8 and 13.5. Math.round turns
                // these into 11 and 14, and neither value exceeds its rounded value plus 0.5, so
                // the aspect becomes 11 by 14.
                if (widthUnits > Math.round(widthUnits) + 0.5d) {
                    GameConfig.cropAspectX = Math.round(widthUnits) + 1;
                } else {
                    GameConfig.cropAspectX = Math.round(widthUnits);
                }
                if (heightUnits > Math.round(heightUnits) + 0.5d) {
                    GameConfig.cropAspectY = Math.round(heightUnits) + 1;
                } else {
                    GameConfig.cropAspectY = Math.round(heightUnits);
                }
            }
        });
        // The photos loaded above appear 300 ms later, when the posted adapter build runs.
        populateImageAdapter();


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is paused, released and set to null, so any later pause or resume finds null
        // and does nothing.
        pauseBgMusic();
        if (bgMusicPlayer != null) {
            bgMusicPlayer.release();
            bgMusicPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Music stops whenever the screen leaves the foreground and restarts in onResume.
        pauseBgMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Immersive mode is reapplied each time the activity returns to the front.
        ImmersiveHelper.enableImmersiveMode(this);
        resumeBgMusic();
    }


    /**
     * Requests camera and write-storage together, and checks the two outcomes separately. Granting
     * both opens the camera or gallery choice; a permanent denial of either shows the settings
     * dialog; a plain denial does neither.
     */
    void requestCameraPermissions() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            pickImageAfterPermission();
                        }
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            showPermissionDeniedDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // The rationale step is skipped, and the system prompt is shown again.
                        token.continuePermissionRequest();
                    }

                })
                .check();
    }

    /**
     * Does nothing when the player is null or already paused.
     */
    public void pauseBgMusic() {
        if (bgMusicPlayer != null && bgMusicPlayer.isPlaying()) {
            bgMusicPlayer.pause();
        }
    }

    public void resumeBgMusic() {
        // Music plays only while GameConfig.musicEnabled is true. The field is recomputed on every
        // resume.
        musicDisabled = !GameConfig.musicEnabled;

        // Starts looping playback only if the player exists, is not already playing, and music is
        // on; the isPlaying check prevents a second start.
        if (bgMusicPlayer != null && !bgMusicPlayer.isPlaying() && !musicDisabled) {
            bgMusicPlayer.setLooping(true);
            bgMusicPlayer.start();
        }
    }
}
