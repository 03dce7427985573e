/*
 * Lets the user enter a page URL, fetches that page's HTML on a background task, and lists every
 * quoted http link containing ".mp4" in a RecyclerView. The search button or keyboard action
 * normalizes the URL and calls runAsync, which rewrites Vimeo page URLs to player URLs and starts
 * the task. The task posts the page text, or an empty string on failure, to mHandler, which
 * extracts links and retries once with a desktop user agent when nothing matched. The static flags
 * active and mDialog let a result that arrives while the fragment is stopped be shown on the next
 * onResume.
 */
package com.raldetec.allvideodownloader;

import util.FormatHelper;
import util.HtmlRegexUtils;
import com.prisalor.atiavd.AdapterSearcher;
import com.prisalor.atiavd.MainActivity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class mp4Searcher extends DialogFragment {

    RecyclerView recycler_Searcher;
    EditText editurltagret;


    /**
     * Set true in onStart and false in onStop; being static, it is shared by every instance of
     * this class.
     */
    static boolean active = false;
    /**
     * Marks a result that arrived while the fragment was not active; onResume clears it and shows
     * the list once.
     */
    static boolean mDialog = false;

    /**
     * Replaced by the list matchAll returns, so updateUI always builds its adapter from the latest
     * result.
     */
    ArrayList<String> VIDEO = new ArrayList<String>();

    Button paste, cancel, search;
    String URL_TARGET, HTML, website;
    LinearLayout groupurltarget, grouprecycler;
    TextView header;
    ProgressDialog prgDialog;
    /**
     * 0 during the first, mobile-agent attempt and 1 while the desktop retry is running.
     */
    int nextTry = 0;

    /**
     * Only message code 0 is handled; its obj is the fetched page text, or "" when reading failed.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    HTML = (String) msg.obj;
                    VIDEO.clear();
                    VIDEO = HtmlRegexUtils.matchAll(HtmlRegexUtils.normalizeHtml(HTML), "\"(http([^\"]+)?\\.mp4([^\"]+)?)\"");
                    // Nothing found with the mobile user agent: retry once as a desktop browser
                    if (nextTry == 0 && VIDEO.size() == 0) {
                        // The retry fetches the stored website, which is the URL as typed rather
                        // than the rewritten Vimeo player URL. nextTry goes back to 0 once the
                        // search ends, with or without videos.
                        nextTry = 1;
                        runAsync(website, "get", FormatHelper.getUserAgent("Desktop"));
                        break;
                    }
                    // Reached either on a first-attempt match or after the desktop retry has
                    // answered.
                    if (VIDEO.size() > 0) {
                        nextTry = 0;
                        if (prgDialog != null && prgDialog.isShowing()) {
                            prgDialog.dismiss();
                        }
                        if (active == true) {
                            updateUI();
                        } else {
                            // The views may not be on screen, so the list is shown later from
                            // onResume.
                            mDialog = true;
                        }
                    } else{
                        nextTry = 0;
                        if (prgDialog != null && prgDialog.isShowing()) {
                            prgDialog.dismiss();
                        }
                        // Shown after both attempts found nothing, which also covers fetches that
                        // failed, since failures post "".
                        Toast.makeText(getActivity(), "Sorry to tell you that we are not able to find your Video. but you can try other URL. ", Toast.LENGTH_LONG).show();
                    }
                    break;

            }
        }
    };


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        try {
            // The no-title feature must be requested before content is added; any exception is
            // ignored so the dialog is still returned.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {

        }
        // Taps outside the dialog do not close it; the cancel button dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.mp4searcher_dialog, container, false);

        editurltagret = rootview.findViewById(R.id.editurltagret);

        paste = rootview.findViewById(R.id.btnpast);
        cancel = rootview.findViewById(R.id.btncancel);
        search = rootview.findViewById(R.id.btnsearch);
        groupurltarget = rootview.findViewById(R.id.groupurltarget);
        grouprecycler = rootview.findViewById(R.id.grouprecyler);
        prgDialog = new ProgressDialog(getActivity());
        // Not cancelable by the user; mHandler dismisses it when the search ends, whether or not
        // videos were found.
        prgDialog.setCancelable(false);

        header = rootview.findViewById(R.id.header);

        recycler_Searcher = rootview.findViewById(R.id.my_recycler_Searcher);

        // The ads string selects one of three interstitial networks. Each opening either
        // increments counter or, when counter equals adsInterDisplay, shows a loaded ad and resets
        // counter to 0; if the ad is not loaded, a load is requested and counter stays put, so the
        // next opening tries again. With adsInterDisplay at 3 and counter starting at 0, the
        // fourth opening shows an ad.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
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
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            if (MainActivity.counter == MainActivity.adsInterDisplay) {
                if (MainActivity.startAppAd.isReady()) {
                    MainActivity.counter = 0;
                    MainActivity.startAppAd.showAd();
                } else {
                    MainActivity.startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
                }
            } else {
                MainActivity.counter++;
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            if (MainActivity.counter == MainActivity.adsInterDisplay) {
                if (MainActivity.interstitialAdFB.isAdLoaded()) {
                    MainActivity.counter = 0;
                    MainActivity.interstitialAdFB.show();
                } else {
                    MainActivity.interstitialAdFB.loadAd();
                }
            } else {
                MainActivity.counter++;
            }
        }

        // Does the same as the search button; returning false leaves the event unconsumed.
        editurltagret.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An empty result from normalizeUrl is treated as an invalid URL.
                URL_TARGET = FormatHelper.normalizeUrl(v.getText().toString());
                if (!URL_TARGET.isEmpty()){
                    try {
                        prgDialog.setMessage("Loading");
                        prgDialog.show();
                        runAsync(URL_TARGET, "get", FormatHelper.getUserAgent("mobile"));
                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(getActivity(), "Your URL is invalid. please try to put correct URL to begin Search.", Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });

        paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The clipboard text replaces the whole field; it is not searched until the user
                // triggers a search.
                String clipboardText = HtmlRegexUtils.getClipboardText(getActivity());

                editurltagret.setText(clipboardText);

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();

            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                URL_TARGET = FormatHelper.normalizeUrl(editurltagret.getText().toString());
                if (!URL_TARGET.isEmpty()) {
                    try {
                        prgDialog.setMessage("Loading");
                        prgDialog.show();
                        runAsync(URL_TARGET, "get", FormatHelper.getUserAgent("mobile"));
                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(getActivity(), "Your URL is invalid. please try to put correct URL to begin Search.", Toast.LENGTH_LONG).show();

                }

            }
        });


        // A "try" list in the arguments is shown at once, with no fetch.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("try")) {
                VIDEO = bundle.getStringArrayList("try");
                updateUI();
            }
        }

        return rootview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows a result deferred while the fragment was stopped, then clears the flag so it is
        // shown only once.
        if (active == true) {
            if (mDialog == true) {
                mDialog = false;
                updateUI();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Applied after super.onStart, when the dialog window exists, to make it full width.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            try {
                dialog.getWindow().setLayout(width, height);
            } catch (Exception e) {
            }
        }
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    public void runAsync(String url, String method, String userAgent) {
        // Keeps the URL as given; the desktop retry in mHandler uses it.
        website = url;
        if (url.contains("vimeo.com")){
            url = HtmlRegexUtils.matchFirst(url, "(((?!/).)+)$");
            if (url.contains("?")){
                url = url.split("\\?")[0];
            }
            url = "https://player.vimeo.com/video/"+ url +"?title=0&byline=0&portrait=0";
        }
        // Parameters go as URL, method, user agent, the order doInBackground reads them in.
        new async().execute(url, method, userAgent);
    }

    void updateUI() {

        // Swaps the URL input for the result list.
        header.setText("GOOD NEWS !");
        paste.setVisibility(View.GONE);
        search.setVisibility(View.GONE);
        groupurltarget.setVisibility(View.GONE);
        grouprecycler.setVisibility(View.VISIBLE);

        recycler_Searcher.setHasFixedSize(true);
        recycler_Searcher.setLayoutManager(new LinearLayoutManager(getActivity()));

        recycler_Searcher.setAdapter(new AdapterSearcher(getActivity(), VIDEO));
        AdapterSearcher adapter = new AdapterSearcher(getActivity(), VIDEO);
        adapter.notifyDataSetChanged();

    }

    /**
     * Reports only through mHandler; its own return value and onPostExecute carry no result.
     */
    class async extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // 15 seconds, used for both the connect and the read timeout.
            int TIME_OUT = 15000;
            StrictMode.ThreadPolicy policy =
                    new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            String line = "";
            StringBuilder sb = new StringBuilder("");

            try {
                URL url = new URL(params[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                // Uppercased so "get" becomes "GET".
                con.setRequestMethod(params[1].toUpperCase());
                con.setReadTimeout(TIME_OUT /* milliseconds */);
                con.setConnectTimeout(TIME_OUT /* milliseconds */);
                con.setRequestProperty("User-Agent", params[2]);
                con.setUseCaches(false);

                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));

                    while ((line = reader.readLine()) != null) {
                        // readLine strips line endings, so each line gets a "\n" back.
                        sb.append(line + "\n");
                    }
                    reader.close();
                } catch (Exception e) {
                    // A failed read posts "" so mHandler treats it as no match, which starts the
                    // desktop retry on the first attempt; finally still disconnects.
                    mHandler.obtainMessage(0, "").sendToTarget();
                    return "";
                } finally {
                    con.disconnect();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
            line = sb.toString();
            mHandler.obtainMessage(0, line).sendToTarget();

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
}
