package com.wellaren.puzzlekids;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MyPhotoTest {

    static MainActivity menu(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        AppRun.agreedPrivacy();
        return AppRun.toMenu();
    }

    static ImageCropActivity myPhoto(MainActivity menu) {
        AppRun.tap(menu.findViewById(R.id.iv_myphoto));
        return AppRun.follow(menu, ImageCropActivity.class);
    }

    /** A picture in three upright bands, red, green and blue, written where the camera or gallery would. */
    static void band(OutputStream out, int width, int height) throws Exception {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            int colour = x < width / 3 ? Color.RED : x < width * 2 / 3 ? Color.GREEN : Color.BLUE;
            for (int y = 0; y < height; y++) b.setPixel(x, y, colour);
        }
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Chooses camera (0) or gallery (1) and starts the picker that ImageCropActivity asked for. */
    static ShadowActivity.IntentForResult choose(ImageCropActivity crop, int option) {
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(choice.isShowing());
        assertEquals("[Camera, Gallery]", Arrays.toString(shadowOf(choice).getItems()));
        shadowOf(choice).clickOnItem(option);
        return shadowOf(crop).getNextStartedActivityForResult();
    }

    /**
     * Hands the camera's or gallery's answer to the picker, and the picker's to ImageCropActivity;
     * gives the picture the picker returned, if any.
     */
    static Bitmap answer(ImageCropActivity crop, ShadowActivity.IntentForResult toPicker, ImagePickerActivity picker,
                         ShadowActivity.IntentForResult source, int result, Intent data) throws Exception {
        shadowOf(picker).receiveResult(source.intent, result, data);
        assertTrue(picker.isFinishing());
        Intent back = shadowOf(picker).getResultIntent();
        Uri path = back == null ? null : back.getParcelableExtra("path");
        Bitmap picture = path == null ? null : BitmapFactory.decodeStream(crop.getContentResolver().openInputStream(path));
        shadowOf(crop).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), back);
        AppRun.idle(400);
        return picture;
    }

    static File[] saved(Context context) {
        File[] files = context.getDir("Mypic", Context.MODE_PRIVATE).listFiles();
        Arrays.sort(files);
        return files;
    }

    @Test
    public void galleryAndCameraPicturesComeBackCutSavedAndListed() throws Exception {
        ImageCropActivity crop = myPhoto(menu(true));
        ShadowActivity.IntentForResult toPicker = choose(crop, 1);
        ImagePickerActivity picker = (ImagePickerActivity) AppRun.start(toPicker.intent);
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File made = new File(crop.getCacheDir(), "made.png");
        band(new FileOutputStream(made), 1200, 300);
        Bitmap photo = answer(crop, toPicker, picker, gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(made)));
        // crop_view is 360 x 270: 4 : 3, the middle of the picture
        assertEquals(400, photo.getWidth());
        assertEquals(300, photo.getHeight());
        assertEquals(Color.GREEN, photo.getPixel(0, 150));
        assertEquals(Color.GREEN, photo.getPixel(399, 150));
        // the host's MediaStore.getBitmap gives a stand-in bitmap, so only the file is checked
        assertEquals(1, saved(crop).length);
        RecyclerView list = crop.findViewById(R.id.recyclerview);
        assertEquals(1, list.getAdapter().getItemCount());

        AppRun.tap(crop.findViewById(R.id.iv_add_image));
        toPicker = choose(crop, 0);
        picker = (ImagePickerActivity) AppRun.start(toPicker.intent);
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        band(crop.getContentResolver().openOutputStream(shot), 2000, 1200);
        photo = answer(crop, toPicker, picker, camera, Activity.RESULT_OK, null);
        assertEquals(2, saved(crop).length);
        assertEquals(1000, photo.getWidth());
        assertEquals(750, photo.getHeight());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(0, new File(crop.getCacheDir(), "image_picker").list().length);
    }

    @Test
    public void savedPhotoOpensJigsawWithThePieceCountChosenHere() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        band(new FileOutputStream(new File(context.getDir("Mypic", Context.MODE_PRIVATE), "01.png")), 480, 360);
        MainActivity menu = menu(true);
        ImageCropActivity crop = myPhoto(menu);
        AppRun.tap(crop.findViewById(R.id.fl_ps16));
        JigsawPuzzleActivity game = JigsawTest.play(crop, 0);
        assertEquals(16, JigsawTest.pieces(game).size());
        assertEquals(Color.GREEN, JigsawTest.shown((ImageView) game.findViewById(R.id.imageView)));

        AppRun.tap(game.findViewById(R.id.btn_back));
        assertTrue(game.isFinishing());
        ImageCropActivity again = myPhoto(menu);
        assertEquals(R.drawable.jig_piece_bg_sl, JigsawTest.res((ImageView) again.findViewById(R.id.iv_ps16)));
    }

    @Test
    public void permissionsRefusedForGoodShowSettingsOrLeave() {
        ImageCropActivity crop = myPhoto(menu(false));
        for (int button : new int[]{R.id.btn_next, R.id.btn_cross}) {
            DexterActivity dexter = AppRun.follow(crop, DexterActivity.class);
            ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
            dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            AppRun.tap(dialog.findViewById(button));
            if (button == R.id.btn_next) {
                Intent settings = shadowOf(crop).getNextStartedActivity();
                assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
                assertEquals("package:com.wellaren.puzzlekids", settings.getDataString());
                AppRun.tap(crop.findViewById(R.id.iv_add_image));
            }
        }
        assertTrue(crop.isFinishing());
    }

    @Test
    public void backingOutOfThePickerClosesTheScreen() throws Exception {
        ImageCropActivity crop = myPhoto(menu(true));
        ShadowActivity.IntentForResult toPicker = choose(crop, 1);
        ImagePickerActivity picker = (ImagePickerActivity) AppRun.start(toPicker.intent);
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
        answer(crop, toPicker, picker, gallery, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertTrue(crop.isFinishing());
    }
}
