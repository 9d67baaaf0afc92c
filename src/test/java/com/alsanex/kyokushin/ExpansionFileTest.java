/*
 * Checks that the app takes its data from an expansion file instead of downloading it. A zip
 * written to the obb path holds a descriptor tree built with RootDirectory and one video.
 * Permission answers go straight to Main's onRequestPermissionsResult. A file at that path that is
 * not a zip falls back to the download prompt, and a refused permission closes the app.
 */
package com.alsanex.kyokushin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Environment;

import com.alsanex.activities.LoadingActivity;
import com.alsanex.activities.MenuListActivity;
import com.alsanex.kyokushin.activities.Main;
import com.alsanex.model.RootDirectory;
import com.alsanex.util.PermissionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ExpansionFileTest {
    StartApp device = new StartApp();

    /**
     * Path of the main expansion file for version code 1 of the package; its parent directories
     * are created so the test can write the file.
     */
    File obb() {
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.alsanex.kyokushin/main.1.com.alsanex.kyokushin.obb");
        obb.getParentFile().mkdirs();
        return obb;
    }

    /**
     * Checks that Main asked for exactly the storage permissions, answers both with the same
     * result, and runs until Main is no longer on top, which also holds when the app closed and
     * top is null.
     */
    void answerPermissions(int result) {
        Main main = (Main) device.top();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(PermissionUtil.STORAGE_PERMISSIONS, request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, PermissionUtil.STORAGE_PERMISSIONS, new int[]{result, result});
        device.runUntil(() -> !(device.top() instanceof Main));
    }

    @Test
    public void grantedStorageUnzipsTheExpansionFileThenTheMainMenuOpens() throws Exception {
        device.boot();
        RootDirectory root = new RootDirectory("kyokushin/");
        root.addFile("kyokushin/05_kyu/01_kihon_geiko/zenkutsu_A.mp4");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb()))) {
            // Entry names are flat: the descriptor as the JSON text of the tree, then the video
            // named as its last path segment.
            zip.putNextEntry(new ZipEntry("hierarchy_descriptor"));
            zip.write(root.toJson().toString().getBytes());
            zip.putNextEntry(new ZipEntry("zenkutsu_A.mp4"));
            zip.write("video".getBytes());
        }
        // Denying the permissions first makes Main request them, so answerPermissions finds a
        // request to answer.
        shadowOf(device.app).denyPermissions(PermissionUtil.STORAGE_PERMISSIONS);
        device.launch();
        answerPermissions(PackageManager.PERMISSION_GRANTED);

        assertTrue(device.top() instanceof MenuListActivity);
        assertEquals(Arrays.asList("Kyu", "My Playlist"), device.rows());
        // The video entry is unpacked into the app's external files directory with its bytes
        // unchanged.
        assertEquals("video", Files.readString(new File(device.app.getExternalFilesDir(null), "zenkutsu_A.mp4").toPath()));
    }

    @Test
    public void badZipFallsBackToTheDownloadAndRefusedStorageClosesTheApp() throws Exception {
        device.boot();
        Files.writeString(obb().toPath(), "not a zip");
        device.launch();
        assertTrue(device.top() instanceof LoadingActivity);
        assertEquals("Start download.", shadowOf(device.dialog()).getTitle());

        shadowOf(device.app).denyPermissions(PermissionUtil.STORAGE_PERMISSIONS);
        device.restart();
        answerPermissions(PackageManager.PERMISSION_DENIED);
        assertNull(device.top());
    }
}
