/*
 * Home screen with a navigation drawer and a set of tiles that start the browser, favorites, file
 * list and settings screens, open the mp4Searcher or downloader dialogs, show a rating dialog or
 * share the app. Tiles and drawer items reach the same destinations, and the browser screens are
 * told which mode to open through a "browser_type" extra. When the ads string resource is "1",
 * onCreate loads a banner and builds the interstitial held in MainActivity's static field. The
 * back key closes an open drawer first; otherwise it shows the exit rating dialog.
 */
package com.prisalor.atiavd;

import util.HtmlRegexUtils;
import com.raldetec.allvideodownloader.mp4downloader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import ads.BannerAds;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public class FirstActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawerLayout;
    /**
     * Tile containers found in onCreate; each gets its own click listener there.
     */
    LinearLayout layoutFavorite, layoutBrowser, layoutAddURlDownload, layoutMyFiles,layoutSettings,layoutRateUs, layoutShareApp;

    /**
     * Builds the rating dialog shown on back press, with the exit button visible. Every rating
     * change at once sends the user to the Play Store listing and then updates the prompt. The
     * rate button only gets a click listener after a rating above zero has been chosen. Before
     * that, tapping it does nothing.
     */
    public void ExitRateUs() {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(FirstActivity.this);
        View v = getLayoutInflater().inflate(R.layout.rating, null);
        aBuilder.setView(v);

        final RatingBar ratings = v.findViewById(R.id.ratingBar);
        Button btn_rate = v.findViewById(R.id.button4);
        Button btn_Exit = v.findViewById(R.id.button5);
        final TextView txt_ratg = v.findViewById(R.id.textView13);

        btn_Exit.setVisibility(View.VISIBLE);
        txt_ratg.setText("You've experienced All Video Downloader Succesfully. \n Does that Deserve a 5-stare? ");

        ratings.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                try {
                    // The market: scheme needs an installed store app. If none can handle it,
                    // ActivityNotFoundException is thrown and the https listing URL is opened
                    // instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }

                // A fractional rating such as 0.5 passes this check, so it sets the listener, but
                // it matches neither text case below and the prompt stays unchanged.
                if (rating > 0.0) {
                    btn_rate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                            }
                        }
                    });
                } else {
                    txt_ratg.setText("You've experienced All Video Downloader Succesfully. \n Does that Deserve a 5-stare? ");
                }

                // Ratings from 1 up to below 5 ask for feedback; only exactly 5.0 shows the
                // thank-you text; a rating of 0 falls back to the default prompt set above.
                if (rating >= 1.0 && rating < 5.0) {
                    txt_ratg.setText("Would you mind giving us some feed backs so that we can do better?");
                } else {
                    if (rating == 5.0) {
                        txt_ratg.setText("So glad you like the app.\nYou Could make developer vert happy if you give me five stares on Play Store.");
                    }
                }

            }
        });

        btn_Exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish closes this activity and System.exit(0) then ends the whole process,
                // including any other activities still on the stack.
                finish();
                System.exit(0);
            }
        });
        aBuilder.create().show();
    }

    /**
     * Same rating flow as ExitRateUs, opened from the tile or drawer, but the exit button is made
     * unclickable so this dialog cannot close the app.
     */
    public void RateUs() {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(FirstActivity.this);
        View v = getLayoutInflater().inflate(R.layout.rating, null);
        aBuilder.setView(v);
        final Button btn_exit = v.findViewById(R.id.button5);

        final RatingBar ratings = v.findViewById(R.id.ratingBar);
        Button btn_rate = v.findViewById(R.id.button4);
        final TextView txt_ratg = v.findViewById(R.id.textView13);

        btn_exit.setClickable(false);
        txt_ratg.setText("You've experienced All Video Downloader Succesfully. \n Does that Deserve a 5-stare? ");

        ratings.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }

                if (rating > 0.0) {
                    btn_rate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                            }
                        }
                    });
                } else {
                    txt_ratg.setText("You've experienced All Video Downloader Succesfully. \n Does that Deserve a 5-stare? ");
                }

                if (rating >= 1.0 && rating < 5.0) {
                    txt_ratg.setText("Would you mind giving us some feed backs so that we can do better?");
                } else {
                    if (rating == 5.0) {
                        txt_ratg.setText("So glad you like the app.\nYou Could make developer vert happy if you give me five stares on Play Store.");
                    }
                }

            }
        });

        aBuilder.create().show();
    }
    /**
     * Opens mp4downloader with the given address, also passing the title in its arguments. Because
     * && binds tighter than ||, the check for an existing "fragment_downloader" dialog applies
     * only when fromWeb is "addnewdownload"; a non-empty address always opens a new dialog.
     */
    void mDialogDownloader(String webadress, String fromWeb, Long size, String extension, String title) {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag("fragment_downloader");
        if (webadress.isEmpty() == false || fromWeb.equals("addnewdownload") && dialog == null) {
            android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
            mp4downloader  newDownloader = new mp4downloader();
            Bundle args = new Bundle();
            args.putString("webadress", webadress);
            args.putString("id", "");
            args.putString("fromWeb", fromWeb);
            args.putLong("size", size);
            args.putString("extension", extension);
            args.putString("title", title);
            newDownloader.setArguments(args);
            // If show fails, an empty transaction is committed with state loss allowed and show is
            // tried once more; a toast reports a second failure.
            try {
                newDownloader.show(fm, "fragment_downloader");
            } catch (Exception e) {
                try {
                    getSupportFragmentManager().beginTransaction().commitAllowingStateLoss();
                    newDownloader.show(fm, "fragment_downloader");
                } catch (Exception e2) {
                    Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The drawer gets the first back press so that closing it never triggers the exit dialog.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            ExitRateUs();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);

        LinearLayout unitads = findViewById(R.id.unitads);
        // Ads are enabled only when the ads string resource reads "1" after lowercasing.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1") == true) {
            BannerAds.loadBanner(FirstActivity.this,unitads);
        }
        if (getResources().getString(R.string.ads).toLowerCase().equals("1") == true) {
            // The interstitial is kept in a static field of MainActivity so other screens can show
            // it. Closing an ad asks MainActivity.requestNewInterstitial for the next one.
            MainActivity.mInterstitialAd = new InterstitialAd(FirstActivity.this);
            MainActivity.mInterstitialAd.setAdUnitId(BannerAds.interstitialAdUnitId);
            MainActivity.mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    MainActivity.requestNewInterstitial();
                }
            });
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        layoutFavorite = findViewById(R.id.layoutFavorite);
        layoutBrowser = findViewById(R.id.layoutBrowser);
        layoutAddURlDownload = findViewById(R.id.layoutAddURlDownload);
        layoutMyFiles = findViewById(R.id.layoutMyFiles);
        layoutSettings = findViewById(R.id.layoutSettings);
        layoutRateUs = findViewById(R.id.layoutRateUs);
        layoutShareApp = findViewById(R.id.layoutShareApp);

        // Favorites and the browser both start MainActivity and differ only in the browser_type
        // extra, "Favorite" or "open_browser".
        layoutFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(FirstActivity.this, MainActivity.class);
                intent.putExtra("browser_type", "Favorite");
                startActivity(intent);
            }
        });

        layoutBrowser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(FirstActivity.this, MainActivity.class);
                intent.putExtra("browser_type", "open_browser");
                startActivity(intent);
            }
        });

        // Shows the mp4Searcher dialog under the "fragment_mp4Searcher" tag, using the same show,
        // commit and retry pattern as mDialogDownloader.
        layoutAddURlDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
                mp4Searcher mp4Searcher = new mp4Searcher();
                try {
                    mp4Searcher.show(fm, "fragment_mp4Searcher");
                } catch (Exception e) {
                    try {
                        getSupportFragmentManager().beginTransaction().commitAllowingStateLoss();
                        mp4Searcher.show(fm, "fragment_mp4Searcher");
                    } catch (Exception e2) {
                        Toast.makeText(FirstActivity.this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        layoutMyFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity( new Intent(FirstActivity.this, recyclerview.class));
            }
        });

        layoutSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FirstActivity.this, SettingsActivity.class));
            }
        });

        layoutRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RateUs();
            }
        });

        layoutShareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // HtmlRegexUtils.shareText receives a promotional message with this app's store
                // link built from the package name.
                HtmlRegexUtils.shareText("best downloader for #androidapps #videodownloader \n https://play.google.com/store/apps/details?id=" + getPackageName() + " \n", FirstActivity.this);
            }
        });

        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle is registered as a drawer listener, and syncState aligns the toolbar's drawer
        // icon with the current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();


        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }


    /**
     * Maps drawer item ids to the same actions as the tiles. Whatever item is chosen, the drawer
     * is closed afterwards. Returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.home) {
            // Home starts FirstActivity again instead of just closing the drawer.
            startActivity(new Intent(FirstActivity.this, FirstActivity.class));
        } else if (id == R.id.browse) {
            Intent intent =new Intent(FirstActivity.this, MainActivity.class);
            intent.putExtra("browser_type", "open_browser");
            startActivity(intent);
        } else if (id == R.id.favoritesites) {
            Intent intent =new Intent(FirstActivity.this, MainActivity.class);
            intent.putExtra("browser_type", "Favorite");
            startActivity(intent);
        } else if (id == R.id.addnewdownload) {
            // An empty address with "addnewdownload" opens a blank downloader dialog; this is the
            // only path where an already open "fragment_downloader" blocks a second one.
            mDialogDownloader("", "addnewdownload", 1L, "", "");
        } else if (id == R.id.mp4searcher) {
            android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
            mp4Searcher mp4Searcher = new mp4Searcher();
            try {
                mp4Searcher.show(fm, "fragment_mp4Searcher");
            } catch (Exception e) {
                try {
                    getSupportFragmentManager().beginTransaction().commitAllowingStateLoss();
                    mp4Searcher.show(fm, "fragment_mp4Searcher");
                } catch (Exception e2) {
                    Toast.makeText(FirstActivity.this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.myvideo) {

            startActivity(new Intent(FirstActivity.this, recyclerview.class));
        } else if (id == R.id.settings) {

            startActivity(new Intent(FirstActivity.this, SettingsActivity.class));
        } else if (id == R.id.rateus) {

            RateUs();
        } else if (id == R.id.sharethisapp) {

            HtmlRegexUtils.shareText("best downloader for #androidapps #videodownloader \n https://play.google.com/store/apps/details?id=" + getPackageName() + " \n", FirstActivity.this);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
