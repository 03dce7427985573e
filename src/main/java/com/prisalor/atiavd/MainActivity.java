/*
 * Runs an in-app browser that watches pages for video links and hands them to download dialogs.
 * loadWebView sets up the WebView, and its page client, download listener and the JavaScript
 * bridge methods onVSI and onVSSI all pass detected links into sourceVideo. A direct media link
 * opens the mp4downloader dialog at once. Any other link starts async, which fetches the source
 * page and scans it for .mp4 URLs, falling back to asyncm3u8 to read an HLS playlist. Results
 * appear in mp4Searcher or newDownloadDialog, and while the activity is stopped the static flags
 * mDialog and mDialogAdvance hold them back until onResume.
 */
package com.prisalor.atiavd;

import util.HtmlRegexUtils;
import util.FormatHelper;
import com.raldetec.allvideodownloader.mp4downloader;
import com.raldetec.allvideodownloader.queue;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import ads.BannerAds;
import ads.FacebookIds;
import ads.StartAppIds;

import sniffer.ScriptProvider;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

@SuppressLint("AddJavascriptInterface")
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * Static and shared; it is only created in onCreate when the ads resource is "1", so
     * requestNewInterstitial must not run before that or it hits a null field.
     */
    public static com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Set by a back press that finds no WebView history, and cleared 2000 ms later by a posted
     * Runnable; a second press inside that window reaches super.onBackPressed and leaves.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Builds a fresh request and loads it into the shared interstitial. onCreate calls it once,
     * and the ad listener calls it again on every close, so a loaded ad is ready for the next
     * display.
     */
    public static void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("3A026DE3F8803A749BA9ECA0488D07B7")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Quick-launch handler for one site tile. It has the public void (View) signature that layout
     * onClick attributes need, and the ten handlers below follow the same four steps with only the
     * start address changing.
     */
    public void dailymotionOC(View view) {
        url = "https://www.dailymotion.com/";
        // Shows the chosen address in the toolbar field so the page and the field agree before
        // loading begins.
        search.setText(url);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            // Uses the clicked view's window token to close the keyboard; the focus check skips
            // the call when no view holds focus.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        loadWebView(url);
    }

    public void facebookOC(View view) {
        url = "https://m.facebook.com/";
        search.setText(url);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        loadWebView(url);
    }

    public void funntordieOC(View view) {
        url = "https://www.funnyordie.com/";
        search.setText(url);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        loadWebView(url);
    }

    public void googleOC(View view) {
        url = "https://www.google.com/";
        search.setText(url);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        loadWebView(url);
    }

    public void instagramOC(View view) {
        url = "https://www.instagram.com/";
        search.setText(url);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        loadWebView(url);
    }

    public void live_leakesOC(View view) {
        url = "https://www.liveleak.com/";
        search.setText(url);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        loadWebView(url);
    }

    public void tumblrOC(View view) {
        url = "https://www.tumblr.com/";
        search.setText(url);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        loadWebView(url);
    }

    public void twitterOC(View view) {
        url = "https://mobile.twitter.com/";
        search.setText(url);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        loadWebView(url);
    }

    public void vimeoOC(View view) {
        url = "https://vimeo.com/";
        search.setText(url);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        loadWebView(url);
    }

    public void viuOC(View view) {
        url = "https://www.viu.com/";
        search.setText(url);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        loadWebView(url);
    }

    public void vuclipOC(View view) {
        url = "https://www.vuclip.com/";
        search.setText(url);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        loadWebView(url);
    }

    private WebView webView;
    /**
     * Non-cancelable spinner shown while sourceVideo has a page fetched for links; every result
     * path in async, asyncm3u8 and mDialogAdvance dismisses it if it is showing.
     */
    ProgressDialog prgDialog;
    /**
     * Landing panel that loadWebView hides once browsing starts.
     */
    LinearLayout guide;
    /**
     * Last address typed or tapped; each entry point overwrites it before calling loadWebView.
     */
    private String url;
    /**
     * Page-load bar driven by onProgressChanged; its range is set to 0..100 in onCreate to match
     * WebView progress values.
     */
    private ProgressBar sprogress;
    EditText search;
    Button cleartext;
    LinearLayout bar;
    ImageButton back, home, next, exit;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Detected links with the newest inserted at index 0; sourceVideo reads only that first entry.
     */
    ArrayList<downloadinfo> info = new ArrayList<>();
    public static ArrayList<Long> downloadid = new ArrayList<>();

    /**
     * Prepares and shows the WebView, then loads the given address. Called from every entry point,
     * so clients and listeners are set again on each call, replacing the previous ones.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public void loadWebView(final String url) {
        // Swaps the landing guide for the browser and its navigation bar.
        webView.setVisibility(View.VISIBLE);
        bar.setVisibility(View.VISIBLE);
        guide.setVisibility(View.GONE);

        // On API 17 and lower the default agent string is replaced with a newer mobile Chrome one
        // so sites serve their modern mobile pages.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 5.0; Nexus 5 Build/LPX13D) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.102 Mobile Safari/537.36");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }
        //clear cache
        webView.clearCache(true);

        // JavaScript must be on both for the sites themselves and for the injected script that
        // reports media back through the bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);

        webView.getSettings().setDomStorageEnabled(true);
        // Exposes this activity to page scripts under the name ScriptProvider defines, making
        // onVSI and onVSSI callable from the page.
        webView.addJavascriptInterface(this, ScriptProvider.INTERFACE_NAME);

        // Handles links the WebView itself treats as downloads by opening the downloader dialog
        // with the server-reported size.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // Starts empty so an unknown MIME type yields no extension instead of null; the
                // helper is called twice when it does find one.
                String extension = "";
                if (FormatHelper.extensionFromMimeType(mimeType) != null) {
                    extension = FormatHelper.extensionFromMimeType(mimeType);
                }
                // The "webview" tag tells mp4downloader the link came from the browser's own
                // download event; the title is left empty.
                mDialogDownloader(url, "webview", contentLength, extension, "");
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public View getVideoLoadingProgressView() {
                return super.getVideoLoadingProgressView();
            }

            // Runs on each progress step and keeps the toolbar field in step with redirects by
            // showing the WebView's current URL.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Hiding then showing the bar makes it visible again even after onPageFinished has
                // set it to GONE.
                sprogress.setVisibility(View.INVISIBLE);
                search.setText(view.getUrl());
                sprogress.setVisibility(View.VISIBLE);
                sprogress.setProgress(newProgress);
                // Back and forward stay clickable at all times; full opacity versus 0.7 only
                // signals whether history exists in that direction.
                if (webView.canGoBack()) {
                    back.setAlpha(1.0f);
                } else {
                    back.setAlpha(0.7f);
                }
                if (webView.canGoForward()) {
                    next.setAlpha(1.0f);
                } else {
                    next.setAlpha(0.7f);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            // After each page finishes, checks whether the page address itself is a media file,
            // updates the address field and injects the sniffing script.
            @Override
            public void onPageFinished(WebView view, String url1) {
                super.onPageFinished(view, url);
                // A direct media address on any host except the two blocked video hosts is queued
                // and passed to sourceVideo for download.
                if (HtmlRegexUtils.isDirectMediaUrl(url1) &&
                        (!url1.contains("youtube.com") && !url1.contains("googlevideo.com"))) {
                    // Uses the page title as the download name, or "Unknown" when the WebView has
                    // none yet.
                    info.add(0, new downloadinfo(url1, (view.getTitle() != null) ? view.getTitle() : "Unknown", ""));
                    sourceVideo(info);
                }
                search.setText(url1);
                // Loads the string from ScriptProvider.getInjectionScript into the finished page;
                // the bridge registered above is what such a script can call back into.
                view.loadUrl(ScriptProvider.getInjectionScript());
                sprogress.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                sprogress.setVisibility(View.VISIBLE);
            }

            // Navigation filter for API 21 and up. Returning true cancels the WebView's own
            // navigation, so every branch that sets ret to true keeps the current page.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                super.shouldOverrideUrlLoading(view, request);
                // Stays false for ordinary links so the WebView loads them itself.
                boolean ret = false;
                // intent: links are swallowed without loading, so the WebView never tries to open
                // them as web pages.
                if (request.getUrl().toString().startsWith("intent:")) {
                    ret = true;
                } else {
                    // Example: tapping a link ending in a media extension on a normal host sends
                    // it to sourceVideo instead of playing it in the page.
                    if (HtmlRegexUtils.isDirectMediaUrl(request.getUrl().toString()) &&
                            (!request.getUrl().toString().contains("youtube.com") &&
                                    !request.getUrl().toString().contains("googlevideo.com"))) {
                        info.add(0, new downloadinfo(request.getUrl().toString(), (view.getTitle() != null) ? view.getTitle() : "Unknown", ""));
                        sourceVideo(info);
                        ret = true;
                    } else if (request.getUrl().toString().contains("youtube.com") || request.getUrl().toString().contains("googlevideo.com")) {
                        view.loadData("<html><head><title>We Don't Support Download From Youtube</title>" + "<body><h1>We Don't Support Download From Youtube</h1>" +
                                        "<p>We are sorry to inform you that youtube not supported due privacy policy and also Google play agreements " +
                                        "\n try other websites and be happy . :)</p></body></head></html>"
                                , "text/html", "UTF-8");
                        ret = true;
                    }
                }
                return ret;
            }

            // Same filter as the request variant above, used by WebViews before API 21 that pass a
            // plain URL string.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url1) {
                boolean ret = false;
                if (url1.startsWith("intent:")) {
                    ret = true;
                } else if (HtmlRegexUtils.isDirectMediaUrl(url1) &&
                        (!url1.contains("youtube.com") && !url1.contains("googlevideo.com"))) {
                    info.add(0, new downloadinfo(url1, (view.getTitle() != null) ? view.getTitle() : "Unknown", ""));
                    sourceVideo(info);
                    ret = true;
                } else if (url1.contains("youtube.com") || url1.contains("googlevideo.com")) {
                    view.loadData("<html><head><title>We Don't Support Download From Youtube</title>" + "<body><h1>We Don't Support Download From Youtube</h1>" +
                                    "<p>We are sorry to inform you that youtube not supported due privacy policy and also Google play agreements " +
                                    "\n try other websites and be happy . :)</p></body></head></html>"
                            , "text/html", "UTF-8");
                    ret = true;
                }
                return ret;
            }
        });
        // Loads the parameter, which shadows the url field, so the field may hold an older value
        // than the page being loaded.
        webView.loadUrl(url);
    }

    /**
     * Background fetch of an HLS playlist. params holds the URL, the HTTP method, and for POST the
     * body; the result text is handed to onPostExecute on the UI thread.
     */
    private class asyncm3u8 extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // Lifts StrictMode restrictions on this worker thread before doing network I/O.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            String urlStr = params[0];
            StringBuilder sb = new StringBuilder("");
            HttpURLConnection urlCon = null;
            try {
                URL url = new URL(urlStr);
                urlCon = (HttpURLConnection) url.openConnection();
                // Method names are upper-cased, so "get" and "post" from callers are accepted.
                urlCon.setRequestMethod(params[1].toUpperCase());
                // Sends a fixed desktop Chrome agent string; the third parameter is not used as
                // the agent here.
                urlCon.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                urlCon.setUseCaches(false);
                urlCon.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                boolean redirect = false;
                // normally, 3xx is redirect
                int status = urlCon.getResponseCode();
                // HttpURLConnection does not follow redirects that switch between http and https,
                // so a 301, 302 or 303 is followed once by hand to the Location header.
                if (status != HttpURLConnection.HTTP_OK) {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;
                }
                if (redirect) {
                    // Only one hop is taken; if the new address redirects again the body of that
                    // response is read as is.
                    String newUrl = urlCon.getHeaderField("Location");
                    urlCon.disconnect();
                    urlCon = (HttpURLConnection) new URL(newUrl).openConnection();
                    urlCon.setRequestMethod(params[1].toUpperCase());
                    // Read and connect timeouts of 5500 ms apply only to the redirected
                    // connection; the first request keeps the defaults.
                    urlCon.setReadTimeout(5500);
                    urlCon.setConnectTimeout(5500);
                    urlCon.setRequestProperty("User-Agent",
                            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko)" +
                                    " Chrome/56.0.2924.87 Safari/537.36");
                    urlCon.setUseCaches(false);
                    urlCon.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }
                // A POST writes params[2] as the body, so callers using "post" must pass a third
                // element or the array access fails.
                if (params[1].toLowerCase().equals("post")) {
                    try {
                        urlCon.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(urlCon.getOutputStream());
                        wr.writeBytes(params[2]);     // This only works for POST request
                        wr.flush();
                        wr.close();
                        BufferedReader in = new BufferedReader(new InputStreamReader(urlCon.getInputStream()));
                        String line;
                        while ((line = in.readLine()) != null) {
                            // POST responses are joined without line breaks, while the GET branch
                            // below keeps one line per entry, which playlist parsing relies on.
                            sb.append(line);
                        }
                        in.close();
                    } catch (Exception e) {
                        // Any failure while writing or reading yields an empty result, which
                        // onPostExecute treats as "nothing found".
                        return "";
                    } finally {
                        urlCon.disconnect();
                    }
                } else {
                    try {
                        BufferedReader in = new BufferedReader(new InputStreamReader(urlCon.getInputStream()));
                        String line;
                        while ((line = in.readLine()) != null) {
                            // Keeps a newline after each line so the playlist stays line-based for
                            // FormatHelper.parsePlaylist.
                            sb.append(line).append("\n");
                        }
                        in.close();
                        return sb.toString();
                    } catch (Exception e) {
                        return "";
                    } finally {
                        urlCon.disconnect();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached when opening the connection or reading the status throws an IOException;
            // returns whatever was gathered, normally an empty string.
            return sb.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            HTML = result;
            // The old list is cleared before being replaced by the parsed result.
            m3u8list.clear();
            m3u8list = FormatHelper.parsePlaylist(HTML);
            if (m3u8list.size() > 0) {
                for (int in = 0; in < m3u8list.size(); in++) {
                    // Relative entries get the prefix FormatHelper.baseUrl builds from the
                    // playlist URL's protocol and host, e.g. an entry starting with a slash is
                    // joined to the host of m3u8.
                    if (!m3u8list.get(in).startsWith("http")) {
                        try {
                            m3u8list.set(in, (FormatHelper.baseUrl(new URL(m3u8).getProtocol(),
                                    new URL(m3u8).getHost()) + m3u8list.get(in)));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // If the first entry is itself a playlist, the file is a master list of variants
                // and those variants are offered for download.
                if (m3u8list.get(0).contains(".m3u8")) {
                    if (active) {
                        // counter climbs by one per shown result but never past 5; starting from 1
                        // it goes 2, 3, 4, 5 and then stays at 5.
                        if (counter != 5) {
                            ++counter;
                        }
                        mDialogAdvance();
                    } else {
                        // While the activity is stopped no dialog can be shown, so the flag makes
                        // onResume call mDialogAdvance later.
                        mDialogAdvance = true;
                    }
                } else {
                    // Entries are not playlists, so the list is replaced by the playlist URL
                    // itself as the single download choice.
                    m3u8list.clear();
                    m3u8list.add(m3u8);
                    if (active) {
                        if (counter != 5) {
                            ++counter;
                        }
                        mDialogAdvance();
                    } else {
                        mDialogAdvance = true;
                    }
                }
            } else {
                // An empty or unparsable playlist ends the search: the spinner is closed and a
                // toast is shown.
                if (prgDialog != null && prgDialog.isShowing()) {
                    prgDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "Sorry to tell you that we are not able to find your Video. but you can try other URL. ", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Static and set only by onStart and onStop; results that arrive while it is false are
     * deferred through the two flags below.
     */
    static boolean active = false;
    /**
     * Set when async found .mp4 links while the activity was stopped; onResume clears it and opens
     * mp4Searcher.
     */
    static boolean mDialog = false;
    /**
     * Set when a playlist result arrived while stopped; onResume clears it and calls
     * mDialogAdvance.
     */
    static boolean mDialogAdvance = false;
    /**
     * Last response body from async or asyncm3u8.
     */
    String HTML;
    /**
     * Candidate playlist links; asyncm3u8 fills it and mDialogAdvance filters it before display.
     */
    ArrayList<String> m3u8list = new ArrayList<>();
    /**
     * .mp4 links found by async and passed to mp4Searcher under the "try" key.
     */
    ArrayList<String> VIDEO = new ArrayList<>();
    /**
     * Address of the last page passed to runAsync, before any rewrite, so a retry starts from the
     * same input.
     */
    private String website;
    /**
     * 0 before the first scan, 1 during the single retry with a desktop agent; every outcome
     * resets it to 0 except the retry itself.
     */
    int nextTry;

    /**
     * Stores the page address, rewrites player pages where needed, and starts async with the given
     * method and agent.
     */
    public void runAsync(String website, String method, String User_agent) {
        this.website = website;

        if (website.contains("vimeo.com")) {
            // The regex matches the run of non-slash characters at the end of the address; any
            // query part after "?" is dropped, leaving the video id.
            String id = HtmlRegexUtils.matchFirst(website, "(((?!/).)+)$");
            if (id.contains("?")) {
                id = id.split("\\?")[0];
            }
            // Example: an address ending in "/12345?x=1" becomes the player embed address for id
            // 12345, whose source carries the .mp4 links.
            website = "https://player.vimeo.com/video/" + id + "?title=0&byline=0&portrait=0";
        }
        // A new task instance is needed for every run because an AsyncTask can execute only once.
        new async().execute(website, method, User_agent);
    }

    /**
     * Background fetch of a page's HTML for .mp4 scanning; params are the URL, the HTTP method and
     * the User-Agent string.
     */
    class async extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            String urlStr = params[0];
            StringBuilder sb = new StringBuilder("");
            HttpURLConnection urlCon = null;
            try {
                URL url = new URL(urlStr);
                urlCon = (HttpURLConnection) url.openConnection();
                urlCon.setRequestMethod(params[1].toUpperCase());
                // Uses the caller's agent, so the same page can be fetched once as a mobile and
                // once as a desktop browser.
                urlCon.setRequestProperty("User-Agent", params[2]);
                urlCon.setUseCaches(false);
                urlCon.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                boolean redirect = false;
                // normally, 3xx is redirect
                int status = urlCon.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;
                }

                // Same single manual redirect hop as in asyncm3u8; after the hop the agent is
                // fixed to desktop Chrome.
                if (redirect) {
                    String newUrl = urlCon.getHeaderField("Location");
                    urlCon.disconnect();
                    urlCon = (HttpURLConnection) new URL(newUrl).openConnection();
                    urlCon.setRequestMethod(params[1].toUpperCase());
                    urlCon.setReadTimeout(5500);
                    urlCon.setConnectTimeout(5500);
                    urlCon.setRequestProperty("User-Agent",
                            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko)" +
                                    " Chrome/56.0.2924.87 Safari/537.36");
                    urlCon.setUseCaches(false);
                    urlCon.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }

                // Reads the body line by line; any read failure returns an empty string, which
                // leads to the retry or "not found" path.
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlCon.getInputStream()));
                    String line;
                    while ((line = in.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    in.close();
                    return sb.toString();
                } catch (Exception e) {
                    return "";
                } finally {
                    urlCon.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return sb.toString();
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            HTML = result;
            VIDEO.clear();
            VIDEO = HtmlRegexUtils.matchAll(HtmlRegexUtils.normalizeHtml(HTML), "\"(http([^\"]+)\\.mp4([^\"]+)?)\"");
            // First empty scan: retries once with the desktop agent, because some sites send
            // different markup per browser type.
            if (nextTry == 0 && VIDEO.size() == 0) {
                nextTry = 1;
                runAsync(website, "get", FormatHelper.getUserAgent("Desktop"));
            } else if (VIDEO.size() > 0) {
                nextTry = 0;
                if (prgDialog != null && prgDialog.isShowing()) {
                    prgDialog.dismiss();
                }
                // Shows the list now if the activity is started, or leaves it for onResume through
                // mDialog.
                if (active) {
                    showMp4Searcher();
                } else {
                    mDialog = true;
                }
            } else if (!m3u8.isEmpty()) {
                nextTry = 0;
                new asyncm3u8().execute(m3u8, "get", "");
            } else {
                // Neither .mp4 links nor a playlist: the spinner is closed and the user is told to
                // try another address.
                nextTry = 0;
                if (prgDialog != null && prgDialog.isShowing()) {
                    prgDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "Sorry to tell you that we are not able to find your Video. but you can try other URL. ", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows the playlist choices in newDownloadDialog after dropping unusable entries.
     */
    void mDialogAdvance() {
        if (prgDialog != null && prgDialog.isShowing()) {
            prgDialog.dismiss();
        }
        // Removes null and empty entries left by parsing.
        m3u8list.removeAll(Arrays.asList(null, ""));
        ArrayList<String> httpLinks = new ArrayList<>();
        // Keeps only entries starting with http, case-insensitive; relative links that could not
        // be resolved are dropped here.
        for (int j = 0; j < m3u8list.size(); j++) {
            if (m3u8list.get(j).toLowerCase().startsWith("http")) {
                httpLinks.add(m3u8list.get(j));
            }
        }
        m3u8list = httpLinks;

        if (m3u8list.size() > 0) {
            FragmentManager fm = getSupportFragmentManager();
            newDownloadDialog newDownloadDialog = new newDownloadDialog();
            Bundle data = new Bundle();
            // Image and video lists are sent empty, so the dialog shows only the playlist links.
            data.putStringArrayList("imagelist", new ArrayList<String>());
            data.putStringArrayList("videolist", new ArrayList<String>());
            data.putStringArrayList("m3u8list", m3u8list);
            data.putString("desc", "");
            newDownloadDialog.setArguments(data);
            // show can fail when the activity state is already saved; the fallback commits an
            // empty transaction with state loss allowed and tries again, then gives up with a
            // toast.
            try {
                newDownloadDialog.show(fm, "fragment_info");
            } catch (Exception e) {
                try {
                    fm.beginTransaction().commitAllowingStateLoss();
                    newDownloadDialog.show(fm, "fragment_info");
                } catch (Exception eh) {
                    Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the mp4downloader dialog with the link, its source tag, size, extension and title.
     */
    void mDialogDownloader(String url, String fromWeb, Long size, String extension, String title) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("fragment_downloader");
        // By Java precedence a non-empty url always opens the dialog; an empty one opens it only
        // for "addnewdownload" when no fragment tagged "fragment_downloader" exists.
        if (!url.isEmpty() || (fromWeb.equals("addnewdownload")) && fragment == null) {
            FragmentManager fm = getSupportFragmentManager();
            mp4downloader newDownloader = new mp4downloader();
            Bundle data = new Bundle();
            // Argument keys are read by mp4downloader; the "id" value is always empty from this
            // activity.
            data.putString("webadress", url);
            data.putString("id", "");
            data.putString("fromWeb", fromWeb);
            data.putLong("size", size);
            data.putString("extension", extension);
            data.putString("title", title);
            newDownloader.setArguments(data);
            try {
                newDownloader.show(fm, "fragment_downloader");
            } catch (Exception e) {
                try {
                    fm.beginTransaction().commitAllowingStateLoss();
                    newDownloader.show(fm, "fragment_downloader");
                } catch (Exception eh) {
                    Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Shows mp4Searcher with the .mp4 links from the last scan.
     */
    void showMp4Searcher() {
        FragmentManager fm = getSupportFragmentManager();
        mp4Searcher mp4Searcher = new mp4Searcher();
        // Without links no arguments are set, and the dialog opens with none.
        if (VIDEO.size() > 0) {
            Bundle data = new Bundle();
            data.putStringArrayList("try", VIDEO);
            mp4Searcher.setArguments(data);
        }
        try {
            // Uses the same tag as mp4downloader, so while it is showing mDialogDownloader's
            // lookup finds it and an empty-url "addnewdownload" request is skipped.
            mp4Searcher.show(fm, "fragment_downloader");
        } catch (Exception e) {
            try {
                fm.beginTransaction().commitAllowingStateLoss();
                mp4Searcher.show(fm, "fragment_downloader");
            } catch (Exception eh) {
                Toast.makeText(getApplicationContext(), "something going wrong. please try again!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Path of a file to be moved; static so code outside this activity can set it before the
     * directory chooser returns with request code 34.
     */
    public static String filepath = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 34 is the request code this handler expects from the chooser.
        if (requestCode == 34) {
            if (resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
                // An empty filepath means no file was set, so nothing is moved and the failure
                // toast is shown.
                if (!filepath.isEmpty()) {
                    File outputFile = new File(filepath);
                    File newFile = new File(data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR));
                    try {
                        // After a successful move the old file is reported removed and the new one
                        // added through the helpers.
                        HtmlRegexUtils.moveFile(outputFile, newFile, true);
                        Toast.makeText(this, "Moved Successful.", Toast.LENGTH_SHORT).show();
                        HtmlRegexUtils.notifyFileRemoved(outputFile, this);
                        HtmlRegexUtils.notifyFileAdded(newFile, this);
                    } catch (IOException e) {
                        Toast.makeText(getApplicationContext(), "Sorry we can't move file. try Other file!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Sorry we can't move file. try Other file!", Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // In ads mode "2" the StartApp ad is told about every back press that does not close
            // the drawer.
            if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
                startAppAd.onBackPressed();
            }
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
            } else {
                try {
                    // The try catches failures here, such as the WebView not yet being set.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        // Arming the flag only when there is no history means back presses keep
                        // walking history before exit is offered.
                        this.doubleBackToExitPressedOnce = true;
                        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                doubleBackToExitPressedOnce = false;
                            }
                        }, 2000);
                    }
                } catch (Exception ex) {
                    ex.getStackTrace();
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        linearLayout = findViewById(R.id.open_browserlinearlayout);
        scrollView = findViewById(R.id.Favoritescrollview);
        //get intent value
        Intent intent = getIntent();
        // browser_type comes from the launching intent: "open_browser" shows the browser panel and
        // "Favorite" shows the favorites list.
        browser_type = intent.getStringExtra("browser_type");
        if (browser_type.equals("open_browser")) {
            scrollView.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);

        } else if (browser_type.equals("Favorite")) {
            linearLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);

        }
        try {
            // Full-screen and title changes are wrapped in try blocks so a failure only skips that
            // step.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception e) {
            e.getStackTrace();
        }
        // The dialog is created once here and reused by sourceVideo for every fetch.
        prgDialog = new ProgressDialog(this);
        prgDialog.setCancelable(false);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        LinearLayout adContainer = findViewById(R.id.unitads);
        // The ads string resource picks the network: "1" the Google banner through BannerAds, "2"
        // StartApp, "3" Facebook Audience Network; any other value shows no banner.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            BannerAds.loadBanner(this, adContainer);
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            try {
                StartAppSDK.init(this, StartAppIds.appId, true);
                Banner startAppBanner = new Banner(this);
                adContainer.addView(startAppBanner);
            } catch (Exception e) {
                e.getStackTrace();
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            try {
                // Instantiate an AdView view
                AdView adView = new AdView(this, FacebookIds.bannerPlacementId, AdSize.BANNER_320_50);
                // Add the ad view to your activity layout
                adContainer.addView(adView);
                // Request an ad
                adView.loadAd();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The same resource picks the interstitial; only the chosen network's static field is
        // created, and the others stay null.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            mInterstitialAd.setAdUnitId(BannerAds.interstitialAdUnitId);
            // Reloads the interstitial whenever one is closed so the next display has a ready ad.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });
            requestNewInterstitial();
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            startAppAd = new StartAppAd(this);
            startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            interstitialAdFB = new InterstitialAd(getApplicationContext(), FacebookIds.interstitialPlacementId);
            interstitialAdFB.loadAd();
        }
        bar = findViewById(R.id.bar);
        back = findViewById(R.id.browserback);
        home = findViewById(R.id.browserhome);
        next = findViewById(R.id.browsernext);
        exit = findViewById(R.id.barexit);
        // Back and forward start dimmed because a new browser has no history.
        back.setAlpha(0.7f);
        next.setAlpha(0.7f);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        // Home opens FirstActivity on top without finishing this activity.
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, FirstActivity.class);
                startActivity(intent);

            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
        // Exit only hides the navigation bar; loadWebView shows it again on the next load.
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bar.setVisibility(View.GONE);
            }
        });
        guide = findViewById(R.id.guide);
        // First-run setup keyed on "isFistTime": creates the download folder, stores its path and
        // sets the notification defaults once.
        SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
        if (preferences.getBoolean("isFistTime", true)) {
            String folderName = getResources().getString(R.string.foldername);
            SharedPreferences.Editor editor = preferences.edit();
            // The download folder is made under external storage and its path stored in pref_dir
            // only on API 23 and up; older versions skip this step.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                try {
                    String folderPath = Environment.getExternalStorageDirectory() + File.separator + folderName;
                    if (!new File(folderPath).exists()) {
                        new File(folderPath).mkdir();
                    }
                    editor.putString(getResources().getString(R.string.pref_dir), folderPath);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
            editor.putBoolean("isFistTime", false);
            // First run turns the general notification off and the downloader notification on, so
            // the check further down shows nothing until the setting is changed.
            editor.putBoolean(getResources().getString(R.string.pref_notification), false);
            editor.putBoolean(getResources().getString(R.string.pref_notificationdownloader), true);
            editor.apply();
        }
        search = toolbar.findViewById(R.id.myEditText);
        // Enter in the toolbar field: domain-like text opens as an address, other text becomes a
        // search.
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                url = v.getText().toString();
                // The regex looks for something with a dot followed by 1 to 7 letters; e.g.
                // "example.com" matches, while "cat videos" does not.
                String surl = HtmlRegexUtils.matchFirst(url, "((http(s)?://)?(.+?\\.)?[^\\s]+\\.[A-Za-z]{1,7}(/)?)");
                if (!surl.isEmpty()) {
                    if (!url.contains("http")) {
                        url = "http://" + url;
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    View view = getCurrentFocus();
                    if (view != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    loadWebView(url);
                } else if (!url.isEmpty()) {
                    // Non-address text becomes a search query with spaces turned into plus signs,
                    // e.g. "cat videos" becomes q=cat+videos.
                    url = "https://www.google.com/search?q=" + url.replaceAll(" ", "+");
                    search.setText(url);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    View view = getCurrentFocus();
                    if (view != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    loadWebView(url);
                }
                // Returning false lets the editor go on with its default action handling.
                return false;
            }
        });
        googleSearch = findViewById(R.id.editTextgoogle);
        // The landing page search field uses the same rules as the toolbar field and also loads
        // into the WebView.
        googleSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                url = v.getText().toString();
                String surl = HtmlRegexUtils.matchFirst(url, "((http(s)?://)?(.+?\\.)?[^\\s]+\\.[A-Za-z]{1,7}(/)?)");
                if (!surl.isEmpty()) {
                    if (!url.contains("http")) {
                        url = "http://" + url;
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    View view = getCurrentFocus();
                    if (view != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    loadWebView(url);
                } else if (!url.isEmpty()) {
                    url = "https://www.google.com/search?q=" + url.replaceAll(" ", "+");
                    search.setText(url);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    View view = getCurrentFocus();
                    if (view != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    loadWebView(url);
                }
                return false;
            }
        });
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The progress bar, clear button and WebView are looked up after the listeners that use
        // them, which is fine because those listeners only run later.
        sprogress = findViewById(R.id.sprogress);
        cleartext = findViewById(R.id.cleartext);
        // Clearing the field also stops any page that is loading.
        cleartext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                search.setText("");
                try {
                    webView.stopLoading();
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        });
        sprogress.setProgress(0);
        sprogress.setMax(100);
        // Must be assigned before loadWebView can run; the shared-link check below depends on it.
        webView = findViewById(R.id.webView);

        // Shows the launcher notification only while the notification setting is true.
        if (preferences.getBoolean(getResources().getString(R.string.pref_notification), true)) {
            try {
                HtmlRegexUtils.showNotification(getResources().getString(R.string.app_name), "Click here to start download video!", R.mipmap.ic_launcher, this, MainActivity.class);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        // A link shared into the app is extracted, loaded and then cleared so it opens only once;
        // onResume repeats this check.
        try {
            if (!sharedFile.url.isEmpty()) {
                loadWebView(FormatHelper.extractUrl(sharedFile.url));
                sharedFile.url = "";
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        //mp4Searcher FAB
        FloatingActionButton fab = findViewById(R.id.fab);
        // The floating button opens mp4Searcher for the address in the toolbar field, with
        // "direct" set to "yes".
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getSupportFragmentManager();
                mp4Searcher mp4Searcher = new mp4Searcher();
                Bundle data = new Bundle();
                data.putString("webadress", search.getText().toString());
                data.putString("direct", "yes");
                mp4Searcher.setArguments(data);
                try {
                    mp4Searcher.show(fm, "fragment_mp4Searcher");
                } catch (Exception e) {
                    try {
                        fm.beginTransaction().commitAllowingStateLoss();
                        mp4Searcher.show(fm, "fragment_mp4Searcher");
                    } catch (Exception eh) {
                        Toast.makeText(MainActivity.this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
    /**
     * Landing-page search field; its listener is set in onCreate.
     */
    EditText googleSearch;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem searchItem = menu.findItem(R.id.searchButton);
        searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                url = search.getText().toString();
                String surl = HtmlRegexUtils.matchFirst(url, "((http(s)?://)?(.+?\\.)?[^\\s]+\\.[A-Za-z]{1,7}(/)?)");
                if (!surl.isEmpty()) {
                    if (!url.contains("http")) {
                        url = "http://" + url;
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    View view = getCurrentFocus();
                    if (view != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    loadWebView(url);
                } else if (!url.isEmpty()) {
                    url = "https://www.google.com/search?q=" + url.replaceAll(" ", "+");
                    search.setText(url);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    View view = getCurrentFocus();
                    if (view != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    loadWebView(url);
                }
                // Returning true marks the click as handled.
                return true;
            }
        });

        return true;
    }

    /**
     * Container for the browser panel, shown when browser_type is "open_browser".
     */
    LinearLayout linearLayout;
    /**
     * Container for the favorites list, shown when browser_type is "Favorite".
     */
    ScrollView scrollView;

    String browser_type;

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Browse and Favorites start a new MainActivity with the matching browser_type extra
        // instead of switching panels in place.
        if (id == R.id.browse) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("browser_type", "open_browser");
            startActivity(intent);
        } else if (id == R.id.home) {
            Intent intent = new Intent(this, FirstActivity.class);
            startActivity(intent);

        } else if (id == R.id.favoritesites) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("browser_type", "Favorite");
            startActivity(intent);
        } else if (id == R.id.addnewdownload) {
            // Empty url with the "addnewdownload" tag opens a blank downloader for manual entry;
            // the size 1 is a fixed value, not a measured size.
            mDialogDownloader("", "addnewdownload", 1L, "", "");
        } else if (id == R.id.mp4searcher) {
            FragmentManager fm = getSupportFragmentManager();
            mp4Searcher mp4Searcher = new mp4Searcher();
            try {
                mp4Searcher.show(fm, "fragment_mp4Searcher");
            } catch (Exception e) {
                try {
                    fm.beginTransaction().commitAllowingStateLoss();
                    mp4Searcher.show(fm, "fragment_mp4Searcher");
                } catch (Exception eh) {
                    Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.myvideo) {
            Intent intent = new Intent(this, recyclerview.class);
            startActivity(intent);
        } else if (id == R.id.settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.rateus) {
            // Builds the rating dialog; the rate button stays disabled until a rating above zero
            // is picked.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View v = getLayoutInflater().inflate(R.layout.rating, null);
            builder.setView(v);

            Button btn_later = v.findViewById(R.id.button5);
            RatingBar rb = v.findViewById(R.id.ratingBar);
            final Button btn_rate = v.findViewById(R.id.button4);
            final TextView txt_ratg = v.findViewById(R.id.textView13);
            btn_rate.setEnabled(false);
            btn_later.setClickable(false);
            txt_ratg.setText("You've experienced All Video Downloader Succesfully. \n Does that Deserve a 5-stare? ");
            // Every rating change opens the app's store page, using the market: scheme first and
            // the web page when no app handles it.
            rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(final RatingBar ratingBar, final float rating, boolean fromUser) {
                    // visit app page in playstore
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                    // A rating above zero enables the rate button, which opens the store page
                    // again.
                    if (rating > 0) {
                        btn_rate.setEnabled(true);
                        btn_rate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                                }
                            }
                        });
                    } else {
                        btn_rate.setEnabled(false);
                        txt_ratg.setText("You've experienced All Video Downloader Succesfully. \n Does that Deserve a 5-stare? ");
                    }
                    // Ratings from 1 up to just under 5 ask for feedback, and exactly 5 shows
                    // thanks; a fractional rating below 1 keeps the default prompt.
                    if (rating >= 1 && rating < 5) {
                        txt_ratg.setText("Would you mind giving us some feed backs so that we can do better?");
                    } else if (rating == 5) {
                        txt_ratg.setText("So glad you like the app.\nYou Could make developer vert happy if you give me five stares on Play Store.");
                    }
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else if (id == R.id.sharethisapp) {
            // Shares a text with the app's store page built from the package name.
            String sharetxt = "best downloader for #androidapps #videodownloader " +
                    "\n https://play.google.com/store/apps/details?id=" + getPackageName() + " \n";
            HtmlRegexUtils.shareText(sharetxt, this);
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.queue) {
            startActivity(new Intent(this, queue.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 112:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(getApplicationContext(), "The app was not allowed to write to your" +
                            " storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
                }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Cleared after loading so the same link is not opened on every resume.
            if (!sharedFile.url.isEmpty()) {
                loadWebView(FormatHelper.extractUrl(sharedFile.url));
                sharedFile.url = "";
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        // active is set in onStart, which runs before onResume, so the deferred dialogs can be
        // shown here.
        if (active) {
            if (mDialog) {
                mDialog = false;
                showMp4Searcher();
            }
            if (mDialogAdvance) {
                mDialogAdvance = false;
                mDialogAdvance();
            }
        }
    }

    /**
     * saved holds the last direct media link sent to the downloader and stored the last page sent
     * for scanning; sourceVideo uses them to skip repeats.
     */
    String saved = "", stored = "";

    DrawerLayout drawerLayout;
    /**
     * Playlist link found with the current page, or empty; async checks it after an .mp4 scan
     * fails.
     */
    String m3u8 = "";

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    /**
     * counter rises per shown result up to 5; both are static so their values persist across
     * activity instances.
     */
    public static int counter = 1, adsInterDisplay = 1;


    /**
     * Facebook interstitial, created only in ads mode "3".
     */
    public static InterstitialAd interstitialAdFB;
    /**
     * StartApp ad, created only in ads mode "2"; onBackPressed uses it in that mode.
     */
    public static StartAppAd startAppAd;

    @JavascriptInterface
    public void onVSI(final String url, final String c_title, final String original_url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Delay is 100 + 500 × r with r in [0, 1), giving 100 to just under 600 ms;
                    // e.g. r = 0.5 gives 350 ms.
                    long delay = 100 + (long) ((600 - 100) * new Random().nextDouble());
                    Thread.sleep(delay);
                    final ArrayList<downloadinfo> info = new ArrayList<>();
                    // Keeps the text from the first "http" up to the next double quote, stripping
                    // surrounding characters from the reported value.
                    info.add(new downloadinfo(HtmlRegexUtils.matchFirst(url, "(http[^\"]+)"), c_title, original_url));
                    // sourceVideo shows dialogs and fragments, so it must run on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sourceVideo(info);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @JavascriptInterface
    public void onVSSI(final String url, final String c_title, final String original_url) {
        new Thread() {
            public void run() {
                try {
                    long delay = 100 + (long) ((600 - 100) * new Random().nextDouble());
                    Thread.sleep(delay);
                    final ArrayList<downloadinfo> info = new ArrayList<>();
                    info.add(new downloadinfo(HtmlRegexUtils.matchFirst(url, "(http[^\"]+)"), c_title, original_url));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sourceVideo(info);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Central decision for a detected link: direct media goes to the downloader, anything else
     * triggers a scan of its source page.
     */
    void sourceVideo(ArrayList<downloadinfo> info) {
        // Skips empty links and a repeat of the last direct link, so one video reported many times
        // opens one dialog.
        if (!saved.equals(info.get(0).getUrl()) && !info.get(0).getUrl().isEmpty()) {
            if (HtmlRegexUtils.isDirectMediaUrl(info.get(0).getUrl())) {
                saved = info.get(0).getUrl();
                // A direct hit clears any pending playlist so a later failed scan does not fall
                // back to an old one.
                m3u8 = "";
                if (counter != 5) {
                    ++counter;
                }
                mDialogDownloader(saved, "", 1L, "", info.get(0).getTitle());
            } else {
                // Scans a source page only once in a row; reports from the same page after the
                // first are ignored.
                if (!stored.equals(info.get(0).getOriginal_url())) {
                    stored = info.get(0).getOriginal_url();
                    // A link containing .m3u8 is kept as the fallback for async when the page has
                    // no .mp4 links.
                    if (info.get(0).getUrl().contains(".m3u8")) {
                        m3u8 = info.get(0).getUrl();
                    } else {
                        m3u8 = "";
                    }
                    try {
                        // The spinner is shown inside a try block so a failure to show it still
                        // lets the scan start.
                        prgDialog.setMessage("Loading ...");
                        prgDialog.show();
                    } catch (Exception e) {

                    }
                    // Scans the source page with a mobile agent first; async switches to the
                    // desktop agent only if that finds nothing.
                    runAsync(stored, "get", FormatHelper.getUserAgent("mobile"));
                }
            }
        }
    }

}
