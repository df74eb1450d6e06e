/*
 * Checks how MainActivity acts on the push state saved in shared preferences each time it resumes.
 * It also checks how a picked image is routed through the crop screen before the crop's path is
 * handed to the page.
 */
package com.lorlara.sqwyldboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;

import com.lorlara.mqtt.MqttService;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTest {
    @Test
    public void onResumeActsOnTheSavedState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("MQTTWYLDServices", 0);
        // With closeApp 1 and isallow false, the first resume sends exitApp() and stores 2, but
        // sends no exitOrReload().
        prefs.edit().putString("closeApp", "1").putBoolean("isallow", false).commit();
        launch();
        awaitPage("exitApp()");
        assertEquals("2", prefs.getString("closeApp", ""));
        assertFalse(page().contains("exitOrReload()"));

        // On the next resume closeApp is 2 and isallow is still false, so the page is told
        // exitOrReload().
        controller.pause().resume();
        awaitPage("exitOrReload()");

        // Once the push is allowed and a host and work status are stored, a resume passes the
        // status to the page and starts the push service.
        prefs.edit().putBoolean("isallow", true).putString("Host", "tcp://127.0.0.1:1883")
                .putString("workStatus", "1").commit();
        controller.pause().resume();
        awaitPage("workStatus(1)");
        assertEquals(MqttService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void pickedImageIsCroppedAndTheCropSentToThePage() throws Exception {
        launch();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        activity.onActivityResult(Crop.REQUEST_PICK, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(picked, crop.getData());

        Intent cropped = new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File("/cache/kdcroppedimg")));
        // A cancelled crop sends nothing to the page.
        activity.onActivityResult(Crop.REQUEST_CROP, Activity.RESULT_CANCELED, cropped);
        assertFalse(page().contains("sendfile"));
        activity.onActivityResult(Crop.REQUEST_CROP, Activity.RESULT_OK, cropped);
        awaitPage("sendfile('/cache/kdcroppedimg')");
    }
}
