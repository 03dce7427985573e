/*
 * Shared helpers for the Robolectric tests in this package. Pages runs a local HTTP server whose
 * answers and recorded User-Agent headers the searcher tests read. waitFor alternates between
 * advancing the main looper and real sleeps, so that both background threads and posted work can
 * progress. The remaining helpers start the browser, reset download state, and look up shown
 * fragments and their views.
 */
package com.prisalor.atiavd;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** Helpers for the app's tests: pages served on 127.0.0.1, waits on the main looper, shown dialogs. */
public class TestSupport {

    /** A server on 127.0.0.1 answering each path with its page; userAgents records each request's. */
    public static class Pages {
        public final HttpServer server;
        public final List<String> userAgents = new CopyOnWriteArrayList<>();

        public Pages(final Map<String, String> pages) throws IOException {
            // Port 0 lets the system pick a free port, which url reads back from the bound
            // address.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                // The handler runs on the server's thread while a test reads the list from its
                // own, hence the copy-on-write list.
                userAgents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
                String page = pages.get(exchange.getRequestURI().getPath());
                // An unknown path gets a 404 with an empty body.
                byte[] body = (page == null ? "" : page).getBytes(StandardCharsets.UTF_8);
                // For HttpServer, a length of -1 means no body, while 0 would mean a chunked body
                // of unknown length.
                exchange.sendResponseHeaders(page == null ? 404 : 200, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
        }

        public String url(String path) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }
    }

    /** Lets time pass on the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The ten-second limit is measured in wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Advancing the looper's clock by 20 ms runs the posted and delayed tasks due in that
            // window before each check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            // The real sleep gives threads off the main looper time to work and post their
            // results.
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** Starts the browser as its shortcuts do, with browser_type "open_browser" or "Favorite". */
    public static MainActivity browser(String type) {
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("browser_type", type)).setup().get();
    }

    /** Empties the app's download list, grants storage, and returns the download manager's shadow. */
    public static ShadowDownloadManager freshDownloads() {
        // downloadid is a static list, so ids left by an earlier test would otherwise remain.
        MainActivity.downloadid.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Runs the main looper first so pending fragment transactions are committed, then finds the
     * fragment by tag. The result is null when no fragment has that tag, and because of the
     * unchecked cast, a wrong type fails only where the caller uses it.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(FragmentActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The fragment must already have created its view, since getView is used without a null check.
     */
    public static <T extends View> T view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }
}
