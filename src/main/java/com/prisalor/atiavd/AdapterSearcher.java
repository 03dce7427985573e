/*
 * Shows a list of video link strings as rows, labeling each row with a resolution guessed from its
 * position, the link's file extension and a 1-based row number. The list passed to the constructor
 * is stored by reference, so tapping a row's remove control deletes the entry from the caller's
 * list as well. Tapping the card unescapes the stored link through JSON, trims a trailing slash
 * after ".mp4" and hands the result to mDialogDownloader, which opens an mp4downloader dialog for
 * it.
 */
package com.prisalor.atiavd;

import util.FormatHelper;
import com.raldetec.allvideodownloader.mp4downloader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdapterSearcher extends RecyclerView.Adapter<AdapterSearcher.ViewHolder> {

    ArrayList<String> VIDEO =  new ArrayList<>();
    Activity activity;
    int limitCharacter = 17;

    public AdapterSearcher(Activity activity, ArrayList<String> VIDEO) {
        this.activity = activity;
        this.VIDEO = VIDEO;
    }

    @Override
    public int getItemCount() {
        return VIDEO.size();
    }
    /**
     * Opens the downloader dialog only when an address is given or fromWeb is "addnewdownload";
     * otherwise it does nothing. The Bundle keys are read by mp4downloader. If show throws, it
     * commits an empty transaction with commitAllowingStateLoss and tries once more, and a toast
     * appears if the retry fails too.
     */
    void mDialogDownloader(String webadress, String fromWeb, Long size, String extension, FragmentActivity activity) {
            if (webadress.isEmpty() == false || fromWeb.equals("addnewdownload")) {
                android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
                mp4downloader  newDownloader = new mp4downloader();
                Bundle args = new Bundle();
                args.putString("webadress", webadress);
                args.putString("id", "");
                args.putString("fromWeb", fromWeb);
                args.putLong("size", size);
                args.putString("extension", extension);
                newDownloader.setArguments(args);
                try {
                    newDownloader.show(fm, "fragment_downloader");
                } catch (Exception e) {
                    try {
                        activity.getSupportFragmentManager().beginTransaction().commitAllowingStateLoss();
                        newDownloader.show(fm, "fragment_downloader");
                    } catch (Exception e2) {
                        Toast.makeText(activity, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                    }
                }
            }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The literal text ".mp4\/" is collapsed to ".mp4" before the extension is read, so
        // "a.mp4\/?x" becomes "a.mp4?x" and FormatHelper sees the mp4 extension.
        String video = VIDEO.get(position).contains(".mp4\\/") ? VIDEO.get(position).replace(".mp4\\/",".mp4") :  VIDEO.get(position);
        // The label depends only on row position: rows 0 to 5 get 144, 240, 360, 480, 720 and
        // 1440, and later rows get (position + 2) * 140, so row 6 reads 1120p and row 7 reads
        // 1260p.
        int q = position == 0 ? 144 : position == 1 ? 240 : position == 2 ? 360 : position == 3 ? 480 :
                position == 4 ? 720 : position == 5 ? 1440 : (position + 2)*140;
        holder.title.setText(String.valueOf(q) + "p");
        holder.format.setText(FormatHelper.getFileExtension(video));
        holder.number.setText(String.valueOf(position + 1));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_mp4searcher_adapter,parent,false);
        return new ViewHolder(view);
    }

    public  class  ViewHolder extends  RecyclerView.ViewHolder implements View.OnClickListener  {
         TextView number, title, format;
         LinearLayout remover;
         int id;
         CardView card_view;

        public ViewHolder (View view) {
            super(view);
            number = view.findViewById(R.id.number);
            title = view.findViewById(R.id.title);
            format = view.findViewById(R.id.format);
            remover = view.findViewById(R.id.remove);
            card_view = view.findViewById(R.id.card_view);
            card_view.setOnClickListener(this);
            remover.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // Both the card and the remove control share this listener, so the clicked view's id
            // decides the action.
            id = v.getId();
            int position = getAdapterPosition();
            // The NO_POSITION check skips clicks that arrive while the row is being removed or
            // rebound, which would otherwise index the list with -1.
            if (id == R.id.remove && position != RecyclerView.NO_POSITION) {
                VIDEO.remove(position);
                AdapterSearcher.this.notifyItemRemoved(position);
            } else if (id == R.id.card_view) {
                try {
                    FragmentActivity activity2 = (FragmentActivity) AdapterSearcher.this.activity;
                    // parsing through JSON unescapes the "\/" sequences in the stored link
                    JSONObject json = new JSONObject("{\"video\" : \"" + VIDEO.get(getAdapterPosition()) + "\"}");
                    // After JSON parsing "\/" has become "/", so a stored "x.mp4\/" arrives here
                    // as "x.mp4/" and is trimmed to "x.mp4".
                    String webadress = json.getString("video").contains(".mp4/") ? json.getString("video").replace(".mp4/",".mp4") :  json.getString("video");
                    // The size is passed as a 1L placeholder with empty fromWeb and extension. Any
                    // exception from the cast, the JSON parse or the dialog is swallowed by the
                    // empty catch below, so the tap then has no visible effect.
                    mDialogDownloader(webadress, "", 1L, "", activity2);
                } catch (Exception exception) {
                }
            }     }
    }

}
