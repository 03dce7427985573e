package ads;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * AdMob unit ids and the banner that the screens put in their ad container. The ids are
 * placeholders: set the app's own before a release.
 */
public class BannerAds {
    public static final String bannerAdUnitId = "ca-app-pub-0000000000000000/0000000000";
    public static final String interstitialAdUnitId = "ca-app-pub-0000000000000000/0000000001";

    public static void loadBanner(Activity activity, LinearLayout layout) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(bannerAdUnitId);
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
