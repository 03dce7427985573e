/*
 * Full-screen activity that lists downloads started from the dialog. It loads a banner and
 * possibly an interstitial according to the ads resource, then binds a queueAdapter to
 * MainActivity.downloadid, the list downloader appends to. The adapter works on that same list, so
 * rows it removes also leave the shared list.
 */
package com.raldetec.allvideodownloader;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.LinearLayout;

import ads.BannerAds;
import ads.FacebookIds;
import ads.StartAppIds;
import com.prisalor.atiavd.MainActivity;

import com.facebook.ads.AdSize;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class queue extends AppCompatActivity{
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
@Override
protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e){
            e.getStackTrace();
        }
        setContentView(R.layout.recycler_queue);


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_queue));
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // Only the first ad SDK also advances the shared interstitial counter here, with the same
        // threshold and reset as the download dialog.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            BannerAds.loadBanner(this, findViewById(R.id.unitads));
            if (MainActivity.counter == MainActivity.adsInterDisplay) {
                if (MainActivity.mInterstitialAd != null) {
                    if (MainActivity.mInterstitialAd.isLoaded()) {
                        MainActivity.counter = 0;
                        MainActivity.mInterstitialAd.show();
                    } else {
                        MainActivity.requestNewInterstitial();
                    }
                }
            } else {
                MainActivity.counter++;
            }
        }
        else if (getResources().getString(R.string.ads).toLowerCase().equals("2")){
            try {
                // The SDK is initialised before the banner is created and added to the unitads
                // container.
                StartAppSDK.init(this, StartAppIds.appId, true);
                LinearLayout unitads  = findViewById(R.id.unitads);
                Banner banner = new Banner(this);
                unitads.addView(banner);
            }catch (Exception e){
                e.getStackTrace();
            }

        }
        else if (getResources().getString(R.string.ads).toLowerCase().equals("3")){
            try {
                LinearLayout adContainer = findViewById(R.id.unitads);

                final com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, FacebookIds.bannerPlacementId, AdSize.BANNER_320_50);
                adContainer.addView(adView);
                adView.loadAd();
            }catch ( Exception e){
                e.getStackTrace();
            }

        }

        mRecyclerView= findViewById(R.id.my_recycler_queue) ;
        // Adding or removing rows does not change the list's own size on screen.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Passes the shared id list itself, so removals in the adapter change
        // MainActivity.downloadid.
        mAdapter = new queueAdapter(this, MainActivity.downloadid);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up arrow closes this screen and returns to the previous one.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
