/*
 * Shows "My files" as a list of the files in the download folder, one text row per file, sorted by
 * path, and a tap on a row opens that file in another app. The folder is read once in onCreate
 * from the same prefs file and key that the settings screen edits, so a folder change shows only
 * after the activity is created again. The adapter is anonymous and reads the final files array
 * captured from onCreate.
 */
package com.prisalor.atiavd;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import util.HtmlRegexUtils;

/** "My files": the files in the download folder, one row each; tapping one opens it. */
public class recyclerview extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a saved folder, the default is the external storage root plus the foldername
        // string, such as "/storage/emulated/0/" followed by that name.
        String folder = getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE)
                .getString(getResources().getString(R.string.pref_dir), Environment.getExternalStorageDirectory()
                        + File.separator + getResources().getString(R.string.foldername));
        File[] listed = new File(folder).listFiles();
        // listFiles gives null when the folder does not exist or is not a directory, so an empty
        // array stands in and the list shows zero rows instead of failing in getItemCount.
        final File[] files = listed == null ? new File[0] : listed;
        // File sorts by its path text, case by case on char values, so "Z.mp4" comes before
        // "a.mp4".
        Arrays.sort(files);

        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The root of simple_list_item_1 is a TextView, which is what lets
                // onBindViewHolder cast itemView to TextView.
                View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough to
                // hold the row.
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                ((TextView) holder.itemView).setText(files[position].getName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A plain path has no "://", so openMedia shares it through the app's
                        // FileProvider rather than parsing it as a URI.
                        HtmlRegexUtils.openMedia(files[position].getPath(), recyclerview.this);
                    }
                });
            }

            @Override
            public int getItemCount() {
                // The count is fixed when the activity is created; files added afterwards do not
                // appear.
                return files.length;
            }
        });
        setContentView(list);
    }
}
