/*
 * Tests the link searcher fragment against pages served by TestSupport.Pages on 127.0.0.1. A
 * search starts by opening the fragment, either from the home shortcut or from the browser's
 * button. A URL is then typed and search is pressed. The fetch runs off the main thread, so
 * results are awaited with waitFor. The tests read the listed rows, the toasts, and the User-Agent
 * of each request the server saw; for a Vimeo address, they read the URI handed to a replacement
 * ProxySelector. Each test gets a fresh server and home screen, and the server is stopped after
 * it.
 */
package com.prisalor.atiavd;

import static com.prisalor.atiavd.TestSupport.shown;
import static com.prisalor.atiavd.TestSupport.view;
import static com.prisalor.atiavd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raldetec.allvideodownloader.mp4downloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import util.FormatHelper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The link searcher, from the home screen's "Add URL" shortcut and from the browser's button. */
@RunWith(RobolectricTestRunner.class)
public class SearcherTest {
    private TestSupport.Pages pages;
    private FirstActivity home;

    @Before
    public void setUp() throws Exception {
        // "/videos" holds one plain video src and one link inside an HTML-escaped JSON attribute,
        // quoted with &quot; and carrying a query string. "/empty" has no link, and any other path
        // answers 404.
        Map<String, String> content = new HashMap<>();
        content.put("/videos", "<video src=\"http://cdn.test/a/low.mp4\"></video>"
                + "<div data-v=\"{&quot;src&quot;:&quot;http://cdn.test/a/high.mp4?t=1&quot;}\"></div>");
        content.put("/empty", "<p>no video here</p>");
        pages = new TestSupport.Pages(content);
        home = Robolectric.setupActivity(FirstActivity.class);
    }

    @After
    public void tearDown() {
        // Stopping with no delay frees the server before the next test starts its own.
        pages.server.stop(0);
    }

    /**
     * Opens the searcher from the home shortcut, fills the address field and presses search. It
     * does not wait, so each caller waits for the result it expects.
     */
    private mp4Searcher openAndSearch(String text) {
        home.findViewById(R.id.layoutAddURlDownload).performClick();
        mp4Searcher searcher = shown(home, "fragment_mp4Searcher");
        ((EditText) view(searcher, R.id.editurltagret)).setText(text);
        view(searcher, R.id.btnsearch).performClick();
        return searcher;
    }

    @Test
    public void searchedPageListsItsQuotedMp4LinksAndARowOpensTheDownloadDialog() throws Exception {
        mp4Searcher searcher = openAndSearch(pages.url("/videos"));
        final RecyclerView list = view(searcher, R.id.my_recycler_Searcher);
        // Both links on the page become rows; the first is labelled 144p and the second 240p.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("144p", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("240p", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
        assertEquals(".mp4", ((TextView) list.getChildAt(0).findViewById(R.id.format)).getText().toString());
        // The first request for a page carries FormatHelper's mobile User-Agent.
        assertEquals(FormatHelper.getUserAgent("mobile"), pages.userAgents.get(0));

        // Clicking the second row's card opens the download dialog with that row's link in its
        // address field, with the &quot; escapes gone and the query string kept.
        list.getChildAt(1).findViewById(R.id.card_view).performClick();
        mp4downloader dialog = shown(home, "fragment_downloader");
        assertEquals("http://cdn.test/a/high.mp4?t=1", ((EditText) view(dialog, R.id.editwebadress)).getText().toString());
    }

    @Test
    public void removeButtonDropsARow() throws Exception {
        mp4Searcher searcher = openAndSearch(pages.url("/videos"));
        final RecyclerView list = view(searcher, R.id.my_recycler_Searcher);
        waitFor(() -> list.getChildCount() == 2);
        // A second tap while the row is being removed finds no position and drops nothing more.
        View remove = list.getChildAt(0).findViewById(R.id.remove);
        remove.performClick();
        remove.performClick();
        // Checking the child count as well waits until the list shows one row, not just until the
        // adapter holds one.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
    }

    @Test
    public void invalidUrlAndPageWithoutVideoGiveTheirToasts() throws Exception {
        // Text that is not a URL is refused with a toast and no request, which is why the requests
        // for /empty below start at index 0.
        openAndSearch("not a url");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("URL is invalid"));

        openAndSearch(pages.url("/empty"));
        waitFor(() -> ShadowToast.getTextOfLatestToast().contains("not able to find your Video"));
        // The second request for /empty carries the desktop User-Agent, so a page without a video
        // is fetched again as a desktop before the toast.
        assertEquals(FormatHelper.getUserAgent("Desktop"), pages.userAgents.get(1));

        // A page answered with an error status is retried once as a desktop, then toasted once.
        openAndSearch(pages.url("/missing"));
        // Waiting for at least three rather than exactly three lets a surplus toast end the wait
        // and then fail the exact count below.
        waitFor(() -> ShadowToast.shownToastCount() >= 3);
        // Two requests for /empty and two for /missing make four.
        assertEquals(4, pages.userAgents.size());
        // The pause and a final idle give any late extra toast time to appear before the count is
        // checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void vimeoPageIsFetchedAsItsPlayerUrl() throws Exception {
        final List<URI> asked = Collections.synchronizedList(new ArrayList<URI>());
        ProxySelector original = ProxySelector.getDefault();
        // The replacement selector records each URI the HTTP client asks about and routes it to a
        // local proxy address. Only the recorded URI matters here, so no page has to load.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                asked.add(uri);
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            openAndSearch("https://vimeo.com/channels/staffpicks/123456?autoplay=1");
            waitFor(() -> !asked.isEmpty());
            // The channel address becomes the player address for the same numeric id, with fixed
            // title, byline and portrait flags and without the original autoplay parameter.
            assertEquals("https://player.vimeo.com/video/123456?title=0&byline=0&portrait=0", asked.get(0).toString());
        } finally {
            // The default selector is restored even when an assertion fails, so later tests
            // connect directly.
            ProxySelector.setDefault(original);
        }
    }

    @Test
    public void browserButtonSearchesTheCurrentPageAtOnce() throws Exception {
        MainActivity browser = TestSupport.browser("open_browser");
        ((EditText) browser.findViewById(R.id.myEditText)).setText(pages.url("/videos"));
        // The floating button opens the searcher for the text in the browser's address field and
        // starts the search without the search button being pressed.
        browser.findViewById(R.id.fab).performClick();
        mp4Searcher searcher = shown(browser, "fragment_mp4Searcher");
        final RecyclerView list = view(searcher, R.id.my_recycler_Searcher);
        waitFor(() -> list.getChildCount() == 2);
    }

    @Test
    public void pasteFillsTheFieldFromTheClipboard() {
        ((ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("URL", "http://example.com/v"));
        home.findViewById(R.id.layoutAddURlDownload).performClick();
        mp4Searcher searcher = shown(home, "fragment_mp4Searcher");
        // The paste button copies the clipboard's plain text into the address field.
        view(searcher, R.id.btnpast).performClick();
        assertEquals("http://example.com/v", ((EditText) view(searcher, R.id.editurltagret)).getText().toString());
    }
}
