/*
 * Builds the launcher's home screen and checks that its seven shortcuts have click listeners, that
 * the navigation drawer holds nine items and that the ad container holds one view. It prints each
 * shortcut label and drawer title as it goes.
 */
package com.prisalor.atiavd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app from its launcher activity and prints what the home screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    /**
     * Shortcut layouts in the order they are printed. Each is a ViewGroup whose first child is the
     * TextView holding its label.
     */
    private static final int[] SHORTCUTS = {R.id.layoutBrowser, R.id.layoutFavorite, R.id.layoutAddURlDownload,
            R.id.layoutMyFiles, R.id.layoutSettings, R.id.layoutRateUs, R.id.layoutShareApp};

    @Test
    public void homeScreenShowsSevenShortcutsDrawerAndBanner() {
        FirstActivity home = Robolectric.setupActivity(FirstActivity.class);
        System.out.println("Home screen of " + home.getString(R.string.app_name) + ":");
        for (int id : SHORTCUTS) {
            View shortcut = home.findViewById(id);
            assertTrue(shortcut.hasOnClickListeners());
            System.out.println("  shortcut: " + ((TextView) ((ViewGroup) shortcut).getChildAt(0)).getText());
        }
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertEquals(9, drawer.size());
        for (int i = 0; i < drawer.size(); i++) {
            System.out.println("  drawer: " + drawer.getItem(i).getTitle());
        }
        // Exactly one child in unitads means one banner view was added while the screen was set
        // up.
        assertEquals(1, ((LinearLayout) home.findViewById(R.id.unitads)).getChildCount());
    }
}
