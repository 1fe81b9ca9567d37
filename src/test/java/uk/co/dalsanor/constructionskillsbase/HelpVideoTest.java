/*
 * Tests the help videos. The first test checks that HelpVideoActivity starts on the first
 * MainActivity only, and again when the drawer's help item is chosen. The second gives each video
 * in HelpVideos.VIDEOS a duration for Robolectric's media retriever, then pages through the
 * player. On each page it checks the title and caption, that the new video plays and that the one
 * left behind stops. It also checks that the next button is hidden on the last page and that
 * dismiss finishes the activity.
 */
package uk.co.dalsanor.constructionskillsbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.help.ui.HelpVideoActivity;
import uk.co.dalsanor.constructionskillsbase.help.ui.HelpVideoFragment;
import uk.co.dalsanor.constructionskillsbase.help.ui.HelpVideos;
import uk.co.dalsanor.constructionskillsbase.help.ui.PagingHelpVideoFragment;

/** The help videos, opened on the first run and from the drawer, paged through and closed. */
@RunWith(RobolectricTestRunner.class)
public class HelpVideoTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.registerCandidate(app);
    }

    @Test
    public void helpVideosOpenOnTheFirstRunOnlyAndFromTheDrawer() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Right after registration, the first MainActivity starts the help videos by itself.
        assertEquals(HelpVideoActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second MainActivity in the same test starts nothing.
        assertNull(shadowOf(second).getNextStartedActivity());

        NavigationView drawer = second.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_help, 0);
        assertEquals(HelpVideoActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpVideosPlayPageByPageWithTheirCaptionsAndCloseFinishes() {
        for (String video : HelpVideos.VIDEOS) {
            Uri uri = Uri.parse("file:///android_asset/help_videos/" + video);
            // Each asset URI is given a 15000 ms duration in the shadow retriever before the
            // player activity is built.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "15000");
        }
        HelpVideoActivity activity = Robolectric.buildActivity(HelpVideoActivity.class).setup().get();
        PagingHelpVideoFragment paging = (PagingHelpVideoFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // Playback begins only after posted work runs, so the test idles until the current page
        // reports it is playing.
        assertTrue(TestSupport.idleUntil(() -> page(paging).videoView.isPlaying()));

        HelpVideoFragment first = page(paging);
        assertEquals("Finding your way", first.helpTitle.getText().toString());
        assertEquals("Tap the left or right picture to move through the menu.", first.helpText.getText().toString());
        // Moving the main looper clock on by 5000 ms, still inside the 15000 ms set above, lets
        // the caption change to its next line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals("Each page holds the buttons for one part of the app.", first.helpText.getText().toString());

        // Three presses of next after the first page, so four pages are visited in all.
        String[] titles = {"Flagging questions", "Practise by question style", "Reviewing your test"};
        for (String title : titles) {
            HelpVideoFragment previous = page(paging);
            paging.nextButton.performClick();
            // The new page's video view may still be null just after the pager moves, hence the
            // null check before isPlaying.
            assertTrue(TestSupport.idleUntil(() -> page(paging).videoView != null && page(paging).videoView.isPlaying()));
            assertEquals(title, page(paging).helpTitle.getText().toString());
            assertFalse(previous.videoView.isPlaying());
        }
        // Hidden once the last of the titles is reached, so there is no page past it.
        assertEquals(View.INVISIBLE, paging.nextButton.getVisibility());

        activity.findViewById(R.id.button_dismiss).performClick();
        assertTrue(activity.isFinishing());
        // ButterKnife takes further clicks only once the main looper has run after this one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static HelpVideoFragment page(PagingHelpVideoFragment paging) {
        // The pager's current item picks the entry in the adapter's frags list; the cast expects
        // each page to be a HelpVideoFragment.
        return (HelpVideoFragment) paging.adapter.frags.get(paging.pager.getCurrentItem()).get();
    }
}
