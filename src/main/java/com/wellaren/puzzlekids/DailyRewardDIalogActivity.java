/*
 * Shows a daily-reward dialog that downloads one reward image, named by the launching intent's
 * FILE_NAME extra, through Volley and saves it as a PNG in a private app directory. It then shows
 * the image, a sound and a blink. If the download fails, it shows a no-internet toast and closes.
 * The response callback sets savedPath and imageLoaded, and the Play handler reads both. Once
 * loaded, Play sets GameConfig statics, lists every file in that directory with the new one first,
 * and opens JigsawPuzzleActivity, closing the dialog.
 */
package com.wellaren.puzzlekids;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DailyRewardDIalogActivity extends AppCompatActivity implements View.OnClickListener {
    TextView downloadText, playButton;
    ImageView rewardImage, rewardBg, close;
    /**
     * onCreate replaces this value based on the SDK level; the request URL is baseUrl + folderName
     * + "/" + fileName.
     */
    private String baseUrl = "https://content.example/wp-content/uploads/KidsPuzzles/";
    SoundPlayer soundPlayer;
    PrefsStore prefStore;
    /**
     * Absolute path of the just-saved reward file, or null until a save succeeds; loadPhotos
     * compares paths against it to put this file first.
     */
    String savedPath;
    Bitmap rewardBitmap;
    /**
     * Gates the Play button; only the download callback sets it true, after the saved file is
     * decoded and shown.
     */
    boolean imageLoaded;

    /**
     * Writes the bitmap as PNG into the private directory named by folderName, which getDir
     * creates if absent, replacing any file of the same name. Returns the absolute path, or null
     * after an IOException.
     */
    private String saveBitmap(final Bitmap bitmap, final String fileName) {
        ContextWrapper cw = new ContextWrapper(this);
        File directory = cw.getDir(folderName, Context.MODE_PRIVATE);
        File mypath = new File(directory, fileName);

        try (FileOutputStream fos = new FileOutputStream(mypath)) {
            // Use the compress method on the BitMap object to write image to the Output Stream
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

            fos.flush();
            return mypath.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void bounceView(View v) {
        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce_low);
        v.startAnimation(myAnim);
    }

    /**
     * Serves both as the private directory name and as the remote subfolder in the URL; loadPhotos
     * is called with the same literal.
     */
    private String folderName = "DailyReward";

    private void downloadImage(final String fileName) {

        RequestQueue queue = Volley.newRequestQueue(this);

        // Max width and height of 0 mean Volley does no downscaling, and RGB_565 decodes without
        // an alpha channel.
        ImageRequest request = new ImageRequest(this.baseUrl + this.folderName + "/" + fileName,
                new Response.Listener<Bitmap>() {

                    @Override
                    public void onResponse(Bitmap response) {
                        if (response != null) {
                            savedPath = saveBitmap(response, String.valueOf(fileName));
                            Log.d("Download_Testing", "path: " + savedPath);
                            if (savedPath != null) {
                                // The bitmap shown is the one read back from disk, which is the
                                // same file later passed to the puzzle.
                                rewardBitmap = BitmapFactory.decodeFile(savedPath);
                                 soundPlayer.play(R.raw.quest_complete);
                                rewardImage.setImageBitmap(rewardBitmap);
                                rewardImage.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink));
                                downloadText.setVisibility(View.INVISIBLE);
                                // Only after this point does Play do anything.
                                imageLoaded=true;

                            }
                        }
                    }
                }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Log.d("Download_Testing", "onErrorResponse: " + close.toString());
                        Toast.makeText(DailyRewardDIalogActivity.this, getString(R.string.noInternet), Toast.LENGTH_SHORT).show();
                        // On any network or decode error the dialog closes with imageLoaded still
                        // false.
                        finish();
                    }
                });

        queue.add(request);
    }

    /**
     * Immersive sticky mode hides both bars; onResume calls this so the bars are hidden again on
     * every return.
     */
    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }


    private void bindViews() {
        downloadText = findViewById(R.id.tv_dow);
        playButton = findViewById(R.id.play);
        rewardImage = findViewById(R.id.re_img);
        ConstraintLayout pop=findViewById(R.id.pop_bg);
        rewardBg=findViewById(R.id.iv_reward_bg);
        rewardImage.setScaleX(1f);
        rewardImage.setScaleY(1f);
        close = findViewById(R.id.close);
        close.setOnClickListener(this);
        playButton.setOnClickListener(this);

    }
    /**
     * English or an unset language uses reward_bg, and any other language uses reward_bg_l;
     * Russian also switches both texts to a font loaded from assets.
     */
    private void applyLocalizedStyle() {
        SharedPreferences prefLang = getSharedPreferences("language", MODE_PRIVATE);
        String lang = prefLang.getString("Language", "");
        // matches treats "en" as a regex over the whole string, so here it behaves like equals.
        if(lang.matches("en")||lang.equals("")){
            rewardBg.setImageResource(R.drawable.reward_bg);
        }else{
            rewardBg.setImageResource(R.drawable.reward_bg_l);

        }
        Typeface kourierBoldFont = Typeface.createFromAsset(getAssets(),"fonts/KourierBold.ttf");
        if(lang.matches("ru")) {

            downloadText.setTypeface(kourierBoldFont);
            playButton.setTypeface(kourierBoldFont);
        }
    }

    /**
     * Requires loadPhotos to run first. position must be a valid index into dailyPhotos, or get throws.
     */
    void startPuzzle(final int position) {

        // Passes the index, the full list and, for remote items, the file path with an empty asset
        // name; every item loadPhotos builds is remote, so that branch runs.
        Intent intent = new Intent(DailyRewardDIalogActivity.this, JigsawPuzzleActivity.class);
        intent.putExtra("img_pos", position);
        intent.putParcelableArrayListExtra("jigImgList", dailyPhotos);
        if (dailyPhotos.get(position).isRemote()) {
            intent.putExtra("mCurrentPhotoPath", dailyPhotos.get(position).getPath());
            intent.putExtra("mAssetName", "");
        }
        startActivity(intent);
        // Finishing here means back from the puzzle does not return to this dialog.
        finish();
    }
    private ArrayList<PuzzleItem> dailyPhotos;

    private void loadPhotos(final String folderName) {
        this.dailyPhotos = new ArrayList<>();
        this.dailyPhotos.clear();
        ContextWrapper cw = new ContextWrapper(DailyRewardDIalogActivity.this);
        File directory = cw.getDir(folderName, Context.MODE_PRIVATE);
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();

            if (files != null && files.length > 0) {

                // The files are added in reverse listFiles order, which guarantees no order, except
                // the file just downloaded (savedPath), which goes to index 0 for play to start.
                for (int i = files.length-1; i>=0;i--) {
                    // Example: files [a, b, c] with savedPath equal to b. i=2 adds c at 0 giving
                    // [c]; i=1 adds b at 0 giving [b, c]; i=0 appends a giving [b, c, a].
                    this.dailyPhotos.add(files[i].getAbsolutePath().equals(savedPath) ? 0 : this.dailyPhotos.size(), new PuzzleItem(files[i].getAbsolutePath(), true));
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_daily_reward_dialog);
        // API 19 and below use the http scheme for the same host and path.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            baseUrl = "http://content.example/wp-content/uploads/KidsPuzzles/";
        } else
            baseUrl = "https://content.example/wp-content/uploads/KidsPuzzles/";
        soundPlayer = new SoundPlayer(this);
        // Store used on Play to read the saved jigsaw piece count.
        if (prefStore == null) prefStore = new PrefsStore("pref_name", "pref_key");

        Bundle bundle = getIntent().getExtras();

        // The launching intent must carry extras, since getExtras returns null otherwise and this
        // call throws.
        String fileName = bundle.getString("FILE_NAME");
        bindViews();
        imageLoaded = false;
        downloadText.setVisibility(View.VISIBLE);
        // The download runs asynchronously, so styling below is applied while the image is still
        // loading.
        downloadImage(fileName);
        applyLocalizedStyle();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Every clicked view bounces, including Play while the image is not loaded yet.
        bounceView(v);
        switch (v.getId()) {
            case R.id.close:
                onBackPressed();
                break;
            case R.id.play:
                if (imageLoaded) {
                    // These static GameConfig values are set before the puzzle activity is
                    // started.
                    GameConfig.isMusicPlaying = true;
                    GameConfig.categoryIndex = 9;
                    GameConfig.jigsawPieces=prefStore.getJigsawPiece(this);

                    loadPhotos("DailyReward");
                    // Index 0 is the just-downloaded image, because loadPhotos puts savedPath
                    // first.
                    startPuzzle(0);

                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
    }
}
