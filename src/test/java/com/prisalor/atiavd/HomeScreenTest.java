/*
 * Checks the home screen's rating dialog, its share action, and the navigation drawer that the
 * home screen and the browser both carry. Results are read from what Robolectric records: the
 * latest dialog shown, the next started intent, and fragments found by tag. The drawer test runs
 * the same sequence of menu ids on both activities. Each drawer item must therefore lead to the
 * same target from either screen.
 */
package com.prisalor.atiavd;

import static com.prisalor.atiavd.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.raldetec.allvideodownloader.mp4downloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Rating, sharing and the drawers of the home screen and the browser. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void rateUsAsksForStarsAndBackOffersExit() {
        FirstActivity home = Robolectric.setupActivity(FirstActivity.class);
        home.findViewById(R.id.layoutRateUs).performClick();
        Dialog rating = ShadowDialog.getLatestDialog();
        // Opened from the shortcut, the rating dialog keeps button5 hidden; the back-press path
        // below shows it visible.
        assertEquals(View.GONE, rating.findViewById(R.id.button5).getVisibility());
        TextView text = rating.findViewById(R.id.textView13);

        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(3);
        // Three stars switches the message to a request for feedback and also starts the store
        // page as a market link with the app's package id.
        assertEquals("Would you mind giving us some feed backs so that we can do better?", text.getText().toString());
        assertEquals("market://details?id=com.prisalor.atiavd", shadowOf(home).getNextStartedActivity().getDataString());
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(5);
        // Five stars replaces the message with the thanks text.
        assertTrue(text.getText().toString().startsWith("So glad you like the app."));

        // Back on the home screen shows a dialog whose button5 is visible.
        home.onBackPressed();
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.button5).getVisibility());
    }

    @Test
    public void shareSendsTheStoreLink() {
        FirstActivity home = Robolectric.setupActivity(FirstActivity.class);
        // Sharing starts a chooser that wraps the actual share intent in EXTRA_INTENT, and that
        // intent's text carries the store web link.
        home.findViewById(R.id.layoutShareApp).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=com.prisalor.atiavd"));
    }

    @Test
    public void drawerItemsOpenTheirScreensFromHomeAndBrowser() {
        FirstActivity home = Robolectric.setupActivity(FirstActivity.class);
        MainActivity browser = TestSupport.browser("Favorite");
        // Both screens run the same item sequence, so a drawer item that behaves differently on
        // one of them fails here.
        for (AppCompatActivity screen : new AppCompatActivity[]{home, browser}) {
            Menu drawer = ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu();
            // Each action is followed by one read of the next started intent, which removes it, so
            // every assertion sees the intent of the action just before it.
            drawer.performIdentifierAction(R.id.home, 0);
            assertEquals(FirstActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            drawer.performIdentifierAction(R.id.browse, 0);
            assertEquals("open_browser", shadowOf(screen).getNextStartedActivity().getStringExtra("browser_type"));
            // Browse and favourite sites both start the browser and differ only in the
            // browser_type extra.
            drawer.performIdentifierAction(R.id.favoritesites, 0);
            assertEquals("Favorite", shadowOf(screen).getNextStartedActivity().getStringExtra("browser_type"));
            drawer.performIdentifierAction(R.id.myvideo, 0);
            assertEquals(recyclerview.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            drawer.performIdentifierAction(R.id.settings, 0);
            assertEquals(SettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            drawer.performIdentifierAction(R.id.sharethisapp, 0);
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
            // Rate us starts no activity; it shows the rating dialog, recognised by its ratingBar.
            drawer.performIdentifierAction(R.id.rateus, 0);
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar));
            // The last two items open fragments inside the current screen rather than a new
            // activity, and shown finds them by tag after running the looper.
            drawer.performIdentifierAction(R.id.mp4searcher, 0);
            assertTrue(shown(screen, "fragment_mp4Searcher") instanceof mp4Searcher);
            drawer.performIdentifierAction(R.id.addnewdownload, 0);
            assertTrue(shown(screen, "fragment_downloader") instanceof mp4downloader);
        }
    }
}
