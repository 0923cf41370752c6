/*
 * Builds two horizontal lists: the backgrounds once in onCreate from
 * GameConfig.sceneBackgroundIds, and the saved designs in onResume from the files in the private
 * "SceneDesigning" directory. A tapped background opens SceneDesignerActivity with its list
 * position; a tapped saved design opens it with the "saved" flag and the file path.
 */
package com.wellaren.puzzlekids.scene_design;

import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellaren.puzzlekids.GameConfig;
import com.wellaren.puzzlekids.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Entry to the scene designer: the twelve backgrounds to start a new scene on, and the designs
 * saved earlier (in reverse listing order, as the designer lists its photos) to open again.
 */
public class SceneBgListActivity extends AppCompatActivity {
    /**
     * Both lists scroll horizontally; savedList gets its adapter only in onResume.
     */
    RecyclerView backgroundList, savedList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_bg_list);
        backgroundList = findViewById(R.id.bg_recyclerview);
        savedList = findViewById(R.id.saved_recyclerview);

        ArrayList<Integer> backgrounds = new ArrayList<>();
        // The ids are copied into an ArrayList of Integer, which the background adapter is built
        // from.
        for (int id : GameConfig.sceneBackgroundIds) {
            backgrounds.add(id);
        }
        ResourceGalleryAdapter backgroundAdapter = new ResourceGalleryAdapter(this, backgrounds);
        backgroundAdapter.setListener(new ResourceGalleryAdapter.OnResourceSelectedListener() {
            @Override
            public void onResourceSelected(int position) {
                Intent intent = new Intent(SceneBgListActivity.this, SceneDesignerActivity.class);
                // Only the list position is passed under scenePosKey; the drawable id itself is
                // not sent.
                intent.putExtra(GameConfig.scenePosKey, position);
                startActivity(intent);
            }
        });
        backgroundList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        backgroundList.setAdapter(backgroundAdapter);
        savedList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * Lists the saved designs again each time, so one saved in the designer shows on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<String> paths = new ArrayList<>();
        // getDir creates the directory if it is missing, so a first run lists an empty folder; the
        // null check covers a failed listing.
        File[] files = new ContextWrapper(this).getDir("SceneDesigning", MODE_PRIVATE).listFiles();
        if (files != null) {
            // Walked from the end, so the listing order is reversed; listFiles gives no defined
            // order.
            for (int i = files.length - 1; i >= 0; i--) {
                paths.add(files[i].getAbsolutePath());
            }
        }
        // A new adapter on each resume replaces the old one, so added or removed files show
        // without a manual refresh.
        ImageGalleryAdapter savedAdapter = new ImageGalleryAdapter(this, paths);
        savedAdapter.setListener(new ImageGalleryAdapter.OnImageSelectedListener() {
            @Override
            public void onImageSelected(Bitmap bitmap, String path) {
                // The bitmap is not used; the designer is given only the path.
                Intent intent = new Intent(SceneBgListActivity.this, SceneDesignerActivity.class);
                intent.putExtra("saved", true);
                intent.putExtra(GameConfig.savedPosKey, path);
                startActivity(intent);
            }
        });
        savedList.setAdapter(savedAdapter);
    }
}
