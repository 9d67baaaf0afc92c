/*
 * Drives the app's first-run download through StartApp: a test boots a device, launches the app,
 * answers the dialogs it shows, then checks the stored files, the menu rows and the notifications.
 * The AsyncTask executor is replaced by a list, so each test chooses when queued background work
 * runs and can change storage between runs. Notifications are read back by id through the
 * NotificationManager shadow.
 */
package com.alsanex.kyokushin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alsanex.activities.LoadingActivity;
import com.alsanex.activities.MenuListActivity;
import com.alsanex.services.DownloadService;
import com.alsanex.util.Aws;
import com.jordanro.s3.S3;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    StartApp device = new StartApp();

    /**
     * Gives the content text of the notification posted under that id, or null when none is
     * posted, so a test can also assert that a notification was cancelled.
     */
    String notification(int id) {
        NotificationManager manager = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id) == null ? null
                : String.valueOf(shadowOf(shadowOf(manager).getNotification(id)).getContentText());
    }

    /**
     * Presses the positive button of the dialog on screen; StartApp.dialog returns null when no
     * dialog shows, so this then fails with a NullPointerException.
     */
    void ok() {
        device.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void okDownloadsEveryVideoThenTheMainMenuOpens() throws Exception {
        device.boot();
        device.launch();
        assertEquals("Start download.", shadowOf(device.dialog()).getTitle());
        assertTrue(String.valueOf(shadowOf(device.dialog()).getMessage()).contains("over 150MB"));
        List<Runnable> background = new ArrayList<>();
        // From here on each AsyncTask's background work is queued into the list instead of
        // running, so the progress notification can be checked before the queued work executes.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ok();
        // One step runs the click's main-thread work and starts the service, which posts the
        // progress notification under id 42.
        device.step();
        assertEquals("Download in progress", notification(42));
        // Runs the first queued background work by hand; runUntil then drains what it posted until
        // the menu is on top.
        background.remove(0).run();

        assertTrue(device.runUntil(() -> device.top() instanceof MenuListActivity));
        String[] stored = device.app.getExternalFilesDir(null).list();
        // Sorted, the 19 names start with a video and then the descriptor file, which pins down
        // both the count and that the descriptor was saved.
        Arrays.sort(stored);
        assertEquals(19, stored.length);
        assertEquals("gekisai_A.mp4", stored[0]);
        assertEquals("hierarchy_descriptor", stored[1]);
        assertEquals(Arrays.asList("Kihon", "Kata", "Kumite", "My Playlist"), device.rows());
        // On completion the progress notification under id 42 is gone and the completion text is
        // posted under id 0.
        assertNull(notification(42));
        assertEquals("Download completed", notification(0));
    }

    @Test
    public void filesThatCannotBeSavedAreRetriedInTheRunningService() throws Exception {
        device.boot();
        device.launch();
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ok();
        device.step();
        File storage = device.app.getExternalFilesDir(null);
        // Deleting the external files directory makes saving fail on the first queued run.
        assertTrue(storage.delete());
        background.remove(0).run();
        device.step();
        assertEquals("Download in progress", notification(42));
        // Recreates the directory, but with a directory named like the descriptor file, so the
        // next queued run meets a second failure to save.
        assertTrue(new File(storage, "hierarchy_descriptor").mkdir());
        background.remove(0).run();
        device.step();
        background.remove(0).run();

        assertTrue(device.runUntil(() -> device.top() instanceof MenuListActivity));
        // The count of 19 includes the hierarchy_descriptor entry made above.
        assertEquals(19, storage.list().length);
    }

    @Test
    public void noNetworkNoStorageAndCancelCloseTheApp() throws Exception {
        device.boot();
        ConnectivityManager connectivity = (ConnectivityManager) device.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, launch shows the no-connection dialog, and its OK closes the
        // app, so top is null.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        device.launch();
        assertEquals("No internet connection", shadowOf(device.dialog()).getTitle());
        ok();
        device.step();
        assertNull(device.top());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With zero free blocks the restart stays on LoadingActivity with the storage dialog.
        device.setFreeBlocks(0);
        device.restart();
        assertTrue(device.top() instanceof LoadingActivity);
        assertEquals("Not enough storage available..", shadowOf(device.dialog()).getTitle());
        ok();
        device.step();
        assertNull(device.top());

        // With free blocks again the download prompt returns; its negative button closes the app
        // and no service is ever created.
        device.setFreeBlocks(262144);
        device.restart();
        device.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        device.step();
        assertNull(device.top());
        assertTrue(device.services.isEmpty());
    }

    @Test
    public void refusedDownloadRetriesThenOffersRetry() throws Exception {
        device.boot();
        device.launch();
        // Credentials the S3 server does not accept make every request fail.
        S3.init("someone-else", "wrong-secret");
        ok();
        assertTrue(device.runUntil(() -> device.dialog() != null && "Download error".equals(shadowOf(device.dialog()).getTitle())));
        // Counts broadcasts of the progress dialog action; the test expects 8 before the error
        // dialog shows.
        long attempts = shadowOf(device.app).getBroadcastIntents().stream()
                .filter(intent -> DownloadService.SHOW_DIALOG_DOWNLOAD_PROGRESS.equals(intent.getAction())).count();
        assertEquals(8, attempts);
        assertEquals(DownloadService.DOWNLOAD_ERROR_MESSAGE, notification(0));
        // The descriptor file is present but empty after the failed attempts.
        assertEquals(0, new File(device.app.getExternalFilesDir(null), "hierarchy_descriptor").length());

        // Restoring the credentials lets the OK on the error dialog start a download that reaches
        // the menu.
        Aws.initS3();
        ok();
        assertTrue(device.runUntil(() -> device.top() instanceof MenuListActivity));
    }
}
