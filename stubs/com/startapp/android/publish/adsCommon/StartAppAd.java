// Stand-in for the StartApp SDK, which no registry here serves: no ad is ever ready.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {

    public enum AdMode { AUTOMATIC }

    public StartAppAd(Context context) {
    }

    public void loadAd(AdMode mode) {
    }

    public boolean isReady() {
        return false;
    }

    public void showAd() {
    }

    public void onBackPressed() {
    }
}
