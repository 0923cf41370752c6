/*
 * Lets the player choose a jigsaw picture from one category and a piece count, then opens
 * JigsawPuzzleActivity. onCreate sets up the prefs stores, click sounds and looping background
 * music, and wires the eight piece-count frames. It fills imageItems from asset names or from
 * files saved in a private directory, chosen by GameConfig.categoryIndex, and hands that list to
 * an ImageAdapter in the RecyclerView. The piece count lives in the shared static
 * GameConfig.jigsawPieces and is saved through prefs each time a frame is highlighted. Tapping a
 * picture puts the whole list, the position and the chosen path into an Intent, starts the puzzle
 * and finishes this screen.
 */
package com.wellaren.puzzlekids;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class JigsawImagesActivity extends AppCompatActivity implements
        View.OnClickListener {
    /**
     * Built once by loadImageList. The same list backs the adapter and is sent whole in the launch
     * intent, so its order defines the positions both sides use.
     */
    private ArrayList<PuzzleItem> imageItems;

    private ImageAdapter imageAdapter;

    /**
     * Rebuilt by prepareLaunchIntent on every accepted picture tap and started right after.
     */
    private Intent puzzleIntent;

    private ImageView backButton;

    /**
     * Holds the selected piece count and the age setting. It must exist before initViews runs,
     * because initViews reads from it.
     */
    private PrefsStore prefs;

    /**
     * A separate store whose buy count decides whether checkPurchase runs in onCreate.
     */
    private PrefsStore scoreStore;

    int loadCount = 0;
    /**
     * Created in initMusic, paused in onPause, and released and set to null in onDestroy.
     * pauseMusic, resumeMusic and onDestroy each check it for null first.
     */
    private MediaPlayer bgMusic;
    boolean musicOff;
    /**
     * Tappable frames, one per piece count. The number in each name is the count that onClick
     * writes to GameConfig.jigsawPieces when that frame is tapped.
     */
    private FrameLayout frameP6, frameP9, frameP16, frameP25,
            frameP36, frameP49, frameP64, frameP81;
    /**
     * Highlight images inside those frames. selectPiece gives one of them the selected background.
     */
    private ImageView imageP6, imageP9, imageP16, imageP25,
            imageP36, imageP49, imageP64, imageP81;

    private RecyclerView recyclerView;
    private String baseUrl = "https://apps.example/wp-content/uploads/KidsPuzzles/";
    boolean launching;
    int selectedPosition;
    private SoundPlayer soundPlayer;
    /**
     * Set by a picture tap and cleared by a delayed handler task, so taps less than about a second
     * apart launch only once.
     */
    boolean clickLocked;
    // Handler for delay
    private Handler handler = new Handler();
    public void onAdShown() {}
    /**
     * Any exception here is swallowed. A failed create therefore leaves bgMusic null, and the
     * later music calls do nothing.
     */
    private void initMusic() {
        try {
            bgMusic = MediaPlayer.create(this, R.raw.mainbg);
            bgMusic.setAudioStreamType(AudioManager.STREAM_MUSIC);
            bgMusic.prepare();
        } catch (Exception ignored) {}
    }


    /**
     * Returns false both when there is no active network and when one exists but is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Replaces imageItems with a fresh list. Each asset category produces numbered names from 1 up
     * to a fixed count, all built with false. For example, categoryIndex 4 yields space/outer1.png
     * through space/outer15.png.
     */
    private void loadImageList() {
        imageItems = new ArrayList<>();

        switch (GameConfig.categoryIndex) {
            case 0:
                for (int i = 1; i <= 22; i++) {
                    imageItems.add(new PuzzleItem("animals/animal" + i + ".png", false));
                }
                break;
            case 1:
                for (int i = 1; i <= 26; i++) {
                    imageItems.add(new PuzzleItem("fantasy/fantasy" + i + ".png", false));
                }
                break;
            case 2:
                for (int i = 1; i <= 17; i++) {
                    imageItems.add(new PuzzleItem("halloween/scary" + i + ".png", false));
                }
                break;
            case 3:
                for (int i = 1; i <= 23; i++) {
                    imageItems.add(new PuzzleItem("kids/kids" + i + ".png", false));
                }
                break;
            case 4:
                for (int i = 1; i <= 15; i++) {
                    imageItems.add(new PuzzleItem("space/outer" + i + ".png", false));
                }
                break;
            case 5:
                for (int i = 1; i <= 15; i++) {
                    imageItems.add(new PuzzleItem("underwater/water" + i + ".png", false));
                }
                break;
            case 6:
                for (int i = 1; i <= 16; i++) {
                    imageItems.add(new PuzzleItem("motor/motor" + i + ".png", false));
                }
                break;
            case 7:
                for (int i = 1; i <= 17; i++) {
                    imageItems.add(new PuzzleItem("winter/cold" + i + ".png", false));
                }
                break;
            case 8:
                for (int i = 1; i <= 15; i++) {
                    imageItems.add(new PuzzleItem("love/love" + i + ".png", false));
                }
                break;
            case 9:
                // The saved-image set adds absolute file paths from the private DailyReward
                // directory, built with true instead of asset names.
                loadSavedImages("DailyReward");
                break;
            case 11:
                for (int i = 1; i <= 33; i++) {
                    imageItems.add(new PuzzleItem("real/real" + i + ".png", false));
                }
                break;
            case 12:
                for (int i = 1; i <= 25; i++) {
                    imageItems.add(new PuzzleItem("cute/cute" + i + ".png", false));
                }
                break;
            case 13:
                for (int i = 1; i <= 26; i++) {
                    imageItems.add(new PuzzleItem("dino/dino" + i + ".png", false));
                }
                break;
            // Index 10, and any other index not listed here, lands in this branch and gets the 25
            // aworld images.
            default:
                for (int i = 1; i <= 25; i++) {
                    imageItems.add(new PuzzleItem("aworld/aworld" + i + ".png", false));
                }
                break;
        }
    }
    /**
     * Shows a toast only when the list has items. It picks the loading text when a network is up
     * and the offline text otherwise; with an empty list it does nothing.
     */
    private void showLoadMoreStatus() {
        if (!imageItems.isEmpty()) {
            if (isNetworkAvailable()) {
                showToast(getResources().getString(R.string.loading_more));
            } else {
                showToast(getResources().getString(R.string.noInternet));
            }
        }
    }
    /**
     * Writes the bitmap as PNG at quality 100 into a file with the given name inside the private
     * directory from getDir, which creates the directory when needed. It returns the absolute
     * path, or null on an IOException. An existing file with the same name is overwritten.
     */
    private String saveBitmap(Bitmap bitmap, String savingFolder, String name) {
        ContextWrapper cw = new ContextWrapper(this);
        File directory = cw.getDir(savingFolder, Context.MODE_PRIVATE);
        File imagePath = new File(directory, name);
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(imagePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            return imagePath.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Plays the bounce_low animation, shortened to 100 ms, as tap feedback. onClick runs it on
     * every tapped view, the back button included.
     */
    private void animateView(View view) {
        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce_low);
        myAnim.setDuration(100);
        view.startAnimation(myAnim);
    }
    /**
     * Clears all eight highlights before setting one, so at most one frame looks selected. It then
     * saves GameConfig.jigsawPieces, not a value taken from the view passed in.
     */
    private void selectPiece(ImageView selectedImageView) {
        imageP6.setImageResource(R.drawable.jig_piece_bg);
        imageP9.setImageResource(R.drawable.jig_piece_bg);
        imageP16.setImageResource(R.drawable.jig_piece_bg);
        imageP25.setImageResource(R.drawable.jig_piece_bg);
        imageP36.setImageResource(R.drawable.jig_piece_bg);
        imageP49.setImageResource(R.drawable.jig_piece_bg);
        imageP64.setImageResource(R.drawable.jig_piece_bg);
        imageP81.setImageResource(R.drawable.jig_piece_bg);
        selectedImageView.setImageResource(R.drawable.jig_piece_bg_sl);
        prefs.setJigsawPiece(this, GameConfig.jigsawPieces);
    }
    private void showToast(String message) {
        // Reapplies the stored locale first, so the toast layout inflates with the current
        // resources.
        reloadLanguage();
        Typeface font= Typeface.createFromAsset(getAssets(), "fonts/KourierBold.ttf");
        SharedPreferences mPrefs =  getSharedPreferences("language", MODE_PRIVATE);
        String language = mPrefs.getString("Language", "");
        LayoutInflater li = getLayoutInflater();
        //Getting the View object as defined in the custom_toast.xml file
        View layout = li.inflate(R.layout.custom_toast, null);
        TextView t = layout.findViewById(R.id.customToastText);
        // matches needs the whole string to equal ru. A stored value such as ru-RU therefore keeps
        // the layout's default typeface.
        if (language.matches("ru")) {
            t.setTypeface(font);
        }
        t.setText(message);
        // A custom view is set, so the inflated layout supplies all text and styling; the toast
        // shows centered for the short duration.
        Toast toast = new Toast(JigsawImagesActivity.this);
        toast.setView(layout);//setting the view of custom toast layout
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    /**
     * Appends to imageItems without clearing it, in the reverse of the order listFiles returns.
     * getDir creates the directory when it is missing, so an empty directory or a null listing
     * adds nothing.
     */
    private void loadSavedImages(String savingFolder) {
        ContextWrapper cw = new ContextWrapper(this);
        File directory = cw.getDir(savingFolder, Context.MODE_PRIVATE);
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null && files.length > 0) {
                for (int i = files.length - 1; i >= 0; i--) {
                    imageItems.add(new PuzzleItem(files[i].getAbsolutePath(), true));
                }
            }
        }
    }
    private void initViews() {
        @SuppressWarnings("unused")
        LinearLayout progress = findViewById(R.id.progress);
        @SuppressWarnings("unused")
        TextView mProgressView = findViewById(R.id.txt_progress);
        LinearLayout banner = findViewById(R.id.linear_layout_pc);
        backButton = findViewById(R.id.back);

        frameP6 = findViewById(R.id.fl_ps6);
        frameP9 = findViewById(R.id.fl_ps9);
        frameP16 = findViewById(R.id.fl_ps16);
        frameP25 = findViewById(R.id.fl_ps25);
        frameP36 = findViewById(R.id.fl_ps36);
        frameP49 = findViewById(R.id.fl_ps49);
        frameP64 = findViewById(R.id.fl_ps64);
        frameP81 = findViewById(R.id.fl_ps81);
        imageP6 = findViewById(R.id.iv_ps6);
        imageP9 = findViewById(R.id.iv_ps9);
        imageP16 = findViewById(R.id.iv_ps16);
        imageP25 = findViewById(R.id.iv_ps25);
        imageP36 = findViewById(R.id.iv_ps36);
        imageP49 = findViewById(R.id.iv_ps49);
        imageP64 = findViewById(R.id.iv_ps64);
        imageP81 = findViewById(R.id.iv_ps81);

        // The back button and all eight frames share onClick, which tells them apart by view id.
        backButton.setOnClickListener(this);

        frameP6.setOnClickListener(this);
        frameP9.setOnClickListener(this);
        frameP16.setOnClickListener(this);
        frameP25.setOnClickListener(this);
        frameP36.setOnClickListener(this);
        frameP49.setOnClickListener(this);
        frameP64.setOnClickListener(this);
        frameP81.setOnClickListener(this);

        // Loads the saved count into the shared static before highlighting, so selectPiece writes
        // the same value back.
        GameConfig.jigsawPieces = prefs.getJigsawPiece(this);
        // A stored 0 highlights the 9-piece frame but leaves jigsawPieces at 0, and selectPiece
        // then writes 0 back. Any value not listed highlights nothing.
        switch (GameConfig.jigsawPieces) {
            case 0, 9 -> selectPiece(imageP9);
            case 6 -> selectPiece(imageP6);
            case 16 -> selectPiece(imageP16);
            case 25 -> selectPiece(imageP25);
            case 36 -> selectPiece(imageP36);
            case 49 -> selectPiece(imageP49);
            case 64 -> selectPiece(imageP64);
            case 81 -> selectPiece(imageP81);
        }

        recyclerView = findViewById(R.id.recyclerview);
        // A fixed size lets the RecyclerView skip measuring itself again when adapter contents
        // change. The adapter is attached later in onCreate, after the list is built.
        recyclerView.setHasFixedSize(true);
    }
    /**
     * Returns the absolute path only if the file already exists in the private directory, and null
     * otherwise. It logs the candidate path in both cases.
     */
    public String getImagePath(String savingFolder, String name) {
        ContextWrapper cw = new ContextWrapper(this);
        File directory = cw.getDir(savingFolder, Context.MODE_PRIVATE);
        File file = new File(directory, name);
        Log.d("ImagesActivity", " string " + file);
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        return null;
    }
    public void onPieceSelected(int val) {}
    /**
     * Builds a Locale from the code and makes it the JVM default. It then applies it to the
     * application context's resources, using a copy of this activity's configuration so the other
     * settings carry over.
     */
    protected void setLocale(Context context, String languageCode) {
        System.out.print("..language....tst..."+"2.." + languageCode);
        Locale locale = new Locale(languageCode);
        System.out.print("..language....tst.."+"3.." + languageCode);
        Locale.setDefault(locale);
        Resources res = getApplicationContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = new Configuration(getResources().getConfiguration());
        conf.locale = locale;
        System.out.print("..language....tst.."+"4.." + languageCode);
        res.updateConfiguration(conf, dm);
        System.out.print("..language....tst.."+"5.." + languageCode);

    }
    /**
     * pos must be a valid index into imageItems, or get throws. isRemote picks which of
     * mCurrentPhotoPath and mAssetName carries the item's path; the other gets an empty string.
     * For an asset item such as animals/animal3.png, the asset name is set and the photo path is
     * empty.
     */
    void prepareLaunchIntent(int pos) {
        puzzleIntent = new Intent(this, JigsawPuzzleActivity.class);

        puzzleIntent.putExtra("img_pos", pos);
        puzzleIntent.putParcelableArrayListExtra("jigImgList", imageItems);

        if (imageItems.get(pos).isRemote()) {
            puzzleIntent.putExtra("mCurrentPhotoPath", imageItems.get(pos).getPath());
            puzzleIntent.putExtra("mAssetName", "");
        } else {
            puzzleIntent.putExtra("mAssetName", imageItems.get(pos).getPath());
            puzzleIntent.putExtra("mCurrentPhotoPath", "");
        }
    }
    /**
     * Sets the tutorial flag, stops the music, opens MainActivity and closes this screen with a
     * slide-out transition, instead of going back through the back stack.
     */
    @Override
    public void onBackPressed() {
        GameConfig.isTutorialShown = true;
        pauseMusic();
        startActivity(new Intent(JigsawImagesActivity.this, MainActivity.class));
        finish();
        overridePendingTransition(0, R.anim.slide_out_left);
    }

    @Override
    public void onClick(View v) {
        // The bounce animation and click sound run before the switch, on every tap.
        animateView(v);
        soundPlayer.playSound(R.raw.click);

        switch (v.getId()) {
            case R.id.fl_ps6:
                // GameConfig.jigsawPieces has to be set before selectPiece, because selectPiece
                // saves whatever value it holds at the moment it is called.
                GameConfig.jigsawPieces = 6;
                selectPiece(imageP6);
                break;
            case R.id.fl_ps16:
                GameConfig.jigsawPieces = 16;
                selectPiece(imageP16);
                break;
            case R.id.fl_ps25:
                GameConfig.jigsawPieces = 25;
                selectPiece(imageP25);
                break;
            case R.id.fl_ps36:
                GameConfig.jigsawPieces = 36;
                selectPiece(imageP36);
                break;
            case R.id.fl_ps49:
                GameConfig.jigsawPieces = 49;
                selectPiece(imageP49);
                break;
            case R.id.fl_ps64:
                GameConfig.jigsawPieces = 64;
                selectPiece(imageP64);
                break;
            case R.id.fl_ps81:
                GameConfig.jigsawPieces = 81;
                selectPiece(imageP81);
                break;
            case R.id.back:
                onBackPressed();
                break;
            // The 9-piece frame has no case of its own and lands here, as would any other view
            // registered with this listener.
            default:
                GameConfig.jigsawPieces = 9;
                selectPiece(imageP9);
        }

    }
    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static Activity activeActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before content is set, so this call comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        GameConfig.applyLanguage(this);
        setContentView(R.layout.activity_jigsaw_images);
        JigsawImagesActivity.activeActivity = this;
        // Devices on API 19 or lower get the plain http scheme for the same base path; newer
        // devices use https.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            baseUrl = "http://apps.example/wp-content/uploads/KidsPuzzles/";
        } else {
            baseUrl = "https://apps.example/wp-content/uploads/KidsPuzzles/";
        }
        // The stores are created here, before initViews reads prefs. The null checks keep any
        // instances that already exist.
        if (scoreStore == null) scoreStore = new PrefsStore("SCORE", "BUY");
        if (prefs == null) {
            prefs = new PrefsStore("pref_name", "pref_key");
        }

        soundPlayer= new SoundPlayer(this);
        // Music is created and then started at once if enabled. onResume calls resumeMusic again,
        // and the isPlaying check turns that second call into a no-op.
        initMusic();
        resumeMusic();
        loadSettings();
        initViews();

        // Must come before the adapter is built, because the adapter receives this list.
        loadImageList();

        // categoryIndex 9 and 10 skip checkPurchase; every other set calls it when the stored buy
        // count is 0.
        if (scoreStore.getBuyCount(this) == 0) {
            if (GameConfig.categoryIndex != 9 && GameConfig.categoryIndex != 10) {
                checkPurchase();
            }
        }

        imageAdapter = new ImageAdapter(this, imageItems, new OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {

                // The unlock task is posted before the lock check, on every tap, rejected ones
                // included. The earliest pending task, from the tap that set the lock, clears it
                // about one second later.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickLocked = false;
                    }
                }, 1000); // 1s debounce

                if (clickLocked) return;
                clickLocked = true;

                launching = false;
                soundPlayer.playSound(R.raw.click);
                // The intent is built first, so puzzleIntent is ready when startActivity runs just
                // below.
                prepareLaunchIntent(position);
                selectedPosition = position;

                startActivity(puzzleIntent);
                // Because this screen is finished, leaving the puzzle cannot return here through
                // the back stack.
                finish();
            }
        });
        recyclerView.setAdapter(imageAdapter);
        reloadLanguage();
        // Age setting 1 hides the 6, 49, 64 and 81 frames, leaving 9, 16, 25 and 36 to choose
        // from.
        if (prefs.getAge(this) == 1)
        {
            frameP6.setVisibility(View.GONE);
            frameP49.setVisibility(View.GONE);
            frameP64.setVisibility(View.GONE);
            frameP81.setVisibility(View.GONE);
        }

    }
    private void loadSettings() {}
    private void checkPurchase() {}
    /**
     * Pauses the player, then releases it and sets it to null, so the null checks in pauseMusic
     * and resumeMusic block any later use.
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
     * Music stops whenever the screen leaves the foreground; onResume starts it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pauseMusic();
    }
    /**
     * Reapplies immersive mode, the stored locale and the music each time the screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ImmersiveHelper.enableImmersiveMode(this);
        reloadLanguage();
        resumeMusic();
    }
    /**
     * Immersive mode is reapplied whenever focus returns; losing focus does nothing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ImmersiveHelper.enableImmersiveMode(this);
        }
    }
    public void onMusicToggled(boolean musicOn) {}
    public void onSettingsChanged() {}
    /**
     * Reads the stored language code on each call instead of caching it, so a change saved
     * elsewhere takes effect on the next resume or toast.
     */
    public void reloadLanguage() {
        SharedPreferences mPrefs = getSharedPreferences("language", MODE_PRIVATE);
        String language = mPrefs.getString("Language", "");
        System.out.print("..language....tst.." + "1.." + language);
        setLocale(this, language);
    }
    public void onAdClosed() {}
    /**
     * Pausing keeps the playback position, so resumeMusic continues from where the track stopped.
     */
    public void pauseMusic() {
        if (bgMusic != null) {
            if (bgMusic.isPlaying()) bgMusic.pause();
        }
    }
    public void resumeMusic() {
        // musicOff is the negation of GameConfig.musicEnabled, so looping music starts only while
        // GameConfig.musicEnabled is true.
        musicOff = !GameConfig.musicEnabled;
        if (bgMusic != null) {
            // Skipping a player that is already playing stops the repeated calls from onCreate and
            // onResume from restarting the track.
            if (!bgMusic.isPlaying() && !musicOff) {
                bgMusic.setLooping(true);
                bgMusic.start();
            }
        }
    }
}
