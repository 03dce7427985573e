/*
 * Robolectric tests of the mp4downloader dialog shown over FirstActivity, either as a blank form
 * from the drawer menu or filled in through mDialogDownloader. Most tests press download and check
 * the single DownloadManager request through its shadow: the target file, the title and the
 * notification setting, or that nothing was enqueued. Others cover the folder chooser, copying the
 * link and streaming it. setUp takes a fresh download shadow before creating the activity, so
 * every test starts with no requests.
 */
package com.prisalor.atiavd;

import static com.prisalor.atiavd.TestSupport.shown;
import static com.prisalor.atiavd.TestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.raldetec.allvideodownloader.mp4downloader;
import com.raldetec.allvideodownloader.videoPlayer;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The download dialog over DownloadManager, its folder chooser and its stream button. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {
    private FirstActivity home;
    private ShadowDownloadManager downloads;

    @Before
    public void setUp() {
        downloads = TestSupport.freshDownloads();
        home = Robolectric.setupActivity(FirstActivity.class);
    }

    private mp4downloader blankForm() {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.addnewdownload, 0);
        // The drawer's add-download item opens an empty form under the same tag that the dialog
        // always uses.
        return shown(home, "fragment_downloader");
    }

    private ShadowDownloadManager.ShadowRequest onlyRequest() {
        assertEquals(1, downloads.getRequestCount());
        // Exactly one request is expected, looked up by the first id in MainActivity.downloadid,
        // the static list of enqueued ids.
        return shadowOf(downloads.getRequest(MainActivity.downloadid.get(0)));
    }

    @Test
    public void downloadEnqueuesThePastedLinkIntoTheFolderUnderTheSaveAsName() {
        ((ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("URL", "http://cdn.test/v/clip.mp4?sig=1"));
        mp4downloader dialog = blankForm();
        assertEquals(home.getString(R.string.dialog_title3), ((TextView) view(dialog, R.id.header)).getText().toString());
        // The paste button fills the address field from the clipboard.
        view(dialog, R.id.btnpast).performClick();
        ((EditText) view(dialog, R.id.editsaveas)).setText("my.clip");
        view(dialog, R.id.btndownload).performClick();

        ShadowDownloadManager.ShadowRequest request = onlyRequest();
        File folder = new File(Environment.getExternalStorageDirectory(), home.getString(R.string.foldername));
        // The dot in "my.clip" becomes "_", the extension comes from the link's path without
        // "?sig=1", and with no folder saved the default folder is used.
        assertEquals(new File(folder, "my_clip.mp4").getPath(), request.getDestination().getPath());
        assertEquals("my_clip.mp4", request.getTitle().toString());
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, request.getNotificationVisibility());
        // A successful download closes the dialog.
        assertNull(shown(home, "fragment_downloader"));
    }

    @Test
    public void emptyUrlOnlyAsksForOne() {
        mp4downloader dialog = blankForm();
        view(dialog, R.id.btndownload).performClick();
        assertEquals("Please Add URL to Start Download!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads.getRequestCount());
        // Without a URL the form only shows a toast: no request and no id.
        assertTrue(MainActivity.downloadid.isEmpty());
    }

    @Test
    public void withoutStoragePermissionDownloadAsksForItAndEnqueuesNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mp4downloader dialog = blankForm();
        ((EditText) view(dialog, R.id.editwebadress)).setText("http://cdn.test/v/clip.mp4");
        view(dialog, R.id.btndownload).performClick();
        assertEquals(0, downloads.getRequestCount());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void webviewDownloadsGoToThePublicDownloadsFolder() {
        // In webview mode the ".webm" passed in is used and the file goes to the public Downloads
        // folder instead of the app's folder.
        home.mDialogDownloader("http://cdn.test/get?id=7", "webview", 0L, ".webm", "");
        mp4downloader dialog = shown(home, "fragment_downloader");
        ((EditText) view(dialog, R.id.editsaveas)).setText("clip");
        view(dialog, R.id.btndownload).performClick();
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "clip.webm");
        assertEquals(target.getPath(), onlyRequest().getDestination().getPath());
    }

    @Test
    public void chosenFolderIsStoredAndUsedByTheNextDownload() {
        home.mDialogDownloader("http://cdn.test/v/clip.mp4", "", 1L, "", "");
        mp4downloader dialog = shown(home, "fragment_downloader");
        view(dialog, R.id.btndir).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(DirectoryChooserActivity.class.getName(), chooser.getComponent().getClassName());
        // Building the chooser from the started intent checks that the intent can actually start
        // it.
        Robolectric.buildActivity(DirectoryChooserActivity.class, chooser).setup();

        File chosen = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Movies");
        shadowOf(home).receiveResult(chooser, DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED,
                new Intent().putExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR, chosen.getPath()));
        // The chosen folder's path is shown on the folder button, and the next download goes
        // there.
        assertEquals(chosen.getPath(), ((Button) view(dialog, R.id.btndir)).getText().toString());
        ((EditText) view(dialog, R.id.editsaveas)).setText("clip");
        view(dialog, R.id.btndownload).performClick();
        assertEquals(new File(chosen, "clip.mp4").getPath(), onlyRequest().getDestination().getPath());
    }

    @Test
    public void copyPutsTheLinkOnTheClipboardAndStreamPlaysIt() {
        home.mDialogDownloader("http://cdn.test/v/clip.mp4", "", 1L, "", "");
        mp4downloader dialog = shown(home, "fragment_downloader");
        view(dialog, R.id.btncopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the exact link on the clipboard.
        assertEquals("http://cdn.test/v/clip.mp4", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        view(dialog, R.id.btnstream).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(videoPlayer.class.getName(), play.getComponent().getClassName());
        // Stream starts videoPlayer with the link in the "vid" extra.
        assertEquals("http://cdn.test/v/clip.mp4", play.getStringExtra("vid"));
        videoPlayer player = Robolectric.buildActivity(videoPlayer.class, play).setup().get();
        // The player sets a VideoView as its whole content.
        assertTrue(((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0) instanceof VideoView);
    }
}
