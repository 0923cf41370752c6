package com.wellaren.puzzlekids.scene_design;

import androidx.appcompat.app.AppCompatActivity;

/**
 * PENDING: background and saved-design list (issue 9 completes it).
 */
public class SceneBgListActivity extends AppCompatActivity {
}
