/*
 * Shows a dialog that takes a media URL and either streams it or hands it to the system
 * DownloadManager. onCreateView reads the URL, the caller tag fromWeb, an id, a size and an
 * extension from the fragment arguments. It then shows or hides buttons according to that tag, and
 * may show an interstitial ad driven by a counter shared through MainActivity. Each action that
 * touches storage wraps its work in a Runnable inside a PermissionRequest, and
 * onRequestPermissionsResult later calls granted or denied on whichever request was stored last in
 * mPermission. downloader picks the name and folder, stores the folder in preferences, enqueues
 * the request and appends the returned id to MainActivity.downloadid, which the queue screen
 * lists.
 */
package com.raldetec.allvideodownloader;

import util.FormatHelper;
import util.HtmlRegexUtils;
import util.PermissionRequest;
import com.prisalor.atiavd.MainActivity;

import android.Manifest;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

public class mp4downloader extends DialogFragment {

    SharedPreferences sharedPref;
    /**
     * Starts empty, is set from the "webadress" argument, and is replaced by the edited text when
     * the user taps download.
     */
    String webadress ="";
    /**
     * Caller tag: "webview" or "addnewdownload" select their own layouts and, for "webview", the
     * public Downloads folder; any other value gets the stream layout and the chosen folder.
     */
    String fromWeb;
    TextView header;
    EditText editwebadress;
    EditText editsaveas;
    TextView format,btndirdownload;
    Button copy;
    Button paste;
    Button dir;
    Button cancel;
    Button stream;
    Button download;
    /**
     * Read with getLong, so a missing "size" argument gives 0; it is only shown, as a formatted
     * size, for webview callers when above 10.
     */
    Long size;
    String number;
    /**
     * Used only for webview downloads, where a non-empty value overrides the extension taken from
     * the URL.
     */
    String extension;
    String title;
    String filename;
    String pathToSave;
    String folderName;
    /**
     * Replaced by every action, so a permission result always runs the Runnable of the most recent
     * request.
     */
    PermissionRequest mPermission;

    /**
     * Folder that downloader and getDirectory resolve from preferences or from the default under
     * external storage.
     */
    String mBaseFolderPath;
    final int GET_PERMISSION_FOR_STORAGE =6282;

    final int REQUEST_DIRECTORY =8729;

    /**
     * When true, stream opens the local pathToSave instead of the remote URL.
     */
    boolean watch=false;

