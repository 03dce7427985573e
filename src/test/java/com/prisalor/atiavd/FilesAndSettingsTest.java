/*
 * Drives the settings screen through its list rows and checks what other screens make of the saved
 * values. The helpers start each screen the way its home shortcut does. They click the shortcut,
 * take the intent Robolectric recorded as started, and build the target activity from that intent.
 * One test points the files list at a folder on external storage, then checks both the listing and
 * opening a file. The other flips the first two settings rows, then checks the browser's
 * notification and the visibility setting of a new download.
 */
package com.prisalor.atiavd;

import static com.prisalor.atiavd.TestSupport.shown;
import static com.prisalor.atiavd.TestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.raldetec.allvideodownloader.mp4downloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/** The settings, as the browser, the download dialog and the files list read them. */
@RunWith(RobolectricTestRunner.class)
public class FilesAndSettingsTest {

    /**
     * getNextStartedActivity removes the intent it returns, so each shortcut click must be
     * followed by exactly one read, or a later helper would pick up a stale intent.
     */
    private static SettingsActivity openSettings(FirstActivity home) {
        home.findViewById(R.id.layoutSettings).performClick();
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /**
     * Clicks the row at this position using a view taken straight from the adapter. It then runs
     * the main looper so that whatever the click posted has happened before the caller looks.
     */
    private static void tap(SettingsActivity settings, int position) {
        ListView list = settings.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first RecyclerView in the files screen's window, searching from its decor view.
     */
    private static RecyclerView openFiles(FirstActivity home) {
        home.findViewById(R.id.layoutMyFiles).performClick();
        recyclerview files = Robolectric.buildActivity(recyclerview.class, shadowOf(home).getNextStartedActivity()).setup().get();
        return findList(files.getWindow().getDecorView());
    }

    /**
     * Depth-first search: a RecyclerView is returned as is, and otherwise each child of a
     * ViewGroup is searched in order. The instanceof test in the loop condition makes a plain view
     * loop zero times, and null comes back when nothing matches.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void filesListShowsTheChosenFolderAndOpensAFile() throws Exception {
        FirstActivity home = Robolectric.setupActivity(FirstActivity.class);
        File folder = new File(Environment.getExternalStorageDirectory(), "clips");
        folder.mkdirs();
        SettingsActivity settings = openSettings(home);
        // The third row of the settings list opens the folder preference's dialog. The path is
        // written into its field and the positive button saves it.
        tap(settings, 2);
        ((EditTextPreference) settings.findPreference(home.getString(R.string.pref_dir))).getEditText().setText(folder.getPath());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The chosen folder exists but holds no files yet, so the list has no items.
        assertEquals(0, openFiles(home).getAdapter().getItemCount());

        // b.mp4 is created before a.mp4, so a.mp4 in the first row shows that the order does not
        // follow creation.
        new File(folder, "b.mp4").createNewFile();
        new File(folder, "a.mp4").createNewFile();
        // The files screen is opened again so it reads the folder with both files in it.
        RecyclerView list = openFiles(home);
        assertEquals(2, list.getChildCount());
        assertEquals("a.mp4", ((TextView) list.getChildAt(0)).getText().toString());
        // The second row is b.mp4. Tapping it asks the system to view the file as video/mp4
        // through a content URI whose last segment is the file name.
        list.getChildAt(1).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/mp4", open.getType());
        assertEquals("content", open.getData().getScheme());
        assertEquals("b.mp4", open.getData().getLastPathSegment());
    }

    @Test
    public void notificationSwitchesReachTheBrowserAndTheDownloads() {
        FirstActivity home = Robolectric.setupActivity(FirstActivity.class);
        ShadowDownloadManager downloads = TestSupport.freshDownloads();
        // One browser is started before the switches change; the one checked below is started
        // after them.
        TestSupport.browser("open_browser");
        SettingsActivity settings = openSettings(home);
        // The first two rows are toggled, and their effect is read from a browser started
        // afterwards and from a download it queues.
        tap(settings, 0);
        tap(settings, 1);

        MainActivity browser = TestSupport.browser("open_browser");
        NotificationManager notifications = (NotificationManager) browser.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted once the later browser is set up.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // Opens the download dialog for a test URL. Pressing download then queues a request whose
        // id lands first in MainActivity.downloadid, which freshDownloads emptied.
        browser.mDialogDownloader("http://cdn.test/clip.mp4", "", 1L, "", "");
        view(TestSupport.<mp4downloader>shown(browser, "fragment_downloader"), R.id.btndownload).performClick();
        DownloadManager.Request request = downloads.getRequest(MainActivity.downloadid.get(0));
        assertEquals(DownloadManager.Request.VISIBILITY_HIDDEN, shadowOf(request).getNotificationVisibility());
    }
}
