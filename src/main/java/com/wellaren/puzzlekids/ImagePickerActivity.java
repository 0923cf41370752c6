/*
 * onCreate reads the caller's options into fields and at once launches the camera or the gallery.
 * onActivityResult routes the returned picture to cropImage, which decodes it, cuts and scales it,
 * writes a PNG and ends the activity. takeCameraImage and onActivityResult share fileName to find
 * the camera shot. showPickerOptions and clearCache are static helpers for the caller, used before
 * and after this activity runs.
 */
package com.wellaren.puzzlekids;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Gets one picture from the camera or the gallery, cuts it to the asked aspect (aspect_ratio_x :
 * aspect_ratio_Y, centred) and, when asked, scales it down to max_width x max_height. The result
 * is RESULT_OK with extra "path", a content Uri of the picture in this picker's cache folder, or
 * RESULT_CANCELED when no picture came back.
 */
public class ImagePickerActivity extends AppCompatActivity {

    /**
     * Extra keys the caller sets; any extra left out keeps the field default below.
     */
    public static final String INTENT_IMAGE_PICKER_OPTION = "image_picker_option";
    public static final String INTENT_LOCK_ASPECT_RATIO = "lock_aspect_ratio";
    public static final String INTENT_ASPECT_RATIO_X = "aspect_ratio_x";
    public static final String INTENT_ASPECT_RATIO_Y = "aspect_ratio_Y";
    public static final String INTENT_SET_BITMAP_MAX_WIDTH_HEIGHT = "set_bitmap_max_width_height";
    public static final String INTENT_BITMAP_MAX_WIDTH = "max_width";
    public static final String INTENT_BITMAP_MAX_HEIGHT = "max_height";

    /**
     * Also the values of the image_picker_option extra: 0 opens the camera, and any other value,
     * or no extra, opens the gallery.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 0;
    public static final int REQUEST_GALLERY_IMAGE = 1;

    // Shared with res/xml/picker_paths.xml and the provider in the manifest.
    private static final String CACHE_FOLDER = "image_picker";
    private static final String AUTHORITY = "com.wellaren.puzzlekids.imagepicker.provider";

    /**
     * Defaults when the caller omits an extra: no cut, no scaling, a 16:9 ratio and a 1000 x 1000
     * limit.
     */
    private boolean lockAspectRatio = false, setBitmapMaxWidthHeight = false;
    private int aspectRatioX = 16, aspectRatioY = 9;
    private int bitmapMaxWidth = 1000, bitmapMaxHeight = 1000;
    /**
     * Name of the camera shot, set before the camera starts and read again in onActivityResult to
     * find the file.
     */
    private String fileName;

    public interface PickerOptionListener {
        void onCameraSelected();

        void onGallerySelected();

        void onCancelled();
    }

