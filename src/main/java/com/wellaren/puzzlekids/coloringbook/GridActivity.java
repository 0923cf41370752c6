/*
 * Drives a picker screen with two horizontal lists. Picking a built-in coloring page decodes its
 * bitmap into GameConfig and opens the drawing screen. Picking an image from the app's private
 * gallery directory opens the jigsaw screen with the whole gallery list and the tapped position. A
 * row of eight piece-count buttons writes GameConfig.jigsawPieces and saves it through
 * settingsPrefs, and at startup the stored value picks which button is highlighted. Background
 * music follows the lifecycle: it pauses in onPause, restarts in onResume when enabled and is
 * released in onDestroy.
 */
package com.wellaren.puzzlekids.coloringbook;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellaren.puzzlekids.ImmersiveHelper;
import com.wellaren.puzzlekids.JigsawPuzzleActivity;
import com.wellaren.puzzlekids.OnItemClickListener;
import com.wellaren.puzzlekids.GameConfig;
import com.wellaren.puzzlekids.PrefsStore;
import com.wellaren.puzzlekids.PuzzleItem;
import com.wellaren.puzzlekids.R;
import com.wellaren.puzzlekids.SoundPlayer;
import com.wellaren.puzzlekids.scene_design.JigsawImageAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Screen for picking a coloring page from a horizontal list, choosing a jigsaw piece count (6 to
 * 81), and opening saved gallery images as jigsaw puzzles. The chosen piece count lives in
 * GameConfig.jigsawPieces and is persisted through settingsPrefs.
 */
