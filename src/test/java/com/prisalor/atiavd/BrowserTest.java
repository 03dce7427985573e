/*
 * Robolectric tests that drive MainActivity in browser mode through its views and the shadow of
 * its WebView, reading back what was loaded last. They cover the address and search fields, the
 * bar buttons, the favourite buttons, how the WebViewClient handles media, YouTube and plain
 * links, the download listener, script injection after each page, the sniffer's reports answered
 * by local test pages, text shared from another app, the back key and the start-up notification.
 * Each test starts from a fresh browser.
 */
package com.prisalor.atiavd;

import static com.prisalor.atiavd.TestSupport.shown;
import static com.prisalor.atiavd.TestSupport.view;
import static com.prisalor.atiavd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.raldetec.allvideodownloader.mp4downloader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import sniffer.ScriptProvider;

/** The in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private MainActivity browser;
    private ShadowWebView web;

    @Before
    public void setUp() {
        // sharedFile.url is static and outlives a test, so it is cleared first to stop a shared
        // link from being loaded when the browser starts.
        sharedFile.url = "";
        browser = TestSupport.browser("open_browser");
        web = shadowOf((WebView) browser.findViewById(R.id.webView));
    }

    /**
     * Sets the text and fires IME_ACTION_GO, as the keyboard's Go key would.
     */
    private void type(int field, String text) {
        EditText edit = browser.findViewById(field);
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    @Test
    public void addressBarLoadsUrlsAndSearchesOtherText() {
        type(R.id.myEditText, "example.com");
        assertEquals("http://example.com", web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.webView).getVisibility());
        assertEquals(View.GONE, browser.findViewById(R.id.guide).getVisibility());

        type(R.id.editTextgoogle, "funny cats");
        // Text in the search field becomes a Google query, with the space encoded as "+".
        assertEquals("https://www.google.com/search?q=funny+cats", web.getLastLoadedUrl());

        ((EditText) browser.findViewById(R.id.myEditText)).setText("https://example.org/page");
        ((Toolbar) browser.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.searchButton, 0);
        // The toolbar's search item loads whatever the address field holds; a URL that already has
        // a scheme is loaded unchanged.
        assertEquals("https://example.org/page", web.getLastLoadedUrl());

        browser.findViewById(R.id.cleartext).performClick();
        assertEquals("", ((EditText) browser.findViewById(R.id.myEditText)).getText().toString());
    }

    @Test
    public void barButtonsGoBackForwardHomeAndHide() {
        type(R.id.myEditText, "example.com");
        // The shadow reports canGoBack as set here, so the back button calls goBack exactly once.
        web.setCanGoBack(true);
        browser.findViewById(R.id.browserback).performClick();
        assertEquals(1, web.getGoBackInvocations());
        browser.findViewById(R.id.browserhome).performClick();
        assertEquals(FirstActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        // Home starts FirstActivity, and the exit button hides the whole bar.
        browser.findViewById(R.id.barexit).performClick();
        assertEquals(View.GONE, browser.findViewById(R.id.bar).getVisibility());
    }

    @Test
    public void favouriteButtonsLoadTheirSites() {
        browser = TestSupport.browser("Favorite");
        web = shadowOf((WebView) browser.findViewById(R.id.webView));
        // In "Favorite" mode the open-browser layout is hidden; the favourite buttons are the
        // children of the scroll view's single child.
        assertEquals(View.GONE, browser.findViewById(R.id.open_browserlinearlayout).getVisibility());
        ViewGroup buttons = (ViewGroup) ((ViewGroup) browser.findViewById(R.id.Favoritescrollview)).getChildAt(0);
        Set<String> loaded = new HashSet<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            buttons.getChildAt(i).performClick();
            assertTrue(web.getLastLoadedUrl().startsWith("https://"));
            loaded.add(web.getLastLoadedUrl());
        }
        // Eleven distinct URLs means every button loads a different https site; adding or removing
        // a button changes this count.
        assertEquals(11, loaded.size());
    }

    @Test
    public void directMediaLinksOpenTheDownloadDialogAndYoutubeIsRefused() {
        type(R.id.myEditText, "example.com");
        WebView page = browser.findViewById(R.id.webView);
        // true means the WebView does not load the link itself; a link ending in ".mp4" opens the
        // download dialog instead.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page, "http://cdn.test/first.mp4"));
        shown(browser, "fragment_downloader");
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page, "http://cdn.test/second.mp4?x=1"));
        mp4downloader dialog = shown(browser, "fragment_downloader");
        // The second link is the one in the dialog's address field, so a query after the extension
        // still counts as a direct media link.
        assertEquals("http://cdn.test/second.mp4?x=1", ((EditText) view(dialog, R.id.editwebadress)).getText().toString());

        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page, "https://www.youtube.com/watch?v=1"));
        // A YouTube link is also taken over, with a refusal page loaded as data in its place.
        assertTrue(web.getLastLoadData().data.contains("We Don't Support Download From Youtube"));
        // An ordinary page returns false and is left for the WebView to load.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(page, "https://example.com/page.html"));
    }

    @Test
    public void downloadListenerOpensTheDialogInWebviewMode() {
        type(R.id.myEditText, "example.com");
        // The link has no extension, so the dialog relies on the MIME type and the length passed
        // to the listener.
        web.getDownloadListener().onDownloadStart("http://cdn.test/get?id=7", "agent", "", "video/mp4", 5000000);
        mp4downloader dialog = shown(browser, "fragment_downloader");
        assertEquals(View.VISIBLE, view(dialog, R.id.btndirdownload).getVisibility());
        assertEquals(View.GONE, view(dialog, R.id.btnstream).getVisibility());
        // 5000000 bytes gives unit 2 from log base 1024 (about 2.2), and 5000000 / 1048576 is
        // about 4.77, shown as "4.8 MB".
        assertEquals("4.8 MB", ((TextView) view(dialog, R.id.format)).getText().toString());
    }

    @Test
    public void pageFinishedInjectsTheSnifferScript() {
        type(R.id.myEditText, "example.com");
        web.getWebViewClient().onPageFinished(browser.findViewById(R.id.webView), "http://example.com/");
        // After each page finishes, the last URL loaded is the sniffer's javascript: script, which
        // calls onVSI on the interface.
        assertEquals(ScriptProvider.getInjectionScript(), web.getLastLoadedUrl());
        assertTrue(web.getLastLoadedUrl().contains(ScriptProvider.INTERFACE_NAME + ".onVSI("));
    }

    @Test
    public void scriptReportsFetchThePageAndListItsLinksOrThePlaylistsVariants() throws Exception {
        Map<String, String> content = new HashMap<>();
        content.put("/watch", "<script>var v = {\"file\":\"http:\\/\\/cdn.test\\/v\\/one.mp4\"};</script>");
        content.put("/live", "<p>player</p>");
        // Local pages: /watch hides an mp4 link behind JSON's "\/" escapes, /live has none, and
        // the playlist has two variants, one relative and one absolute.
        content.put("/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nlow/index.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=2000000\nhttp://cdn.test/high/index.m3u8\n");
        TestSupport.Pages pages = new TestSupport.Pages(content);
        try {
            type(R.id.myEditText, "example.com");
            final MainActivity sniffer = (MainActivity) web.getJavascriptInterface(ScriptProvider.INTERFACE_NAME);
            // A blob: source cannot be fetched itself, so the report leads to the page at /watch,
            // where exactly one link is found.
            sniffer.onVSI("blob:" + pages.url("/stream"), "Clip", pages.url("/watch"));
            // The searcher appears only after the page is fetched, so the test waits for it
            // instead of checking at once.
            waitFor(() -> shown(browser, "fragment_downloader") instanceof mp4Searcher);
            RecyclerView results = view(shown(browser, "fragment_downloader"), R.id.my_recycler_Searcher);
            assertEquals(1, results.getAdapter().getItemCount());

            sniffer.onVSSI(pages.url("/master.m3u8"), "Live", pages.url("/live"));
            waitFor(() -> shown(browser, "fragment_info") != null);
            RecyclerView variants = (RecyclerView) shown(browser, "fragment_info").getView();
            // A .m3u8 source is read as a playlist, and each of its two entries becomes a row.
            assertEquals(2, variants.getAdapter().getItemCount());
        } finally {
            // The server is stopped in finally so that a failed assertion does not leave it
            // running for later tests.
            pages.server.stop(0);
        }
    }

    @Test
    public void sharedTextOpensTheBrowserOnItsUrl() {
        sharedFile share = Robolectric.buildActivity(sharedFile.class, new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at https://example.com/v/9 now")).setup().get();
        Intent next = shadowOf(share).getNextStartedActivity();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("https://example.com/v/9", shadowOf((WebView) opened.findViewById(R.id.webView)).getLastLoadedUrl());
        // The browser loads only the URL found in the text and clears the static field, so the
        // link is not loaded a second time.
        assertEquals("", sharedFile.url);
    }

    @Test
    public void backClosesTheDrawerThenGoesBackThenAsksTwiceToExit() {
        DrawerLayout drawer = browser.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        browser.onBackPressed();
        // Closing the drawer is animated, so the looper moves on 20 ms at a time for 2 seconds in
        // all, with computeScroll moving the drawer each frame.
        for (int frame = 0; frame < 100; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        type(R.id.myEditText, "example.com");
        web.setCanGoBack(true);
        browser.onBackPressed();
        // With history, back goes back in the WebView.
        assertEquals(1, web.getGoBackInvocations());

        web.setCanGoBack(false);
        browser.onBackPressed();
        // Without history, the first back only shows a toast and the second finishes the activity.
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(browser.isFinishing());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void startUpNotificationOpensTheBrowserOnceSwitchedOn() {
        NotificationManager manager = (NotificationManager) browser.getSystemService(Context.NOTIFICATION_SERVICE);
        // The start-up notification is off by default, so nothing is posted.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        browser.getSharedPreferences(browser.getString(R.string.pref_appname), Context.MODE_PRIVATE).edit()
                .putBoolean(browser.getString(R.string.pref_notification), true).commit();
        TestSupport.browser("open_browser");
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Tapping opens MainActivity with the open_browser extra, the intent that showNotification
        // builds.
        assertEquals("open_browser", tap.getStringExtra("browser_type"));
    }
}
