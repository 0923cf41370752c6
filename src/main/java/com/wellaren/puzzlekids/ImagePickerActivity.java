package com.wellaren.puzzlekids;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * PENDING: camera / gallery picker with crop (issue 4 completes it).
 */
public class ImagePickerActivity extends AppCompatActivity {

    public interface PickerOptionListener {
        void onCameraSelected();

        void onGallerySelected();

        void onCancelled();
    }

    public static void showPickerOptions(Context context, PickerOptionListener listener) {
    }

    public static void clearCache(Context context) {
    }
}
