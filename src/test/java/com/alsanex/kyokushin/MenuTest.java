/*
 * Walks the installed app's menus through StartApp. Each test starts after a full install from the
 * S3 server, so the lists come from the downloaded descriptor. Rows are read and tapped by title,
 * options menu items are clicked through the activity shadow, and intents aimed at other apps
 * collect in StartApp.outside in the order they were started.
 */
package com.alsanex.kyokushin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.alsanex.activities.MenuListActivity;
import com.alsanex.activities.Player;
import com.alsanex.activities.SpecialListActivity;
import com.alsanex.kyokushin.activities.BioActivity;
import com.alsanex.kyokushin.activities.Main;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    StartApp device = new StartApp();
    /**
     * Row titles, in list order, of a technique that has all six views.
     */
    static final List<String> SIX_VIEWS = Arrays.asList("Multi view", "Front view", "Side view", "Top view", "Application", "Close up");

    /**
     * Runs before every test, so each one begins on the main menu with the videos stored.
     */
    @Before
    public void install() throws Exception {
        device.install();
    }

    /**
     * Clicks an options menu item; runUntil with a condition that already holds is exactly one
     * step, enough to start what the click asked for.
     */
    void menu(int item) {
        shadowOf(device.top()).clickMenuItem(item);
        device.runUntil(() -> true);
    }

    @Test
    public void launchWithVideosStoredOpensTheMainMenu() {
        // With videos stored, a relaunch passes through the launcher Main to the menu, and Main
        // stays at the bottom of the stack.
        device.restart();
        assertTrue(device.top() instanceof MenuListActivity);
        assertTrue(device.activities.get(0).get() instanceof Main);
        assertEquals("Main Menu", device.top().getTitle());
        assertEquals(Arrays.asList("Kihon", "Kata", "Kumite", "My Playlist"), device.rows());
    }

    @Test
    public void browseATopicDownToATechnique() {
        device.select("Kumite");
        assertEquals("Kumite", device.top().getTitle());
        assertEquals(Arrays.asList("Jiyu Kumite"), device.rows());
        device.select("Jiyu Kumite");
        assertEquals(Arrays.asList("Jodan"), device.rows());
        device.select("Jodan");
        // Jodan lists two views where Tsuki lists all six.
        assertEquals(Arrays.asList("Multi view", "Side view"), device.rows());
        // Each back pops one level, from the fragment back stack or by finishing the activity, so
        // three of them return to the main menu.
        device.back();
        device.back();
        device.back();
        device.select("Kihon");
        device.select("Tsuki");
        assertEquals(SIX_VIEWS, device.rows());
    }

    @Test
    public void playAVideoKeepsTheScreenOnAndPausesAndResumes() {
        device.select("Kihon");
        device.select("Geri");
        device.select("Front view");
        Player player = (Player) device.top();
        VideoView video = player.findViewById(R.id.video_view);
        // Front view of Geri plays mae_geri_B.mp4 from the external files directory.
        assertEquals(device.app.getExternalFilesDir(null) + "/mae_geri_B.mp4", shadowOf(video).getVideoPath());
        // The prepared listener is fired by hand; playback and the wake lock are checked only
        // after it.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Drives the Player's lifecycle through its controller: pause stops playback and resume
        // restarts it, while stop releases the wake lock and restart followed by resume takes it
        // again.
        device.activities.get(device.activities.size() - 1).pause();
        assertFalse(video.isPlaying());
        device.activities.get(device.activities.size() - 1).resume();
        assertTrue(video.isPlaying());

        device.activities.get(device.activities.size() - 1).pause().stop();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        device.activities.get(device.activities.size() - 1).restart().resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void allStepsThroughTheFoldersAndShuffleNeverRepeats() {
        device.select("Kata");
        // All opens SpecialListActivity on the first form with previous disabled; next and
        // previous move through the two forms, and next is disabled on the last.
        device.select("All");
        assertTrue(device.top() instanceof SpecialListActivity);
        assertEquals("Taikyoku Sono Ichi", device.top().getTitle());
        View previous = device.top().findViewById(R.id.previous);
        View next = device.top().findViewById(R.id.next);
        assertFalse(previous.isEnabled());
        next.performClick();
        device.runUntil(() -> true);
        assertEquals("Pinan Sono Ichi", device.top().getTitle());
        assertEquals(Arrays.asList("Multi view", "Front view"), device.rows());
        assertFalse(device.top().findViewById(R.id.next).isEnabled());
        device.top().findViewById(R.id.previous).performClick();
        device.runUntil(() -> true);
        assertEquals("Taikyoku Sono Ichi", device.top().getTitle());

        device.back();
        // Shuffle hides previous, and each of ten presses of next shows a title different from the
        // one before it.
        device.select("Shuffle");
        assertEquals(View.GONE, device.top().findViewById(R.id.previous).getVisibility());
        for (int i = 0; i < 10; i++) {
            CharSequence shown = device.top().getTitle();
            device.top().findViewById(R.id.next).performClick();
            device.runUntil(() -> true);
            assertNotEquals(shown, device.top().getTitle());
        }
    }

    @Test
    public void bookmarkedTechniqueStaysInMyPlaylistUntilUnbookmarked() {
        device.select("Kihon");
        device.select("Tsuki");
        // The same menu item toggles the bookmark: it adds here and removes after the restart
        // below.
        menu(R.id.addToFavorite);
        device.back();
        device.back();
        device.select("My Playlist");
        // Playlist rows show the technique's breadcrumb path.
        assertEquals(Arrays.asList("Kihon > Tsuki"), device.rows());
        assertEquals(View.GONE, device.top().findViewById(R.id.emptyPlaylist).getVisibility());

        // The restart checks that the bookmark outlasts every activity being destroyed.
        device.restart();
        device.select("My Playlist");
        device.select("Kihon > Tsuki");
        assertEquals(SIX_VIEWS, device.rows());
        menu(R.id.addToFavorite);
        device.back();
        device.back();
        device.select("My Playlist");
        assertTrue(device.rows().isEmpty());
        assertEquals(View.VISIBLE, device.top().findViewById(R.id.emptyPlaylist).getVisibility());
    }

    @Test
    public void linksOpenTheSiteFacebookAndAMailWithNameAndVersion() {
        // Each of the three items starts an intent with no component, so step records them in
        // outside in click order.
        menu(R.id.site);
        menu(R.id.facebook);
        menu(R.id.contact);
        assertEquals("http://www.studio.example", device.outside.get(0).getDataString());
        assertEquals(Intent.ACTION_VIEW, device.outside.get(1).getAction());
        assertTrue(device.outside.get(1).getDataString().startsWith("http://www.facebook.com/pages/"));
        assertEquals(Intent.ACTION_SEND, device.outside.get(2).getAction());
        // The mail subject carries the app name and its version.
        assertEquals("Kyokushin: version 1.0", device.outside.get(2).getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void biographyOpensAndCloses() {
        menu(R.id.bio);
        Activity bio = device.top();
        assertTrue(bio instanceof BioActivity);
        // The close button finishes the biography; the next step resumes the menu below it.
        bio.findViewById(R.id.close_bio).performClick();
        device.runUntil(() -> true);
        assertTrue(device.top() instanceof MenuListActivity);
    }
}
