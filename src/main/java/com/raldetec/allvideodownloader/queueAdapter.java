/*
 * Adapter for the download queue: each row shows a title, local path, megabytes and percent read
 * from DownloadManager by a per-row polling thread. Rows leave the shared id list when their
 * download ends or when the user taps the remover, which also removes the download from
 * DownloadManager.
 */
package com.raldetec.allvideodownloader;

import util.HtmlRegexUtils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Each bound row starts its own thread that polls DownloadManager for the row's id until the
 * status is successful or failed, then drops the row. The thread stops early once its views are
 * bound again or recycled, or the screen is destroyed; the next bind polls anew.
 */
public class queueAdapter extends RecyclerView.Adapter<queueAdapter.ViewHolder> {
    /**
     * Longer titles are cut to their first 19 characters with no ellipsis, e.g. a 25-character
     * title shows characters 0 to 18.
     */
    private int maxTitleLength = 19;
    private ArrayList<Long> mData;
    Activity activity;

    public queueAdapter(Activity activity,ArrayList<Long> data) {

        mData = data;
        this.activity=activity;
    }
    /**
     * Returns null when the URL has no extension or the extension has no known MIME type.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }
    void downloadOnProgress(final TextView title, final TextView path, final ProgressBar progress, final TextView megabyte, final TextView percentage, final Long downloadid, final Activity activity) {
        // A fresh token per bind is stored as the title tag; a later bind replaces it and
        // recycling clears it, either of which ends this thread's loop.
        final Object bind = new Object();
        title.setTag(bind);
        new Thread(new Runnable() {

            public void run() {
                try {

                    final DownloadManager downloadManager =
                            (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                    // A finished row is dropped on the UI thread, like every other change to the
                    // adapter, so it never meets a layout in progress.
                    final Runnable dropRow = new Runnable() {
                        public void run() {
                            mData.remove(downloadid);
                            notifyDataSetChanged();
                        }
                    };
                    while (title.getTag() == bind && !activity.isDestroyed()) {
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(downloadid);

                        Cursor cursor = downloadManager.query(query);
                        // If the id is no longer known to DownloadManager the cursor is empty, the
                        // next read throws, and the catch ends the thread without dropping the
                        // row.
                        cursor.moveToFirst();
                        final long bytesDownloaded = cursor.getLong(
                                cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                        );
                        final long bytes_total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        final String c_path = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        final String c_title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
                        // A successful or a failed download both remove the row; paused, pending
                        // and running ones keep polling.
                        if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) ==
                                DownloadManager.STATUS_SUCCESSFUL) {
                            cursor.close();
                            activity.runOnUiThread(dropRow);
                            break;
                        }
                        if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) ==
                                DownloadManager.STATUS_FAILED) {
                            cursor.close();
                            activity.runOnUiThread(dropRow);
                            break;
                        }
                        // For example, 5,242,880 of 10,485,760 bytes gives 50; a total not known
                        // yet gives 0.
                        final int dl_progress = bytes_total > 0 ? (int) ((bytesDownloaded * 100l) / bytes_total) : 0;
                        activity.runOnUiThread(new Runnable() {
                            public void run() {

                                // Views are updated on the UI thread because this code runs on the
                                // polling thread.
                                title.setText(c_title.length()>maxTitleLength? c_title.substring(0, maxTitleLength) :c_title);
                                path.setText(c_path);
                                megabyte.setText(HtmlRegexUtils.formatMegabytes(dl_progress,bytes_total));
                                percentage.setText(String.valueOf(dl_progress)+ "%");
                                progress.setProgress(dl_progress);


                            }
                        });
                        cursor.close();
                    }

                } catch (Exception e) {
                    // Any failure ends this row's polling; the row keeps its last values until it
                    // is bound again.
                    e.getMessage();
                }
            }

        }).start();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try{
            // Each bind starts a new polling thread; the token in downloadOnProgress stops the one
            // from the previous bind.
            downloadOnProgress(holder.title,holder.path,holder.progress,holder.megabyte, holder.percentage,mData.get(position),activity);
        }catch (Exception e){

        }

    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // Clearing the tag stops the polling thread of the row being recycled.
        holder.title.setTag(null);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cardview = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_queue_adapter, parent, false);
        return new ViewHolder(cardview);
    }


    class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{
        TextView title,path,megabyte,percentage;
        LinearLayout remover;
        private ProgressBar progress;
        public ViewHolder(View item){
            super(item);
            title = item.findViewById(R.id.title);
            path = item.findViewById(R.id.path);
            megabyte = item.findViewById(R.id.megabyte);
            percentage = item.findViewById(R.id.percentage);
            progress = item.findViewById(R.id.progress);
            remover =item.findViewById(R.id.remover);
            remover.setOnClickListener(this);
           // A maximum of 100 matches the 0 to 100 percentage computed by the polling thread.
           progress.setProgress(0);
           progress.setMax(100);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.remover:
                    try {
                        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                        // While a row is being removed the position can be -1; the lookup then
                        // throws, the catch swallows it, and the tap has no effect.
                        int position = getAdapterPosition();
                        dm.remove(mData.get(position));
                        mData.remove(position);
                        notifyItemRemoved(position);
                        // Rows after the removed one are rebound, which starts new polling threads
                        // for their shifted positions and stops the old ones through the replaced
                        // tags.
                        notifyItemRangeChanged(position, mData.size());
                    }catch (Exception e){}
                    break;
            }
        }
    }
}
