/*
 * Runs the menus on a large landscape screen through the sw600dp-land qualifiers. Here a technique
 * opens in a panel beside the list, so taps change views of the same activity, and the links, the
 * bookmark and the biography are buttons rather than options menu items. Texts and visibilities
 * are read by view id from the activity on top.
 */
package com.alsanex.kyokushin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import com.alsanex.activities.Player;
import com.alsanex.kyokushin.activities.BioActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-land")
public class TabletTest {
    StartApp device = new StartApp();

    /**
     * Text of the view with that id in the top activity, which must be a TextView.
     */
    String text(int id) {
        return ((TextView) device.top().findViewById(id)).getText().toString();
    }

    int visibility(int id) {
        return device.top().findViewById(id).getVisibility();
    }

    @Test
    public void panelShowsATechniquesVideosWithRowsFiveAndSixOnlyWhenPresent() throws Exception {
        device.install();
        // The top activity requests landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, device.top().getRequestedOrientation());
        assertEquals("Main Menu", text(R.id.title_text));
        device.select("Kihon");
        assertEquals("Kihon", text(R.id.title_text));
        // The bookmark stays hidden at topic level and shows once a technique fills the panel.
        assertEquals(View.GONE, visibility(R.id.bookmark));
        device.select("Tsuki");
        assertEquals(View.VISIBLE, visibility(R.id.display_content));
        assertEquals("Kihon", text(R.id.attack_title));
        assertEquals("Tsuki", text(R.id.technique_title));
        assertEquals("Multi view", text(R.id.titleView0));
        assertEquals("Close up", text(R.id.titleView5));
        // Tsuki has all six views, so containers 4 and 5, the fifth and sixth rows, are visible;
        // for Geri they are gone.
        assertEquals(View.VISIBLE, visibility(R.id.container4));
        assertEquals(View.VISIBLE, visibility(R.id.container5));
        assertEquals(View.VISIBLE, visibility(R.id.bookmark));

        device.select("Geri");
        assertEquals("Front view", text(R.id.titleView1));
        assertEquals(View.GONE, visibility(R.id.container4));
        assertEquals(View.GONE, visibility(R.id.container5));

        // Tapping a view image starts the Player as a new activity.
        device.top().findViewById(R.id.imageView1).performClick();
        device.runUntil(() -> true);
        assertTrue(device.top() instanceof Player);
    }

    @Test
    public void panelStepsThroughAllAndOpensLinksBioAndBookmarks() throws Exception {
        device.install();
        device.select("Kata");
        device.select("Sushiho");
        assertEquals(View.VISIBLE, visibility(R.id.bookmark));
        // Choosing All hides the bookmark and shows the first form in the panel.
        device.select("All");
        assertEquals(View.GONE, visibility(R.id.bookmark));
        assertEquals("Taikyoku Sono Ichi", text(R.id.form_title));
        assertFalse(device.top().findViewById(R.id.previous_1).isEnabled());
        // Next updates the panel at once with no step, as it stays within the same activity.
        device.top().findViewById(R.id.next_1).performClick();
        assertEquals("Pinan Sono Ichi", text(R.id.form_title));
        assertFalse(device.top().findViewById(R.id.next_1).isEnabled());

        device.select("Shuffle");
        String shown = text(R.id.form_title);
        device.top().findViewById(R.id.next_1).performClick();
        assertFalse(shown.equals(text(R.id.form_title)));

        device.back();
        device.select("Kihon");
        device.select("Geri");
        // The panel's bookmark button adds Geri; the playlist row shows its breadcrumb.
        device.top().findViewById(R.id.bookmark).performClick();
        device.back();
        device.select("My Playlist");
        assertEquals("Kihon > Geri", device.rows().get(0));

        // The three link buttons start intents with no component, which one step collects into
        // outside.
        device.top().findViewById(R.id.site_link).performClick();
        device.top().findViewById(R.id.facebook_link).performClick();
        device.top().findViewById(R.id.mail_link).performClick();
        device.step();
        assertEquals(3, device.outside.size());
        // The biography link opens BioActivity as the new top after one step.
        device.top().findViewById(R.id.bio_link).performClick();
        device.step();
        Activity bio = device.top();
        assertTrue(bio instanceof BioActivity);
    }
}
