/*
 * Lists Music tracks by title and artist. Each row is marked with a lock icon when the track is
 * locked, or with a checkmark when it is selected. Selected or locked rows are transparent, while
 * the others use the list-row color. The first row hides its artist line, and getView inflates a
 * new row on every call.
 */
package com.briterel.touchdoh.fsd.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briterel.touchdoh.fsd.R;
import com.briterel.touchdoh.fsd.viewmodel.Music;

import java.util.List;

public class MusicListViewAdapter extends ArrayAdapter<Music> {

    int layoutResourceId;

    public MusicListViewAdapter(Context context, int layoutResourceId, Music[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    public MusicListViewAdapter(Context context, int layoutResourceId, List<Music> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutResourceId, null,false);

        TextView trackNameTV = view.findViewById(R.id.trackNameTV);
        TextView trackArtistTV = view.findViewById(R.id.trackArtistTV);
        ImageView tickIconIV = view.findViewById(R.id.tickIconIV);

        Music music = super.getItem(position);
        trackNameTV.setText(music.getTitle());
        trackArtistTV.setText(music.getArtist());
        // Lock wins over selection: a track that is both locked and selected shows the lock.
        tickIconIV.setImageResource(music.isLocked() ? R.mipmap.item_lock : R.mipmap.checkmark);
        // The icon is GONE only when the track is neither selected nor locked.
        tickIconIV.setVisibility(music.isSelected() || music.isLocked() ? View.VISIBLE : View.GONE);
        // Position 0 shows only its title, whatever artist its Music holds.
        trackArtistTV.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        // Only plain rows, neither selected nor locked, are filled with the row color.
        view.setBackgroundColor(music.isSelected() || music.isLocked() ? Color.TRANSPARENT : getContext().getResources().getColor(R.color.colorMusicListRow));

        return view;
    }
}
