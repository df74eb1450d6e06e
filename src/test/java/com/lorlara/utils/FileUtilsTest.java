/*
 * Tests FileUtils' extension trimming and its log-directory helper under Robolectric. The
 * TemporaryFolder rule gives each test a fresh root that is deleted afterwards.
 */
package com.lorlara.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileNameWithoutExtensionCutsAtTheLastDot() {
        assertEquals("app.v2", FileUtils.getFileNameWithoutExtension("app.v2.apk"));
        // A name with no dot comes back whole.
        assertEquals("notes", FileUtils.getFileNameWithoutExtension("notes"));
        // When the only dot is the first character, nothing is cut.
        assertEquals(".log", FileUtils.getFileNameWithoutExtension(".log"));
    }

    @Test
    public void createLogDirMakesTheDirectoryOrSaysItFailed() throws Exception {
        File logs = new File(folder.getRoot(), "logs/today");
        assertEquals("move file succ,dir is created succ", FileUtils.createLogDir(logs.getPath()));
        assertTrue(logs.isDirectory());
        // A path beneath a regular file can never become a directory, so this one forces the
        // failure message.
        String underPlainFile = new File(folder.newFile("plain"), "logs").getPath();
        // The failure is checked with external storage both mounted and unmounted, so the result
        // must not depend on that state.
        for (String state : new String[] { Environment.MEDIA_MOUNTED, Environment.MEDIA_UNMOUNTED }) {
            ShadowEnvironment.setExternalStorageState(state);
            assertEquals("move file failed,dir is not created succ", FileUtils.createLogDir(underPlainFile));
        }
    }
}