    /**
     * Asks whether the picture comes from the camera or the gallery. Dismissing the choice
     * without picking either counts as cancelled.
     */
    public static void showPickerOptions(Context context, final PickerOptionListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.picker_title));
        String[] options = {context.getString(R.string.picker_camera), context.getString(R.string.picker_gallery)};
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into options: 0 is the camera, 1 the gallery.
                if (which == 0) {
                    listener.onCameraSelected();
                } else {
                    listener.onGallerySelected();
                }
            }
        });
        // Runs only when the dialog is cancelled, not after a pick.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancelled();
            }
        });
        builder.create().show();
    }

    /**
     * Deletes the camera shots and cut pictures this picker left in its cache folder.
     */
    public static void clearCache(Context context) {
        // listFiles returns null when the folder does not exist yet, hence the check; subfolders
        // are not walked.
        File[] files = new File(context.getCacheDir(), CACHE_FOLDER).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        lockAspectRatio = intent.getBooleanExtra(INTENT_LOCK_ASPECT_RATIO, false);
        aspectRatioX = intent.getIntExtra(INTENT_ASPECT_RATIO_X, aspectRatioX);
        aspectRatioY = intent.getIntExtra(INTENT_ASPECT_RATIO_Y, aspectRatioY);
        setBitmapMaxWidthHeight = intent.getBooleanExtra(INTENT_SET_BITMAP_MAX_WIDTH_HEIGHT, false);
        bitmapMaxWidth = intent.getIntExtra(INTENT_BITMAP_MAX_WIDTH, bitmapMaxWidth);
        bitmapMaxHeight = intent.getIntExtra(INTENT_BITMAP_MAX_HEIGHT, bitmapMaxHeight);

        if (intent.getIntExtra(INTENT_IMAGE_PICKER_OPTION, -1) == REQUEST_IMAGE_CAPTURE) {
            takeCameraImage();
        } else {
            chooseImageFromGallery();
        }
    }

    private void takeCameraImage() {
        fileName = System.currentTimeMillis() + ".jpg";
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full-size picture to this content Uri in the cache folder; the
        // grant flags let the camera app write through the provider.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getCacheImagePath(fileName));
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        launch(takePictureIntent, REQUEST_IMAGE_CAPTURE);
    }

    private void chooseImageFromGallery() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        launch(pickPhoto, REQUEST_GALLERY_IMAGE);
    }

    private void launch(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // When no app handles the intent, the picker ends at once as cancelled.
            setResultCancelled();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Covers both the user backing out and a failed capture; the caller then sees
        // RESULT_CANCELED.
        if (resultCode != RESULT_OK) {
            setResultCancelled();
            return;
        }
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            // The camera result carries no data, so the picture is read back from the file named
            // in takeCameraImage.
            cropImage(getCacheImagePath(fileName));
        } else if (requestCode == REQUEST_GALLERY_IMAGE && data != null && data.getData() != null) {
            cropImage(data.getData());
        } else {
            setResultCancelled();
        }
    }

    /**
     * Cuts the centre of the picture to the asked aspect, scales it to fit the maximum size and
     * stores it as a PNG in the cache folder.
     */
    private void cropImage(Uri sourceUri) {
        try {
            InputStream in = getContentResolver().openInputStream(sourceUri);
            // The whole picture is decoded at full size before any cut or scale; the result is
            // null when the stream is not a decodable image.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null) {
                setResultCancelled();
                return;
            }
            // A zero or negative ratio part skips the cut instead of dividing by zero.
            if (lockAspectRatio && aspectRatioX > 0 && aspectRatioY > 0) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Example: 1200 x 600 cut to 4 : 3 keeps the middle 800 x 600.
                if (width * aspectRatioY > height * aspectRatioX) {
                    // Too wide: the full height is kept and the width trimmed to height * X / Y,
                    // rounded.
                    width = Math.round((float) height * aspectRatioX / aspectRatioY);
                } else {
                    // Too tall or already exact: the full width is kept; 600 x 1200 at 4 : 3
                    // becomes 600 x 450.
                    height = Math.round((float) width * aspectRatioY / aspectRatioX);
                }
                // The offsets halve the trimmed amount, so the cut is centred; for 1200 x 600 at 4
                // : 3 the cut starts at x 200.
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
            }
            // Scaling runs only when a side exceeds its limit, so smaller pictures are never
            // enlarged.
            if (setBitmapMaxWidthHeight && (bitmap.getWidth() > bitmapMaxWidth || bitmap.getHeight() > bitmapMaxHeight)) {
                // The smaller ratio keeps the aspect and fits both limits: 2000 x 1500 into 1000 x
                // 1000 gives scale 0.5 and 1000 x 750.
                float scale = Math.min((float) bitmapMaxWidth / bitmap.getWidth(), (float) bitmapMaxHeight / bitmap.getHeight());
                // Math.max(1, ...) keeps a very thin picture from rounding one side to zero.
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            // The millisecond timestamp gives each cut its own name in the shared folder.
            String croppedName = "cropped_" + System.currentTimeMillis() + ".png";
            FileOutputStream out = new FileOutputStream(new File(getCacheFolder(this), croppedName));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // The result points at the new PNG through the provider, not at the source picture.
            setResultOk(getCacheImagePath(croppedName));
        } catch (IOException e) {
            e.printStackTrace();
            // A failing read or write also ends as cancelled.
            setResultCancelled();
        }
    }

    private static File getCacheFolder(Context context) {
        File folder = new File(context.getCacheDir(), CACHE_FOLDER);
        // Created on first use, so both the camera target and the cut file have a folder to go to.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    private Uri getCacheImagePath(String name) {
        return FileProvider.getUriForFile(this, AUTHORITY, new File(getCacheFolder(this), name));
    }

    private void setResultOk(Uri imagePath) {
        Intent intent = new Intent();
        // Stored as a Parcelable Uri under "path", so the caller must read it back as a
        // Parcelable.
        intent.putExtra("path", imagePath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void setResultCancelled() {
        // An empty Intent is set as data, so the caller gets non-null data even on cancel.
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }
}
