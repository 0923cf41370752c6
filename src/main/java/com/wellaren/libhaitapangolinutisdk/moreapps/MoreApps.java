/*
 * Keeps the built-in list of promoted apps in the static AD_ITEMS and can fetch a remote JSON ad
 * list on a background thread. readJson reads the text and saves it through JsonManager in the
 * app-private server_ad directory. It then walks the numbered entries and calls startDownload for
 * each one that has a link and no matching PNG in that directory. The file helpers resolve names
 * against that same directory. A single OnItemDownloadListener can be set to receive items through
 * onDownload.
 */
package com.wellaren.libhaitapangolinutisdk.moreapps;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.wellaren.libhaitapangolinutisdk.R;
import com.wellaren.libhaitapangolinutisdk.utils.JsonManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class MoreApps {

    private final String TAG = "MORE_APPS";

    Context context;
    private String SERVER_URL;

    public static final String JSON_FILE = "coloringpreschool.txt";

    public static final String JSON_ARRAY_NAME = "folders";

    public static final String KEY_FILENAME = "name";
    public static final String KEY_LINK = "link";
    public static final String KEY_SIZE = "size";
    public static final String KEY_ISG = "isG";
    private String KEY_TYPE = "type";



    public static final String ad_dir = "server_ad";

    /**
     * The scheme depends on the API level: API 19 and below get the http address, newer levels
     * https. readJson appends JSON_FILE to it.
     */
    public MoreApps(final Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            SERVER_URL = "http://ads-host.example/wp-content/uploads/MoreappsAds/";
        } else {
            SERVER_URL = "https://ads-host.example/wp-content/uploads/MoreappsAds/";
        }
    }





    private void startDownload(final String name, final String link, final boolean isGame) {
    }

    /**
     * getDir creates the server_ad directory when it is absent, so this only reports whether the
     * named file, such as "puzzle.png", is present.
     */
    private boolean isAdExist(String filename) {

        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("server_ad", Context.MODE_PRIVATE);
        File f = new File(directory, filename);

        Log.d("ImagesActivity", " string " + f);

        if (f.exists()) {
            return true;
        }

        return false;
    }

    /**
     * Writes the bitmap as PNG, where the quality value 50 has no effect because PNG is lossless.
     * It replaces any file of the same name and returns its absolute path, or null if opening or
     * writing throws IOException.
     */
    private String saveToStorage(Bitmap bitmap, String filename) {

        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("server_ad", Context.MODE_PRIVATE);
        File mypath = new File(directory, filename);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);

            // Use the compress method on the BitMap object to write image to
            // the OutputStream
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
            fos.flush();
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return mypath.getAbsolutePath();
    }


    /**
     * Returns the absolute path of the named file in server_ad, or null when it does not exist.
     */
    private String getPicPath(final String name) {

        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("server_ad", Context.MODE_PRIVATE);
        File mypath = new File(directory.getAbsolutePath() + "/" + name);

        if (mypath.exists()) {
            return mypath.getAbsolutePath();
        }

        return null;
    }

    /**
     * Public, static and mutable, so every user in the process shares the same nine entries, and
     * MoreAppsActivity reads the list directly. Each entry pairs a drawable resource with a market
     * details link and a boolean flag.
     */
    public static ArrayList<AdItem> AD_ITEMS = new ArrayList<>();

    static {
        AD_ITEMS.add(new AdItem(R.drawable.coloring_games_pre_school_coloring_book, "market://details?id=com.wellaren.coloring.games.preschool", true));
        AD_ITEMS.add(new AdItem(R.drawable.math_riddles, "market://details?id=com.wellaren.math.riddles", true));
        AD_ITEMS.add(new AdItem(R.drawable.princess_coloring_book, "market://details?id=com.wellaren.coloringbookprincess", true));
        AD_ITEMS.add(new AdItem(R.drawable.puzzle_world_puzzle_games, "market://details?id=com.wellaren.connectthedots", true));
        AD_ITEMS.add(new AdItem(R.drawable.kids_tracing_phonics_learning, "market://details?id=com.wellaren.gamesforkids.preschoolworksheets.alphabets", true));
        AD_ITEMS.add(new AdItem(R.drawable.photo_collage_maker, "market://details?id=com.wellaren.photocollage", true));
        AD_ITEMS.add(new AdItem(R.drawable.girls_hair_style, "market://details?id=com.wellaren.girlshairstyle", true));
        AD_ITEMS.add(new AdItem(R.drawable.photo_baby, "market://details?id=com.wellaren.photobaby", true));
        AD_ITEMS.add(new AdItem(R.drawable.math_games, "market://details?id=com.wellaren.mathforkids", true));
    }


    //Downloads the ad list, saves it and checks which pictures are missing
    public void readJson() {
        // The network and file work run on a new thread, so readJson returns at once, before
        // anything has been saved or checked.
        new Thread(new Runnable() {
            public void run() {
                try {
                    URL url = new URL(SERVER_URL + JSON_FILE);
                    Log.d(TAG, "url: " + SERVER_URL + JSON_FILE);
                    StringBuilder data = new StringBuilder();
                    //read the json file
                    String line;
                    // Lines are appended without their line breaks, which JSON parsing does not
                    // need.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
                    while ((line = reader.readLine()) != null) {
                        data.append(line);
                    }
                    reader.close();


                    // The raw text is saved before it is parsed, so it is kept even when it is not
                    // valid JSON.
                    JsonManager.saveData(context, JSON_FILE, ad_dir, data.toString());
                    JSONObject obj = new JSONObject(data.toString());
                    JSONObject file = obj.getJSONArray(JSON_ARRAY_NAME).getJSONObject(0);

                    // Entries are flat numbered keys in the first object of the array: name0,
                    // link0, isG0, name1 and so on. The bound is a third of the key count, so 6
                    // keys give i = 0, 1.
                    for (int i = 0; i < file.length() / 3; i++) {

                        Log.d("AD_JSON", "folder: " + file.getString(KEY_FILENAME + i) + " link: " + file.getString(KEY_LINK + i) + " isG: " + file.getString(KEY_ISG + i));

                        String name = file.getString(KEY_FILENAME + i);
                        String link = file.getString(KEY_LINK + i);
                        String isG = file.getString(KEY_ISG + i);

                        // Entries with an empty link are skipped. A missing key makes getString
                        // throw, and the catch below then ends the whole loop, skipping the
                        // entries after it.
                        if (!link.equals("")) {
                            Log.d(TAG, "link: " + link);
                            if (!isAdExist(name + ".png")) {
                                Log.d(TAG, "not_exist: " + link);
                                boolean isGame = false;
                                // The flag is tested by substring, so both "1" and "10" mark the
                                // entry as a game.
                                if (isG.contains("1")) {
                                    isGame = true;
                                }
                                startDownload(name + ".png", link, isGame);
                            }
                        }
                    }


                } catch (Exception e) {
                    // Any failure from the network, the save or the JSON is only logged, and no
                    // caller is told.
                    Log.d("AD_JSON", "json error: " + e);
                }
            }
        }

        ).start();
    }

    private void onDownload(AdItem adItem) {
        if (onItemDownloadListener != null) {
            onItemDownloadListener.onDownload(adItem);
        }
    }

    /**
     * Only one listener is kept: each call to addOnItemDownloadListener replaces the previous one,
     * and passing null removes it.
     */
    private OnItemDownloadListener onItemDownloadListener;

    public void addOnItemDownloadListener(OnItemDownloadListener onItemDownloadListener) {
        this.onItemDownloadListener = onItemDownloadListener;
    }

    interface OnItemDownloadListener {
        void onDownload(AdItem adItem);

    }
}
