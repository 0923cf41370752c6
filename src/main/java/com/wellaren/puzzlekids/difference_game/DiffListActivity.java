/*
 * Shows the picture list for the spot-the-difference game and opens DifferenceActivity for the
 * tapped picture. onCreate sets up the window, language, preference stores, sounds and background
 * music first, then the views, then the item list, and only then the ThumbnailAdapter that holds
 * the list built by loadItems. A tap passes a one-second lock, after which launchGame fills the
 * Intent and the activity is started. Background music follows the lifecycle: it is paused in
 * onPause, resumed in onResume and released in onDestroy. The stored language is re-applied on
 * resume and before each toast.
 */
package com.wellaren.puzzlekids.difference_game;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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

import com.wellaren.puzzlekids.GameConfig;
import com.wellaren.puzzlekids.ImmersiveHelper;
import com.wellaren.puzzlekids.OnItemClickListener;
import com.wellaren.puzzlekids.PrefsStore;
import com.wellaren.puzzlekids.R;
import com.wellaren.puzzlekids.SoundPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class DiffListActivity extends AppCompatActivity implements View.OnClickListener {

    private SoundPlayer soundEffects;
    /**
     * Set by resumeMusic from GameConfig.musicEnabled on each call.
     */
    boolean musicMuted;
    /**
     * Looping background track. It can stay null if creation fails, so every music method checks
     * for null first.
     */
    MediaPlayer bgMusicPlayer;
    private RecyclerView recyclerView;
    private LinearLayout pcLayout;
    private Intent gameIntent;
    private ImageView backButton;
    private FrameLayout ps6Frame;
    private FrameLayout ps9Frame;
    private FrameLayout ps16Frame;
    private FrameLayout ps25Frame;
    private FrameLayout ps36Frame;
    /**
     * Replaced in onCreate by a value whose scheme is chosen by API level.
     */
    private String baseUrl= "https://cdn.example/wp-content/uploads/KidsPuzzles/";
    private ArrayList<String> jigImgList = new ArrayList<>();
    private String languageCode;
    private String gameName = "Difference";
    private String initialMessage;
    private String initialTitle;
    /**
     * Position of the last item launched from the list.
     */
    int selectedPosition;
    private ThumbnailAdapter adapter;
    private ArrayList<ThumbnailInfo> diffItems = new ArrayList<>();
    /**
     * True for about one second after a launch, and taps during that time are ignored.
     */
    boolean clickLocked;
    int clickCount = 0;
    boolean pendingClick  ;
    private PrefsStore playerPrefs;
    private PrefsStore scorePrefs;
    /**
     * Created during construction on the main thread, so its delayed reset of clickLocked runs on
     * that thread.
     */
    private Handler clickHandler = new Handler();

    private void initMediaPlayer() {
        // Any failure is swallowed. If create returns null, the next call throws and bgMusicPlayer
        // stays null.
        try {
            bgMusicPlayer = MediaPlayer.create(this, R.raw.mainbg);
            bgMusicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            bgMusicPlayer.prepare();
        } catch (Exception e) {
            // do nothing
        }
    }


    private boolean isNetworkAvailable()
    {
        // Checks only the active network, and gives false when there is none or it is not
        // connected.
        final ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * This replaces diffItems with a new list, so it must run before the adapter is built in
     * onCreate. Only categoryIndex 14 fills it, with 40 items numbered 1 to 40. Any other value leaves
     * it empty.
     */
    private void loadItems() {
        diffItems = new ArrayList<>();
        diffItems.clear();
        switch(GameConfig.categoryIndex)
        {
            case 14:
                // pcLayout is assigned in initViews, so initViews must run before this.
                pcLayout.setVisibility(View.INVISIBLE);
                for(int i=1; i<=40; i++){
                    // For i = 3 the item holds difference/o3.png, difference/d3.png and
                    // difference/dots3.png, which launchGame reads back as path, title and label.
                    ThumbnailInfo jigItem = new ThumbnailInfo("difference/o"+i+".png", "difference/d"+i+".png", "difference/dots"+i+".png", false, false);
                    diffItems.add(jigItem);
                }
            case 15:
                break;
            case 25:
                break;

            default:
                break;
        }

    }


    private void showNetworkMessage()
    {
        // Nothing is shown for an empty list. Otherwise the toast reports either no connection or
        // more loading, depending on isNetworkAvailable.
        if(!diffItems.isEmpty())
        {
            if(!isNetworkAvailable())
            {
                String noInternet = getResources().getString(R.string.noInternet);
                showToast(noInternet);
            }

            else{
                String loadingMore = getResources().getString(R.string.loading_more);
                showToast(loadingMore);
            }
        }
    }

    private void playBounceAnimation(final View view) {
        final Animation bounce = AnimationUtils.loadAnimation(this, R.anim.bounce_low);
        bounce.setDuration(100);
        view.startAnimation(bounce);
    }
    /**
     * Returns true only when a single item matches all three strings at once.
     */
    private boolean containsItem(final String path,final String title,final String label) {
        for (int j = 0; j < diffItems.size(); j++) {
            if(diffItems.get(j).getPath().equals(path) && diffItems.get(j).getTitle().equals(title) && diffItems.get(j).getLabel().equals(label)) {
                return true;
            }
        }
        return false;
    }


    private void showToast(String message)
    {
        // Re-applies the stored locale before the toast view is built.
        applyLanguage();

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/KourierBold.ttf");


        final SharedPreferences prefLang = getSharedPreferences("language", Context.MODE_PRIVATE);
        String language = prefLang.getString("Language","");


        View layout = getLayoutInflater().inflate(R.layout.custom_toast, null);
        TextView text = layout.findViewById(R.id.customToastText);

        // matches treats the whole string as the pattern, so only a stored language of exactly ru
        // gets the bundled bold font.
        if(language.matches("ru"))
        {
            text.setTypeface(tf);
        }


        text.setText(message);
        Toast toast = new Toast(this);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        // A toast with a custom view, centered on screen, shown for the short duration.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }

    private void initViews()
    {
        LinearLayout progress = findViewById(R.id.progress);
        TextView textViewProgress = findViewById(R.id.txt_progress);
        pcLayout = findViewById(R.id.linear_layout_pc);
        backButton = findViewById(R.id.back);
        ps6Frame = findViewById(R.id.fl_ps6);
        ps9Frame = findViewById(R.id.fl_ps9);
        ps16Frame = findViewById(R.id.fl_ps16);
        ps25Frame = findViewById(R.id.fl_ps25);
        ps36Frame = findViewById(R.id.fl_ps36);

        ImageView img_ps6 = findViewById(R.id.iv_ps6);
        ImageView img_ps9 = findViewById(R.id.iv_ps9);
        ImageView img_ps16 = findViewById(R.id.iv_ps16);
        ImageView img_ps25 = findViewById(R.id.iv_ps25);
        ImageView img_ps36 = findViewById(R.id.iv_ps36);

        backButton.setOnClickListener(this);
        ps6Frame.setOnClickListener(this);
        ps9Frame.setOnClickListener(this);
        ps16Frame.setOnClickListener(this);
        ps25Frame.setOnClickListener(this);
        ps36Frame.setOnClickListener(this);


        // Copies the stored jigsaw piece value into the global GameConfig.jigsawPieces.
        GameConfig.jigsawPieces = playerPrefs.getJigsawPiece(this);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);


    }
    public String getImagePath(final String dirName, final String fileName) {
        final ContextWrapper cw = new ContextWrapper(this);
        // getDir returns an app-private directory and creates it if absent. The method gives the
        // file's absolute path when the file exists, and null otherwise.
        final File directory = cw.getDir(dirName, Context.MODE_PRIVATE);
        final File file = new File(directory, fileName);
        Log.d("ImagesActivity", " string " + file);
        if (file.exists()) {
            final String imagePath = file.getAbsolutePath();
            return imagePath;
        } else {
            return null;
        }
    }
    protected void applyLocale(final Context context, final String language) {
        System.out.print("..language....tst...2.." + language);
        // set to default locale
        final Locale locale = new Locale(language);
        System.out.print("..language....tst...3.." + language);
        // Sets the JVM default Locale, then pushes a copy of the current configuration with that
        // locale into the application-level resources.
        Locale.setDefault(locale);
        // create a new config
        final DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        final Configuration config = new Configuration(getResources().getConfiguration());
        config.locale = locale;
        System.out.print("..language....tst..4.." + language);
        getApplicationContext().getResources().updateConfiguration(config, dm);
        System.out.print("..language....tst..5.." + language);
    }

    void launchGame(final int pos) {
        // Only builds the Intent, which the click handler in onCreate then starts. pos must be a
        // valid index into diffItems.
        gameIntent = new Intent(this, DifferenceActivity.class);
        gameIntent.putExtra("img_pos", pos);
        gameIntent.putParcelableArrayListExtra("jigImgList",
                diffItems);
        Log.e("PicListSize1",""+diffItems.size());
        // Items not downloaded are passed by asset names with empty photo paths, and downloaded
        // items the other way round. In both cases path, title and label fill the original,
        // difference and dots slots.
        if(!(diffItems.get(pos).isDownloaded()))
        {
            gameIntent.putExtra("mOriginalPhotoPath", "");
            gameIntent.putExtra("mDiffPhotoPath", "");
            gameIntent.putExtra("mDotPhotoPath", "");
            gameIntent.putExtra("mAssetName", diffItems.get(pos).getPath());
            gameIntent.putExtra("mAssetDiff", diffItems.get(pos).getTitle());
            gameIntent.putExtra("mAssetDots", diffItems.get(pos).getLabel());
        }else {
            gameIntent.putExtra("mOriginalPhotoPath", diffItems.get(pos).getPath());
            gameIntent.putExtra("mDiffPhotoPath", diffItems.get(pos).getTitle());
            gameIntent.putExtra("mDotPhotoPath", diffItems.get(pos).getLabel());
            gameIntent.putExtra("mAssetName", "");
            gameIntent.putExtra("mAssetDiff", "");
            gameIntent.putExtra("mAssetDots", "");
        }



    }

    public void onPageChanged(int index) {

    }

    public void onStubEvent() {

    }

    @Override
    public void onBackPressed() {
        // Marks the tutorial as shown before leaving, and the exit plays slide_out_left with no
        // enter animation.
        GameConfig.isTutorialShown = true;
        pauseMusic();
        finish();
        overridePendingTransition(0,R.anim.slide_out_left);
    }


    @Override
    public void onClick(View v) {
        // Every view registered in initViews gets the bounce and click sound, but only the back
        // button has an action here.
        playBounceAnimation(v);
        soundEffects.playSound(R.raw.click);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes ahead of
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        com.wellaren.puzzlekids.GameConfig.applyLanguage(this);
        setContentView(R.layout.activity_jigsaw_images);
        // API 19 and lower use the http scheme for the base address, and newer versions use https.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            baseUrl = "http://cdn.example/wp-content/uploads/KidsPuzzles/";
        } else {
            baseUrl = "https://cdn.example/wp-content/uploads/KidsPuzzles/";
        }

        // The score store provides the buy count checked below. The player store provides the
        // jigsaw piece value read in initViews, so both must exist before initViews runs.
        if(scorePrefs == null)
        {
            scorePrefs = new PrefsStore("SCORE","BUY");
        }

        if(playerPrefs == null)
        {
            playerPrefs = new PrefsStore("pref_name","pref_key");
        }
        soundEffects = new SoundPlayer(this);
        initMediaPlayer();
        resumeMusic();
        // initViews must come before loadItems, because loadItems hides pcLayout.
        initViews();
        loadItems();
        // The network message is shown only when there are fewer than 6 items and categoryIndex is not
        // 9.
        if(diffItems.size() < 6 && GameConfig.categoryIndex != 9)
        {
            showNetworkMessage();
        }
        // Ads are set up only when the stored buy count is 0.
        if(scorePrefs.getBuyCount(this)==0) { initAds(); }


        adapter = new ThumbnailAdapter(this, diffItems, new OnItemClickListener() {
            @Override
            public void onItemClick(final int pos) {

                // A reset is posted on every tap, even on an ignored one. With taps at 0 ms and
                // 400 ms, the first launches and locks and the second is ignored. The reset posted
                // at 0 ms clears the lock at 1000 ms, so a tap at 1100 ms launches again.
                clickHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickLocked = false;
                    }
                }, 1000);
                if (!clickLocked) {
                    clickLocked = true;
                    pendingClick = false;
                    soundEffects.playSound(R.raw.click);
                    // launchGame fills gameIntent, which startActivity below then uses.
                    launchGame(pos);
                    selectedPosition = pos;
                    startActivity(gameIntent);
                }
            }
        });

        recyclerView.setAdapter(adapter);
        applyLanguage();


    }

    private void initAds()
    {
    }

    public void showInterstitial() {
    }

    public void hideAds() {

    }

    public void setAdsEnabled(boolean enabled) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pauses first, then releases the track and clears the field so later music calls see
        // null.
        pauseMusic();
        if (bgMusicPlayer != null) {
            bgMusicPlayer.release();
            bgMusicPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Immersive mode, locale and music are restored each time the screen returns.
        ImmersiveHelper.enableImmersiveMode(this);
        applyLanguage();
        resumeMusic();
    }


    public void applyLanguage()
    {
        final SharedPreferences prefLang = getSharedPreferences("language", Context.MODE_PRIVATE);
        // Reads the Language key from the language preferences and passes it to applyLocale.
        String language = prefLang.getString("Language","");
        System.out.print("..language....tst..1.." + language);
        applyLocale(this,language);
    }
    public void pauseMusic() {
        // Pauses only a track that is playing, keeping its position for resumeMusic.
        if (bgMusicPlayer != null && bgMusicPlayer.isPlaying()) {
            bgMusicPlayer.pause();
        }
    }

    public void resumeMusic() {
        // musicMuted is the inverse of GameConfig.musicEnabled, so music plays only while that flag is
        // true. Looping is set again on every start.
        musicMuted = !GameConfig.musicEnabled;
        if (bgMusicPlayer != null && !bgMusicPlayer.isPlaying() && !musicMuted) {
            bgMusicPlayer.setLooping(true);
            bgMusicPlayer.start();
        }
    }

}
