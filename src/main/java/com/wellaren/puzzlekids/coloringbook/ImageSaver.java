/*
 * Saves a bitmap into the app's private gallery directory under a file named from the current
 * local date and time. Returns the absolute path, or null if writing fails.
 */
package com.wellaren.puzzlekids.coloringbook;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.text.format.Time;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {

    public static final String saveBitmapToGallery(Context context, ContentResolver contentResolver, Bitmap bitmap, String title, String description) {
            Time now = new Time(Time.getCurrentTimezone());
            now.setToNow();
            // Padded digits, so two saves in different seconds never share a name.
            String date = now.format("%Y%m%d_%H%M%S");
            File file = null;
            ContextWrapper cw = new ContextWrapper(context);
        // GridActivity.loadGallery lists this same directory, so a saved image shows up in its
        // gallery panel the next time that panel refreshes.
        File directory = cw.getDir("gallery", Context.MODE_PRIVATE);
        file = new File(directory, date+ ".jpeg");
            try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }


}
