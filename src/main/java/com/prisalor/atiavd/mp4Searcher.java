/*
 * Takes a web page URL, downloads the page's HTML on a background task, and lists every quoted
 * http link containing ".mp4" that it finds. A fetch starts from the search button, from the
 * keyboard action, or straight away when a "direct" argument is set; a "try" argument supplies a
 * ready list instead. runAsync rewrites Vimeo links, then the async task posts the page text (or
 * "" on failure) to mHandler as message 0. The handler retries once with a desktop user agent,
 * shows the results, or closes the dialog with a toast. The static active and mDialog flags hold
 * results back until onResume when they arrive while the fragment is stopped.
 */
package com.prisalor.atiavd;

import util.HtmlRegexUtils;
import util.FormatHelper;

import android.annotation.SuppressLint;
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

    /**
     * Set in onStart and cleared in onStop; being static, it is shared by every instance of this
     * dialog.
     */
    static boolean active = false;
    /**
     * Set when results arrive while not active; onResume clears it and calls updateUI once.
     */
    static boolean mDialog = false;
    String HTML;
    /**
     * Replaced as a whole by the handler or by the "try" argument; updateUI hands this same list
     * to the adapter.
     */
    ArrayList<String> VIDEO = new ArrayList<>();
    LinearLayout groupurltarget;
    LinearLayout grouprecycler;
    EditText editurltagret;
    RecyclerView recycler_Searcher;
    ProgressDialog prgDialog;
    Button paste;
    Button search;
    Button cancel;
    TextView header;
    TextView message_txt;
    String URL_TARGET;
    String website;
    private String webadress = "";
    private String direct = "";
    /**
     * 0 means the first attempt is running and 1 means the desktop retry is running; every outcome
     * resets it to 0, so each new search gets its own retry.
     */
    int nextTry = 0;
    /**
     * The handler is built with the no-argument constructor, so it binds to the looper of the
     * thread that creates the fragment; handleMessage runs there even though messages come from
     * doInBackground.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case 0:
                    HTML = (String) msg.obj;

                    VIDEO.clear();
                    VIDEO = HtmlRegexUtils.matchAll(HtmlRegexUtils.normalizeHtml(HTML), "\"(http([^\"]+)?\\.mp4([^\"]+)?)\"");

                    // No video found on the first attempt: retry once with a desktop user agent
                    if (nextTry == 0 && VIDEO.size() == 0) {
                        // Set before the retry, so a second empty result reaches the final else
                        // instead of retrying again.
                        nextTry = 1;
                        // website holds the URL as it was passed to runAsync, before any Vimeo
                        // rewrite, so the retry goes through the same rewrite.
                        runAsync(website, "get", FormatHelper.getUserAgent("Desktop"));

                    } else if (VIDEO.size() > 0) {
                        nextTry = 0;
                        if (prgDialog != null && prgDialog.isShowing()) {
                            prgDialog.dismiss();
                        }

                        // Views are updated only while started; otherwise the pending flag makes
                        // onResume show the list later.
                        if (active) {

                            updateUI();

                        } else {
                            mDialog = true;
                        }

                    } else {
                        nextTry = 0;
                        if (prgDialog != null && prgDialog.isShowing()) {

                            prgDialog.dismiss();
                            getDialog().dismiss();


                        }

                        // The catch skips the toast when building it throws a null pointer
                        // exception, for example when no activity is attached.
                        try {
                            Toast.makeText(getActivity(), "Sorry to tell you that we are not able to find your Video. but you can try other URL. ", Toast.LENGTH_LONG).show();

                        } catch (NullPointerException ignored) {
                        }


                    }
                    break;
                default:
                    break;
            }
        }
    };

    @SuppressLint("SetTextI18n")
    public void DirectGenerateLink() {
        header.setText("Checking!");
        paste.setVisibility(View.GONE);
        search.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        groupurltarget.setVisibility(View.GONE);
        message_txt.setVisibility(View.VISIBLE);

        // An empty result from normalizeUrl is treated as an invalid URL.
        URL_TARGET = FormatHelper.normalizeUrl(editurltagret.getText().toString());

        if (!URL_TARGET.isEmpty()) {
            try {
                prgDialog.setMessage("Loading");
                prgDialog.show();
                runAsync(URL_TARGET, "get", FormatHelper.getUserAgent("mobile"));

            } catch (Exception ignored) {
            }
        } else {
            Toast.makeText(getActivity(), " Your URL is invalid. please try to put correct URL to begin Search.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        try {
            // requestFeature must run before the dialog content is set, which is why it happens
            // here; any failure simply keeps the title.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        } catch (Exception ignored) {
        }
        // Stops a stray touch outside the dialog from closing it during a search.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // DirectGenerateLink below uses these views and prgDialog, so they must be bound before
        // the argument checks.
        View v = inflater.inflate(R.layout.mp4searcher_dialog, container, false);
        paste = v.findViewById(R.id.btnpast);
        cancel = v.findViewById(R.id.btncancel);
        search = v.findViewById(R.id.btnsearch);
        groupurltarget = v.findViewById(R.id.groupurltarget);
        grouprecycler = v.findViewById(R.id.grouprecyler);

        prgDialog = new ProgressDialog(getActivity());
        prgDialog.setCanceledOnTouchOutside(false);

        header = v.findViewById(R.id.header);
        message_txt = v.findViewById(R.id.message_txt);
        recycler_Searcher = v.findViewById(R.id.my_recycler_Searcher);
        editurltagret = v.findViewById(R.id.editurltagret);

        // When no arguments are set, getArguments returns null and both reads land in their
        // catches, so both fields stay at their initial empty strings.
        try {
            webadress = getArguments().getString("webadress", "");
        } catch (NullPointerException e) {
            direct = "";
        }

        try {
            direct = getArguments().getString("direct", "");
        } catch (NullPointerException e) {
            webadress = "";
        }

        if (!webadress.equals("")) {
            editurltagret.setText(webadress);
        }


        if (!direct.equals("")) {
            DirectGenerateLink();
        }

        // The resource value picks the ad provider ("1", "2" or "3"). The shared MainActivity
        // counter grows by one on each opening until it equals adsInterDisplay. Only a ready ad is
        // shown and resets it to 0; otherwise a load is requested and the counter stays at the
        // limit, so the next opening tries again. With adsInterDisplay 3 and a counter of 0,
        // openings one to three raise it to 3 and the fourth shows the ad.
        String adsStatus = getResources().getString(R.string.ads);

        if (adsStatus.toLowerCase().equals("1")) {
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
                MainActivity.counter += 1;
            }
        } else if (adsStatus.toLowerCase().equals("2")) {
            if (MainActivity.counter == MainActivity.adsInterDisplay) {
                if (MainActivity.startAppAd.isReady()) {
                    MainActivity.counter = 0;
                    MainActivity.startAppAd.showAd();

                } else {
                    MainActivity.startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
                }

            } else {
                MainActivity.counter += 1;
            }


        } else if (adsStatus.toLowerCase().equals("3")) {
            if (MainActivity.counter == MainActivity.adsInterDisplay) {

                if (MainActivity.interstitialAdFB.isAdLoaded()) {
                    MainActivity.counter = 0;
                    MainActivity.interstitialAdFB.show();
                } else {
                    MainActivity.interstitialAdFB.loadAd();

                }

            } else {
                MainActivity.counter += 1;

            }


        }
        // Mirrors the search button. Returning false leaves the keyboard's default handling of the
        // action in place.
        editurltagret.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                URL_TARGET = FormatHelper.normalizeUrl(v.getText().toString());

                if (!URL_TARGET.isEmpty()) {
                    try {
                        prgDialog.setMessage("Loading");
                        prgDialog.show();
                        runAsync(URL_TARGET, "get", FormatHelper.getUserAgent("mobile"));

                    } catch (Exception ignored) {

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
                editurltagret.setText(HtmlRegexUtils.getClipboardText(getActivity()));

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
                    } catch (Exception ignored) {

                    }
                } else {
                    Toast.makeText(getActivity(), "Your URL is invalid. please try to put correct URL to begin Search.", Toast.LENGTH_LONG).show();
                }

            }
        });


        // A "try" list skips fetching and shows the given links at once.
        Bundle args = getArguments();

        if (args != null) {
            if (args.containsKey("try")) {

                VIDEO = args.getStringArrayList("try");
                updateUI();

            }

        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume follows onStart, so active is already true here while the dialog is visible.
        if (active) {
            if (mDialog) {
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

            try {
                // Done in onStart because the dialog window exists by then; the dialog spans the
                // screen width and fits its content height.
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setLayout(width, height);
            } catch (Exception ignored) {
            }
        }
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    /**
     * Parameters are the page URL, the HTTP method and the User-Agent header value, passed in that
     * order to the task.
     */
    public void runAsync(String url, String method, String userAgent) {
        this.website = url;

        // Vimeo pages are fetched through the embedded player URL
        if (url.contains("vimeo.com")) {
            String realUrl;
            String updateLink = HtmlRegexUtils.matchFirst(url, "(((?!/).)+)$");
            realUrl = "https://player.vimeo.com/video/" + (updateLink.contains("?") ? updateLink.split("\\?")[0] : updateLink);
            realUrl += "?title=0&byline=0&portrait=0";
            url = realUrl;
        }
        // A new task object is needed for each call, because an AsyncTask instance can be executed
        // only once.
        new async().execute(url, method, userAgent);
    }

    /**
     * Switches the dialog to its result state, with the list visible and cancel as the only
     * button; it must run on the main thread.
     */
    void updateUI() {

        header.setText("GOOD NEWS !");
        paste.setVisibility(View.GONE);
        search.setVisibility(View.GONE);
        groupurltarget.setVisibility(View.GONE);
        grouprecycler.setVisibility(View.VISIBLE);
        cancel.setVisibility(View.VISIBLE);
        message_txt.setVisibility(View.GONE);
        recycler_Searcher.setHasFixedSize(true);
        recycler_Searcher.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_Searcher.setAdapter(new AdapterSearcher(getActivity(), VIDEO));
        new AdapterSearcher(getActivity(), VIDEO).notifyDataSetChanged();

    }

    /**
     * The task's return value is always ""; the page text reaches the fragment only through
     * mHandler.
     */
    class async extends AsyncTask<String, String, String> {
        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);

            StringBuilder stringBuilder = new StringBuilder("");
            URL url;
            HttpURLConnection urlConnection = null;
            BufferedReader bufferedReader;
            try {
                // params[0] is the URL; params[1] is upper-cased, so "get" becomes "GET".
                url = new URL(params[0]);

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod(params[1].toUpperCase());

                // Timeouts are 15 seconds each for connecting and for reading.
                urlConnection.setReadTimeout(15000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestProperty("User-Agent", params[2]);
                urlConnection.setUseCaches(false);
                try {
                    bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        // Lines are rejoined with "\n", because readLine strips the line endings.
                        stringBuilder.append(line + "\n");
                    }
                    bufferedReader.close();

                } catch (Exception e) {
                    // A failure while reading sends "", which the handler treats as no match
                    // (retry or failure toast); the early return keeps a second message from being
                    // sent.
                    mHandler.obtainMessage(0, "").sendToTarget();
                    return "";
                } finally {
                    urlConnection.disconnect();
                }

            } catch (IOException e) {
                // URL, connection or method errors fall through to the send below with an empty
                // builder, so these paths also post exactly one message.
                e.printStackTrace();
            }

            mHandler.obtainMessage(0, stringBuilder.toString()).sendToTarget();

            return "";

        }


    }

}
