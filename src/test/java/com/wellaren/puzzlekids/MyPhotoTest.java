/*
 * Exercises the my-photo screen. ImageCropActivity offers Camera or Gallery and starts
 * ImagePickerActivity, which in turn starts a camera capture or a gallery pick. The helpers play
 * each side: they write a red, green and blue PNG where one is needed and hand every result back
 * by hand. The picked picture is cut, saved in the app's Mypic directory and listed in the
 * recycler view. Further tests open a saved photo in the jigsaw with a piece count chosen on this
 * screen, refuse permissions through the Dexter dialog, and cancel the picker.
 */
package com.wellaren.puzzlekids;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.Arrays;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MyPhotoTest {

    static MainActivity menu(boolean granted) {
        // With granted false the permissions stay ungranted, so the Dexter request flow runs
        // instead.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        return JigsawTest.menu();
    }

    static ImageCropActivity myPhoto(MainActivity menu) {
        return JigsawTest.open(menu, R.id.iv_myphoto, ImageCropActivity.class);
    }

    /** A picture in red, green and blue upright thirds. */
    static void picture(OutputStream out, int width, int height) throws IOException {
        int[] pixels = new int[width * height];
        int[] thirds = {Color.RED, Color.GREEN, Color.BLUE};
        // i % width is the column: at width 1200, columns 0 to 399 are red, 400 to 799 green and
        // 800 to 1199 blue, the same in every row.
        for (int i = 0; i < pixels.length; i++) pixels[i] = thirds[i % width * 3 / width];
        Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        // The stream is closed here, so callers pass a fresh stream and don't close it.
        out.close();
    }

    /** Takes camera (0) or gallery (1) in the choice. */
    static ShadowActivity.IntentForResult choose(ImageCropActivity crop, int option) {
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(choice.isShowing());
        assertEquals("[Camera, Gallery]", Arrays.toString(shadowOf(choice).getItems()));
        // clickOnItem follows the item order checked above: 0 is Camera, 1 is Gallery.
        shadowOf(choice).clickOnItem(option);
        return shadowOf(crop).getNextStartedActivityForResult();
    }

    /** Plays the camera or gallery for the picker, hands its answer back; gives the picture it returned. */
    static Bitmap answer(ImageCropActivity crop, ShadowActivity.IntentForResult toPicker, int result, Intent data, int size) throws Exception {
        ImagePickerActivity picker = (ImagePickerActivity) AppRun.start(toPicker.intent);
        ShadowActivity.IntentForResult source = shadowOf(picker).getNextStartedActivityForResult();
        // OK with null data stands for the camera. The picture is written to the EXTRA_OUTPUT uri
        // the picker supplied, size wide and 3/5 of that high (2000 gives 2000 x 1200). Otherwise
        // the picker must have asked for a gallery pick.
        if (data == null && result == Activity.RESULT_OK) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, source.intent.getAction());
            Uri shot = source.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            picture(crop.getContentResolver().openOutputStream(shot), size, size * 3 / 5);
        } else {
            assertEquals(Intent.ACTION_PICK, source.intent.getAction());
        }
        shadowOf(picker).receiveResult(source.intent, result, data);
        assertTrue(picker.isFinishing());
        Intent back = shadowOf(picker).getResultIntent();
        // The result's "path" extra is read only when the answer was OK; a cancelled answer
        // returns null.
        Uri path = result == Activity.RESULT_OK ? back.getParcelableExtra("path") : null;
        Bitmap photo = null;
        if (path != null) try (InputStream in = crop.getContentResolver().openInputStream(path)) {
            photo = BitmapFactory.decodeStream(in);
        }
        // The picker's own result code and intent are delivered to the crop screen, and 400 ms of
        // idle lets it handle them.
        shadowOf(crop).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), back);
        AppRun.idle(400);
        return photo;
    }

    static int saved(Activity crop) {
        // Counts the files in the Mypic directory, where saved photos are written.
        return crop.getDir("Mypic", 0).list().length;
    }

    static int listed(Activity crop) {
        return ((androidx.recyclerview.widget.RecyclerView) crop.findViewById(R.id.recyclerview)).getAdapter().getItemCount();
    }

    @Test
    public void galleryAndCameraPicturesComeBackCutSavedAndListed() throws Exception {
        AppRun.music();
        ImageCropActivity crop = myPhoto(menu(true));
        File made = new File(crop.getCacheDir(), "made.png");
        picture(new FileOutputStream(made), 1200, 300);
        // The gallery path gets a 1200 x 300 file uri as its data.
        Bitmap photo = answer(crop, choose(crop, 1), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(made)), 0);
        // crop_view is 360 x 270, so 4 : 3 out of the middle
        assertEquals("400 x 300", photo.getWidth() + " x " + photo.getHeight());
        // The middle 400 columns of the 1200-wide source are all green, so both edges of the cut
        // are green.
        assertEquals(Color.GREEN, photo.getPixel(0, 150));
        assertEquals(Color.GREEN, photo.getPixel(399, 150));
        // the host's MediaStore.getBitmap gives a stand-in bitmap: only the file and the list are checked
        assertEquals(1, saved(crop));
        assertEquals(1, listed(crop));

        AppRun.tap(crop.findViewById(R.id.iv_add_image));
        // The 2000 x 1200 camera shot comes back 1000 x 750, the same 4 : 3 shape.
        photo = answer(crop, choose(crop, 0), Activity.RESULT_OK, null, 2000);
        assertEquals("1000 x 750", photo.getWidth() + " x " + photo.getHeight());
        assertEquals(2, saved(crop));
        assertEquals(2, listed(crop));
        // The picker leaves no file behind in its image_picker cache directory.
        assertEquals(0, new File(crop.getCacheDir(), "image_picker").list().length);
        AppRun.destroyLetsMusicGo(crop, "bgMusicPlayer");
    }

    @Test
    public void savedPhotoOpensJigsawWithThePieceCountChosenHere() throws Exception {
        // A 480 x 360 photo is put in Mypic before the screen opens, so it is there to play.
        picture(new FileOutputStream(new File(RuntimeEnvironment.getApplication().getDir("Mypic", 0), "01.png")), 480, 360);
        MainActivity menu = menu(true);
        ImageCropActivity crop = myPhoto(menu);
        // Choosing fl_ps16 gives the 4 x 4 grid, and iv_ps16 shows the selected background when
        // the screen is opened again.
        AppRun.tap(crop.findViewById(R.id.fl_ps16));
        JigsawPuzzleActivity game = JigsawTest.play(crop, 0);
        assertEquals("4 x 4", JigsawTest.grid(game));
        // The picture's middle third is green, so the shown image reads green.
        assertEquals(Color.GREEN, JigsawTest.shown(game));
        AppRun.tap(game.findViewById(R.id.btn_back));
        assertTrue(game.isFinishing());
        assertEquals(R.drawable.jig_piece_bg_sl, JigsawTest.res(myPhoto(menu).findViewById(R.id.iv_ps16)));
    }

    @Test
    public void permissionsRefusedForGoodShowSettingsOrLeave() {
        ImageCropActivity crop = myPhoto(menu(false));
        // Each round refuses both permissions (-1 in each grant slot), so the screen shows its
        // dialog. In the first round btn_next opens the app's settings page and keeps the screen,
        // then a tap on add image asks again. In the second round btn_cross closes the screen.
        for (int button : new int[]{R.id.btn_next, R.id.btn_cross}) {
            DexterActivity dexter = AppRun.follow(crop, DexterActivity.class);
            ShadowActivity.PermissionsRequest asked = shadowOf(dexter).getLastRequestedPermission();
            dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            AppRun.tap(dialog.findViewById(button));
            if (button == R.id.btn_next) {
                Intent settings = shadowOf(crop).getNextStartedActivity();
                assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
                assertEquals("package:com.wellaren.puzzlekids", settings.getDataString());
                assertFalse(crop.isFinishing());
                AppRun.tap(crop.findViewById(R.id.iv_add_image));
            }
        }
        assertTrue(crop.isFinishing());
    }

    @Test
    public void backingOutOfThePickerClosesTheScreen() throws Exception {
        ImageCropActivity crop = myPhoto(menu(true));
        // Backing out of the gallery returns RESULT_CANCELED through the picker.
        answer(crop, choose(crop, 1), Activity.RESULT_CANCELED, null, 0);
        assertTrue(crop.isFinishing());
    }
}