public class GridActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * gridRecycler shows puzzleItems and imageRecycler shows galleryItems. Both are null until
     * initViews runs.
     */
    public RecyclerView gridRecycler, imageRecycler;
    ImageGridAdapter puzzleAdapter;
    MediaPlayer mediaPlayer;
    ArrayList<PuzzleItem> puzzleItems;
    boolean musicOff;
    /**
     * Debounce flag shared by both lists. A tap is accepted only while it is false, and every tap
     * posts a reset one second later, so another launch within a second of an accepted tap is
     * ignored.
     */
    boolean clickLocked;
    int index;
    private ImageView backButton, crossButton;
    /**
     * purchasePrefs supplies the buy count that decides item locking; settingsPrefs holds the
     * piece count and the age setting.
     */
    private PrefsStore purchasePrefs, settingsPrefs;
    private FrameLayout frameSix, frameNine, frameSixteen, frameTwentyFive, frameThirtySix, frameFortyNine, frameSixtyFour,
            frameEightyOne;
    private ImageView imageSix, imageNine, imageSixteen, imageTwentyFive, imageThirtySix, imageFortyNine, imageSixtyFour,
            imageEightyOne, galleryButton;
    private ConstraintLayout pagesLayout;
    /**
     * launchPending gates startPendingActivity. pendingIntent also holds the most recent intent
     * built by a tap.
     */
    private boolean launchPending;
    private Intent pendingIntent;
    /**
     * Replaced in onCreate by a scheme chosen from the platform version.
     */
    private String baseUrl = "https://content.example/wp-content/uploads/puzzles/";
    private SoundPlayer soundPlayer;
    /**
     * Filled by loadGallery and handed by reference to the gallery adapter and to each jigsaw
     * intent, so it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<PuzzleItem> galleryItems = new ArrayList<PuzzleItem>();

    /**
     * Needs settingsPrefs to be set first, because it reads the stored piece count at the end.
     */
    private void initViews() {
        backButton = findViewById(R.id.back);
        gridRecycler = findViewById(R.id.recyclerview);
        imageRecycler = findViewById(R.id.img_recyclerview);
        pagesLayout = findViewById(R.id.pages_lay);
        galleryButton = findViewById(R.id.btn_imgs);
        crossButton = findViewById(R.id.iv_cross);

        backButton.setOnClickListener(this);
        crossButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);

        frameSix = findViewById(R.id.fl_ps6);
        frameNine = findViewById(R.id.fl_ps9);
        frameSixteen = findViewById(R.id.fl_ps16);
        frameTwentyFive = findViewById(R.id.fl_ps25);
        frameThirtySix = findViewById(R.id.fl_ps36);
        frameFortyNine = findViewById(R.id.fl_ps49);
        frameSixtyFour = findViewById(R.id.fl_ps64);
        frameEightyOne = findViewById(R.id.fl_ps81);

        imageSix = findViewById(R.id.iv_ps6);
        imageNine = findViewById(R.id.iv_ps9);
        imageSixteen = findViewById(R.id.iv_ps16);
        imageTwentyFive = findViewById(R.id.iv_ps25);
        imageThirtySix = findViewById(R.id.iv_ps36);
        imageFortyNine = findViewById(R.id.iv_ps49);
        imageSixtyFour = findViewById(R.id.iv_ps64);
        imageEightyOne = findViewById(R.id.iv_ps81);

        frameSix.setOnClickListener(this);
        frameNine.setOnClickListener(this);
        frameSixteen.setOnClickListener(this);
        frameTwentyFive.setOnClickListener(this);
        frameThirtySix.setOnClickListener(this);
        frameFortyNine.setOnClickListener(this);
        frameSixtyFour.setOnClickListener(this);
        frameEightyOne.setOnClickListener(this);

        // A stored 0 and a stored 9 both highlight the nine-piece button, and highlightSelected
        // then writes GameConfig.jigsawPieces back, so a stored 0 is saved again as 0. A value
        // outside the eight listed counts highlights nothing and saves nothing.
        GameConfig.jigsawPieces = settingsPrefs.getJigsawPiece(this);
        if (GameConfig.jigsawPieces == 0 || GameConfig.jigsawPieces == 9) {
            highlightSelected(imageNine);
        } else if (GameConfig.jigsawPieces == 6) {
            highlightSelected(imageSix);
        } else if (GameConfig.jigsawPieces == 16) {
            highlightSelected(imageSixteen);
        } else if (GameConfig.jigsawPieces == 25) {
            highlightSelected(imageTwentyFive);
        } else if (GameConfig.jigsawPieces == 36) {
            highlightSelected(imageThirtySix);
        } else if (GameConfig.jigsawPieces == 49) {
            highlightSelected(imageFortyNine);
        } else if (GameConfig.jigsawPieces == 64) {
            highlightSelected(imageSixtyFour);
        } else if (GameConfig.jigsawPieces == 81) {
            highlightSelected(imageEightyOne);
        }
    }

    /**
     * Any exception is swallowed, so mediaPlayer may be left null; pauseMusic and resumeMusic
     * check for null before touching it.
     */
    private void prepareMusic() {
        try {
            mediaPlayer = MediaPlayer.create(GridActivity.this, R.raw.mainbg);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
        } catch (Exception e) {
        }
    }

    public void pauseMusic() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    /**
     * Music starts only when GameConfig.musicEnabled is true and the player is not already playing.
     * Looping is set again on every start.
     */
    public void resumeMusic() {
        // musicOff is refreshed from GameConfig on each call, so a setting changed on another
        // screen takes effect at the next onResume.
        musicOff = !GameConfig.musicEnabled;
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying() && !musicOff) {
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }
        }
    }

    /**
     * Returns false when there is no active network, and true only when the active one reports
     * that it is connected.
     */
    private boolean isNetworkConnected() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();

        return ni != null && ni.isConnected();

    }

    /**
     * Each path is a drawable resource id turned into a string and marked non-remote; the item
     * click handler parses it back with Integer.parseInt. The list gets 26 entries, with the
     * transparent entry at position 0.
     */
    private void addDefaultItems() {
        puzzleItems.add(new PuzzleItem(String.valueOf(R.drawable.transparent_color), false));
        puzzleItems.add(new PuzzleItem(String.valueOf(R.drawable.item_1), false));
        puzzleItems.add(new PuzzleItem(String.valueOf(R.drawable.item_2), false));
        puzzleItems.add(new PuzzleItem(String.valueOf(R.drawable.item_3), false));
        puzzleItems.add(new PuzzleItem(String.valueOf(R.drawable.item_4), false));
        puzzleItems.add(new PuzzleItem(String.valueOf(R.drawable.item_5), false));
        puzzleItems.add(new PuzzleItem(String.valueOf(R.drawable.item_6), false));
        puzzleItems.add(new PuzzleItem(String.valueOf(R.drawable.item_7), false));
        puzzleItems.add(new PuzzleItem(String.valueOf(R.drawable.item_8), false));
        puzzleItems.add(new PuzzleItem(String.valueOf(R.drawable.item_9), false));
        puzzleItems.add(new PuzzleItem(String.valueOf(R.drawable.item_10), false));
        puzzleItems.add(new PuzzleItem(String.valueOf(R.drawable.item_11), false));
        puzzleItems.add(new PuzzleItem(String.valueOf(R.drawable.item_12), false));
        puzzleItems.add(new PuzzleItem(String.valueOf(R.drawable.item_13), false));
        puzzleItems.add(new PuzzleItem(String.valueOf(R.drawable.item_14), false));
        puzzleItems.add(new PuzzleItem(String.valueOf(R.drawable.item_15), false));
        puzzleItems.add(new PuzzleItem(String.valueOf(R.drawable.item_16), false));
        puzzleItems.add(new PuzzleItem(String.valueOf(R.drawable.item_17), false));
        puzzleItems.add(new PuzzleItem(String.valueOf(R.drawable.item_18), false));
        puzzleItems.add(new PuzzleItem(String.valueOf(R.drawable.item_19), false));
        puzzleItems.add(new PuzzleItem(String.valueOf(R.drawable.item_20), false));
        puzzleItems.add(new PuzzleItem(String.valueOf(R.drawable.item_21), false));
        puzzleItems.add(new PuzzleItem(String.valueOf(R.drawable.item_22), false));
        puzzleItems.add(new PuzzleItem(String.valueOf(R.drawable.item_23), false));
        puzzleItems.add(new PuzzleItem(String.valueOf(R.drawable.item_24), false));
        puzzleItems.add(new PuzzleItem(String.valueOf(R.drawable.item_25), false));

    }

    private void initItems() {
        // Builds a new list on each call, so any earlier locking state is dropped.
        puzzleItems = new ArrayList<>();
        addDefaultItems();
    }

    // Locks the items in the last part of the list, leaves the rest open
    private void lockHalfItems() {
        // Worked example with the 26 default items: savedIndex is 13 and the cut-off is 26 - 13 =
        // 13. Indices 14 to 25 (12 items) are locked, and 0 to 13 (14 items) stay open.
        int savedIndex = (int) (puzzleItems.size() * 0.5);
        for (int i = 0; i < puzzleItems.size(); i++) {
            if (i > puzzleItems.size() - savedIndex) {
                puzzleItems.get(i).setLocked(true);
            } else {
                puzzleItems.get(i).setLocked(false);
            }
        }
    }

    private void showNetworkMessage() {
        // Shows nothing for an empty list; otherwise the message depends only on current
        // connectivity.
        if (!puzzleItems.isEmpty()) {
            if (isNetworkConnected()) {
                showToast(getResources().getString(R.string.loading_more));
            } else {
                showToast(getResources().getString(R.string.noInternet));
            }
        }
    }

    /**
     * Writes into the app-private directory named by filePath, which getDir creates if needed, and
     * returns the absolute path, or null if writing fails. The quality argument has no effect on
     * PNG output, because PNG is lossless.
     */
    private String saveBitmapToDir(Bitmap bitmapImage, String filePath, String imgName) {
        ContextWrapper cw = new ContextWrapper(GridActivity.this);
        File directory = cw.getDir(filePath, Context.MODE_PRIVATE);
        File file = new File(directory, imgName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Reuses the bounce_low animation but forces its duration to 100 ms.
     */
    private void animateView(View view) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bounce_low);
        animation.setDuration(100);
        view.startAnimation(animation);
    }

    /**
     * Resets all eight buttons to the plain background before marking one. It also persists
     * GameConfig.jigsawPieces, so callers must set that value first.
     */
    private void highlightSelected(ImageView selectedButton) {
        imageSix.setImageResource(R.drawable.jig_piece_bg);
        imageNine.setImageResource(R.drawable.jig_piece_bg);
        imageSixteen.setImageResource(R.drawable.jig_piece_bg);
        imageTwentyFive.setImageResource(R.drawable.jig_piece_bg);
        imageThirtySix.setImageResource(R.drawable.jig_piece_bg);
        imageFortyNine.setImageResource(R.drawable.jig_piece_bg);
        imageSixtyFour.setImageResource(R.drawable.jig_piece_bg);
        imageEightyOne.setImageResource(R.drawable.jig_piece_bg);

        selectedButton.setImageResource(R.drawable.jig_piece_bg_sl);
        settingsPrefs.setJigsawPiece(this, GameConfig.jigsawPieces);
    }

    private void showToast(String message) {
        // Reapplies the stored locale first, so the message strings and the toast follow the
        // chosen language.
        applyStoredLanguage();
        Typeface face = Typeface.createFromAsset(this.getAssets(),
                "fonts/KourierBold.ttf");

        SharedPreferences prefs = this.getSharedPreferences("language",
                MODE_PRIVATE);
        String name = prefs.getString("Language", "");

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, null);

        TextView text = layout.findViewById(R.id.customToastText);

        // matches needs the whole stored string to be ru, so only that exact value gets the
        // bundled font. Any other value, including an unset one, keeps the layout's font.
        if (name.matches("ru")) {
            text.setTypeface(face);
        }

        text.setText(message);

        Toast toast = new Toast(GridActivity.this);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Returns whatever BitmapFactory.decodeFile gives, which is null when the file is missing or
     * cannot be decoded.
     */
    private Bitmap decodeImageFile(String filePath) {
        File imgFile = new File(filePath);
        return BitmapFactory.decodeFile(imgFile.getAbsolutePath());
    }

    /**
     * Looks in the same private directory scheme as saveBitmapToDir. Returns the absolute path
     * only if the file exists, otherwise null.
     */
    public String findSavedFile(String dirName, String imgName) {
        File file = null;
        ContextWrapper cw = new ContextWrapper(GridActivity.this);
        File directory = cw.getDir(dirName, Context.MODE_PRIVATE);
        file = new File(directory, imgName);
        Log.d("ImagesActivity", " string " + file);
        if (file.exists()) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }

    protected void setLanguage(Context mContext, String languageToLoad) {

        System.out.print("..language....tst...2.." + languageToLoad);
        // Sets the process default locale and pushes it into the application resources. It starts
        // from a copy of this activity's configuration, so the other settings are kept.
        Locale myLocale = new Locale(languageToLoad);
        System.out.print("..language....tst..3.." + languageToLoad);
        Locale.setDefault(myLocale);

        Resources res = getApplicationContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();

        Configuration conf = new Configuration(getResources().getConfiguration());

        conf.locale = myLocale;
        System.out.print("..language....tst..4.." + languageToLoad);
        res.updateConfiguration(conf, dm);
        System.out.print("..language....tst..5.." + languageToLoad);

    }

    /**
     * pos must be a valid index into galleryItems. The intent carries the whole gallery list and
     * the position. The photo path and an empty asset name are added only for remote items, and
     * loadGallery marks every gallery item remote.
     */
    void openJigsaw(int pos) {
        pendingIntent = new Intent(GridActivity.this, JigsawPuzzleActivity.class);
        pendingIntent.putExtra("img_pos", pos);
        pendingIntent.putParcelableArrayListExtra("jigImgList", galleryItems);

        if (galleryItems.get(pos).isRemote()) {
            pendingIntent.putExtra("mCurrentPhotoPath", galleryItems.get(pos).getPath());
            pendingIntent.putExtra("mAssetName", "");
        }
        startActivity(pendingIntent);
    }

    /**
     * Starts nothing unless launchPending is set. Either way it runs onPostLoad and clears
     * launchPending afterwards.
     */
    public void startPendingActivity() {
        if (launchPending) {
            if (pendingIntent != null) {
                // Clearing pendingIntent after starting keeps a later call from relaunching the
                // same screen.
                startActivity(pendingIntent);
                pendingIntent = null;
            } else {
                startActivity(pendingIntent);
            }
        }
        onPostLoad();
        launchPending = false;
    }

    private void onPostLoad() {

    }

    private void onPairError(String filePath, String string) {

    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through goBack, so it also stops sounds and plays the exit
        // transition.
        goBack();
    }

    @Override
    public void onClick(View view) {
        // Every click animates the view, stops any sound still playing and starts the click sound
        // before the action runs.
        animateView(view);
        soundPlayer.stop();
        soundPlayer.play(R.raw.click);
        switch (view.getId()) {
            case R.id.back:
                // The 400 ms delay lets the click animation and sound play before the screen
                // closes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goBack();
                    }
                }, 400);
                break;
            case R.id.btn_imgs:
                // Reloads the gallery from disk and binds a fresh adapter, so images saved
                // elsewhere show up each time the panel opens.
                refreshGalleryAdapter();
                pagesLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_cross:
                pagesLayout.setVisibility(View.GONE);
                break;
            case R.id.fl_ps16:
                GameConfig.jigsawPieces = 16;
                highlightSelected(imageSixteen);
                break;
            case R.id.fl_ps25:
                GameConfig.jigsawPieces = 25;
                highlightSelected(imageTwentyFive);
                break;
            case R.id.fl_ps36:
                GameConfig.jigsawPieces = 36;
                highlightSelected(imageThirtySix);
                break;
            case R.id.fl_ps49:
                GameConfig.jigsawPieces = 49;
                highlightSelected(imageFortyNine);
                break;
            case R.id.fl_ps6:
                GameConfig.jigsawPieces = 6;
                highlightSelected(imageSix);
                break;
            case R.id.fl_ps64:
                GameConfig.jigsawPieces = 64;
                highlightSelected(imageSixtyFour);
                break;
            case R.id.fl_ps81:
                GameConfig.jigsawPieces = 81;
                highlightSelected(imageEightyOne);
                break;
            // The nine-piece frame is the only remaining view using this listener, so it lands
            // here and selects 9.
            default:
                GameConfig.jigsawPieces = 9;
                highlightSelected(imageNine);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView. The fullscreen flag then hides the
        // status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_grid);
        // Devices at KitKat or below get the http scheme; newer ones get https.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            baseUrl = "http://content.example/wp-content/uploads/puzzles/";
        } else {
            baseUrl = "https://content.example/wp-content/uploads/puzzles/";
        }

        // Each store is created only if still null, and before initViews and the buy-count check
        // that read them.
        if (purchasePrefs == null) {
            purchasePrefs = new PrefsStore("SCORE", "BUY");
        }
        if (settingsPrefs == null) {

            settingsPrefs = new PrefsStore("pref_name", "pref_key");
        }
        // Order matters here. The item list must exist before lockHalfItems and the adapter use
        // it, and initViews must assign the recyclers before their layout managers are set.
        initItems();
        soundPlayer = new SoundPlayer(this);
        prepareMusic();
        resumeMusic();
        initViews();
        gridRecycler.setHasFixedSize(true);
        gridRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        imageRecycler.setHasFixedSize(true);
        imageRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The loading or offline toast appears only when fewer than 10 items are listed and
        // categoryIndex is not 9.
        if (!(puzzleItems.size() >= 10) && !(GameConfig.categoryIndex == 9)) {
            showNetworkMessage();
        }
        // With no recorded purchase, the later half of the default pages is locked.
        if (purchasePrefs.getBuyCount(this) == 0) {
            lockHalfItems();
        }
        applyStoredLanguage();
        puzzleAdapter = new ImageGridAdapter(GridActivity.this, puzzleItems, new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The reset is posted on every tap, accepted or not. The first one fires one
                // second after the accepted tap and reopens both lists.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickLocked = false;
                    }
                }, 1000);

                if (!clickLocked) {
                    clickLocked = true;
                    launchPending = false;
                    Bitmap thumbBm = null;
                    soundPlayer.play(R.raw.click);
                    // Built-in pages decode from the drawable id stored as a string. Remote items
                    // decode from their file path, which can yield null.
                    if (!puzzleItems.get(position).isRemote()) {
                        thumbBm = BitmapFactory.decodeResource(getResources(), Integer.parseInt(puzzleItems.get(position).getPath()));
                    } else {
                        thumbBm = decodeImageFile(puzzleItems.get(position).getPath());
                    }
                    // Passes the bitmap and flags to the drawing screen through GameConfig rather
                    // than the intent. rowCount is reset to 1 for each chosen page.
                    GameConfig.coloringPage = thumbBm;
                    GameConfig.pagePending = true;
                    GameConfig.rowCount=1;
                    // Position 0 is the transparent entry, and only it sets blankPage.
                    if (position == 0) {
                        GameConfig.blankPage = true;
                    } else
                        GameConfig.blankPage = false;
                    pendingIntent = new Intent(GridActivity.this, DrawActivityColoringBook.class);
                    startActivity(pendingIntent);
                }
            }
        });

        gridRecycler.setAdapter(puzzleAdapter);
        // The gallery list is loaded and bound here as well, so its data is ready before the panel
        // is first shown.
        refreshGalleryAdapter();
        onPostLoad();

        // For age setting 1, the 49, 64 and 81 piece buttons are hidden. The stored piece count is
        // not changed here.
        if(settingsPrefs.getAge(this)==1)
        {
            frameFortyNine.setVisibility(View.GONE);
            frameSixtyFour.setVisibility(View.GONE);
            frameEightyOne.setVisibility(View.GONE);


        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released and set to null, so any later pause or resume call finds null and
        // does nothing.
        pauseMusic();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void onNamedEvent(String string) {

    }

    private void onTextEvent(String name) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        soundPlayer.stop();
        pauseMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Immersive mode and the stored language are reapplied on each return to the screen. Music
        // restarts only if it is still enabled.
        ImmersiveHelper.enableImmersiveMode(this);
        applyStoredLanguage();
        resumeMusic();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void onHookM() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on each focus change, since dialogs or system UI can bring the system bars
        // back.
        ImmersiveHelper.enableImmersiveMode(this);
    }

    public void goBack() {
        // Stops sounds, finishes, sets the tutorial flag and replaces the exit transition with a
        // slide to the left.
        soundPlayer.stop();
        finish();
        GameConfig.isTutorialShown = true;
        overridePendingTransition(0, R.anim.slide_out_left);
    }


    public void loadGallery() {
        File pictures;
        // Clears first, so repeated calls do not duplicate entries.
        galleryItems.clear();
        ContextWrapper cw = new ContextWrapper(GridActivity.this);
        // Reads the same private gallery directory that ImageSaver writes to. getDir creates it if
        // it is missing.
        File picDirectory = cw.getDir("gallery", Context.MODE_PRIVATE);
        if (picDirectory.isDirectory()) {
            pictures = picDirectory;
            File[] imageList = pictures.listFiles();
            // A null or empty listing leaves the list empty. Files are added from the last listed
            // to the first with no sorting, and listFiles guarantees no order, so the display
            // order is the directory listing reversed.
            if (imageList != null && imageList.length > 0) {
                int i = imageList.length - 1;
                while (i >= 0) {
                    // Every gallery file is marked remote, which makes openJigsaw pass its path.
                    galleryItems.add(new PuzzleItem(imageList[i].getAbsolutePath(), true));
                    i--;
                }
            }
        }
    }

    public void refreshGalleryAdapter() {
        // Reloads from disk and binds a new adapter on each call, so the list matches the
        // directory at that moment.
        loadGallery();
        imageRecycler.setAdapter(new JigsawImageAdapter(GridActivity.this, galleryItems, new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickLocked = false;
                    }
                }, 1000);
                // Shares clickLocked with the page list, so a tap in one list also blocks the
                // other for a second.
                if (!clickLocked) {
                    clickLocked = true;
                    soundPlayer.play(R.raw.click);
                    openJigsaw(position);
                }
            }
        }));
    }

    public void onHookN() {
    }

    public void applyStoredLanguage() {
        SharedPreferences prefs = this.getSharedPreferences("language", MODE_PRIVATE);
        String name = prefs.getString("Language", "");
        System.out.print("..language....tst..1.." + name);
        setLanguage(this, name);
    }

    public void onFlagChanged(boolean changed) {
    }

    public void onIndexChanged(int i) {
    }

    public void onHookF() {
    }

    public void onHookM0() {

    }

    public void onHookP() {

    }

}
