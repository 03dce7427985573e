/*
 * Tests the download queue screen against Robolectric's DownloadManager shadow, obtained through
 * TestSupport.freshDownloads. Downloads are started from the browser's download dialog, their ids
 * are read from the static MainActivity.downloadid, and their status and sizes are set directly on
 * the shadow's requests. The queue's rows poll the download manager from background threads, so
 * the test waits with waitFor and counts those threads by their stack frames. It checks the row
 * text, removing a row, dropping finished rows, and that polling stops with the screen and resumes
 * when it is opened again.
 */
package com.prisalor.atiavd;

import static com.prisalor.atiavd.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.raldetec.allvideodownloader.queue;
import com.raldetec.allvideodownloader.queueAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The download queue, opened from the browser's menu after three downloads were started. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QueueTest.ProgressDownloadManager.class)
public class QueueTest {

    /** Robolectric's download query answers at once, where a real one crosses processes and takes a while. */
    @Implements(DownloadManager.class)
    public static class ProgressDownloadManager extends ShadowDownloadManager {
        /**
         * The 10 ms sleep keeps each query in progress for a while, so a polling thread can be
         * caught inside queueAdapter's frames when pollers looks. If the sleep is interrupted, the
         * flag is set again so the interruption is not swallowed before the real query runs.
         */
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return super.query(query);
        }
    }

    private ShadowDownloadManager downloads;

    /**
     * Runs before each test because downloadid is static and would otherwise carry ids over from
     * an earlier test.
     */
    @Before
    public void setUp() {
        downloads = TestSupport.freshDownloads();
    }

    /** The threads that poll DownloadManager for a row of the queue. */
    private static long pollers() {
        // Counts every live thread that has a frame from an inner or anonymous class of
        // queueAdapter on its stack, matched by the "queueAdapter$" class name prefix.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> Arrays.stream(thread.getStackTrace())
                .anyMatch(frame -> frame.getClassName().startsWith(queueAdapter.class.getName() + "$"))).count();
    }

    /**
     * Reads the text of the TextView with this id inside one row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsFollowTheirDownloadsAndDropWhenDoneOrRemoved() throws Exception {
        MainActivity browser = TestSupport.browser("open_browser");
        for (String name : new String[]{"first", "second", "third"}) {
            browser.mDialogDownloader("http://cdn.test/" + name + ".mp4", "", 1L, "", "");
            TestSupport.<com.raldetec.allvideodownloader.mp4downloader>shown(browser, "fragment_downloader")
                    .getView().findViewById(R.id.btndownload).performClick();
        }
        // The ids are copied because MainActivity.downloadid shrinks as rows drop, while the test
        // still needs all three.
        List<Long> ids = new ArrayList<>(MainActivity.downloadid);
        for (long id : ids) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
            // 5 MiB of 10 MiB gives the "50%" and the "5.00 / 10.00 MB" checked below.
            request.setStatus(DownloadManager.STATUS_RUNNING);
            request.setTotalSize(10 * 1024 * 1024);
            request.setBytesSoFar(5 * 1024 * 1024);
        }

        ((Toolbar) browser.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.queue, 0);
        // The queue menu item starts the queue activity, whose intent is reused later to reopen
        // it.
        Intent open = shadowOf(browser).getNextStartedActivity();
        assertEquals(queue.class.getName(), open.getComponent().getClassName());
        ActivityController<queue> screen = Robolectric.buildActivity(queue.class, open).setup();
        final RecyclerView list = screen.get().findViewById(R.id.my_recycler_queue);
        // Waiting for the last row to read 50% ensures it has been bound and polled at least once
        // before the text checks.
        waitFor(() -> list.getChildCount() == 3 && text(list.getChildAt(2), R.id.percentage).equals("50%"));
        assertTrue(text(list.getChildAt(0), R.id.title).startsWith("video_"));
        assertTrue(text(list.getChildAt(0), R.id.path).endsWith(".mp4"));
        assertEquals("5.00 / 10.00 MB", text(list.getChildAt(0), R.id.megabyte));

        // Removing a row also removes its request from the download manager, so the shadow no
        // longer knows that id.
        list.getChildAt(0).findViewById(R.id.remover).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertNull(downloads.getRequest(ids.get(0)));

        // The remaining two finish one after the other; each row drops once, whichever rows were bound before.
        shadowOf(downloads.getRequest(ids.get(1))).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Checking the child count as well makes the wait last until the list shows one row, not
        // just until the adapter holds one.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        // A successful download's id leaves downloadid, so only the third remains.
        assertEquals(ids.subList(2, 3), MainActivity.downloadid);
        // Rows bound again keep one poller each; closing the screen stops them and opening it again resumes.
        waitFor(() -> pollers() == 1);
        // Pausing, stopping and destroying the queue screen must leave no poller running.
        screen.pause().stop().destroy();
        waitFor(() -> pollers() == 0);
        // The same intent builds a new queue screen, whose single row polls again and drops once
        // the third download is marked successful.
        final RecyclerView reopened = Robolectric.buildActivity(queue.class, open).setup().get().findViewById(R.id.my_recycler_queue);
        shadowOf(downloads.getRequest(ids.get(2))).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        waitFor(() -> reopened.getAdapter().getItemCount() == 0);
        // The sleep gives a poller still inside a query time to post its result, and idle runs
        // those posts, so the empty list checked below is the final state.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainActivity.downloadid.isEmpty());
    }
}
