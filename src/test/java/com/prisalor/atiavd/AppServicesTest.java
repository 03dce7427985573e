/*
 * Robolectric tests of two app-wide pieces: the static interstitial counter in MainActivity that
 * opening each dialog advances, and the Firebase token refresh service, checked both for its
 * manifest registration and for what it logs on start.
 */
package com.prisalor.atiavd;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The interstitial counter that the dialogs share, and the token refresh service. */
@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

    @Test
    public void dialogsCountUpToTheInterstitialAndWaitThereWhileNoAdIsLoaded() {
        FirstActivity home = Robolectric.setupActivity(FirstActivity.class);
        // counter is static, so it is set just one below adsInterDisplay, whatever earlier tests
        // left in it.
        MainActivity.counter = MainActivity.adsInterDisplay - 1;
        home.findViewById(R.id.layoutAddURlDownload).performClick();
        TestSupport.shown(home, "fragment_mp4Searcher");
        // Opening the mp4 searcher from the home screen adds one, bringing the counter exactly to
        // the threshold.
        assertEquals(MainActivity.adsInterDisplay, MainActivity.counter);

        home.mDialogDownloader("http://cdn.test/clip.mp4", "", 1L, "", "");
        TestSupport.shown(home, "fragment_downloader");
        // A second dialog leaves the counter at adsInterDisplay, neither passing it nor resetting
        // it, while no interstitial is loaded.
        assertEquals(MainActivity.adsInterDisplay, MainActivity.counter);
    }

    @Test
    public void tokenRefreshServiceIsRegisteredAndLogsWhetherATokenArrived() {
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setPackage limits the query to this app's own services that take the token refresh
        // action.
        List<ResolveInfo> services = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(refresh, 0);
        assertEquals(MyFirebaseInstanceIDService.class.getName(), services.get(0).serviceInfo.name);

        Robolectric.buildService(MyFirebaseInstanceIDService.class, refresh).create().startCommand(0, 1);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MyFirebaseIIDService");
        assertEquals(Log.DEBUG, logs.get(0).type);
        // No Firebase token exists in the test, so the service logs at DEBUG level with "null" in
        // the message.
        assertEquals("Refreshed token: null", logs.get(0).msg);
    }
}