    /**
     * The chooser offers R.string.foldername as the name for a new folder and also accepts
     * read-only folders; its answer arrives in onActivityResult under REQUEST_DIRECTORY.
     */
    void dirPicker(){
        final Intent chooserIntent = new Intent(getActivity(), DirectoryChooserActivity.class);
        final DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                .newDirectoryName(getResources().getString(R.string.foldername))
                .allowReadOnlyDirectory(true)
                .allowNewDirectoryNameModification(true)
                .build();

        chooserIntent.putExtra(DirectoryChooserActivity.EXTRA_CONFIG, config);
        startActivityForResult(chooserIntent, REQUEST_DIRECTORY);
    }
    /**
     * Must run after onCreateView, because it reads editsaveas, fromWeb and extension, and only
     * after storage permission, since PermissionRequest is what invokes it.
     */
    void downloader(){

        // An empty save-as field falls back to a name taken from the URL, then to a generated
        // name; typed names have dots turned into underscores, e.g. "clip.v2" becomes "clip_v2",
        // so the only dot suffix is the extension appended later.
        if (editsaveas.getText().toString().isEmpty()){
            filename = FormatHelper.getFileName(webadress);
            if (filename.isEmpty())
                filename = HtmlRegexUtils.generateFileName();
        }
        else
            filename = editsaveas.getText().toString().replace(".","_");
        sharedPref = getActivity().getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
        // "DEFAULT" means no folder was stored; the default under external storage is then written
        // back so later calls and getDirectory reuse it.
        if (!sharedPref.getString(getResources().getString(R.string.pref_dir),"DEFAULT").equals("DEFAULT")) {
            mBaseFolderPath = sharedPref.getString(getResources().getString(R.string.pref_dir), "DEFAULT");
        } else {

            mBaseFolderPath = android.os.Environment
                    .getExternalStorageDirectory()
                    + File.separator
                    + getResources().getString(R.string.foldername);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(getResources().getString(R.string.pref_dir),mBaseFolderPath);
            editor.apply();

        }

        // mkdir creates only the last path segment, so the parent of the stored folder has to
        // exist already.
        if (!new File(mBaseFolderPath).exists())
            new File(mBaseFolderPath).mkdir();
        // Folder, separator, name and the URL-derived extension, e.g. "/sdcard/Videos" + "/" +
        // "clip" + ".mp4" if getFileExtension returns ".mp4"; only the non-webview branch below
        // uses it.
        pathToSave = mBaseFolderPath + File.separator + filename + FormatHelper.getFileExtension(webadress);

        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(webadress));
            // Webview downloads always go to the public Downloads folder, whatever folder is
            // stored; other callers write to pathToSave.
            if (fromWeb.equals("webview")){

                String ext="";
                if (extension.isEmpty())
                    ext = FormatHelper.getFileExtension(webadress);
                else
                    ext=extension;
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,filename + ext);
            }
            else
                request.setDestinationUri(Uri.fromFile(new File(pathToSave)));

            request.allowScanningByMediaScanner();
            // Missing preference counts as true, so downloads are listed and notify on completion
            // unless the user switched this off.
            if (sharedPref.getBoolean(getResources().getString(R.string.pref_notificationdownloader),true)) {
                request.setVisibleInDownloadsUi(true);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            else{
                request.setVisibleInDownloadsUi(false);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            }

            // The title always uses the URL extension, even when the webview destination used the
            // extension argument.
            request.setTitle(filename + FormatHelper.getFileExtension(webadress));
            DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            // The id is kept so the queue screen can poll its progress.
            MainActivity.downloadid.add(manager.enqueue(request));

            Toast.makeText(getActivity(), "Download started ...", Toast.LENGTH_LONG).show();
        }
        catch (Exception e){
            // The retry uses a newly generated name only for the custom-folder path; the webview
            // path still uses filename. If the retry also fails, a toast says so.
            try {
                pathToSave = mBaseFolderPath + File.separator + HtmlRegexUtils.generateFileName() + FormatHelper.getFileExtension(webadress);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(webadress));
                if (fromWeb.equals("webview")) {
                    String ext = "";
                    if (extension.isEmpty())
                        ext = FormatHelper.getFileExtension(webadress);
                    else
                        ext = extension;
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename + ext);

                }
                else
                    request.setDestinationUri(Uri.fromFile(new File(pathToSave)));

                request.allowScanningByMediaScanner();
                if (sharedPref.getBoolean(getResources().getString(R.string.pref_notificationdownloader),true)) {
                    request.setVisibleInDownloadsUi(true);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                }
                else {
                    request.setVisibleInDownloadsUi(false);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                }
                request.setTitle(filename + FormatHelper.getFileExtension(webadress));
                DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                MainActivity.downloadid.add(manager.enqueue(request));

                Toast.makeText(getActivity(), "Download started ...", Toast.LENGTH_LONG).show();
            }
            catch (Exception x){
                Toast.makeText(getActivity(), "something going wrong. please try again!", Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Called through refreshDir once storage permission is granted; relies on onCreateView having
     * set sharedPref and folderName beforehand, and returns the path shown on the dir button.
     */
    String getDirectory(){

        if (!sharedPref.getString(getResources().getString(R.string.pref_dir),"DEFAULT").equals("DEFAULT"))
            mBaseFolderPath= sharedPref.getString(getResources().getString(R.string.pref_dir),"DEFAULT");
        else {
            // Unlike downloader, this default uses the folderName field, which onCreateView sets
            // from the same resource.
            mBaseFolderPath = android.os.Environment
                    .getExternalStorageDirectory()
                    + File.separator
                    + folderName;

            if (!new File(mBaseFolderPath).exists()){
                new File(mBaseFolderPath).mkdir();
            }

            // If the write fails the folder is still returned and shown, but the next call
            // computes the default again.
            try {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(getResources().getString(R.string.pref_dir),mBaseFolderPath);
                editor.apply();
            }
            catch (Exception e){

            }


        }
        return mBaseFolderPath;
    }
    /**
     * Only a chosen folder from the picker is handled; a cancelled picker leaves the stored folder
     * and the button text unchanged.
     */
    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==REQUEST_DIRECTORY){
            if (resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
                SharedPreferences.Editor editor = getActivity().getSharedPreferences(getResources().getString(R.string.pref_appname),Context.MODE_PRIVATE).edit();
                // Overwrites the "DEFAULT" fallback, so the next downloader or getDirectory call
                // uses this folder.
                editor.putString(getResources().getString(R.string.pref_dir),data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR));
                editor.apply();
                dir.setText(data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR));

            }
        }
    }

    /**
     * The title feature has to be requested before the window gets its content, which this
     * callback does before onCreateView's view is attached.
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        try {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        catch (Exception e){

        }
        // Touches outside the dialog do not close it; only cancel or a started download dismiss
        // it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mp4video_info_dialog, container, false);
        try {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        catch (Exception e){
            Log.i("keyboards",e.getMessage());
        }
        copy = view.findViewById(R.id.btncopy);
        paste = view.findViewById(R.id.btnpast);
        dir = view.findViewById(R.id.btndir);
        cancel = view.findViewById(R.id.btncancel );
        stream = view.findViewById(R.id.btnstream);
        download = view.findViewById(R.id.btndownload);
        editwebadress = view.findViewById(R.id.editwebadress);
        editsaveas = view.findViewById(R.id.editsaveas);
        format = view.findViewById(R.id.format);
        btndirdownload =view.findViewById(R.id.btndirdownload);
        header = view.findViewById(R.id.header);
        // The caller must pass arguments with a non-null "fromWeb", because it is compared with
        // equals below.
        webadress = getArguments().getString("webadress");
        fromWeb= getArguments().getString("fromWeb");
        number = getArguments().getString("id");
        size = getArguments().getLong("size");
        extension = getArguments().getString("extension");
        title = getArguments().getString("title");
        title="" ;

        editwebadress.setText(webadress);
        // The save-as field is prefilled with a generated name, so downloader's URL-derived name
        // only applies if the user clears it.
        editsaveas.setText(HtmlRegexUtils.generateFileName());
        if (editwebadress.getText()!=null && webadress.isEmpty() && !editwebadress.getText().toString().isEmpty()){
            webadress = editwebadress.getText().toString();
        }


        // The format label shows the URL extension; for webview callers a size above 10 replaces
        // it below.
        format.setText(FormatHelper.getFileExtension(webadress));
        if (fromWeb.equals("webview")){
            header.setText(getResources().getString(R.string.dialog_title));
            dir.setVisibility(View.GONE);
            stream.setVisibility(View.GONE);

            try {
                File pathTo = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                btndirdownload.setText(pathTo.toString());
            }
            catch (Exception e){

            }
            btndirdownload.setVisibility(View.VISIBLE);
            if (size>10){

                format.setText(HtmlRegexUtils.formatSize(size));
            }
        }
        else if (fromWeb.equals("addnewdownload")){
            header.setText(getResources().getString(R.string.dialog_title3));
            copy.setVisibility(View.GONE);
            paste.setVisibility(View.VISIBLE);
            stream.setVisibility(View.GONE);
            dir.setVisibility(View.VISIBLE);
            // The id argument is appended to the header text, e.g. a title "Download " and id "3"
            // give "Download 3".
            header.setText(header.getText().toString()+ number);
        }
        else {
            header.setText(getResources().getString(R.string.dialog_title));
            copy.setVisibility(View.VISIBLE);
            paste.setVisibility(View.GONE);
            stream.setVisibility(View.VISIBLE);
            dir.setVisibility(View.VISIBLE);
            header.setText(header.getText().toString()+ number);
        }


        // The ads resource picks one of three ad SDKs. The shared counter rises by one per dialog
        // opening and, on reaching adsInterDisplay, the ad is shown and the counter reset to 0. If
        // the ad is not ready, a load is requested and the counter stays at the threshold, so the
        // next opening tries again. With adsInterDisplay 3, openings take the counter to 1, 2 and
        // 3, and the fourth shows the ad.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")){
            if (MainActivity.counter==MainActivity.adsInterDisplay){
                // With no interstitial object the counter stays at the threshold and nothing is
                // shown or loaded.
                if (MainActivity.mInterstitialAd!=null) {
                    if (MainActivity.mInterstitialAd.isLoaded()) {
                        MainActivity.counter=0;
                        MainActivity.mInterstitialAd.show();
                    } else {
                        MainActivity.requestNewInterstitial();
                    }
                }

            }
            else{
                MainActivity.counter++;
            }

        }
        else if (getResources().getString(R.string.ads).toLowerCase().equals("2")){
            if (MainActivity.counter==MainActivity.adsInterDisplay){
                if (MainActivity.startAppAd.isReady()) {
                    MainActivity.counter=0;
                    MainActivity.startAppAd.showAd();
                } else {
                    MainActivity.startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
                }
            }
            else{
                MainActivity.counter++;
            }

        }
        else if (getResources().getString(R.string.ads).toLowerCase().equals("3")){
            if (MainActivity.counter==MainActivity.adsInterDisplay){
                if (MainActivity.interstitialAdFB.isAdLoaded()) {
                    MainActivity.counter=0;
                    MainActivity.interstitialAdFB.show();
                } else {
                    MainActivity.interstitialAdFB.loadAd();
                }
            }
            else{
                MainActivity.counter++;
            }

        }



        // Both fields must be set before the permission request below, because a grant may run
        // refreshDir, and getDirectory reads them at once.
        folderName = getResources().getString(R.string.foldername);
        sharedPref = getActivity().getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);

        // Placeholder text until refreshDir replaces it with the resolved folder after permission
        // is granted.
        dir.setText(getResources().getString(R.string.dialog_subtitle2));


        final Runnable refreshDir = new Runnable() {
            @Override
            public void run() {
                dir.setText(getDirectory());
            }
        };
         // Permission is requested on every opening; the folder shown on the dir button appears
         // only after a grant.
         mPermission = new PermissionRequest(
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                refreshDir,
                GET_PERMISSION_FOR_STORAGE);
        mPermission.requestPermission(getActivity());

        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HtmlRegexUtils.copyText(getActivity(),editwebadress.getText().toString());

            }
        });

        paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editwebadress.setText(HtmlRegexUtils.getClipboardText(getActivity()));
            }
        });

        // The folder picker opens only after storage permission is granted.
        dir.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Runnable selectDir = new Runnable() {
                    @Override
                    public void run() {
                        dirPicker();
                    }
                };
                mPermission = new PermissionRequest(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        selectDir,
                        GET_PERMISSION_FOR_STORAGE);
                mPermission.requestPermission(getActivity());
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getDialog().dismiss();
            }
        });

        // The in-app player gets the remote URL; if starting it throws, the URL is handed to
        // openMedia instead.
        stream.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Runnable initStream = new Runnable() {
                    @Override
                    public void run() {
                        if (watch) {
                            HtmlRegexUtils.openMedia(pathToSave, getActivity());
                        } else {
                            try{
                                Intent intent = new Intent(getActivity(), videoPlayer.class);
                                intent.putExtra("vid",webadress);
                                getActivity().startActivity(intent);
                            }
                            catch (Exception e){
                                HtmlRegexUtils.openMedia(webadress,getActivity());
                            }
                        }
                    }
                };

                mPermission = new PermissionRequest(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        initStream,
                        GET_PERMISSION_FOR_STORAGE);
                mPermission.requestPermission(getActivity());

            }
        });
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                 // Text the user edited in the URL field wins over the URL passed in the
                 // arguments.
                 if (editwebadress.getText()!=null && !editwebadress.getText().toString().isEmpty()){
                    webadress = editwebadress.getText().toString();
                }

                // An empty URL, or one that normalizeUrl reduces to empty, shows a toast and asks
                // for no permission.
                if (webadress.isEmpty() || FormatHelper.normalizeUrl(webadress).isEmpty()) {
                    Toast.makeText(getActivity(),"Please Add URL to Start Download!",Toast.LENGTH_SHORT).show();
                }
                else {

                    final Runnable dlMedia = new Runnable() {
                        @Override
                        public void run() {
                            downloader();
                            // The dialog closes after downloader returns, whether or not the
                            // enqueue worked, since downloader reports failure by toast itself.
                            getDialog().dismiss();
                        }
                    };
                    mPermission = new PermissionRequest(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            dlMedia,
                            GET_PERMISSION_FOR_STORAGE);
                    mPermission.requestPermission(getActivity());
                }


            }

        });

        return view;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode){
            case GET_PERMISSION_FOR_STORAGE:{
                // One permission is requested, so only the first result is checked; an empty
                // result array, as for an interrupted request, counts as denied.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Notify that the permission has been granted, so the original
                    // operation can be performed
                    mPermission.granted(getActivity());

                } else {

                    // Notify that the permission has been denied, so the original
                    // operation can be denied as well
                    mPermission.denied(getActivity());
                }
                break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        Dialog dialog = getDialog();
        if (dialog != null) {
            try {
                // The width is set here because the dialog window is attached only once the dialog
                // starts; it fills the screen width and wraps its height.
                dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.WRAP_CONTENT);
            }
            catch (Exception e){

            }
        }
    }

}
