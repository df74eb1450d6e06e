/*
 * Calls each plugin that needs only Android through the bridge, as the page would. It checks what
 * each answers, which dialogs it shows, which activities it starts and when it exits the app.
 * Dialogs are found as Robolectric's latest dialog and their buttons are clicked directly. Exits
 * are caught by a temporary security manager so the test JVM keeps running. cropAndAnswer plays
 * the crop screen's part.
 */
package com.lorlara.sqwyldboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The plugins that need only Android: each called as the page calls it. */
public class PluginsTest extends AppTest {
    /**
     * Set in checkExit and read afterwards by assertExits; it is not reset between calls.
     */
    private volatile Integer exitStatus;

    /** Runs the action, which must exit the app; the exit is stopped so that the tests go on. */
    private void assertExits(Call action) throws Exception {
        SecurityManager before = System.getSecurityManager();
        // Permits everything except exit, which is recorded and turned into an exception so the
        // JVM never stops.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus = status;
                throw new SecurityException("exit " + status);
            }
        });
        // The exception ends the action early. Whether it reaches this catch or is swallowed
        // inside the app, exitStatus still records the exit.
        try {
            action.run();
        } catch (SecurityException expected) {
        } finally {
            // Restored even when the action fails, so later tests run under the previous manager.
            System.setSecurityManager(before);
        }
        assertEquals(Integer.valueOf(1), exitStatus);
    }

    private static SweetAlertDialog dialog() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(int button) {
        dialog().findViewById(button).performClick();
    }

    @Test
    public void alertPluginShowsDialogsAndAnswersTheirButtons() throws Exception {
        launch();
        // With no arguments the call fails with the number 0.
        exec("AlertPlugin", "loading", "0");
        awaitResult("0", false, "n0");
        // ok with no loading dialog open still answers OK.
        exec("AlertPlugin", "loading", "9", "ok", "Saved");
        awaitResult("9", true, "sOK");
        exec("AlertPlugin", "loading", "1", "open", "Saving");
        SweetAlertDialog loading = dialog();
        assertTrue(loading.isShowing());
        assertEquals("Saving", loading.getTitleText());
        // ok turns the open loading dialog into a success dialog with the new title, rather than
        // opening a second dialog.
        exec("AlertPlugin", "loading", "2", "ok", "Saved");
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, loading.getAlerType());
        assertEquals("Saved", loading.getTitleText());
        exec("AlertPlugin", "loading", "3", "close");
        assertFalse(loading.isShowing());

        exec("AlertPlugin", "alert", "4", "open", "Note", "Seat 4");
        SweetAlertDialog alert = dialog();
        assertEquals("Note", alert.getTitleText());
        assertEquals("Seat 4", alert.getContentText());
        // The alert answers only once its button is clicked.
        assertFalse(page().contains("S01 4 "));
        click(cn.pedant.SweetAlert.R.id.confirm_button);
        awaitResult("4", true, "sOK");
        assertFalse(alert.isShowing());

        exec("AlertPlugin", "confirm", "5", "Leave?", "Sure", "custom");
        // In a custom confirm, cancel answers 1 and confirm answers 2.
        click(cn.pedant.SweetAlert.R.id.cancel_button);
        awaitResult("5", true, "n1");
        exec("AlertPlugin", "confirm", "6", "Leave?", "Sure", "custom");
        click(cn.pedant.SweetAlert.R.id.confirm_button);
        awaitResult("6", true, "n2");
        // An exit confirm ends the app on confirm instead of answering the page.
        exec("AlertPlugin", "confirm", "7", "Quit?", "Sure", "exit");
        assertExits(() -> click(cn.pedant.SweetAlert.R.id.confirm_button));
    }

    @Test
    public void appInfoPluginTellsVersionUpdatesAndCloses() throws Exception {
        launch();
        exec("AppInfoPlugin", "getAppInfo", "1");
        // The device maker and the app's version name, joined by a comma.
        awaitResult("1", true, "s" + Build.MANUFACTURER + ",1.0");
        exec("AppInfoPlugin", "updateApp", "2", "/sdcard/update.apk");
        assertIntent(shadowOf(activity).getNextStartedActivity(), Intent.ACTION_VIEW, "file:///sdcard/update.apk",
                "application/vnd.android.package-archive");
        // closeApp exits the app and leaves closeApp stored as 2.
        assertExits(() -> exec("AppInfoPlugin", "closeApp", "3"));
        assertEquals("2", activity.getSharedPreferences("MQTTWYLDServices", 0).getString("closeApp", ""));
    }

    @Test
    public void callPhonePluginDialsTheNumberWithoutSeparators() throws Exception {
        launch();
        // ASCII and full-width brackets, hyphens and dashes are dropped, so (010)-1234—5678（8）
        // dials 010123456788.
        exec("CallPhonePlugin", "call", "1", "(010)-1234—5678（8）");
        assertIntent(shadowOf(activity).getNextStartedActivity(), Intent.ACTION_CALL, "tel:010123456788", null);
        // A call without a number fails.
        exec("CallPhonePlugin", "call", "2");
        awaitPage("F09 2 s");
    }

    @Test
    public void openPicturePluginViewsImagesAndAddresses() throws Exception {
        launch();
        exec("OpenPicturePlugin", "openpicture", "1", "/sdcard/seat.jpg");
        assertIntent(shadowOf(activity).getNextStartedActivity(), Intent.ACTION_VIEW, "file:///sdcard/seat.jpg", "image/*");
        exec("OpenPicturePlugin", "openintenet", "2", "https://example.org/menu");
        assertIntent(shadowOf(activity).getNextStartedActivity(), Intent.ACTION_VIEW, "https://example.org/menu", null);
    }

    /** Android's crop screen answers as the plugin asked: a square crop, saved to its output. */
    private void cropAndAnswer(String callbackId) throws Exception {
        // The crop screen must ask for a 1:1 crop. It answers with the output URI the plugin
        // chose, and the page must then get that file's path.
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(1, crop.intent.getIntExtra("aspect_x", 0));
        assertEquals(1, crop.intent.getIntExtra("aspect_y", 0));
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        activity.onActivityResult(crop.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        awaitResult(callbackId, true, "s" + output.getPath());
    }

    @Test
    public void cropPluginCropsCameraAndGalleryImages() throws Exception {
        launch();
        File photo = new File(activity.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real JPEG, so that decodeFile below yields a bitmap to insert into the media
            // store.
            Bitmap.createBitmap(960, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        exec("CropPlugin", "camera", "1", photo.getPath());
        cropAndAnswer("1");

        exec("CropPlugin", "photo", "2");
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // Inserting the image gives a content URI like the one a gallery pick returns.
        Uri picked = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                BitmapFactory.decodeFile(photo.getPath()), "picked", null));
        activity.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(picked));
        cropAndAnswer("2");

        exec("CropPlugin", "photo", "3");
        // Cancelling the pick fails the call with the string Error.
        activity.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode,
                Activity.RESULT_CANCELED, null);
        awaitResult("3", false, "sError");
    }

    /**
     * Like Runnable but allowed to throw, so a call to exec can be passed as an action.
     */
    private interface Call {
        void run() throws Exception;
    }
}
